package androidx.mediarouter.media;

import android.os.Bundle;

/**
 * Stand-in for androidx.mediarouter (not served here). This machine has no media routes to cast
 * to, so a route is never found and selecting one does nothing. Only what the player library
 * calls is here.
 */
public class MediaRouter {

    private MediaRouter() {
    }

    public void selectRoute(RouteInfo route) {
    }

    public static class RouteInfo {
        private final String id;
        private final String name;
        private final String description;
        private final Bundle extras;

        RouteInfo(String id, String name, String description, Bundle extras) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.extras = extras;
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
