// Stand-in for Google Analytics, whose implementation no registry serves: see README.md, "Stand-ins".
package com.google.android.gms.analytics;

public class Logger {
    private int logLevel;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
