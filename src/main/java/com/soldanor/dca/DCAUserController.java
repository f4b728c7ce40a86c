package com.soldanor.dca;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.soldanor.dcc.dispatcher.DtsDccCoreJni;
import com.soldanor.pb.dcc.Certification;
import com.soldanor.pb.dcc.CollectionEntry;
import com.soldanor.pb.dcc.DccProfile;
import com.soldanor.pb.dcc.DccWorkspace;
import com.soldanor.pb.dcc.UserPersonalization;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import api.Accessory;
import api.EmailChangeListener;
import api.GeqSettings;
import api.ListeningResult;
import api.LoginCallback;
import api.ResetCallback;
import api.UserController;
import api.UserSession;
import enums.AccessoryCategory;
import enums.DcaResult;
import enums.LoginType;
import enums.UserState;
import logging.DtsLog;
import results.DtsDccResult;

/**
 * DCA implementation of {@link UserController}.
 */
public class DCAUserController implements UserController {


    private final String logTag = "DCAUserController";

    /**
     * If the core already has an active session, onLogin gets DCA_NO_OPP on the caller's thread.
     * Otherwise the login runs on the core thread and its result is posted to the main thread.
     */
    @Override
    public void loginDtsUser(LoginCallback callback, String username, String password) {


        // If there is an existing Dts User session, then no-op and return (w/ state)
        if (isUserLoggedIn()) {
            callback.onLogin(DcaResult.DCA_NO_OPP);
        } else {

            DtsDccCoreJni jni = dccManager.getCoreJni();
            final DtsDccCoreJni finalJni = jni;
            
            // Process login
            jni.post( new Runnable() {
                @Override
                public void run() {
                    // The session user is read when the task runs on the core thread, not when the
                    // login is requested.
                    UserProfile user = (UserProfile) userSession.getUser();
                    performLogin(LoginType.LOGIN_TYPE_DTS, callback, finalJni, user, null, username, password, null);

                }
            });
        }

    }
    /**
     * The token goes to the core as the third-party credential, with no email, password or user
     * id.
     */
    @Override
    public void loginThirdPartyUser(LoginCallback callback, String token) {

        // if we are already logged in, then no-op and return the callback
        if (isUserLoggedIn()) {
            callback.onLogin(DcaResult.DCA_NO_OPP);
        } else {

            DtsDccCoreJni jni = dccManager.getCoreJni();
            final DtsDccCoreJni finalJni = jni;

            // Process login
            jni.post( new Runnable() {
                @Override
                public void run() {
                    UserProfile user = (UserProfile) userSession.getUser();

                    performLogin(LoginType.LOGIN_TYPE_THRIRD_PARTY, callback, finalJni, user, null, null, null, token);

                }
            });
        }

    }


    @Override
    public void linkLogin(LoginCallback callback, String type, String token) throws DcaException {
        throw new DcaException("Not implemented");

    }

    @Override
    public void linkLogin(LoginCallback callback, String token) throws DcaException {
        throw new DcaException("Not implemented");

    }

    @Override
    public void unLinkLogin(LoginCallback callback, String type, String token) throws DcaException {
        throw new DcaException("Not implemented");

    }

    @Override
    public void unLinkLogin(LoginCallback callback,  String token) throws DcaException {
        throw new DcaException("Not implemented");

    }

    /**
     * This method is to login DTS user without access token
     */
    public void loginDtsUser(LoginCallback callback) {

        // If there is an existing Dts User session, then no-op and return (w/ state)
        if (isUserLoggedIn()) {
            callback.onLogin(DcaResult.DCA_NO_OPP);
        } else {
            DtsDccCoreJni jni = dccManager.getCoreJni();
            final DtsDccCoreJni finalJni = jni;


            // Process login
            jni.post( new Runnable() {
                @Override
                public void run() {
                    UserProfile user = (UserProfile) userSession.getUser();
                    // The user id kept on the session user takes the place of an email and
                    // password.
                    String userId = user.getUserId();

                    performLogin(LoginType.LOGIN_TYPE_DTS, callback, finalJni, user, userId, null, null, null);

                }
            });
        }

    }

    /**
     * All core work goes through the shared DccCoreHolder instance. The session user lives in the
     * DcaUserSession created here.
     */
    public DCAUserController(Context context) {

        dccManager = DccCoreHolder.getInstance();
        broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        userSession = new DcaUserSession(context);
        this.context = context;
    }

