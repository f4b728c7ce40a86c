package androidx.mediarouter.media;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx.mediarouter (not served here): which routes a MediaRouter callback is
 * for, by their control categories. Only what the player library calls is here.
 */
public final class MediaRouteSelector {

    private final List<String> controlCategories;

    private MediaRouteSelector(List<String> controlCategories) {
        this.controlCategories = controlCategories;
    }

    public List<String> getControlCategories() {
        return controlCategories;
    }

    public static final class Builder {
        private final List<String> controlCategories = new ArrayList<String>();

        public Builder addControlCategory(String category) {
            // A null category is added here; the androidx builder throws IllegalArgumentException
            // for it.
            if (!controlCategories.contains(category)) {
                controlCategories.add(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<String>(controlCategories));
        }
    }
}
