/*
 * ORMLite table row for one page view. ORMLite uses the no-argument constructor when reading rows;
 * the three-argument one fills the fields and stamps the time.
 */
package com.quavodor.chat.application.analytics.mnAnalytics.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One page view: the page, the page before it and the seconds spent there.
 */
@DatabaseTable
public class TrackingData {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String pageName;
    @DatabaseField
    private String referrerName;
    @DatabaseField
    private int referrerSeconds;
    @DatabaseField
    private long timeStamp;

    public TrackingData() {
    }

    public TrackingData(String pageName, String referrerName, int referrerSeconds) {
        this.pageName = pageName;
        this.referrerName = referrerName;
        this.referrerSeconds = referrerSeconds;
        // Milliseconds since the epoch at the moment the object is made, not when it is stored.
        this.timeStamp = System.currentTimeMillis();
    }
}
