/*
 * Logs through logcat, and only while the application says debugging is on or no application
 * instance exists yet.
 */
package com.quavodor.chat.application.utilities;

import android.util.Log;

import com.quavodor.chat.application.QuavodorApplication;

/**
 * Logcat wrapper that logs only in debuggable builds and accepts null tags and messages.
 */
public class MLog {
    private static final String TAG = "Quavodor";

    /**
     * A null instance, such as before the application starts, counts as enabled so early messages
     * still appear.
     */
    private static boolean enabled() {
        QuavodorApplication application = QuavodorApplication.getInstance();
        return application == null || application.getDebuggingStatus();
    }

    public static void e(String tag, String msg) {
        if (enabled()) {
            // A null tag falls back to the shared tag, and a null message is logged as the text
            // "null".
            Log.e(tag == null ? TAG : tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (enabled()) {
            Log.d(tag == null ? TAG : tag, String.valueOf(msg));
        }
    }
}
