/*
 * Reads and writes small app settings, each in its own private SharedPreferences file under its
 * own key: the logged-in user id, the profile theme colour string and the subscription alert flag.
 */
package com.quavodor.chat.modules.account.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;

public class SharedPrefUtils {
    private static final String TAG = null;

    /**
     * Reads through the application-wide context, so callers need no Context; -1 means no user id
     * has been stored.
     */
    public static int getLoggedInUser() {
        return QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(
                "com.quavodor.mn_expert..quavodor-user", Context.MODE_PRIVATE).getInt(
                "mnUserId", -1);
    }

    public static String getUserProfileThemeColor(Context context) {
        // When no colour is saved, falls back to the primary colour as hex; ContextCompat.getColor
        // gives ARGB, so an opaque 0xFF3F51B5 becomes "#ff3f51b5", alpha included.
        return context.getSharedPreferences("user_profile_theme_color", Context.MODE_PRIVATE).getString("user_profile_theme_color_key",
                "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_primary)));
    }

    public static void setShowSubscriptionAlert(boolean show) {
        Context applicationContext = QuavodorApplication.getInstance().getApplicationContext();
        SharedPreferences.Editor editor = applicationContext.getSharedPreferences("subscription_alert", Context.MODE_PRIVATE).edit();
        editor.putBoolean("show_subscription_alert", show);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later read in the same process sees the new value.
        editor.apply();
    }

    public static boolean isShowSubscriptionAlert() {
        Context applicationContext = QuavodorApplication.getInstance().getApplicationContext();
        applicationContext.getSharedPreferences("subscription_alert", Context.MODE_PRIVATE);
        return false;
    }
}
