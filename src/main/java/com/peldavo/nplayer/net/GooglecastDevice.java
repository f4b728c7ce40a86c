/*
 * Wraps one media-router route as a cast-capable device and exposes its name, id and description
 * through IDevice. connect selects this route on the router it was given. disconnect instead ends
 * whatever session the shared CastContext holds, so that session need not belong to this route.
 * The route can be swapped with setRouteInfo, and every getter, including getCastDevice, then
 * reads from the new route.
 */
package com.peldavo.nplayer.net;

import android.content.Context;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class GooglecastDevice implements IDevice {
    public final static String TAG = "GooglecastDevice";

    private Context mContext;
    private MediaRouter mMediaRouter;
    private MediaRouter.RouteInfo mRouteInfo;
    private RemoteMediaClient mRemoteMediaClient;

    public GooglecastDevice(Context context, MediaRouter mediaRouter, MediaRouter.RouteInfo routeInfo) {
        mContext = context;
        mMediaRouter = mediaRouter;
        mRouteInfo = routeInfo;
    }

    public void connect() {
        mMediaRouter.selectRoute(mRouteInfo);
    }

    public void disconnect() {
        // Passing true to endCurrentSession also stops the receiver application, not just the
        // local connection.
        SessionManager sessionManager = CastContext.getSharedInstance(mContext).getSessionManager();
        if (sessionManager != null) {
            sessionManager.endCurrentSession(true);
        }
    }

    public CastDevice getCastDevice() {
       // The CastDevice is rebuilt from the route's extras on every call, so it tracks the latest
       // route set by setRouteInfo.
       return CastDevice.getFromBundle(getRouteInfo().getExtras());
    }

    @Override
    public int getDeviceType() {
        return TYPE_CHROMECAST;
    }

    @Override
    public String getFriendlyName() {
        return mRouteInfo.getName();
    }

    @Override
    public String getId() {
        return mRouteInfo.getId();
    }

    public MediaRouter getMediaRouter() {
        return mMediaRouter;
    }

    @Override
    public String getModelDescription() {
        return mRouteInfo.getDescription();
    }

    public MediaRouter.RouteInfo getRouteInfo() {
        return mRouteInfo;
    }

    public void setRouteInfo(MediaRouter.RouteInfo routeInfo) {
        mRouteInfo = routeInfo;
    }
}
