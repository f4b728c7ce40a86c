package com.google.android.gms.cast;

/**
 * Stand-in for the Google Cast SDK (play-services-cast-framework, not served here). This machine
 * has no Cast receivers and no Play services: no route is found and no cast session ever starts,
 * so the player never leaves the device. Only what the player library calls is here.
 */
public final class Cast {

    private Cast() {
    }

    /** Listener of a cast device connection; none is made here. */
    public static class Listener {
    }

    public static final class CastOptions {

        private CastOptions() {
        }

        public static final class Builder {
            private final CastDevice device;
            private final Listener listener;

            public Builder(CastDevice device, Listener listener) {
                this.device = device;
                this.listener = listener;
            }
        }
    }
}
