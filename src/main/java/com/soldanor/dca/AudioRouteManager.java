/*
 * Tracks which output device audio plays through, pushes the matching route and a workspace to the
 * native core, then announces the change with a local broadcast. Route changes arrive from the
 * route file listener. When no route file exists at construction, they also arrive from
 * headset-plug and Bluetooth ACL receivers, and every one of these paths ends in updateAudioRoute.
 * resolveRouteType picks the device from AudioManager state in a fixed priority. applyAudioRoute
 * builds the workspace from the session user's selected accessory and then runs or posts the core
 * update. destroy undoes the registrations the constructor made.
 */
package com.soldanor.dca;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import com.soldanor.dcc.dispatcher.DtsDccCoreJni;
import com.soldanor.pb.dcc.AudioRoute;
import com.soldanor.pb.dcc.DccUserData;
import com.soldanor.pb.dcc.DccWorkspace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import broadcast.LocalBroadcastSender;
import core.DtsDccResult;
import device.AudioDeviceInfo;
import logging.DtsLog;
import types.AudioDeviceType;
import types.AudioRouteConverter;

class AudioRouteManager {

    private RouteFileManager routeFileManager;
    private Context context;
    private AudioManager audioManager;
    private SettingsObserver settingsObserver;
    private DccCoreHolder appManager;

    /**
     * Every route file notification reruns updateAudioRoute with a null intent, so the device is
     * resolved from the current AudioManager state.
     */
    private RouteFileManager.RouteChangeListener routeChangeListener = new RouteFileManager.RouteChangeListener() {
        @Override
        public void onRouteChanged(RouteState routeState) {

            AudioRouteConverter.toAudioRouteFileDeviceType(routeState.getActiveRouteMask());

            AudioRouteManager.this.updateAudioRoute(null);
        }
    };

    /**
     * The route file listener and the Settings.System observer are always registered. The system
     * broadcast receivers are registered only when the route file is absent at this moment, and
     * receiverRegistered records that so destroy undoes only what was done.
     */
    public AudioRouteManager(Context context) {

        this.context = context;
        routeFileManager = RouteFileManager.getInstance();


        // Checked once; a route file that appears or disappears later does not add or remove the
        // receivers.
        boolean routeFileExists = RouteFileManager.routeFileExists();
        routeFileManager.AddOnNotificationListener(routeChangeListener);


        if (!routeFileExists) {

            DtsLog.d("AudioRouteManager", "route file does not exist, registering callback with system media router");

            this.context = context;
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            IntentFilter i = new IntentFilter("android.intent.action.HEADSET_PLUG");
            context.registerReceiver(headsetReceiver, i);
            IntentFilter bluetooth = new IntentFilter();
            bluetooth.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            bluetooth.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            context.registerReceiver(bluetoothReceiver, bluetooth);
            receiverRegistered = true;
        }


        // The no-argument Handler binds to the constructing thread's looper, so observer callbacks
        // are delivered on that thread.
        settingsObserver = new SettingsObserver(this.context, new Handler());
        ContentResolver contentResolver = this.context.getContentResolver();
        contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);

