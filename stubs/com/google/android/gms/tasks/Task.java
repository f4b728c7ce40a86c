/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.Task (play-services-tasks), which
 * Maven Central does not serve: the result of an asynchronous call, as
 * com.google.firebase.remoteconfig.FirebaseRemoteConfig hands it back.
 */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    /** Calls the listener on the main thread once the task is complete. */
    @NonNull
    public abstract Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener);
}
