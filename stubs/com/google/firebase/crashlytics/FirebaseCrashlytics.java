// Stand-in for Firebase Crashlytics. What the app reports is written to android.util.Log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs; real Crashlytics queues a non-fatal report for upload.
     */
    public void recordException(Throwable throwable) {
        Log.w(TAG, "Recorded exception", throwable);
    }

    public void setUserId(String identifier) {
        Log.i(TAG, "User id: " + identifier);
    }
}
