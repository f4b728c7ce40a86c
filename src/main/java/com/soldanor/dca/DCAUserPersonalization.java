/*
 * Manages the accessory list and personal settings held in the session user's protobuf DccProfile,
 * and keeps the native core in step with them. Every list edit follows the same order: build a new
 * immutable profile, store it on the user, hand the user to the session controller through
 * saveUser, then post updatePbProfile to the core thread through pushProfile. Email preference and
 * listening test changes instead run on the core thread and report back on the main thread through
 * mainHandler. List entries are matched by collection entry UUID.
 */
package com.soldanor.dca;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.soldanor.dcc.dispatcher.DtsDccCoreJni;
import com.soldanor.pb.dcc.AccessoryCertification;
import com.soldanor.pb.dcc.AccessoryPb;
import com.soldanor.pb.dcc.DccProfile;
import com.soldanor.pb.dcc.DccUserData;
import com.soldanor.pb.dcc.DccWorkspace;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import api.AccessoryEventCallback;
import api.AudioAccessoryItem;
import api.EmailChangeCallback;
import api.LoginCallback;
import api.RegistrationCallback;
import api.UserController;
import api.UserSession;
import core.DtsDccResult;
import logging.DtsLog;
import types.DcaResult;
import types.UserState;

public class DCAUserPersonalization implements UserController {
  public static final String TAG = "DCAPersonalization";
  private final Context context;
  /**
   * Bound to the main looper so results from core-thread work reach callbacks on the UI thread. It
   * has package visibility because ProfileSyncTask posts through it too.
   */
  final Handler mainHandler = new Handler(Looper.getMainLooper());

  public DCAUserPersonalization(Context context) {
    this.context = context;
  }

  /**
   * Linear search by collection entry UUID that returns -1 when absent. If two entries share a
   * UUID, the first one wins.
   */
  private int indexOfAccessory(UserProfile dcaUser, AccessoryPb accessoryPb) {
    DccProfile profile = dcaUser.getDccProfile();
    for(int i = 0; i < profile.getAccessoryCollectionCount(); i++) {
      if(profile.getAccessoryCollection(i).getCollectionEntryUuid().equals(accessoryPb.getCollectionEntryUuid()))
        return i;
    }
    return -1;
  }

  private UserProfile currentUser() {
    return (UserProfile) DccCoreHolder.getInstance().getUserController().getUserSession().getUser();
  }

  /**
   * Returns the first generic accessory whose type name equals, ignoring case, the type of the
   * spec's first classification. It requires at least one classification in the spec.
   */
  private AudioAccessory findMatchingAccessory(UserProfile user, AccessoryPb accessoryPb) {
    String renderEntityType = accessoryPb.getSpec().getClassification(0).getType();
    for(AudioAccessory a : user.getDCAAudioAccessoriesOfCategoryGeneric()) {
      if (a.getType().toString().equalsIgnoreCase(renderEntityType))
        return a;
    }
    return null;
  }

  /**
   * Compares, ignoring case, the spec's render entity UUID with the selected accessory's UUID.
   */
  private boolean isSelectedAccessory(UserProfile userProfile, AccessoryPb accessoryPb) {
    AudioAccessory accessory = userProfile.getSelectedDCAAudioAccessory();
    String renderUuid = accessory == null ? "" : accessory.getUuid();
    return accessoryPb.getSpec().getRenderEntityUuid().equalsIgnoreCase(renderUuid);
  }

  private void saveUser(UserProfile user) {
    ((DCAUserController)DccCoreHolder.getInstance().getUserController()).setSessionUser(user);
  }

  /**
   * The update runs later on the core's thread, so callers return before the core has the profile
   * and never see its result.
   */
  private void pushProfile(DccProfile profile) {
    DtsDccCoreJni core = DccCoreHolder.getInstance().getCore();
    core.post(new Runnable() {
      @Override
      public void run() {
        core.updatePbProfile(profile);
      }
    });
  }

  /**
   * Stores a copy of the accessory: certification keeps its level but gets type "user", a fresh
   * random collection entry UUID and supportAlias as nickname. It returns false when accessoryPb
   * is null or when the input's own collection entry UUID is already in the list.
   */
  public boolean addAccessoryToUserList(AudioAccessory newAccessory, String supportAlias) {
    boolean successful = false;
    AccessoryPb accessoryPb = newAccessory.getAccessoryPb();
    if (accessoryPb != null) {
      int classification = accessoryPb.getCertification().getLevel();
      UserProfile user = currentUser();
      if (!hasAccessory(user, accessoryPb)) {
        DccProfile profile = user.getDccProfile();

        // Type "user" is the marker getUserAudioAccessories filters on, so entries added here
        // appear there.
        AccessoryPb modifiedAccessoryPb = accessoryPb.toBuilder()
                .setCertification(AccessoryCertification.newBuilder().setLevel(classification).setType("user").build())
                .setCollectionEntryUuid(UUID.randomUUID().toString())
                .setNickName(supportAlias)
                .build();

        DccProfile newProfile = profile.toBuilder()
                .addAccessoryCollection(modifiedAccessoryPb)
                .build();

        // The session user and the core both receive the same newProfile, in this order.
        user.setDccProfile(newProfile);
        saveUser(user);
        pushProfile(newProfile);

        successful = true;
      }
    } else {
      DtsLog.w(TAG, "Warning attempted to add an accessory missing accessoryPb.");
    }
    return successful;
  }

