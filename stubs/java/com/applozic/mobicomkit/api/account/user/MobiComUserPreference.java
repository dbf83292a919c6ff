// Stand-in for the chat SDK, which no registry serves: see README.md, "Stand-ins".
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat login kept on the device: who is logged in and whether the device is registered.
 */
public class MobiComUserPreference {
    private final SharedPreferences preferences;

    private MobiComUserPreference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("chat_sdk_user", Context.MODE_PRIVATE);
    }

    public static MobiComUserPreference getInstance(Context context) {
        return new MobiComUserPreference(context);
    }

    public boolean isLoggedIn() {
        return getUserId() != null;
    }

    public boolean isRegistered() {
        return preferences.getBoolean("registered", false);
    }

    public String getUserId() {
        return preferences.getString("userId", null);
    }

    public void setLoggedInUser(String userId) {
        preferences.edit().putString("userId", userId).putBoolean("registered", userId != null).apply();
    }
}
