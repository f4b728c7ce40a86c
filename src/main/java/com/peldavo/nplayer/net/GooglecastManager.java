/*
 * Discovers cast receivers for one receiver application id and keeps them in a map keyed by route
 * id, reporting additions and removals to a single listener. scanStart stores the listener and
 * seeds the map from routes the router already knows. It then fetches the session manager and
 * registers the router callback with active scanning. From then on the callback keeps the map in
 * step with route events and tracks the selected route. scanStop removes the callback, clears the
 * map and ends any session. Only routes whose device type is TV or speaker become devices.
 */
package com.peldavo.nplayer.net;

import android.content.Context;
import android.util.Log;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.peldavo.nplayer.utils.NLog;

import java.util.HashMap;
import java.util.Map;

public class GooglecastManager {
    public final String TAG = "GooglecastManager";
    private Context mContext;
    private SessionManager mSessionManager;
    private String mAppId;

    private MediaRouter mMediaRouter;
    private MediaRouteSelector mMediaRouteSelector;

    public interface OnCastManagerListener {
        void onAddDevice(GooglecastDevice device);
        void onRemoveDevice(GooglecastDevice device);
        void onRouteChanged(GooglecastDevice device);
        void onRouteSelected(GooglecastDevice device);
    }
    /**
     * Last route the router reported as selected, of any type; cleared only when that same route
     * is unselected, or by release.
     */
    private MediaRouter.RouteInfo mSelectRouteInfo;
    private OnCastManagerListener mOnCastScannerListener;
    /**
     * Keyed by route id; it suppresses duplicate add events and lets removal find the device that
     * was reported.
     */
    private Map<String, GooglecastDevice> mCastDeviceMap;

    public GooglecastManager(Context context, String appId) {
        mContext = context;
        mAppId = appId;
        init();
    }

    private void init() {
        mCastDeviceMap = new HashMap<String, GooglecastDevice>();
        mMediaRouter = MediaRouter.getInstance(mContext);
        // The selector scopes the callback registered in scanStart to routes supporting this
        // receiver app id.
        mMediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(mAppId)).build();
    }

    /**
     * Reports routes that were discovered before the callback was registered, so the listener sees
     * them too. The default route and any type other than TV or speaker are skipped; each
     * remaining route gives one map entry and one onAddDevice call.
     */
    private void updateDeviceList(OnCastManagerListener listener) {
        clear();
        for (final MediaRouter.RouteInfo routeInfo: mMediaRouter.getRoutes()) {
            // Filter the 'default route', which represents displays connected to the device.
            if (routeInfo.isDefault()) {
                continue;
            }
            if (routeInfo.getDeviceType() != MediaRouter.RouteInfo.DEVICE_TYPE_TV &&
                    routeInfo.getDeviceType() != MediaRouter.RouteInfo.DEVICE_TYPE_SPEAKER) {
                continue;
            }
            GooglecastDevice device = new GooglecastDevice(mContext, mMediaRouter, routeInfo);
            mCastDeviceMap.put(routeInfo.getId(), device);

            if (listener != null) {
                listener.onAddDevice(device);
            }
        }
    }

    private final MediaRouter.Callback mMediaRouterCB = new MediaRouter.Callback() {

        @Override
        public void onProviderAdded(MediaRouter router, MediaRouter.ProviderInfo provider) {

        }

        @Override
        public void onProviderChanged(MediaRouter router, MediaRouter.ProviderInfo provider) {

        }

        @Override
        public void onProviderRemoved(MediaRouter router, MediaRouter.ProviderInfo provider) {

        }

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            NLog.i(TAG, "onRouteAdded : " + info.getId() + " " + info.getName());

            if ((info.getDeviceType() != MediaRouter.RouteInfo.DEVICE_TYPE_TV &&
                    info.getDeviceType() != MediaRouter.RouteInfo.DEVICE_TYPE_SPEAKER)) {
                return;
            }

            // A route already reported by updateDeviceList or an earlier event is ignored, so the
            // listener sees a single onAddDevice per id.
            if (mCastDeviceMap.get(info.getId()) != null) {
                return;
            }

            GooglecastDevice device = new GooglecastDevice(mContext, router, info);
            if (mOnCastScannerListener != null) {
                mOnCastScannerListener.onAddDevice(device);
            }
            mCastDeviceMap.put(info.getId(), device);
        }

        @Override
        public void onRouteChanged(MediaRouter router, final MediaRouter.RouteInfo info) {
            Log.i(TAG, "onRouteChanged : " + info.getId() + " " + info.getName());

            if ((info.getDeviceType() != MediaRouter.RouteInfo.DEVICE_TYPE_TV &&
                    info.getDeviceType() != MediaRouter.RouteInfo.DEVICE_TYPE_SPEAKER)) {
                return;
            }

            if (mCastDeviceMap.get(info.getId()) != null) {
                return;
            }

            GooglecastDevice device = new GooglecastDevice(mContext, router, info);
            if (mOnCastScannerListener != null) {
                mOnCastScannerListener.onAddDevice(device);
            }
            mCastDeviceMap.put(info.getId(), device);
        }

        @Override
        public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {

        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteRemoved: route=" + info.getName());

            String id = info.getId();
            // Only routes present in the map are reported, so removing a filtered-out route does
            // nothing.
            GooglecastDevice device = mCastDeviceMap.get(id);
            if (device != null) {
                mCastDeviceMap.remove(id);

                if (mOnCastScannerListener != null) {
                    mOnCastScannerListener.onRemoveDevice(device);
                }
            }
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteSelected: route=" + info.getName());
            mSelectRouteInfo = info;
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteUnselected: route=" + info.getName());
            // Compared by id so that only the selected route's own unselection clears it;
            // unselecting another route leaves it in place.
            if (mSelectRouteInfo != null && mSelectRouteInfo.getId().equals(info.getId())) {
                mSelectRouteInfo = null;
            }
        }

        @Override
        public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo info) {

        }
    };

    public void clear() {
        mCastDeviceMap.clear();
    }

    /**
     * Nulling the session manager after ending the session makes a second call leave sessions
     * alone until scanStart fetches it again.
     */
    public void release() {
        if (mSessionManager != null) {
            mSessionManager.endCurrentSession(true);
            mSessionManager = null;
        }
        mSelectRouteInfo = null;
    }

    /**
     * The listener is stored before updateDeviceList so that existing routes reach it. The session
     * manager is fetched here because release ends the session through it. The active-scan flag
     * keeps discovery running until scanStop removes the callback.
     */
    public void scanStart(OnCastManagerListener listener) {
        NLog.i(TAG, "scanStart");

        clear();

        // Fetched again because scanStop sets the router to null, which lets scanning restart
        // after a stop.
        mMediaRouter = MediaRouter.getInstance(mContext);

        mOnCastScannerListener = listener;

        updateDeviceList(mOnCastScannerListener);

        mSessionManager = CastContext.getSharedInstance(mContext).getSessionManager();

        mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCB, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    }

    /**
     * Must follow a scanStart: it sets mMediaRouter to null, so a second scanStop in a row would
     * dereference null.
     */
    public void scanStop() {
        mMediaRouter.removeCallback(mMediaRouterCB);
        mOnCastScannerListener = null;

        mMediaRouter = null;
        clear();
        release();
    }
}