        appManager = DccCoreHolder.getInstance();

    }

    /**
     * Priority is wired headset, then Bluetooth, then internal speaker, and anything else also
     * ends as TYPE_INTERNAL_SPEAKER. For example, with a headset plugged in and an ACL_CONNECTED
     * intent, the result is TYPE_HEADPHONE_JACK because the wired check runs first.
     */
    private static AudioDeviceType resolveRouteType(Context context, Intent bluetoothIntent) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Bluetooth counts as on when either A2DP media audio or SCO voice audio is active.
        final boolean Bluetooth = audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();

        boolean bluetoothOn = Bluetooth;

        // an ACL connect/disconnect broadcast overrides the current bluetooth state
        if ((bluetoothIntent != null) && (bluetoothIntent.getAction() != null)) {
            if (bluetoothIntent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                bluetoothOn = true;
            } else if (bluetoothIntent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                bluetoothOn = false;
            }
        }

        if (audioManager.isWiredHeadsetOn()) {
            return AudioDeviceType.TYPE_HEADPHONE_JACK;
        } else if (bluetoothOn) {
            return AudioDeviceType.TYPE_BLUETOOTH;
        } else if (audioManager.isSpeakerphoneOn()) {
            return AudioDeviceType.TYPE_INTERNAL_SPEAKER;
        }
        return AudioDeviceType.TYPE_INTERNAL_SPEAKER;
    }

    private static AudioDeviceInfo buildRouteInfo(Context context, Intent bluetoothIntent) {
        AudioDeviceInfo audioDeviceInfo = new AudioDeviceInfo();

        audioDeviceInfo.setAudioRouteType(resolveRouteType(context, bluetoothIntent));

        return (audioDeviceInfo);
    }

    /**
     * The route file is read when present, but the returned info comes from AudioManager state
     * alone; a read failure is only logged.
     */
    public static AudioDeviceInfo getSelectedAudioDeviceInfo(Context context) {

        if (RouteFileManager.routeFileExists()) {
            try {
                RouteFileManager.readRouteFile();

            } catch (IOException e) {
                DtsLog.d("AudioRouteManager", "Could not read route file: IOException.");
            }
        }

        return (buildRouteInfo(context, null));
    }

    /**
     * Central handler for route changes. It resolves the device, maps it to a core AudioRoute,
     * posts the route and workspace to the core, and broadcasts AUDIO_ACCESSORY_EVENT carrying an
     * AudioDeviceInfo under AUDIO_DEVICE_INFO. A non-null Bluetooth intent overrides the Bluetooth
     * state for both the core route and the broadcast.
     */
    private void updateAudioRoute(Intent bluetoothIntent) {

        AudioDeviceType audioDeviceType = resolveRouteType(context, bluetoothIntent);

        DtsLog.d("AudioRouteManager", "Updated Audio Route --> " + audioDeviceType.toString());

        AudioRoute DCAAudioRoute = null;

        // The same mapping appears in onInit, so the two switches must be changed together.
        switch (audioDeviceType) {
            case TYPE_HEADPHONE_JACK:
                DCAAudioRoute = AudioRoute.AR_OUT_LINEOUT;
                break;
            case TYPE_BLUETOOTH:
                DCAAudioRoute = AudioRoute.AR_OUT_BLUETOOTH;
                break;
            case TYPE_INTERNAL_SPEAKER:
                DCAAudioRoute = AudioRoute.AR_OUT_ATTACHED0;
                break;
            default:
                DCAAudioRoute = AudioRoute.AR_OUT_DEFAULT;
        }

        if (DCAAudioRoute != null) {
            // False means the work is posted to the core thread, so this returns before the core
            // has applied the route.
            DtsDccResult result = applyAudioRoute(DCAAudioRoute, false);
            if (result == DtsDccResult.DTS_DCC_OK) {
                DtsLog.w("AudioRouteManager", "updateSelectedAudioDevice failed or apply workspace failed!");
            }

            DtsLog.d("AudioRouteManager", "updateSelectedAudioDevice() broadcasting AUDIO_ACCESSORY_EVENT");
            Intent intent = new Intent("com.soldanor.dca.AUDIO_ACCESSORY_EVENT");
            // The device is resolved again here with the same intent, so the info reflects
            // AudioManager state at broadcast time.
            intent.putExtra("AUDIO_DEVICE_INFO", buildRouteInfo(context, bluetoothIntent));

            LocalBroadcastSender.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Uses the user's stored workspace when no DCA accessory is selected. Otherwise it builds one
     * from the stereo preference, the accessory protobuf and both Enh2 hearing test lists. Inside
     * the task the route is set before the workspace is applied, so the core applies the workspace
     * under the new route. If there is no core holder, it returns DTS_DCC_ERR_DWS_UNAUTHORIZED.
     */
    private DtsDccResult applyAudioRoute(AudioRoute route, Boolean applyImmediately) {
        if (appManager != null) {
            final DtsDccCoreJni core = appManager.getCore();
            // The cast requires the session user to be a UserProfile; any other type throws
            // ClassCastException.
            final UserProfile user = (UserProfile) appManager.getUserController().getUserSession().getUser();
            AudioAccessory accessory = user.getSelectedDCAAudioAccessory();
            final DccWorkspace workspace;
            if (accessory == null) {
                workspace = user.getWorkspace();
            } else {
                DccUserData userData = user.getDccProfile().getPersonalization().getUser();
                List<Integer> hearingTest = userData.getEnh2HearingTestList();
                List<Integer> refTest = userData.getEnh2RefHearingTestList();
                workspace = DrawableIds.buildWorkspace(user.getStereoPreference(), accessory.accessoryPb, hearingTest, refTest);
            }
            // Carries the runnable's result back and holds an entry only if the task ran before
            // the return.
            final List<DtsDccResult> results = new ArrayList<>();
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    core.SetSelectedAudioRoute(route);
                    results.add(core.applyPbWorkspace(workspace, true));
                }
            };
            // when posted, the result is not available yet and DTS_DCC_ERROR is returned
            if (applyImmediately) {
                task.run();
            } else {
                core.post(task);
            }
            return results.size() > 0 ? results.get(0) : DtsDccResult.DTS_DCC_ERROR;
        }
        return DtsDccResult.DTS_DCC_ERR_DWS_UNAUTHORIZED;
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
     * hence the receiverRegistered guard.
     */
    public void destroy() {

        if (context != null) {
            if (receiverRegistered) {
                context.unregisterReceiver(bluetoothReceiver);
                context.unregisterReceiver(headsetReceiver);
            }

            ContentResolver content = context.getContentResolver();

            content.unregisterContentObserver(settingsObserver);
        }

        if (routeFileManager != null) {
            routeFileManager.RemoveOnNotificationListener(routeChangeListener);
        }
    }

    private BroadcastReceiver emptyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * A HEADSET_PLUG action matches neither ACL action, so resolveRouteType uses the real
     * Bluetooth state.
     */
    protected BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            updateAudioRoute(intent);
        }
    };

    /**
     * Passing the ACL intent lets its action override the Bluetooth state reported by
     * AudioManager.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            updateAudioRoute(intent);
        }
    };

    private boolean receiverRegistered = false;

    /**
     * Applies the route for the current device without broadcasting. With applyImmediately true,
     * the core calls run on the calling thread and the route is in place when this returns;
     * otherwise they are posted.
     */
    public void onInit(Boolean applyImmediately) {
        AudioRoute DCAAudioRoute = null;
        switch (resolveRouteType(context, null)) {
            case TYPE_HEADPHONE_JACK:
                DCAAudioRoute = AudioRoute.AR_OUT_LINEOUT;
                break;
            case TYPE_BLUETOOTH:
                DCAAudioRoute = AudioRoute.AR_OUT_BLUETOOTH;
                break;
            case TYPE_INTERNAL_SPEAKER:
                DCAAudioRoute = AudioRoute.AR_OUT_ATTACHED0;
                break;
            default:
                DCAAudioRoute = AudioRoute.AR_OUT_DEFAULT;
        }
        if (DCAAudioRoute != null) {
            applyAudioRoute(DCAAudioRoute, applyImmediately);
        }
    }
}
