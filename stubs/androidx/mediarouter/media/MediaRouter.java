package androidx.mediarouter.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for androidx.mediarouter (not served here). This machine has no media routes to cast
 * to: the only route is the default one, the device itself, so a receiver is never found and
 * selecting one does nothing. Callbacks are kept, but with no route provider they are never
 * called. Only what the player library calls is here.
 */
public class MediaRouter {

    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

    private static MediaRouter sInstance;

    private final RouteInfo defaultRoute = new RouteInfo("DEFAULT_ROUTE", "Phone", null, new Bundle(), true);
    private final List<Callback> callbacks = new ArrayList<Callback>();

    private MediaRouter() {
    }

    /**
     * The context is ignored here; androidx throws IllegalArgumentException for a null context and
     * needs the main thread.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaRouter();
        }
        return sInstance;
    }

    public List<RouteInfo> getRoutes() {
        return Collections.singletonList(defaultRoute);
    }

    /**
     * The selector and flags are ignored, and a callback that was already added is left unchanged;
     * androidx updates that callback's selector and flags, and it throws for a null selector or
     * callback.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * Does nothing and calls no callback; androidx selects the route and reports it through
     * onRouteSelected.
     */
    public void selectRoute(RouteInfo route) {
    }

    /** Route events; the methods do nothing unless overridden. */
    public abstract static class Callback {
        public void onProviderAdded(MediaRouter router, ProviderInfo provider) {
        }

        public void onProviderChanged(MediaRouter router, ProviderInfo provider) {
        }

        public void onProviderRemoved(MediaRouter router, ProviderInfo provider) {
        }

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }

        public void onRoutePresentationDisplayChanged(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteVolumeChanged(MediaRouter router, RouteInfo route) {
        }
    }

    /** A route provider; there is none here. */
    public static final class ProviderInfo {
        private ProviderInfo() {
        }
    }

    public static class RouteInfo {
        public static final int DEVICE_TYPE_UNKNOWN = 0;
        public static final int DEVICE_TYPE_TV = 1;
        public static final int DEVICE_TYPE_SPEAKER = 2;

        private final String id;
        private final String name;
        private final String description;
        private final Bundle extras;
        private final boolean isDefault;

        RouteInfo(String id, String name, String description, Bundle extras, boolean isDefault) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.extras = extras;
            this.isDefault = isDefault;
        }

        public boolean isDefault() {
            return isDefault;
        }

        /** The default route, the device itself, is of no remote type. */
        public int getDeviceType() {
            return DEVICE_TYPE_UNKNOWN;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public Bundle getExtras() {
            return extras;
        }
    }
}
