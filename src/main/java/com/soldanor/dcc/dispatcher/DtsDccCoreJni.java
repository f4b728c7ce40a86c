package com.soldanor.dcc.dispatcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.soldanor.dca.ListeningTestResult;
import com.soldanor.dcc.util.BoxedTypes;
import com.soldanor.pb.dcc.AudioRoute;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import settings.HpxSettings;

/**
 * Java JNI wrapper interface to native CPP DCC SDK
 *
 * @hide
 */
@SuppressWarnings("unused")
public class DtsDccCoreJni {
    static
    {
        try {
            // Libraries load one by one in this order. A library placed before one in this list
            // that it links against can fail to load.
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("stlport_shared");
            System.loadLibrary("sqlcipher_android");
            System.loadLibrary("protobuf");
            System.loadLibrary("dtscs");
            System.loadLibrary("sdk_dcc_core_NDK");
            System.loadLibrary("dts_dca");
        } catch (UnsatisfiedLinkError e) {
            // Only link failures are swallowed here. Loading stops at the first library that
            // fails, so the ones after it are not loaded either. The class still initializes, and
            // the first native method called later throws UnsatisfiedLinkError.
            logging.DtsLog.e("DtsDccCoreJni", "UnsatisfiedLinkError System.loadLibrary()", e);
        } catch (Exception e) {
            logging.DtsLog.e("DtsDccCoreJni", "Loading System.loadLibrary() failed", e);
            // Any other exception escapes the static initializer as ExceptionInInitializerError
            // and leaves the class unusable for the rest of the process.
            throw e;
        }
    }

    /**
     * Callback interface for events coming from the DCC core.
     *
     * @hide
     */
    interface IDccEventCb {

        void dccEventCb(int eventID, String data);

        /**
         * @return the bytes of a random UUID
         */
        public byte[] CoreUuidCallback();
    }

    /**
     * The interface to manage result data from DCC core handler.
     *
     * @hide
     */
    interface DccHandlerData {

        void setDataBytes(byte[] dataBytes);

        byte[] getDataBytes();

        void setMimeType(String mimeType);

        String getMimeType();
    }

    /**
     * The implementation of DccHandlerData to manage result data from DCC core handler.
     *
     * @hide
     */
    static public class DccHandlerCbData implements DccHandlerData {

        /**
         * A fresh instance has both fields null. Native calls are handed the instance to fill, and
         * the readers in this class check the mime type before decoding the bytes.
         */
        public byte[] m_dataBytes;

        public String m_mimeType;

        public void setDataBytes(byte[] dataBytes) {
            m_dataBytes = dataBytes;
        }

        public byte[] getDataBytes() {
            return m_dataBytes;
        }

        public void setMimeType(String mimeType) {
            m_mimeType = mimeType;
        }

        public String getMimeType() {
            return m_mimeType;
        }
    }

    /**
     * Listener to be notified of changes to the processing state.
     *
     * @hide
     */
    interface ProcessingListener {
        /**
         * Called after a processing state change has occurred.
         *
         * @param enabled new state.
         */
        void onProcessingChanged(boolean enabled);
    }

    /**
     * Each handle uses 0 for "not set", which is what isCoreInstCreated,
     * isCoreApplicationRegistered and isCoreUserSessionActive test against.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private long coreHandle = 0;

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private long appInstanceId = 0;

    @SuppressWarnings("FieldCanBeLocal")
    private long userSessionHandle = 0;

    @SuppressWarnings("FieldCanBeLocal")
    private long spareHandle = 0;

    private final Handler handler;

    private long handlerThreadId = 0;

    /**
     * Event recorder.
     *
     * @hide
     */
    class EventRecorder implements IDccEventCb {

        public int m_eventId;

        public String m_eventData;

        public byte[] CoreUuidCallback() {
            // The 32 hex digits parse as a positive BigInteger, and toByteArray returns its
            // minimal two's-complement form, so the length is not fixed at 16. A UUID whose first
            // hex digit is 8 to f gives 17 bytes with a leading 0x00. One starting with "007"
            // gives 15 bytes.
            String uuid = UUID.randomUUID().toString().replace("-", "");
            BigInteger bi = new BigInteger(uuid, 16);
            byte[] raw = bi.toByteArray();
            byte[] out = new byte[16];
            int n = Math.min(raw.length, 16);
            System.arraycopy(raw, raw.length - n, out, 16 - n, n);
            return out;
        }

