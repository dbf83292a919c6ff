// Stand-in for the Answers SDK, which no registry serves: see README.md, "Stand-ins".
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Logs the analytics events it is given instead of sending them.
 */
public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }

    public void logLogin(LoginEvent event) {
        Log.i("Answers", "Login");
    }
}
