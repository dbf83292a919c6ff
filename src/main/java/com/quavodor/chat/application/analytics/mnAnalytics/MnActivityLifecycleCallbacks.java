/*
 * Reports screen visits for each activity once registered as lifecycle callbacks. On start it
 * sends the activity title to WebEngage as a screen navigation. On resume it schedules, 1.5
 * seconds later, an internal page-view event carrying the current title, the previous page's title
 * and the whole seconds spent there. That delayed task then stamps the entry time and makes the
 * current title the referrer for the next page, and onActivityStopped turns the stamp into time
 * spent. The title serves as the page name, so every activity needs its own label.
 */
package com.quavodor.chat.application.analytics.mnAnalytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.webengage.sdk.android.WebEngage;

public class MnActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks{

    /**
     * Activities implementing this marker only get a log entry, not an exception, when their title
     * is missing while debugging is on.
     */
    public interface BypassLevelCheck{}
    
    private Handler handler;   
    private final long DELAY_DELTA = 1500;//1.5 secs delay in page view
    private int referrerTimeSpentInSeconds = 0;
    private String referrerName;
    private long inTimeStamp;
    private long outTimeStamp;
    
    public MnActivityLifecycleCallbacks() {
        this.handler = new Handler();
        referrerTimeSpentInSeconds = 0;
        referrerName = null;   
        inTimeStamp = SystemClock.elapsedRealtime();
        outTimeStamp = SystemClock.elapsedRealtime();
    }

    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        WebEngage.get().analytics().screenNavigated(activity.getTitle().toString());
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        // A title that is empty or equal to the app name means the activity has no label of its
        // own, so its page views could not be told apart from other pages.
        if(TextUtils.isEmpty(activity.getTitle()) || activity.getTitle().equals(activity.getResources().getString(R.string.app_name))){
            if(QuavodorApplication.getInstance().getDebuggingStatus() && !(activity instanceof BypassLevelCheck)){
                throw new RuntimeException("Activity "+activity.getLocalClassName()+" must define android:label in manifest, you missed learnsite page-view tracking");
            }
            else{
                Log.e("Page-View Error", "Activity "+activity.getLocalClassName()+" must define android:label in manifest, you missed learnsite page-view tracking");
            }
        }
        if(handler == null){
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() { 
                InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance(activity.getTitle().toString(),referrerName,referrerTimeSpentInSeconds));
                inTimeStamp = SystemClock.elapsedRealtime();
                referrerName = activity.getTitle().toString();                    
            }
        },DELAY_DELTA);
    }   
    
    @Override
    public void onActivityStopped(Activity activity) {
        outTimeStamp = SystemClock.elapsedRealtime();
        // inTimeStamp is set only when the delayed task runs, 1.5 s after resume, so DELAY_DELTA
        // is added back; e.g. in 10000 ms and out 14000 ms give (4000 + 1500) / 1000 = 5 s,
        // truncated by integer division.
        referrerTimeSpentInSeconds = (int) ((outTimeStamp - inTimeStamp + DELAY_DELTA)/1000);
        if(inTimeStamp == 0L || outTimeStamp == 0L || referrerTimeSpentInSeconds < 0){
            referrerTimeSpentInSeconds = 0;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

}