        /**
         * Only the latest event is kept; each call overwrites both fields.
         */
        public void dccEventCb(int eventId, String data) {
            this.m_eventId = eventId;
            this.m_eventData = data;
        }

    }

    /**
     * This recorder is the instance handed to the native core in create.
     */
    private EventRecorder eventCallback = new EventRecorder();

    private Context appContext = null;

    public void setContext(Context context) {
        appContext = context;
    }

    public Context getApplicationContext() {
        return appContext;
    }

    /**
     * Stores the listening test result as personalization data in the core.
     *
     * @param profileName the Db profile name to use
     * @param testResults listener test results
     * @param hpxSettings the HPX settings supplying the stereo mode
     * @return DTS_DCC_OK or error status, see {@link status.DtsDccResult}
     * @hide
     */
    @SuppressLint("SimpleDateFormat")
    public status.DtsDccResult setListeningTestResult(String profileName, ListeningTestResult testResults, HpxSettings hpxSettings) {

        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }

        // Each call builds a new personalization with a fresh random UUID, so repeated calls never
        // reuse an id. The date is taken in the device's default time zone.
        JSONObject json = new JSONObject();

        try {

            json.put("userPersonalizationUuid", UUID.randomUUID().toString());

            JSONArray array = new JSONArray();
            for (Integer i : testResults.getTestResults()) {
                array.put(i);
            }
            json.put("enhance2RawHtest", array);

            json.put("eaglePostmixHpxStereoMode", hpxSettings.getHpxMode());

            // Set the date in ISO format YYYY-MM-DD
            json.put("dateOfListeningProfile", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

        } catch (JSONException e) {
            // A failed put is only printed. The partly filled JSON is still sent below.
            e.printStackTrace();
        }

        String jsonString = json.toString();

        // Send the update to the core
        int rc = DccUpdatePersonalizationJni(coreHandle, getSessionId(), profileName, jsonString);

        return status.DtsDccResult.toDtsDccResult(rc);
    }

    /**
     * Returns the JSON template of the given type.
     */
    public static String getJsonTemplate(int templateType) {
        // Static and unguarded. It passes 0 as the core handle, so it can be called before create
        // and from any thread.
        return DccGetJsonTemplateJni(0, templateType);
    }

    private native double GetMasterVolume();

    /**
     * Unlike setMasterVolume, this read has no handler-thread check.
     */
    public double getMasterVolume() {
        return GetMasterVolume();
    }

    private native int SetMasterVolume(double percent);

    public AudioRoute GetSelectedAudioRouteJNI() {
        // There is no handler-thread check; the native call gets 0 as its argument.
        return AudioRoute.valueOf(GetSelectedAudioRoute(0));
    }

    /**
     * Native Implementations
     */
    private native int SetSelectedAudioRoute(int audioRoute);

    private native int GetSelectedAudioRoute(int xxx);

    private native int LoadLicense(long coreHandle, long instanceHandle, byte[] licenseData);

    private native int ReInit();

    private native String GetResultStringJni(int resultCode);

    private native int DccLoginUserJni(long coreHandle, long appHandle, String userID, BoxedTypes.HandleRef retHandle);

    private native int DccLogoutUserJni(long coreHandle, long appHandle);

    private native int DccSyncJni(long coreHandle, long appHandle);

    private native int DccGetUserDataJni(long coreHandle, long appHandle, DccHandlerCbData data);

    private native String DccGetUserTokenJni(long coreHandle, long appHandle);

    private native int DccUpdateUserPreferences(long coreHandle, long appHandle, String data);

    public native void EnableWorkspaceDebugging(String debugLevel);

    @Deprecated
    private native int DccGetProfileJni(long coreHandle, long appHandle, DccHandlerCbData data);

    @Deprecated
    private native int DccUpdateProfileJni(long coreHandle, long appHandle, String profileData);

    private native int DccGetPbProfileJni(long coreHandle, long appHandle, DccHandlerCbData data);

    private native int DccUpdatePbProfileJni(long coreHandle, long appHandle, byte[] profileData);

    private native int DccUpdatePersonalizationJni(long coreHandle, long appHandle, String profileName, String personalizationData);

    private native int DccApplyPbWorkspaceJni(long coreHandle, long appHandle, byte[] workspaceData, boolean toSave);

    private native int DccUserProfilePhotoGetInfoJni(long coreHandle, long appHandle, DccHandlerCbData data);

