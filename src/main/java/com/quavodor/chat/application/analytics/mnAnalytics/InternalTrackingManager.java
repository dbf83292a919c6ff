/*
 * Creates page-view records stamped with the current time and stores them off the calling thread.
 * Through one shared instance, getPageViewTrackingInstance builds a TrackingData.
 * sendInternalTracking then hands it to the application's background runner, which inserts it
 * through the ORMLite tracking DAO.
 */
package com.quavodor.chat.application.analytics.mnAnalytics;

import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.analytics.mnAnalytics.data.TrackingData;
import com.quavodor.chat.application.utilities.MLog;

/**
 * Records the app's own page views in the tracking table.
 */
public class InternalTrackingManager {
    private static final InternalTrackingManager INSTANCE = new InternalTrackingManager();

    public static InternalTrackingManager getInstance() {
        return INSTANCE;
    }

    public TrackingData getPageViewTrackingInstance(String pageName, String referrerName, int referrerSeconds) {
        return new TrackingData(pageName, referrerName, referrerSeconds);
    }

    public void sendInternalTracking(final TrackingData trackingData) {
        QuavodorApplication.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failed insert is only logged; the caller is never told and the record is
                    // lost.
                    QuavodorApplication.getInstance().getHelper().getTrackingDataDao().create(trackingData);
                } catch (Exception e) {
                    MLog.e("InternalTrackingManager", e.getMessage());
                }
            }
        });
    }
}
