// Stand-in for the chat SDK, which no registry serves: see README.md, "Stand-ins".
package com.applozic.mobicomkit.api.conversation;

import android.content.Context;

import com.applozic.mobicomkit.Applozic;
import com.applozic.mobicomkit.api.ChatServer;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.exception.ApplozicException;
import com.applozic.mobicomkit.listners.ApplozicUIListener;
import com.applozic.mobicomkit.listners.MediaUploadProgressHandler;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Builds a message and sends it to the chat server, in the background. The sent message is
 * reported to the UI listener; an attachment's upload also to the progress handler.
 */
public class MessageBuilder {
    private final Context context;
    private final Message message = new Message();

    public MessageBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public MessageBuilder setMessage(String text) {
        message.setMessage(text);
        return this;
    }

    public MessageBuilder setTo(String userId) {
        message.setContactIds(userId);
        return this;
    }

    public MessageBuilder setGroupId(Integer groupId) {
        message.setGroupId(groupId);
        return this;
    }

    public MessageBuilder setContentType(short contentType) {
        message.setContentType(contentType);
        return this;
    }

    public MessageBuilder setFilePath(String filePath) {
        message.setFilePath(filePath);
        return this;
    }

    public MessageBuilder setMetadata(Map<String, String> metadata) {
        message.setMetadata(metadata);
        return this;
    }

    public void send() {
        send(null);
    }

    public void send(final MediaUploadProgressHandler handler) {
        final String userId = MobiComUserPreference.getInstance(context).getUserId();
        final String oldKey = UUID.randomUUID().toString();
        message.setKeyString(oldKey);
        message.setCreatedAtTime(System.currentTimeMillis());
        message.setType((short) 5);
        message.setFromUserId(userId);
        if (message.getMessage() == null) {
            message.setMessage("");
        }
        if (handler != null) {
            handler.onUploadStarted(null, oldKey);
        }
        ChatServer.async(new ChatServer.Call() {
            @Override
            public JSONObject run() throws Exception {
                JSONObject body = new JSONObject().put("key", oldKey).put("from", userId)
                        .put("message", message.getMessage()).put("contentType", message.getContentType())
                        .put("metadata", message.getMetadata() == null ? new JSONObject() : new JSONObject(message.getMetadata()));
                if (message.getGroupId() != null) {
                    body.put("groupKey", message.getGroupId());
                } else {
                    body.put("to", message.getContactIds());
                }
                if (message.getFilePaths() != null) {
                    return ChatServer.upload("/rest/messages", body, new File(message.getFilePaths().get(0)));
                }
                return ChatServer.request("POST", "/rest/messages", body);
            }
        }, new ChatServer.Result() {
            @Override
            public void onResult(JSONObject response, Exception error) {
                if (error != null) {
                    if (handler != null) {
                        handler.onCompleted(new ApplozicException(error.getMessage()), oldKey);
                    }
                    return;
                }
                final Message sent = Message.fromJson(response, userId);
                if (handler != null) {
                    handler.onCompleted(null, oldKey);
                    handler.onSent(sent, oldKey);
                }
                Applozic.dispatch(new Applozic.Event() {
                    @Override
                    public void to(ApplozicUIListener listener) {
                        listener.onMessageSent(sent);
                    }
                });
            }
        });
    }
}