    @Override
    public void logoutUser(final LoginCallback callback) {

        // Unlike login, this guest check reads the interface session state and does not ask the
        // core.
        UserSession session = DccCoreHolder.getInstance().getUserController().getUserSession();
        // If there is no user session, then no-op and return
        if (session.getUserState() == UserState.STATE_USER_GUEST) {
            DtsLog.d(logTag, "No user session, no-op, you should login first");
            // Even the no-op result is posted, so onLogout always runs on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLogout(DcaResult.DCA_NO_OPP);
                }
            });
            return;
        }

        // Process logout request and return success or failure
        DtsDccCoreJni jni = dccManager.getCoreJni();
        final DtsDccCoreJni finalJni = jni;

        jni.post(new Runnable() {
            @Override
            public void run() {

                // Logout current user in core
                DcaResult result = DcaResult.toDCAResult(finalJni.logoutUser());

                // Order matters here. The core is reset to the guest before syncUserFromCore, so
                // the synced profile is the guest's. restoreDeviceSelection then reads the
                // selected device from that profile.
                if (DcaResult.isSuccessResult(result)) {
                    UserProfile user = (UserProfile) userSession.getUser();
                    // Reset our interface level user objects
                    user.clear();
                    // Restore the default guest user in core
                    finalJni.resetGuestUser();
                    // Restore default value for user preference
                    finalJni.enableProcessing(false);
                    // Sync internal interface objects from core (throws away prev)
                    syncUserFromCore();

                    // Now recover/restore the selected accessory
                    restoreDeviceSelection(user);
                }
                // Posted whether or not logout succeeded. On failure the interface user is left as
                // it was.
                handler.post( new Runnable() {
                    @Override
                    public void run() {
                        callback.onLogout(result);
                    }
                });

            }
        });
    }

    @Override
    public void changeUserEmailAddress(String oldEmail,String newEmail, final EmailChangeListener callback) {

        DtsDccCoreJni jni = dccManager.getCoreJni();

        // EmailChangeTask does the change on the core thread and hands the reply back to the main
        // thread.
        jni.post(new EmailChangeTask(this, jni, oldEmail, newEmail, callback));

    }

    @Override
    public void changeUserPassword(
            final String email,
            final String oldPassword,
            final String newPassword,
            final LoginCallback callback) {

        // Process change password request and return success or failure
        DtsDccCoreJni jni = dccManager.getCoreJni();
        final DtsDccCoreJni finalJni = jni;

        jni.post( new Runnable() {
            public void run() {
                try {
                    // Build utf email:oldPassword:newPassword and then base64 encode
                    final String userPassData = "" + email + ":" + oldPassword + ":" + newPassword;
                    String base64encode =
                            RequestJsonUtils.strEncodeToBase64(userPassData);

                    final DtsDccResult result = finalJni.updatePassword(base64encode);

                    // Post success or fail and exit
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onChanged(DcaResult.toDCAResult(result));
                        }
                    });

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void resetPassword(String email, final LoginCallback callback) {

        // Process reset password request and return success or failure
        DtsDccCoreJni jni = dccManager.getCoreJni();
        final DtsDccCoreJni finalJni = jni;
        final String utf8email = email;

        jni.post( new Runnable() {
            public void run() {

                try {
                    // Converts to base64 in internal utility method
                    String base64encode = RequestJsonUtils.strEncodeToBase64(utf8email);

                    // Send callback with success or failed result
                    final DtsDccResult result = finalJni.resetUserPassword(base64encode);

                    // Post success or fail and exit
                    handler.post( new Runnable() {
                        public void run() {
                            callback.onChanged(DcaResult.toDCAResult(result));
                        }
                    });


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

        });


    }

    @Override
    public void registerThirdPartyGuestUser(
            final ListeningResult listeningResult,
            final LoginCallback callback,
            String token) {

        // The token is the only vararg, so registerUser sees it as args[0].
        registerUser(LoginType.LOGIN_TYPE_THRIRD_PARTY, listeningResult, callback, token);

    }

    @Override
    public UserSession getUserSession() {
        return userSession;
    }




    @Override
    public void registerDtsGuestUser(
            final ListeningResult listeningResult,
            final LoginCallback callback,
            final String email,
            final String password) {

        // The email becomes args[0] and the password args[1]. On success, registerUser stores
        // args[0] as the email.
        registerUser(LoginType.LOGIN_TYPE_DTS, listeningResult,callback,email, password);

    }



    @Override
    public void deleteDtsUserAccount(final String email,final String password, final LoginCallback callback )  {

        DtsDccCoreJni jni = dccManager.getCoreJni();
        final DtsDccCoreJni finalJni = jni;

        jni.post( new Runnable() {
            @Override
            public void run() {

                // Deletion needs the current core user token. With a null or empty token the core
                // is not called, and DTS_DCC_ERROR is converted and reported.
                String userTokenAfter = finalJni.getUserToken();

                DtsDccResult dtsResult = DtsDccResult.DTS_DCC_ERROR;
                // Call the core with updated Cores JNI request JSON payload
                if (userTokenAfter != null  && !userTokenAfter.isEmpty()) {

                    // Get json required and call the core
                    String json = UserJsonUtils.toUserDeleteJSON(email,
                            password,userTokenAfter,null, LoginType.LOGIN_TYPE_DTS);
                     dtsResult = finalJni.accountDelete(json);
                }


                final DtsDccResult finishResult = dtsResult;

                // Perform same operations as in logout()
                final DcaResult result = DcaResult.toDCAResult(finishResult);
                if (DcaResult.isSuccessResult(result)) {

                    UserProfile user = (UserProfile) userSession.getUser();
                    // Reset our interface level user objects
                    user.clear();
                    finalJni.resetGuestUser();
                    // Restore default value for user preference
                    finalJni.enableProcessing(false);

                    // Sync internal interface objects from core
                    syncUserFromCore();

                    // Now recover/restore the selected device from core
                    restoreDeviceSelection(user);
                }

                handler.post( new Runnable() {
                    @Override
                    public void run() {
                        callback.onDeleted(result);
                    }
                });

            }
        });

    }

    @Override
    public void deleteThirdPartyUserAccount(final String third_party_token,final LoginCallback callback )  {

        DtsDccCoreJni jni = dccManager.getCoreJni();
        final DtsDccCoreJni finalJni = jni;

        jni.post( new Runnable() {
            @Override
            public void run() {
                // As in the DTS variant, a null or empty token skips the core call and
                // DTS_DCC_ERROR is reported.
                String userTokenAfter = finalJni.getUserToken();

                DtsDccResult dtsResult = DtsDccResult.DTS_DCC_ERROR;
                // Call the core with updated Cores JNI request JSON payload
                if (userTokenAfter != null  && !userTokenAfter.isEmpty()) {

                    // Get json required and call the core
                    // NOTE: email and password are not required for third party deletion

                    String json = UserJsonUtils.toUserDeleteJSON(null,null,
                            userTokenAfter,third_party_token, LoginType.LOGIN_TYPE_THRIRD_PARTY);

                    dtsResult = finalJni.accountDelete(json);
                }

                final DtsDccResult finishResult = dtsResult;

                final DcaResult result = DcaResult.toDCAResult(finishResult);
                if (DcaResult.isSuccessResult(result)) {

                    UserProfile user = (UserProfile) userSession.getUser();
                    // Reset our interface level user objects
                    user.clear();
                    finalJni.resetGuestUser();
                    // Restore default value for user preference
                    finalJni.enableProcessing(false);

                    // Sync internal interface objects from core
                    syncUserFromCore();

                    // Now recover/restore the selected device from core
                    restoreDeviceSelection(user);
                }

                handler.post( new Runnable() {
                    @Override
                    public void run() {
                        callback.onDeleted(result);
                    }
                });
            }
        });

    }

    @Override
    public void resetGuestUserDefault(final ResetCallback callback) {

        // Only the logged-in state blocks the reset, and then onReset gets DCA_NO_OPP on the
        // caller's thread. Any other state goes on to the core reset.
        final UserSession session = DccCoreHolder.getInstance().getUserController().getUserSession();
        // If a user is logged in, then no-op and return
        if (session.getUserState() == UserState.STATE_USER_LOGGED_IN) {
            DtsLog.d(logTag, "user is registered, no-opp, you should logout user first");
            callback.onReset(DcaResult.DCA_NO_OPP);
            return;
        }

        // Process reset guest user request and return dcp success or failure
        DtsDccCoreJni jni = dccManager.getCoreJni();
        final DtsDccCoreJni finalJni = jni;

        jni.post( new Runnable() {
            @Override
            public void run() {

                // Processing is disabled whatever the reset result is.
                DtsDccResult dtsDccResult = finalJni.resetGuestUser();
                // Restore default value for user preference
                finalJni.enableProcessing(false);

                DtsLog.d(logTag, "resetForTesting guest user result = " + dtsDccResult);
                final DcaResult result = DcaResult.toDCAResult(dtsDccResult);

                DtsLog.d(logTag, "resetForTesting guest user result = " + result);
                if (DcaResult.isSuccessResult(result)) {
                    UserProfile user = (UserProfile)
                            ((DcaUserSession) dccManager.getUserController().getUserSession()).getUser();
                    user.clear();
                    syncUserFromCore();

                    restoreDeviceSelection(user);
                }
                // The callback runs before the broadcast, both on the main thread and with the
                // same result.
                handler.post( new Runnable() {
                    @Override
                    public void run() {
                        callback.onReset(result);

                        Intent event = new Intent("com.soldanor.dca.USER_UPDATED_EVENT");
                        event.putExtra("com.soldanor.dca.broadcasts.RESULT", (Serializable) result);
                        broadcaster.sendBroadcast(event);
                    }
                });
            }
        });


    }

    /* === ACCESSORY METHODS THAT COME FROM ACCESSORY INTERFACE,
           BUT OFFERED HERE TOO FOR CONVENIENCE === */

    /**
     * Selects an accessory on the core thread and broadcasts the result.
     * @param audioAccessory The accessory to select
     */
    protected void broadcastAccessoryEvent(final Accessory audioAccessory) {

        DtsDccCoreJni jni = dccManager.getCoreJni();
        final DtsDccCoreJni finalJni = jni;

        // Set the accessory, pass params to task, broadcast from callback
        finalJni.post( new Runnable() {
            public void run() {

                // selectAccessory runs here on the core thread, and the broadcast is sent from
                // that thread too.
                DcaResult result = selectAccessory(audioAccessory);

                // Now broadcast results and return
                Intent event = new Intent("com.soldanor.dca.AUDIO_ACCESSORY_EVENT");
                event.putExtra("com.soldanor.dca.broadcasts.RESULT", (Serializable) result);
                broadcaster.sendBroadcast(event);
            }
        });
    }

    /**
     * Api used internally to select an AudioAccessory within DCA facades.
     */
    protected DcaResult selectAccessory(Accessory audioAccessory) {

        DtsDccCoreJni jni = dccManager.getCoreJni();

        // The cast means only AudioAccessory instances can be passed in.
        AudioAccessory accessory = (AudioAccessory) audioAccessory;
        CollectionEntry entry = accessory.getEntry();
        UserProfile user = (UserProfile) userSession.getUser();

        // copy profile in case we need to revert to last profile
        DccProfile restore_pbProfile = user.getProfile().toBuilder().build();

        // Now select the accessory in profile and set the workspace for this DCP
        DccProfile updated_pbProfile;
        DcaResult result;
        DccWorkspace updated_pbWorkspace = null;

        // Fail if this accessory is not supported by the currently active audio route
        if(!accessory.isRouteSupported(jni.GetSelectedAudioRouteJNI()) ) {
            // This check comes before anything is changed, so there is nothing to restore on this
            // path.
            return DcaResult.DCA_ERR_INVALID_ACCESSORY_TYPE;
        }

        // Copy the user accessories before making the change for lookup
        List<CollectionEntry> workingSet = new ArrayList<CollectionEntry>();
        // A separate list, so entries can be added and removed below without touching the profile
        // until setAccessoryCollection.
        workingSet.addAll(user.getProfile().getAccessoryCollectionList());
        List<CollectionEntry> userAccessories =
                AccessoryUtils.filterAccessoryListByType(workingSet, "user");

        // Check if we are already a user accessory and set collection indexes
        int userMatchIdx = AccessoryUtils.indexOfUserAccessory(userAccessories, entry);
        boolean isUserAccessory = (userMatchIdx < 0) ? false : true;
        // A user match certified "none" is swapped for the stored user entry, so that entry's
        // collection UUID and EQ are used from here on.
        if(entry.getCertification().getType().equalsIgnoreCase("none") && isUserAccessory) {
            entry = userAccessories.get(userMatchIdx);
        }

        // Looked up before the user copy is appended, so the index still points at the same entry
        // below.
        int accessoryCollectionIndex = AccessoryUtils.indexOfAccessory(workingSet, entry);

        // Add a user copy of the entry if it is neither a user nor a standard accessory
        String userMatchingUUID = "";
        // With no user match, any certification other than "Standard" (case-insensitive), "none"
        // included, gets a user copy with a fresh random UUID at level 1.
        if(!isUserAccessory && !entry.getCertification().getType().equalsIgnoreCase("Standard")) {
            userMatchingUUID = UUID.randomUUID().toString();
            Certification.Builder cert =
                    Certification.newBuilder()
                            .setType("user")
                            .setLevel(1);

            // Now convert working entry to user collection entry
            CollectionEntry userMatchingEntry =
                    entry.toBuilder()
                            .setCollectionEntryUuid(userMatchingUUID)
                            .setCertification(cert)
                            .build();

            workingSet.add(userMatchingEntry);
        }

        // Now, if the entry already exists, replace so that we pick up EQ changes etc
        if(accessoryCollectionIndex >= 0) {
            // The entry moves to the end of the list. Example: [A, B] with entry B at index 1 and
            // a user copy B' added gives [A, B, B'], then [A, B', B].
            workingSet.remove(accessoryCollectionIndex);
            workingSet.add(entry);
        }
        //For Non User Added EQ Selection
        if(isUserAccessory && entry.getCollectionEntryUuid().isEmpty())	{
            // An entry with no UUID of its own takes the UUID of the first user entry with the
            // same render entity UUID. If none matches, the UUID stays as it was.
            for(CollectionEntry tempEntry : userAccessories){
                if(tempEntry.getSpec().getRenderEntityUuid().equals(entry.getSpec().getRenderEntityUuid())){
                    userMatchingUUID = tempEntry.getCollectionEntryUuid(); 
                    break;
                }
            }
        }
        // Set the collection and the selection in the DCP we are sending to core
        updated_pbProfile = user.getProfile();
        updated_pbProfile = AccessoryUtils.setAccessoryCollection(updated_pbProfile, workingSet);

        // Now perform the change on the selected accessory UUID
        // If the entry has no uuid, then use the matching user uuid
        String uuid = userMatchingUUID;
        if(!entry.getCollectionEntryUuid().isEmpty()) {
            uuid = entry.getCollectionEntryUuid();
        }

        // The selection falls back in this order: the entry's own UUID, a matched user UUID, the
        // fresh copy's UUID, else "".
        updated_pbProfile = AccessoryUtils.setSelectedAccessoryUUID(updated_pbProfile, uuid);
        user.setProfile(updated_pbProfile);


        // Build the workspace for the selected entry (not committed yet)
        updated_pbWorkspace =
                WorkspaceFactory.buildWorkspace(user.getStereoPreference(), entry, null, null);

        // one last time set entry (for use in callback, others above)
        accessory.setEntry(entry);
        // Command both profile and workspace
        result = DcaResult.toDCAResult(jni.updatePbProfile(updated_pbProfile));

        // The workspace is applied only after the core accepts the profile. A failed profile
        // update is returned as it is.
        if (DcaResult.DCA_OK == result) {

            // Store profile
            user.setProfile(updated_pbProfile);

            // Now apply the workspace, and store interface object
            result = DcaResult.toDCAResult(jni.applyPbWorkspace(updated_pbWorkspace, true));

            if (DcaResult.DCA_OK == result) {
                user.setWorkspace(updated_pbWorkspace);
                user.setSelectedAccessory(accessory);
            } else {
                // If we failed to change accessory, then clear the selection and
                //   restore the original profile in core
                DtsLog.w("DCAUserController", "Not able to set accessory. Check that the current active audio route matches.");

                result = DcaResult.DCA_INVALID_ARGS; // let caller know what went wrong
                // The interface keeps the new collection with no selection, while the core gets
                // back the profile copied at the start.
                user.setProfile(AccessoryUtils.setSelectedAccessoryUUID(updated_pbProfile, null));
                jni.updatePbProfile(restore_pbProfile);
            }
        } else {
            user.setProfile(restore_pbProfile);
        }

        return result;
    }

    /**
     * Runs on the core thread and broadcasts the result from there. The caller gets no direct
     * callback.
     */
    protected void applyAccessoryAsync(AudioAccessory accessory) {
        final DtsDccCoreJni jni = dccManager.getCoreJni();
        final UserProfile user = (UserProfile) userSession.getUser();

        jni.post(new Runnable() {
            
            @Override
            public void run() {
                DcaResult result=null;
                AudioAccessory brandedAccessory=null;
                boolean isBranded=false;

                // If the accessory is branded, search for a matching user accessory and use it
                if(accessory.getCategory().equals(AccessoryCategory.CATEGORY_BRANDED)) {
                    // For a branded accessory, the first user accessory with the same render
                    // entity UUID is applied in its place, with that accessory's own selected EQ.
                    // With no match, the branded accessory is applied.
                    List<AudioAccessory> tmpAccessories;
                    tmpAccessories = user.getDCAAudioAccessoriesOfCategoryUser();

                    for(AudioAccessory tmpAccessory:tmpAccessories) {
                        if(accessory.getRenderEntityUuid().equals(tmpAccessory.getRenderEntityUuid())) {
                            brandedAccessory = tmpAccessory;
                            isBranded=true;
                            break;

                        }
                    }
                }

                if(isBranded){
                    GeqSettings geqSettings = brandedAccessory.getSelectedGeq();
                    // Apply the matching user accessory with its selected EQ values
                    result = (applyAccessory(brandedAccessory, geqSettings));
                }else{
                    // Get current accessory user selected eqSettings for this ACCESSORY, not presets
                    GeqSettings geqSettings = accessory.getSelectedGeq();
                    // Apply the accessory with its selected EQ values
                    result = (applyAccessory(accessory, geqSettings));
                }

                // Now broadcast the result
                Intent event = new Intent("com.soldanor.dca.AUDIO_ACCESSORY_EVENT");
                event.putExtra("com.soldanor.dca.broadcasts.RESULT", (Serializable) result);
                broadcaster.sendBroadcast(event);
                
            }
        });
    }

    /**
     * Runs on the calling thread, which is the core thread in this class's paths. A route mismatch
     * changes nothing. A failed workspace apply restores the earlier profile in both core and
     * interface.
     */
    final DcaResult applyAccessory(
            final AudioAccessory accessory, final GeqSettings geqSettings) {

        DtsDccCoreJni jni = dccManager.getCoreJni();
        final DtsDccCoreJni finalJni = jni;
        UserProfile user = (UserProfile) userSession.getUser();
        final UserProfile finalUser = user;

        DccProfile updated_pbProfile = null;
        // The profile as it was before any change, restored if the workspace apply fails.
        DccProfile restore_pbProfile = finalUser.getProfile();
        DccWorkspace updated_pbWorkspace = null;

        // Fail if this accessory is not supported by the currently active audio route
        if(!accessory.isRouteSupported(finalJni.GetSelectedAudioRouteJNI()) ) {
            return DcaResult.DCA_ERR_INVALID_ACCESSORY_TYPE;
        }

        // set the GEQ settings on the instance (required for workspace)
        accessory.setSelectedGeq(geqSettings);

        // Get updated Profile with new accessory and EQ set
        updated_pbProfile = finalUser.getProfile();
        // Can replace the accessory's entry (a branded accessory with no user match), so
        // accessory.getEntry() below reads the updated entry.
        updated_pbProfile = withAccessoryEntry(updated_pbProfile, accessory);

        // Perform the refresh
        DcaResult result = DcaResult.toDCAResult(finalJni.updatePbProfile(updated_pbProfile));

        // Store the profile with new EQ
        if (DcaResult.DCA_OK == result) {

            finalUser.setProfile(updated_pbProfile);

            // Build a new workspace with the hearing test results from the profile
            UserPersonalization userPersonalization =
                    finalUser.getProfile().getPersonalization().getUser();
            
            // The hearing-test lists come from the profile just stored, so the workspace matches
            // what the core holds.
            List<Integer> systemHearingTestResult = userPersonalization.getEnh2HearingTestList();			
            List<Integer> referenceHearingTestResult = userPersonalization.getEnh2RefHearingTestList();

            updated_pbWorkspace =
                    WorkspaceFactory.buildWorkspace(finalUser.getStereoPreference(),
                            accessory.getEntry(),
                            systemHearingTestResult,
                            referenceHearingTestResult);

            result = DcaResult.toDCAResult(finalJni.applyPbWorkspace(updated_pbWorkspace, true));
            if (DcaResult.DCA_OK == result) {
                finalUser.setWorkspace(updated_pbWorkspace);
                finalUser.setSelectedAccessory(accessory);
            } else {
                // Apply failed, so restore the previous profile
                finalJni.updatePbProfile(restore_pbProfile);
                finalUser.setProfile(restore_pbProfile);
            }
        }
        return result;
    }

    protected void selectAccessoryAsync(final AudioAccessory accessory,final GeqSettings geqSettings, final Accessory.ApplyCallback callback ) {
        // applyAccessory runs on the core thread through AccessoryApplyTask.
        dccManager.getCoreJni().post(new AccessoryApplyTask(this, accessory, geqSettings, callback));
    }

    protected void setSessionUser(UserProfile user) {
        this.userSession.setUser(user);

    }

    /** Stores a key/value pair in the user preferences on the core thread */
    protected void saveUserPreferences(String key, String value) {

        DtsDccCoreJni jni = dccManager.getCoreJni();
        final DtsDccCoreJni finalJni = jni;

        final String finalKey = key;
        final String finalValue = value;

        jni.post(new Runnable() {
            @Override
            public void run() {

                // The new pair is merged into the core's current preferences along with the user
                // token. On a JSON error nothing is written.
                String token = finalJni.getUserToken();
                String rawPref = finalJni.getUserPreferences();
                String userPrefJSON = null;

                try {
                    userPrefJSON = UserJsonUtils.toUserGenericPrefJSON(token,rawPref, finalKey, finalValue);
                    finalJni.setUserPreferences(userPrefJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns the profile with the accessory added to or replaced in its collection, and selected.
     * Unlike selectAccessory, it keeps the entry's position and may also change the accessory's
     * entry.
     */
    private DccProfile withAccessoryEntry(DccProfile dccProfile,
                                          AudioAccessory accessory) {

        CollectionEntry entry = accessory.getEntry();
        // Copy the user accessories before making the change for lookup
        List<CollectionEntry> workingSet = new ArrayList<CollectionEntry>();
        workingSet.addAll(dccProfile.getAccessoryCollectionList());
        List<CollectionEntry> userAccessories =
                AccessoryUtils.filterAccessoryListByType(workingSet, "user");

        // Check if we are already a user accessory and set collection indexes
        int userMatchIdx = AccessoryUtils.indexOfUserAccessory(userAccessories, entry);
        boolean isUserAccessory = (userMatchIdx < 0) ? false : true;
        int accessoryCollectionIndex = AccessoryUtils.indexOfAccessory(workingSet, entry);

        // Add a user copy of the entry if it is neither a user nor a standard accessory
        String userMatchingUUID = "";
        if(!isUserAccessory && !entry.getCertification().getType().equalsIgnoreCase("Standard"))
        {
            userMatchingUUID =  UUID.randomUUID().toString();
            Certification.Builder cert =
                    Certification.newBuilder()
                            .setType("user")
                            .setLevel(1);

            // Now convert working entry to user collection entry
            CollectionEntry userMatchingEntry =
                    entry.toBuilder()
                            .setCollectionEntryUuid(userMatchingUUID)
                            .setCertification(cert)
                            .build();

            // A branded accessory takes over its new user entry
            if (accessory.getCategory().equals(AccessoryCategory.CATEGORY_BRANDED)) {
                accessory.setEntry(userMatchingEntry);
            }

            workingSet.add(userMatchingEntry);
        }

        // Now, if the entry already exists, replace it in place so that we pick up EQ changes etc
        if(accessoryCollectionIndex >= 0){
            // Replaced at the same index. Example: [A, B] with entry B at index 1 and a user copy
            // B' added gives [A, B, B'], then again [A, B, B'].
            workingSet.remove(accessoryCollectionIndex);
            workingSet.add(accessoryCollectionIndex, entry);
        }
        //For Non User Added EQ Selection
        if(isUserAccessory && entry.getCollectionEntryUuid().isEmpty())	{
            for(CollectionEntry tempEntry : userAccessories){
                if(tempEntry.getSpec().getRenderEntityUuid().equals(entry.getSpec().getRenderEntityUuid())){
                    userMatchingUUID = tempEntry.getCollectionEntryUuid(); 
                    break;
                }
            }
        }

        // Set the collection and the selection in the DCP we are sending to core
        dccProfile = AccessoryUtils.setAccessoryCollection(dccProfile, workingSet);
        // Now perform the change on the selected accessory UUID
        // If the entry has no uuid, then use the matching user uuid
        String uuid = userMatchingUUID;
        if(!entry.getCollectionEntryUuid().isEmpty()) uuid = entry.getCollectionEntryUuid();

        return AccessoryUtils.setSelectedAccessoryUUID(dccProfile, uuid);
    }


    /**
     * Replaces the interface profile and workspace with the core's copies. Callers in this class
     * run it from core-thread tasks.
     */
    protected void syncUserFromCore() {

        DtsDccCoreJni jni = dccManager.getCoreJni();
        UserProfile user = (UserProfile) userSession.getUser();

        // Sync internal interface objects from core (throws away prev)
        user.setProfile(jni.getPbProfile());
        user.setWorkspace(jni.getPbWorkspace());

    }

    protected void restoreDeviceSelection(UserProfile user) {

        // Set the device and accessory (if exists) from profile
        String uuid = user.getProfile().getSelectedDeviceUuid();

        // If the profile has no selected device, the interface selection is cleared. A failed
        // selectDevice leaves the previous selection in place.
        if (uuid == null || uuid.isEmpty()) {
            user.setSelectedAccessory(null);
        } else {
            //and set the device in interface and core
            DccResponse.Result selectDeviceResult = dccManager.accessoryController.selectDevice(uuid);
            if (DcaResult.isSuccessResult(selectDeviceResult.getDcaResult())) {
                user.setSelectedAccessory( (AudioAccessory) selectDeviceResult.getResults());
            }
        }
    }

    /**
     * DTS registration passes the email then the password; third-party registration passes the
     * token. The no-op and no-accessory results come back on the caller's thread, all others on
     * the main thread.
     */
    private void registerUser(
            final LoginType type,
            final ListeningResult listeningResult,
            final LoginCallback callback,
            final String... args) {
        final UserSession session = DccCoreHolder.getInstance().getUserController().getUserSession();
        final UserProfile user = (UserProfile) userSession.getUser();
        // Read on the caller's thread before posting, so the task uses this accessory even if the
        // selection changes in the meantime.
        final AudioAccessory accessory = user.getSelectedDCAAudioAccessory();

        // If there is a user session, then no-op and return
        if (session.getUserState() == UserState.STATE_USER_LOGGED_IN) {
            DtsLog.d(logTag, "user is already registered, no-opp");
            callback.onRegistered(DcaResult.DCA_NO_OPP);
            return;
        }
        // Disallow registration without a selected accessory
        if(accessory == null) {
            DtsLog.d(logTag, "No accessory selected and cannot register user");
            callback.onRegistered(DcaResult.DCA_ERR_NO_ACCESSORY);
            return;
        }

        DtsDccCoreJni jni = dccManager.getCoreJni();
        final DtsDccCoreJni finalJni = jni;

        jni.post(new Runnable() {
            @Override
            public void run() {
                String json = null;

                // If a name getter throws, that name is sent as an empty string.
                String rawFirstName = "";
                try {
                    rawFirstName = user.getFirstName();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String finalFirstName = rawFirstName;

                String rawLastName = "";
                try {
                    rawLastName = user.getLastName();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String finalLastName = rawLastName;

                // The core's current processing flag is sent as "ON" or "OFF" with the
                // registration.
                String tmpHpxProcessingPref = (finalJni.isProcessingEnabled()) ? "ON" : "OFF";
                json = RequestJsonUtils.getRegUserDccJson(type,finalFirstName,finalLastName,tmpHpxProcessingPref,args);

                if(json == null) {
                    DtsLog.d(logTag,"registration json params failed");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRegistered(DcaResult.DCA_ERR_INTERNAL_ERROR);
                        }
                    });
                    return;
                }

                // Register user with dcp and get response on registration event
                final DtsDccResult result = finalJni.registerUser(json);
                final DcaResult parsedResult = DcaResult.toDCAResult(result);

                // listeningResult must be a ListeningTestResult or the cast below throws. The test
                // results are set before syncUserFromCore, and the accessory entry is then added
                // to the synced profile.
                if (parsedResult == DcaResult.DCA_OK ) {

                    // NOW we have a profile initialized in the cloud!
                    //1) save the test results into the profile
                    //2) add to library as user type with corresponding GEQ data
                    //3) apply workspace with new user profile

                    /* 1) save test results - WARNING: APP must
                     *      have already set them into the instance
                     */
                    jni.setListeningTestResult(accessory.getRenderEntityUuid(), (ListeningTestResult)listeningResult, user.getStereoPreference());
                    // Sync profile object
                    syncUserFromCore();

                    // Get reference to profile
                    DccProfile dccProfile = user.getProfile();

                    // A non-user accessory takes the collection UUID of the first profile entry
                    // with the same render entity UUID. With no match, its entry is left as it is.
                    if(!accessory.getCategory().equals(AccessoryCategory.CATEGORY_USER)) {
                        // Take over the collection uuid of the matching entry in the profile
                        String cUUID = null;
                        for(CollectionEntry cEntry : dccProfile.getAccessoryCollectionList()) {
                            if(accessory.getRenderEntityUuid().equals(cEntry.getSpec().getRenderEntityUuid())) {
                                cUUID = cEntry.getCollectionEntryUuid();
                                CollectionEntry newEntry = accessory.getEntry().toBuilder()
                                        .setCollectionEntryUuid(cUUID)
                                        .build();

                                // Replace this entry with this copy that has the collection uuid
                                accessory.setEntry(newEntry);
                                break;
                            }
                        }
                    } else {
                        // Clear the collection uuid and the certification of this entry
                        CollectionEntry newEntry = accessory.getEntry().toBuilder()
                                .setCollectionEntryUuid("")
                                .setCertification(Certification.newBuilder().setType("none"))
                                .build();

                        // With an empty UUID and certification "none", withAccessoryEntry picks
                        // the selection UUID itself, from a matching user entry or a fresh user
                        // copy.
                        accessory.setEntry(newEntry);
                    }


                    // Now add the accessory entry to the profile
                    final DccProfile updated_pbProfile = withAccessoryEntry(dccProfile, accessory);

                    // If the core rejects the profile, dccProfile stays the synced one and the
                    // workspace below is still built from it.
                    DcaResult setProfileResult =  DcaResult.toDCAResult(dccManager.getCoreJni().updatePbProfile(updated_pbProfile));

                    if(DcaResult.DCA_OK == setProfileResult)
                    {
                        user.setProfile(updated_pbProfile);
                        // Pull the profile back in from interface
                        dccProfile = user.getProfile();
                    }

                    /* 3) APPLY UPDATED WORKSPACE (for new user profile)
                     *     with the hearing test results from the profile */
                    UserPersonalization userPersonalization =
                            dccProfile.getPersonalization().getUser();
                    List<Integer> systemHearingTestResult = userPersonalization.getEnh2HearingTestList();
                    List<Integer> referenceHearingTestResult = userPersonalization.getEnh2RefHearingTestList();

                    DccWorkspace pbWorkspace =
                            WorkspaceFactory.buildWorkspace(user.getStereoPreference(),
                                    user.getSelectedDCAAudioAccessory().getEntry(),
                                    systemHearingTestResult,
                                    referenceHearingTestResult);
                    finalJni.applyPbWorkspace(pbWorkspace, true);

                    // Store guest user authorization token
                    String token = dccManager.getCoreJni().getUserToken();
                    DtsLog.d(logTag, "storing userToken");
                    user.setUserToken(token);
                    // For DTS registration args[0] is the email. It is stored here, and again on
                    // the main thread.
                    if (type.equals(LoginType.LOGIN_TYPE_DTS)) {
                        String email = args[0];
                        if (email != null) {
                            user.setEmail(email);
                        }
                    }

                    // Store (if present) hpxProcessingPref
                    String tmpHpxPref = getHpxProcessingPref(finalJni);
                    if (tmpHpxPref != null) {
                        user.setHpxProcessingPref(tmpHpxPref);
                    }

                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set email on the session user
                        if (parsedResult == DcaResult.DCA_OK) {
                            UserProfile user = (UserProfile)
                                    ((DcaUserSession) dccManager.getUserController().getUserSession()).getUser();
                            if (type.equals(LoginType.LOGIN_TYPE_DTS)) {
                                user.setEmail(args[0]);
                            }
                        }

                        callback.onRegistered(parsedResult);

                        Intent event = new Intent("com.soldanor.dca.USER_UPDATED_EVENT");
                        event.putExtra("com.soldanor.dca.broadcasts.RESULT", (Serializable) parsedResult);
                        broadcaster.sendBroadcast(event);
                    }
                });

            }
        });
    }

    /**
     * Returns null when the key is missing or the text is not a JSON object.
     */
    private String getHpxProcessingPref(DtsDccCoreJni jni) {
        String userPrefCljson = jni.getUserPreferences();
        try {
            // Only fetching the value for USER_PREF_HPX_PROCESSING key
            return new JSONObject(userPrefCljson).getString("hpxProcessingPref");
        } catch (JSONException joe) {
            DtsLog.d(logTag, "LOGIN --> USER_PREF_HPX_PROCESSING key does not exist in user preferences");
        }

        return null;
    }

    /**
     * Asks the core whether a session is active; the interface session state is not consulted.
     */
    private boolean isUserLoggedIn() {
        boolean result = false;
        // If there is an existing Dts User session, then no-op and return (w/ state)
        if (dccManager.getCoreJni().isCoreUserSessionActive()) {
            DtsLog.d(logTag, "user is already registered, no-opp");
            result = true;
        }
        return result;
    }


    /**
     * Runs on the core thread. type picks the credential: email and password, or userId, for DTS,
     * and the token for third party. The other credential arguments are null.
     */
    private void performLogin(LoginType type,
                              LoginCallback callback,
                              DtsDccCoreJni jni,
                              UserProfile user,
                              String userId,
                              String email,
                              String password,
                              String token) {

        String json = UserJsonUtils.toUserLoginJSON(type,token,email,password,userId);
        // Login user to core
        final DtsDccCoreJni finalJni = jni;
        final DcaResult result = DcaResult.toDCAResult(finalJni.loginUser(json));

        // Note login may fail, so we must check result before sync/restore
        if (DcaResult.isSuccessResult(result)) {

            // Store auth token
            DtsLog.d(logTag, "storing userToken");
            user.setUserToken(dccManager.getCoreJni().getUserToken());

            // Store email only for regular Dts login not for userid and 3rd party token login
            if (type.equals(LoginType.LOGIN_TYPE_DTS) && email != null ) {
                user.setEmail(email);
            }

            // Store (if present) hpxProcessingPref
            String tmpHpxPref = getHpxProcessingPref(finalJni);
            if (tmpHpxPref != null) {
                user.setHpxProcessingPref(tmpHpxPref);
            }

            // Sync internal interface objects from core (throws away prev)
            syncUserFromCore();

            // Now recover/restore the selected accessory
            restoreDeviceSelection(user);

            // if interface has a selected accessory, apply it
            if (user.getSelectedDCAAudioAccessory() != null) {
                // Posts a further core task, so the accessory is applied after this task returns.
                // Its result goes out as a broadcast, not through onLogin.
                applyAccessoryAsync(user.getSelectedDCAAudioAccessory());
            } else {
                // Apply the workspace of the user
                dccManager.getCoreJni().applyPbWorkspace(user.getWorkspace(), true);
            }
        }

        // onLogin is posted for success and failure alike.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLogin(result);
            }
        });
    }

    /**
     * Uses the main looper, so every handler.post in this class and its tasks runs on the main
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private final DccCoreHolder dccManager;
    private final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;

    private final DcaUserSession userSession;

    private Context context;
}
