// Stand-in for the chat SDK, which no registry serves: see README.md, "Stand-ins".
package com.applozic.mobicomkit.api.notification;

import android.content.Context;

import com.applozic.mobicomkit.Applozic;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.conversation.Message;
import com.applozic.mobicomkit.listners.ApplozicUIListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * Push messages of the chat server: their data carry the key "APPLOZIC_MESSAGE" with the message.
 */
public class MobiComPushReceiver {
    private static final String MESSAGE_KEY = "APPLOZIC_MESSAGE";

    public static boolean isMobiComPushNotification(Map<String, String> data) {
        return data != null && data.containsKey(MESSAGE_KEY);
    }

    /**
     * Hands the pushed message to the open chat, as the live connection would.
     */
    public static void processMessageAsync(Context context, Map<String, String> data) {
        try {
            final Message message = Message.fromJson(new JSONObject(data.get(MESSAGE_KEY)),
                    MobiComUserPreference.getInstance(context).getUserId());
            Applozic.dispatch(new Applozic.Event() {
                @Override
                public void to(ApplozicUIListener listener) {
                    listener.onMessageReceived(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
