// Stand-in for Google Analytics, whose implementation no registry serves: see README.md, "Stand-ins".
package com.google.android.gms.analytics;

public class Tracker {
    private boolean advertisingIdCollection;

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }
}
