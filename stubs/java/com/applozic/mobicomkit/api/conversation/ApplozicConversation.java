// Stand-in for the chat SDK, which no registry serves: see README.md, "Stand-ins".
package com.applozic.mobicomkit.api.conversation;

import android.content.Context;
import android.net.Uri;

import com.applozic.mobicomkit.api.ChatServer;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.exception.ApplozicException;
import com.applozic.mobicomkit.listners.MessageListHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Conversation history from the chat server, oldest first, and read receipts.
 */
public class ApplozicConversation {

    public static void getMessageListForChannel(Context context, Integer channelKey, Long endTime,
                                                MessageListHandler handler) {
        load(context, "groupKey=" + channelKey, endTime, handler);
    }

    public static void getMessageListForContact(Context context, String userId, Long endTime,
                                                MessageListHandler handler) {
        load(context, "with=" + Uri.encode(userId), endTime, handler);
    }

    /**
     * Lists the messages written before endTime, when one is given.
     */
    private static void load(Context context, final String query, final Long endTime, final MessageListHandler handler) {
        final String userId = MobiComUserPreference.getInstance(context).getUserId();
        ChatServer.async(new ChatServer.Call() {
            @Override
            public JSONObject run() throws Exception {
                return ChatServer.request("GET", "/rest/messages?userId=" + Uri.encode(userId) + "&" + query
                        + (endTime == null ? "" : "&before=" + endTime), null);
            }
        }, new ChatServer.Result() {
            @Override
            public void onResult(JSONObject response, Exception error) {
                if (error != null) {
                    handler.onResult(null, new ApplozicException(error.getMessage()));
                    return;
                }
                List<Message> messages = new ArrayList<>();
                JSONArray array = response.optJSONArray("messages");
                for (int i = 0; array != null && i < array.length(); i++) {
                    messages.add(Message.fromJson(array.optJSONObject(i), userId));
                }
                handler.onResult(messages, null);
            }
        });
    }

    /**
     * Marks the conversation read for the logged-in user; the other side hears of it.
     */
    public static void markAsRead(Context context, final String userId, final Integer groupId) {
        final String me = MobiComUserPreference.getInstance(context).getUserId();
        ChatServer.async(new ChatServer.Call() {
            @Override
            public JSONObject run() throws Exception {
                return ChatServer.request("POST", "/rest/read", new JSONObject().put("userId", me)
                        .put("groupKey", groupId).put("with", userId));
            }
        }, new ChatServer.Result() {
            @Override
            public void onResult(JSONObject response, Exception error) {
            }
        });
    }
}