  @Override
  @Deprecated
  public boolean addUserAudioAccessory(AccessoryEventCallback audioAccessoryItem, String supportAlias) {
    boolean successful = false;
    LegacyAudioAccessory legacyItem = new LegacyAudioAccessory(currentUser(), ((AudioAccessory) audioAccessoryItem).getAccessoryPb());
    AccessoryPb accessoryPb = legacyItem.getAccessoryPb();
    if (accessoryPb != null) {
      int classification = accessoryPb.getCertification().getLevel();
      UserProfile user = currentUser();
      if (!hasAccessory(user, accessoryPb)) {
        DccProfile profile = user.getDccProfile();

        AccessoryPb modifiedAccessoryPb = accessoryPb.toBuilder()
                .setCertification(AccessoryCertification.newBuilder().setLevel(classification).setType("user").build())
                .setCollectionEntryUuid(UUID.randomUUID().toString())
                .setNickName(supportAlias)
                .build();

        DccProfile newProfile = profile.toBuilder()
                .addAccessoryCollection(modifiedAccessoryPb)
                .build();

        user.setDccProfile(newProfile);
        saveUser(user);
        pushProfile(newProfile);

        successful = true;
      }
    } else {
      DtsLog.w(TAG, "Warning attempted to add an accessory missing accessoryPb.");
    }
    return successful;
  }

  protected boolean hasAccessory(UserProfile user, AccessoryPb accessoryPb) {
    int index = indexOfAccessory(user, accessoryPb);
    return index >= 0;
  }

  @Override
  @Deprecated
  public List<AudioAccessoryItem> getUserAudioAccessories() {
    List<AccessoryPb> userAccessories = currentUser().getDccProfile().getAccessoryCollectionList();
    List<AudioAccessoryItem> result = new ArrayList<>();
    for(AccessoryPb accessoryPb : userAccessories) {
      if ( accessoryPb.getCertification().getType().equals("user") ) {
        result.add(new LegacyAudioAccessory(currentUser(), accessoryPb));
      }
    }
    return result;
  }

  @Override @Deprecated
  public boolean removeUserAudioAccessory(AudioAccessoryItem audioAccessoryItem) {
    boolean successful = false;
    AccessoryPb accessoryPb = ((LegacyAudioAccessory)audioAccessoryItem).getAccessoryPb();
    if(accessoryPb != null) {
      successful = true;
      UserProfile user = currentUser();
      if (hasAccessory(user, accessoryPb)) {
        // The index comes from the current profile and is used on a builder of that same profile,
        // so it still points at the right entry.
        int index = indexOfAccessory(user, accessoryPb);
        DccProfile profile = user.getDccProfile();
        AudioAccessory selected = isSelectedAccessory(user, accessoryPb)
                ? findMatchingAccessory(user, accessoryPb)
                : null;
        if (selected != null) {
          user.setSelectedAudioAccessory(selected);
        }
        DccProfile newProfile =
                selected != null
                ? profile.toBuilder()
                .setSelectedDeviceUuid(selected.getUniqueId())
                .removeAccessoryCollection(index)
                .build()
                : profile.toBuilder().removeAccessoryCollection(index).build();

        user.setDccProfile(newProfile);
        saveUser(user);
        pushProfile(newProfile);
      }
    }
    return successful;
  }

  /**
   * Same removal steps as removeUserAudioAccessory, but it takes the AudioAccessory directly and
   * moves the selection with setSelectedDCAAudioAccessory.
   */
  public boolean removeUserDCAAudioAccessory(AudioAccessory accessory) {
    boolean successful = false;
    AccessoryPb accessoryPb = accessory.getAccessoryPb();
    if (accessoryPb != null) {
      successful = true;
      UserProfile user = currentUser();
      if (hasAccessory(user, accessoryPb)) {
        int index = indexOfAccessory(user, accessoryPb);
        DccProfile userDccProfile = user.getDccProfile();
        AudioAccessory selected = isSelectedAccessory(user, accessoryPb)
                ? findMatchingAccessory(user, accessoryPb)
                : null;
        if (selected != null) {
          user.setSelectedDCAAudioAccessory(selected);
        }
        DccProfile newDccProfile =
                selected != null
                ? userDccProfile.toBuilder()
                .setSelectedDeviceUuid(selected.getUniqueId())
                .removeAccessoryCollection(index)
                .build()
                : userDccProfile.toBuilder().removeAccessoryCollection(index).build();

        user.setDccProfile(newDccProfile);
        saveUser(user);
        pushProfile(newDccProfile);
      }
    }
    return successful;
  }