    private native int DccUserProfilePhotoPutJni(long coreHandle, long appHandle, byte[] profilephoto, int sizeOf, String description);

    private native int DccUserProfilePhotoDeleteJni(long coreHandle, long appHandle, String photoId);

    private native int DccGetResourceJni(long coreHandle, long appHandle, String resId, DccHandlerCbData data, boolean urlOnly);

    private native int DccQueryResourceJni(long coreHandle, long appHandle, String queryParams, DccHandlerCbData data);

    private native boolean DccIsProcessingEnabledJni(long coreHandle);

    private native int DccCreateJni(BoxedTypes.HandleRef retCoreHandle, String appIntentPackage, IDccEventCb eventHandler);

    private native int DccDestroyJni(long coreHandle, int xxx);

    private native int DccRegisterDccJni(long coreHandle, String deviceType);

    private native int DccRegisterApplicationJni(long coreHandle, String appIntentPackage, BoxedTypes.HandleRef retAppInstanceId);

    private native int DccUnregisterApplicationJni(long coreHandle, long appInstanceId);

    private native int DccSessionDestroyJni(long coreHandle, long appInstanceId);

    private native int DccRegisterUserJni(long coreHandle, long appHandle, String username, BoxedTypes.HandleRef retUserSessionHandle);

    private native int DccResetGuestUser(long coreHandle, long appHandle);

    private native String DccGetSystemInfoJni(long corHandle, int InfoType);

    private native int DccEnableProcessingJni(long coreHandle, boolean enabled);

    private native int SetSampleRatesJni(int portSampleRate, int coreSampleRate);

    private native boolean ValidateAeqAndHpeq(boolean isHpQeqPreset, boolean isAeqEnabled);

    private native boolean ValidateStereoPreference(int arrayPositionFromFlutter, int spatialSurroundVFromFlutter, int HpxValueFromFlutter, int toggleStateTrueOrFalseFromFlutter);

    @Deprecated
    private native int DccGetWorkspaceJni(long corHandle, long appHandle, DccHandlerCbData data);

    @Deprecated
    private native int DccApplyWorkspaceJni(long coreHandle, long appHandle, String workspaceData);

    private native int DccGetPbWorkspaceJni(long corHandle, long appHandle, DccHandlerCbData data);

    private native static String DccGetJsonTemplateJni(long corHandle, int templateId);

    private native void DccSimulateOffline(long coreHandle, boolean shouldSimulateOffline);

    private native int DccUserAccountDeleteJni(long coreHandle, long appsession, String password);

    private native int DccUpdateUserPasswordJni(long coreHandle, long appsession, String newPassword);

    private native int DccApplyWorkspaceDirectJni(String workspace);

    private native int DccResetUserPasswordJni(long coreHandle, long appsession, String email);

    private native void DccSetHpxPreprocessedPlaying(boolean isHpxPreProcPlaying);

    private native boolean DccIsHpxPreprocessedPlaying();

    private native void SetInputChannelMask(int inputChannelMask);

    private native String getDspVersionNameJni();

    private native String getDspVersionNumJni();

    /**
     * Java Implementations of above
     */

    public void setInputChannelMask(int mask) {
        SetInputChannelMask(mask);
    }

