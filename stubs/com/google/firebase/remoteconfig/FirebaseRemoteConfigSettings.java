/*
 * Stand-in for Firebase's com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (not served
 * by Maven Central). The app keeps the default settings, so the stand-in holds none.
 */
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
