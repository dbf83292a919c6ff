// Stand-in for the WebEngage analytics SDK, which no registry serves: see README.md, "Stand-ins".
package com.webengage.sdk.android;

import android.util.Log;

import com.webengage.sdk.android.callbacks.InAppNotificationCallbacks;
import com.webengage.sdk.android.callbacks.PushNotificationCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Records what the app tells the analytics service (screens, events, user, push data) in
 * {@link #recorded} and the log; nothing leaves the device.
 */
public class WebEngage {
    static final String TAG = "WebEngage";
    private static final WebEngage INSTANCE = new WebEngage();
    public final List<String> recorded = new ArrayList<>();
    private final User user = new User(this);
    private final Analytics analytics = new Analytics(this);
    private String registrationId;

    public static WebEngage get() {
        return INSTANCE;
    }

    void record(String entry) {
        synchronized (recorded) {
            recorded.add(entry);
        }
        Log.i(TAG, entry);
    }

    public User user() {
        return user;
    }

    public Analytics analytics() {
        return analytics;
    }

    public void setRegistrationID(String registrationId) {
        this.registrationId = registrationId;
        record("registration " + registrationId);
    }

    public void receive(Map<String, String> data) {
        record("push " + data);
    }

    public static void registerPushNotificationCallback(PushNotificationCallbacks callbacks) {
        INSTANCE.record("push callbacks " + callbacks.getClass().getSimpleName());
    }

    public static void registerInAppNotificationCallback(InAppNotificationCallbacks callbacks) {
        INSTANCE.record("in-app callbacks " + callbacks.getClass().getSimpleName());
    }
}
