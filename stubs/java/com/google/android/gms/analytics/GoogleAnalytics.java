// Stand-in for Google Analytics, whose implementation no registry serves: see README.md, "Stand-ins".
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * A tracker for the configuration in the given XML resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