    /**
     * Sets the selected audio route in the core.
     *
     * @param audioRoute new audio route to set
     * @return DTS_DCC_OK or error status, see {@link status.DtsDccResult}
     */
    public status.DtsDccResult SetSelectedAudioRoute(AudioRoute audioRoute) {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }
        return status.DtsDccResult.toDtsDccResult(SetSelectedAudioRoute(audioRoute.getNumber()));
    }

    /**
     * Loads a license from its raw bytes.
     *
     * @param licenseData license file bytes
     * @return DTS_DCC_OK or error status, see {@link status.DtsDccResult}
     */
    public status.DtsDccResult LoadLicenseJNI(byte[] licenseData) {
        // There is no handler-thread check here; the license is loaded against the current app
        // instance id.
        return status.DtsDccResult.toDtsDccResult(LoadLicense(coreHandle, appInstanceId, licenseData));
    }

    /**
     * Logs in a user and stores the user session handle on success.
     *
     * @param userID the user to log in
     * @return DTS_DCC_OK or error status, see {@link status.DtsDccResult}
     */
    public status.DtsDccResult loginUser(String userID) {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }
        BoxedTypes.HandleRef userSessionHandleRef = (new BoxedTypes()).new HandleRef(0);

        int rc = DccLoginUserJni(coreHandle, appInstanceId, userID, userSessionHandleRef);
        status.DtsDccResult result = status.DtsDccResult.toDtsDccResult(rc);

        if (result == status.DtsDccResult.DTS_DCC_OK) {
            // The handle is stored only on success; a failed login keeps any previous session
            // handle.
            userSessionHandle = (long) userSessionHandleRef.getHandle();
        }

        return result;
    }

    public status.DtsDccResult logoutUser() {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }

        // This passes userSessionHandle directly, so with no user logged in the core receives 0
        // rather than the app instance id. The handle is cleared only on success.
        int rc = DccLogoutUserJni(coreHandle, userSessionHandle);
        status.DtsDccResult result = status.DtsDccResult.toDtsDccResult(rc);
        if (result == status.DtsDccResult.DTS_DCC_OK) {
            userSessionHandle = 0;
        }
        return result;
    }

    public status.DtsDccResult syncProfile() {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }

        return status.DtsDccResult.toDtsDccResult(DccSyncJni(coreHandle, getSessionId()));
    }

    public String getUserToken() {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return null;
        }
        return DccGetUserTokenJni(coreHandle, getSessionId());
    }

    public status.DtsDccResult updatePbProfile(com.soldanor.pb.dcc.DccProfile updateProfile) {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }

        // Every update gets a new random profile UUID, which overrides any UUID already set on the
        // profile.
        updateProfile = updateProfile.toBuilder().setProfileUuid(UUID.randomUUID().toString()).build();

        return status.DtsDccResult.toDtsDccResult(DccUpdatePbProfileJni(coreHandle, getSessionId(),
                com.soldanor.pb.dcc.DtscsContainer.newBuilder().addProfile(updateProfile).build().toByteArray()
        ));
    }

    public status.DtsDccResult applyPbWorkspace(com.soldanor.pb.dcc.DccWorkspace workspace, boolean toSave) {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }
        logging.DtsLog.d("DtsDccCoreJni", "Apply workspace");
        // The single workspace is wrapped in a DtscsContainer, the same container type the getters
        // parse.
        int rc = DccApplyPbWorkspaceJni(
                coreHandle, getSessionId(), com.soldanor.pb.dcc.DtscsContainer
                        .newBuilder()
                        .addWorkspace(workspace)
                        .build()
                        .toByteArray(), toSave);

        return status.DtsDccResult.toDtsDccResult(rc);
    }

    public boolean checkIsNotHandlerThread() {
        // Every guarded method compares against the id captured in the constructor. Only work run
        // through post, postAtFrontOfQueue or postDelayed passes this check.
        return !(Thread.currentThread().getId() == handlerThreadId);
    }

    public status.DtsDccResult getResource(String resId, boolean urlOnly, DccHandlerCbData data) {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }
        // Resource calls use appInstanceId, not getSessionId, so they run at app scope even while
        // a user is logged in.
        return status.DtsDccResult.toDtsDccResult(DccGetResourceJni(coreHandle, appInstanceId, resId, data, urlOnly));
    }

    public status.DtsDccResult queryResource(String queryParams, DccHandlerCbData data) {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }
        return status.DtsDccResult.toDtsDccResult(DccQueryResourceJni(coreHandle, appInstanceId, queryParams, data));
    }

    public int reInit() {
        return ReInit();
    }

    public status.DtsDccResult enableProcessing(boolean enable, ProcessingListener listener) {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }
        // The state is read before and after only when a listener is given. The listener fires
        // with the requested value whenever the state actually changed, regardless of rc, and it
        // runs on the handler thread.
        boolean oldProcState = false;
        if (listener != null) {
            oldProcState = isProcessingEnabled();
        }
        int rc = DccEnableProcessingJni(coreHandle, enable);
        if (listener != null) {
            if (isProcessingEnabled() != oldProcState) {
                listener.onProcessingChanged(enable);
            }
        }
        return status.DtsDccResult.toDtsDccResult(rc);
    }

    /**
     * @param enable set true to enable and false to disable
     */
    public status.DtsDccResult enableProcessing(boolean enable) {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }
        return this.enableProcessing(enable, null);
    }

    /**
     * @return <code>true</code> if audio input processing is enabled; <code>false</code> if not
     */
    public boolean isProcessingEnabled() {
        // Off the handler thread this only logs; the native query still runs and its value is
        // returned.
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
        }
        return DccIsProcessingEnabledJni(coreHandle);
    }

    /**
     * ****************************************************************************************
     * CONSTRUCTION/DESTRUCTION
     * ****************************************************************************************
     */

    /**
     * Starts the handler thread on which all core calls must run.
     */
    public DtsDccCoreJni() {
        // The second argument is an android.os.Process priority; 10 is THREAD_PRIORITY_BACKGROUND.
        HandlerThread handlerThread = new HandlerThread("DtsDccCoreJni", 10);
        handlerThread.start();
        handlerThreadId = handlerThread.getId();
        // getLooper blocks until the started thread has prepared its looper, so the Handler is
        // bound before the constructor returns.
        Looper looper = handlerThread.getLooper();
        handler = new Handler(looper);
    }

    /**
     * Creates the native core instance and stores its handle.
     */
    public status.DtsDccResult create(String reason) {
        BoxedTypes.HandleRef coreHandleRef = (new BoxedTypes()).new HandleRef(0);

        // Pass this to our native method
        int rc = DccCreateJni(coreHandleRef, reason, eventCallback);
        // The handle is saved whatever rc reports. The ref starts at 0, so if the native side
        // leaves it unset, isCoreInstCreated stays false. There is no handler-thread check here.
        status.DtsDccResult result = status.DtsDccResult.toDtsDccResult(rc);

        // Save the core handle
        coreHandle = coreHandleRef.getHandle();

        return result;
    }

    /**
     * Destroys the native core instance.
     */
    public status.DtsDccResult destroy() {
        // 0 is passed as the second argument. The handles below are cleared even when the native
        // destroy fails.
        int rc = DccDestroyJni(coreHandle, 0);
        status.DtsDccResult result = status.DtsDccResult.toDtsDccResult(rc);
        // Clear the core and appInstance handles
        this.destroySession();

        return result;
    }

    /**
     * Sets the app instance id, as also done by registerApplication.
     */
    public void setAppInstanceId(long appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public boolean isCoreInstCreated() {
        return coreHandle != 0;
    }

    public boolean isCoreApplicationRegistered() {
        // Both handles must be non-zero, so setAppInstanceId alone does not make this true.
        return coreHandle != 0 && appInstanceId != 0;
    }

    public boolean isCoreUserSessionActive() {
        return userSessionHandle != 0;
    }

    /**
     * Falls back to the app instance id when no user is logged in, and returns 0 if neither handle
     * is set.
     */
    public long getSessionId() {
        if (userSessionHandle == 0) {
            return appInstanceId;
        }
        return userSessionHandle;
    }

    public long getUserInstanceId() {
        return userSessionHandle;
    }

    /**
     * Clear the handles.
     */
    public void destroySession() {
        // The core, app and user session handles are all cleared.
        coreHandle = 0;
        appInstanceId = 0;
        userSessionHandle = 0;
    }

    /**
     * Registers a device.
     */
    public status.DtsDccResult registerDevice(String reason) {
        int rc = DccRegisterDccJni(coreHandle, reason);
        return status.DtsDccResult.toDtsDccResult(rc);
    }

    /**
     * Registers an application package name and stores the returned app instance id.
     */
    public status.DtsDccResult registerApplication(String packageName) {

        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }

        BoxedTypes.HandleRef appInstanceIdRef = (new BoxedTypes()).new HandleRef(0);

        int rc = DccRegisterApplicationJni(coreHandle, packageName, appInstanceIdRef);
        // The id is stored whatever rc reports, and it replaces any earlier app instance id.
        status.DtsDccResult result = status.DtsDccResult.toDtsDccResult(rc);

        // save it
        this.setAppInstanceId(appInstanceIdRef.getHandle());

        return result;
    }

    /**
     * Registers a user and stores the user session handle on success.
     */
    public status.DtsDccResult registerUser(String userID) {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }

        BoxedTypes.HandleRef userSessionHandleRef = (new BoxedTypes()).new HandleRef(0);

        int rc = DccRegisterUserJni(coreHandle, appInstanceId, userID, userSessionHandleRef);
        status.DtsDccResult result = status.DtsDccResult.toDtsDccResult(rc);

        if (result == status.DtsDccResult.DTS_DCC_OK) {
            // Stored only on success, as in loginUser.
            userSessionHandle = userSessionHandleRef.getHandle();
        }
        return result;
    }

    /**
     * Helper method to get the package name of the application context.
     *
     * @return The full qualified package name as a String.
     */
    public String getPackageName() {
        // appContext starts null, so setContext must be called first or this throws
        // NullPointerException. The same applies to getPackageManager.
        return getApplicationContext().getPackageName();
    }

    /**
     * Helper method to get a package manager instance
     *
     * @return The package manager of the application context.
     */
    public PackageManager getPackageManager() {
        return appContext.getPackageManager();
    }

    /**
     * Get protobuf workspace container
     */
    public com.soldanor.pb.dcc.DtscsContainer getDtscsWorkspace() {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return null;
        }

        DccHandlerCbData data = new DccHandlerCbData();
        int rc = DccGetPbWorkspaceJni(coreHandle, getSessionId(), data);
        status.DtsDccResult result = status.DtsDccResult.toDtsDccResult(rc);

        if (result == status.DtsDccResult.DTS_DCC_OK) {
            // Only an octet-stream payload is parsed. Any other mime type, a non-OK rc or a parse
            // failure returns null.
            if (data.getMimeType().compareTo("application/octet-stream") == 0) {
                try {
                    return com.soldanor.pb.dcc.DtscsContainer.parseFrom(data.getDataBytes());

                } catch (InvalidProtocolBufferException e) {
                    logging.DtsLog.e("DtsDccCoreJni", result.toString(), e);
                }
            }
        }
        return null;
    }

    /**
     * Get protobuf workspace
     */
    public com.soldanor.pb.dcc.DccWorkspace getPbWorkspace() {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return null;
        }

        DccHandlerCbData data = new DccHandlerCbData();
        DccGetPbWorkspaceJni(coreHandle, getSessionId(), data);

        com.soldanor.pb.dcc.DtscsContainer dtscsWorkspace = getDtscsWorkspace();

        if (dtscsWorkspace != null) {
            // An empty container yields an empty workspace rather than null. Null means the fetch
            // or parse failed; an empty workspace means none was stored.
            if (dtscsWorkspace.getWorkspaceCount() < 1) {
                logging.DtsLog.e("DtsDccCoreJni", "ERROR: DTSCS did not contain a Workspace!");
                return com.soldanor.pb.dcc.DccWorkspace.newBuilder().build();
            }

            return dtscsWorkspace.getWorkspace(0);
        }
        return null;
    }

    /**
     * Get protobuf profile.
     */
    public com.soldanor.pb.dcc.DccProfile getPbProfile() {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return null;
        }

        DccHandlerCbData data = new DccHandlerCbData();
        int rc = DccGetPbProfileJni(coreHandle, getSessionId(), data);
        status.DtsDccResult result = status.DtsDccResult.toDtsDccResult(rc);

        if (result == status.DtsDccResult.DTS_DCC_OK) {
            if (data.getMimeType().compareTo("application/octet-stream") == 0) {
                try {
                    com.soldanor.pb.dcc.DtscsContainer container = com.soldanor.pb.dcc.DtscsContainer.parseFrom(data.getDataBytes());

                    // As with workspaces, an empty container returns an empty profile instead of
                    // null.
                    if (container.getProfileCount() < 1) {
                        logging.DtsLog.e("DtsDccCoreJni", "ERROR: DTSCS did not contain a Profile!");
                        return com.soldanor.pb.dcc.DccProfile.newBuilder().build();
                    }

                    com.soldanor.pb.dcc.DccProfile.DccProfileBuilder profileBuilder = container.getProfile(0).toBuilder();

                    // Give every accessory collection entry without a UUID a new one
                    for (int i = 0; i < profileBuilder.getAccessoryCollectionCount(); i++) {
                        // Missing entry UUIDs are filled in only in the returned profile and are
                        // not written back to the core. The same entry therefore gets a different
                        // UUID on each call until the profile is stored again.
                        if (!profileBuilder.getAccessoryCollection(i).hasCollectionEntryUuid()) {
                            com.soldanor.pb.dcc.AccessoryCollection.AccessoryCollectionBuilder accessoryCollectionBuilder = profileBuilder.getAccessoryCollection(i).toBuilder();

                            accessoryCollectionBuilder.setCollectionEntryUuid(
                                    UUID.randomUUID().toString()
                            );

                            profileBuilder.setAccessoryCollection(i, accessoryCollectionBuilder.build());
                        }
                    }

                    return profileBuilder.build();

                } catch (InvalidProtocolBufferException e) {
                    logging.DtsLog.e("DtsDccCoreJni", result.toString(), e);
                }
            }
        }
        return null;
    }

    /**
     * Get user preferences.
     */
    public String getUserPreferences() {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return null;
        }

        // Without a logged-in user the core is not called. "{}" is also returned on any failure or
        // for a non-JSON mime type.
        if (userSessionHandle == 0) {
            return "{}";
        }

        DccHandlerCbData data = new DccHandlerCbData();
        int rc = DccGetUserDataJni(coreHandle, userSessionHandle, data);
        status.DtsDccResult result = status.DtsDccResult.toDtsDccResult(rc);

        if (result == status.DtsDccResult.DTS_DCC_OK) {
            if (data.getMimeType().equals("application/json")) {
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch below is
                    // not expected to run.
                    return new String(data.getDataBytes(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // We will fall through and return an empty JSON object
                }
            }
        }
        return "{}";
    }

    /**
     * Dispatch a handler to get user profile photo info
     *
     * @param dccHandlerCbData receives the result data
     * @return DTS_DCC_OK or error code {@link status.DtsDccResult}
     */
    public status.DtsDccResult userProfilePhotoGetInfo(DccHandlerCbData dccHandlerCbData) {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }

        // Photo, password and account calls pass userSessionHandle directly, so without a
        // logged-in user the core receives 0.
        return status.DtsDccResult.toDtsDccResult(
                DccUserProfilePhotoGetInfoJni(coreHandle, userSessionHandle, dccHandlerCbData));
    }

    /**
     * Dispatch a handler to upload user profile photo
     *
     * @param profilePhoto raw bytes of the photo
     * @param filename     passed to the core along with the photo
     * @return DTS_DCC_OK or error code {@link status.DtsDccResult}
     */
    public status.DtsDccResult userProfilePhotoPut(byte[] profilePhoto, String filename) {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }

        // The size passed is the array length. A null photo throws NullPointerException before the
        // native call.
        return status.DtsDccResult.toDtsDccResult(
                DccUserProfilePhotoPutJni(coreHandle, userSessionHandle, profilePhoto, profilePhoto.length, filename));
    }

    /**
     * Dispatch a handler to remove user profile photo
     *
     * @param photo the photo to remove
     * @return DTS_DCC_OK or error code {@link status.DtsDccResult}
     */
    public status.DtsDccResult userProfilePhotoDelete(String photo) {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }

        return status.DtsDccResult.toDtsDccResult(
                DccUserProfilePhotoDeleteJni(coreHandle, userSessionHandle, photo));
    }

    /**
     * Update password of the current user
     *
     * @param password the new password
     * @return DTS_DCC_OK or error code {@link status.DtsDccResult}
     */
    public status.DtsDccResult updatePassword(String password) {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }

        return status.DtsDccResult.toDtsDccResult(DccUpdateUserPasswordJni(coreHandle, userSessionHandle, password));
    }

    /**
     * Reset the password for an email address
     *
     * @param email the email address
     * @return DTS_DCC_OK or error code {@link status.DtsDccResult}
     */
    public status.DtsDccResult resetUserPassword(String email) {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }

        return status.DtsDccResult.toDtsDccResult(DccResetUserPasswordJni(coreHandle, userSessionHandle, email));
    }

    /**
     * Deletes the currently logged on user's account
     *
     * @param password The password of the user requesting the action to be performed
     * @return DTS_DCC_OK or error code {@link status.DtsDccResult}
     */
    public status.DtsDccResult accountDelete(String password) {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }

        // Needs an active user session; otherwise the core is not called.
        if (userSessionHandle != 0) {
            int rc = DccUserAccountDeleteJni(coreHandle, userSessionHandle, password);
            status.DtsDccResult result = status.DtsDccResult.toDtsDccResult(rc);

            // Force a logout
            if (result == status.DtsDccResult.DTS_DCC_OK) {
                // Only the local handle is cleared; no logout call is made to the core.
                userSessionHandle = 0;
            }
            return result;
        }
        logging.DtsLog.e("DtsDccCoreJni", "Error: Tried to delete account, but no active user session exists.");
        return status.DtsDccResult.DTS_DCC_ERR_INVALID_OPERATION;
    }

    /**
     * Sets new user preferences.
     *
     * @param data A Json encoded structure containing the updated preferences
     * @return DTS_DCC_OK or error code {@link status.DtsDccResult}
     */
    public status.DtsDccResult setUserPreferences(String data) {
        // Can only be called from the JNI thread
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "You must post to the core jni handler!");
            // A wrong-thread call here returns INVALID_OPERATION, not the JNI_ERROR that the other
            // guarded methods return.
            return status.DtsDccResult.DTS_DCC_ERR_INVALID_OPERATION;
        }

        int rc = DccUpdateUserPreferences(coreHandle, userSessionHandle, data);
        return status.DtsDccResult.toDtsDccResult(rc);
    }

    /**
     * Not implemented.
     *
     * @param workspace DTSCS object
     * @return always DTS_DCC_ERR_NOT_IMPLEMENTED
     */
    @Deprecated
    public status.DtsDccResult applyWorkspaceDirect(String workspace) {

        // Never reaches the native core; the argument is ignored.
        return status.DtsDccResult.DTS_DCC_ERR_NOT_IMPLEMENTED;
    }

    /**
     * Sets the port and core sample rates.
     *
     * @param portSampleRateJni port sample rate
     * @param coreSampleRateJni core sample rate
     * @return the native result code
     */
    public int setSampleRates(int portSampleRateJni, int coreSampleRateJni) {
        // Unguarded, so it runs on the caller's thread, as do the validation, offline-simulation,
        // HPX and input-mask calls below.
        return SetSampleRatesJni(portSampleRateJni, coreSampleRateJni);
    }

    /**
     * Validate the combination of AEQ and HpQeq state
     */
    public boolean validateAeqAndHpeq(boolean isHpQeqPreset, boolean isAeqEnabled) {
        return ValidateAeqAndHpeq(isHpQeqPreset, isAeqEnabled);
    }

    /**
     * Validates the stereo preference in the native core.
     */
    public boolean validateStereoPreference(int selectedPresetPrefOrAlthrough, int dspAudioPathFromCore, int masterVolumeLevel, int hpxStereoModePref) {
        return ValidateStereoPreference(selectedPresetPrefOrAlthrough, dspAudioPathFromCore, masterVolumeLevel, hpxStereoModePref);
    }

    /**
     * Sets the master volume level.
     *
     * @param volume The master volume value
     * @return DTS_DCC_OK or error code
     */
    public status.DtsDccResult setMasterVolume(double volume) {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }
        return status.DtsDccResult.toDtsDccResult(SetMasterVolume(volume));
    }

    /**
     * Makes the core simulate being offline.
     */
    public void simulateOffline(boolean simulateOffline) {
        DccSimulateOffline(coreHandle, simulateOffline);
    }

    public void setHpxPreproc(boolean isHpxPreProcPlaying) {
        DccSetHpxPreprocessedPlaying(isHpxPreProcPlaying);
    }

    public boolean isHpxPreproc() {
        return DccIsHpxPreprocessedPlaying();
    }

    /**
     * @return the DSP version number, or null when not called on the core jni handler thread
     */
    public String getDspVersionNumber() {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return null;
        }

        return getDspVersionNumJni();
    }

    /**
     * @return the DSP version name, or null when not called on the core jni handler thread
     */
    public String getDspVersionName() {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return null;
        }
        return getDspVersionNameJni();
    }

    /**
     * Posts a runnable to the core jni handler thread.
     */
    public void post(Runnable runnable) {
        // Runnables posted here run on the handler thread, the only thread on which guarded
        // methods proceed.
        handler.post(runnable);
    }

    /**
     * Posts a runnable to the front of the core jni handler thread's queue.
     */
    public void postAtFrontOfQueue(Runnable runnable) {
        // This runs before anything already queued, so it can overtake earlier posts whose order
        // callers rely on.
        handler.postAtFrontOfQueue(runnable);
    }

    /**
     * Posts a runnable to the core jni handler thread after a delay.
     */
    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removePost(Runnable runnable) {
        // Removes only pending posts of this runnable; a run already in progress is not stopped.
        handler.removeCallbacks(runnable);
    }

    /**
     * Resets the guest user.
     */
    public status.DtsDccResult resetGuestUser() {
        if (checkIsNotHandlerThread()) {
            logging.DtsLog.e("DtsDccCoreJni", "you must post to the core jni handler!");
            return status.DtsDccResult.DTS_DCC_ERR_JNI_ERROR;
        }

        // This uses appInstanceId, not getSessionId, so it applies at app scope even while a user
        // is logged in.
        int rc = DccResetGuestUser(coreHandle, appInstanceId);

        return status.DtsDccResult.toDtsDccResult(rc);
    }


}
