// Stand-in for the chat SDK, which no registry serves: see README.md, "Stand-ins".
package com.applozic.mobicomkit.api.account.register;

import android.content.Context;

import com.applozic.mobicomkit.api.ChatServer;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;

import org.json.JSONObject;

/**
 * Tells the chat server the device's new push token; call it off the main thread.
 */
public class RegisterUserClientService {
    private final Context context;

    public RegisterUserClientService(Context context) {
        this.context = context;
    }

    public void updatePushNotificationId(String token) throws Exception {
        ChatServer.request("POST", "/rest/push", new JSONObject()
                .put("userId", MobiComUserPreference.getInstance(context).getUserId()).put("token", token));
    }
}
