// Stand-in for the Crashlytics SDK, which no registry serves: see README.md, "Stand-ins".
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Logs the crash-report user and the reported exceptions instead of sending them.
 */
public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user " + identifier);
    }

    public static void setUserEmail(String email) {
        Log.i(TAG, "email " + email);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "name " + name);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "reported", throwable);
    }
}