  /**
   * Any state other than logged in yields false without reading the profile.
   */
  public boolean getUserEmailPreference() {
    UserSession session = DccCoreHolder.getInstance().getUserController().getUserSession();
    boolean preference = false;
    if(!session.getUserState().equals(UserState.STATE_USER_LOGGED_IN)) {
      return preference;
    }

    UserProfile profile = (UserProfile)session.getUser();
    preference =  AccessoryUtils.getUserEmailPreferenceValue(profile.getDccProfile());
    return preference;
  }

  /**
   * Guests get DCA_NO_OPP and false at once on the calling thread; only the guest state is
   * rejected here. Otherwise the changed profile is built now, and ProfileSyncTask pushes, syncs
   * and reports it from the core thread.
   */
  public void setUserEmailPreference(final boolean b, final EmailChangeCallback callback) {
    DccCoreHolder appManager = DccCoreHolder.getInstance();
    UserSession session = appManager.getUserController().getUserSession();
    if(session.getUserState() == UserState.STATE_USER_GUEST) {
      DtsLog.d(TAG, "user is not logged in, no-opp, you should login / register first");
      callback.onResult(DcaResult.DCA_NO_OPP, false);
      return;
    }

    final UserProfile user = (UserProfile) session.getUser();
    final DccProfile newDccProfile = AccessoryUtils.withUserEmailPreference(user.getDccProfile(), b);
    appManager.getCore().post(new ProfileSyncTask(this, appManager, newDccProfile, user, callback));
  }

  @Override
  public List<Integer> getUserListeningTestResult() {
    // Reads the session user's profile as it stands. A new result set through
    // setUserListeningTestResult shows up only after its core task has synced the user.
    final UserProfile profile = (UserProfile) DccCoreHolder.getInstance().getUserController().getUserSession().getUser();
    return AccessoryUtils.getListeningTestResults(profile.getDccProfile());
  }

  @Override
  public void setUserListeningTestResult(final RegistrationCallback result, final LoginCallback callback) {
    DccCoreHolder appManager = DccCoreHolder.getInstance();
    UserSession session = appManager.getUserController().getUserSession();
    if(session.getUserState() == UserState.STATE_USER_GUEST) {
      DtsLog.d(TAG, "user is not logged in, no-opp, you should login / register first");
      callback.onChanged(DcaResult.DCA_NO_OPP);
      return;
    }

    final UserProfile userProfile = (UserProfile) session.getUser();
    appManager.getCore().post(new Runnable() {
      private void notifyResult(final DcaResult result) {
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            callback.onChanged(result);
          }
        });
      }

      @Override
      public void run() {
        // Runs on the core thread and stops at the first failure with its own code. It requires a
        // selected accessory, stores the result in the core under that accessory's UUID, resyncs
        // the user, then rebuilds and applies the workspace from the refreshed hearing test lists.
        String accessoryUuid = null;
        AudioAccessory ac = userProfile.getSelectedDCAAudioAccessory();

        if (ac != null) {
          accessoryUuid = ac.getUuid();
        } else {
          DtsLog.e(TAG, "No audio accessory is selected");
          notifyResult(DcaResult.DCA_ERR_NO_ACCESSORY);
          return;
        }

        final DtsDccResult dtsDccResult = appManager.getCore().setListeningTestResult(accessoryUuid, (ListeningTestResult)result, userProfile.getStereoPreference());
        final DcaResult dcaResult= DcaResult.toDCAResult(dtsDccResult);
        if(dcaResult != DcaResult.DCA_OK) {
          DtsLog.e(TAG, "Error in setListeningTestResult");
          notifyResult(dcaResult);
          return;
        }
        ((DCAUserController)appManager.getUserController()).syncUserFromCore();
        DccUserData userData = userProfile.getDccProfile().getPersonalization().getUser();
        List<Integer> refTest = userData.getEnh2RefHearingTestList();
        List<Integer> hearingTest = userData.getEnh2HearingTestList();
        final DccWorkspace workspace = DrawableIds.buildWorkspace(userProfile.getStereoPreference(), userProfile.getSelectedDCAAudioAccessory().getAccessoryPb(), hearingTest, refTest);

        // The apply result is not checked; DCA_OK is reported once storing and syncing have
        // succeeded.
        appManager.getCore().applyPbWorkspace(workspace, true);
        notifyResult(DcaResult.DCA_OK);
      }
    });
  }
}
