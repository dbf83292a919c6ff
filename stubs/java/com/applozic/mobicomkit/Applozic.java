// Stand-in for the chat SDK, which no registry serves: see README.md, "Stand-ins".
package com.applozic.mobicomkit;

import android.content.Context;
import android.content.SharedPreferences;

import com.applozic.mobicomkit.api.ChatServer;
import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.account.user.User;
import com.applozic.mobicomkit.api.conversation.Message;
import com.applozic.mobicomkit.listners.AlLoginHandler;
import com.applozic.mobicomkit.listners.AlPushNotificationHandler;
import com.applozic.mobicomkit.listners.ApplozicUIListener;
import com.applozic.mobicommons.people.channel.Channel;
import com.applozic.mobicommons.people.contact.Contact;

import org.json.JSONObject;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * Entry point of the chat stand-in: login and push registration against the chat server, and the
 * live connection (socket.io) that brings messages, delivery, read and typing events to the one
 * registered UI listener.
 */
public class Applozic {
    private static String applicationKey;
    private static ApplozicUIListener uiListener;
    private static Socket socket;
    private static Integer typingChannelKey;
    private final Context context;
    private final SharedPreferences preferences;

    private Applozic(Context context) {
        this.context = context;
        this.preferences = context.getApplicationContext().getSharedPreferences("chat_sdk", Context.MODE_PRIVATE);
    }

    public static void init(Context context, String applicationKey) {
        Applozic.applicationKey = applicationKey;
    }

    public static Applozic getInstance(Context context) {
        return new Applozic(context);
    }

    public String getDeviceRegistrationId() {
        return preferences.getString("deviceRegistrationId", null);
    }

    public void setDeviceRegistrationId(String registrationId) {
        preferences.edit().putString("deviceRegistrationId", registrationId).apply();
    }

    public void registerUIListener(ApplozicUIListener listener) {
        uiListener = listener;
    }

    /**
     * Clears the listener slot if this instance's context is the one listening.
     */
    public void unregisterUIListener() {
        if (uiListener == context) {
            uiListener = null;
        }
    }

    public static void loginUser(final Context context, final User user, final AlLoginHandler handler) {
        ChatServer.async(new ChatServer.Call() {
            @Override
            public JSONObject run() throws Exception {
                return ChatServer.request("POST", "/rest/login", new JSONObject()
                        .put("userId", user.getUserId()).put("password", user.getPassword())
                        .put("applicationKey", applicationKey));
            }
        }, new ChatServer.Result() {
            @Override
            public void onResult(JSONObject response, Exception error) {
                if (error != null) {
                    handler.onFailure(new RegistrationResponse(error.getMessage()), error);
                    return;
                }
                MobiComUserPreference.getInstance(context).setLoggedInUser(user.getUserId());
                handler.onSuccess(new RegistrationResponse(response.optString("message")), context);
            }
        });
    }

    public static void registerForPushNotification(final Context context, final String token,
                                                   final AlPushNotificationHandler handler) {
        final String userId = MobiComUserPreference.getInstance(context).getUserId();
        ChatServer.async(new ChatServer.Call() {
            @Override
            public JSONObject run() throws Exception {
                return ChatServer.request("POST", "/rest/push", new JSONObject().put("userId", userId).put("token", token));
            }
        }, new ChatServer.Result() {
            @Override
            public void onResult(JSONObject response, Exception error) {
                if (error == null) {
                    handler.onSuccess(new RegistrationResponse(response.optString("message")));
                } else {
                    handler.onFailure(new RegistrationResponse(error.getMessage()), error);
                }
            }
        });
    }

    /**
     * Opens the live connection for the logged-in user.
     */
    public static synchronized void connectPublish(Context context) {
        // The live connection here is a socket.io client to the chat server, unlike the Applozic
        // SDK, whose live connection runs over MQTT.
        final String userId = MobiComUserPreference.getInstance(context).getUserId();
        if (userId == null || socket != null) {
            return;
        }
        try {
            IO.Options options = new IO.Options();
            options.forceNew = true;
            socket = IO.socket(ChatServer.BASE_URL, options);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    socket.emit("subscribe", new JSONObject().put("userId", userId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dispatch(new Event() {
                    @Override
                    public void to(ApplozicUIListener listener) {
                        listener.onMqttConnected();
                    }
                });
            }
        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                dispatch(new Event() {
                    @Override
                    public void to(ApplozicUIListener listener) {
                        listener.onMqttDisconnected();
                    }
                });
            }
        }).on("message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final Message message = Message.fromJson((JSONObject) args[0], userId);
                final boolean mine = userId.equals(message.getFromUserId());
                dispatch(new Event() {
                    @Override
                    public void to(ApplozicUIListener listener) {
                        if (mine) {
                            listener.onMessageSync(message, message.getKeyString());
                        } else {
                            listener.onMessageReceived(message);
                        }
                    }
                });
            }
        }).on("delivered", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final JSONObject event = (JSONObject) args[0];
                dispatch(new Event() {
                    @Override
                    public void to(ApplozicUIListener listener) {
                        listener.onAllMessagesDelivered(event.optString("userId"));
                    }
                });
            }
        }).on("read", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final JSONObject event = (JSONObject) args[0];
                dispatch(new Event() {
                    @Override
                    public void to(ApplozicUIListener listener) {
                        listener.onAllMessagesRead(event.optString("userId"));
                    }
                });
            }
        }).on("typing", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final JSONObject event = (JSONObject) args[0];
                if (typingChannelKey == null || typingChannelKey != event.optInt("groupKey")) {
                    return;
                }
                dispatch(new Event() {
                    @Override
                    public void to(ApplozicUIListener listener) {
                        listener.onUpdateTypingStatus(event.optString("userId"), event.optBoolean("typing") ? "1" : "0");
                    }
                });
            }
        });
        socket.connect();
    }

    public static synchronized void disconnectPublish(Context context) {
        if (socket != null) {
            socket.disconnect();
            socket.off();
            socket = null;
        }
    }

    public static void subscribeToTyping(Context context, Channel channel, Contact contact) {
        // Only a channel key is kept and the contact is ignored, so in this stub typing in a
        // one-to-one chat never reaches the listener, unlike the Applozic SDK, which also
        // subscribes to typing for a contact.
        typingChannelKey = channel == null ? null : channel.getKey();
    }

    public static void unSubscribeToTyping(Context context, Channel channel, Contact contact) {
        typingChannelKey = null;
    }

    public static void publishTypingStatus(Context context, Channel channel, Contact contact, boolean typing) {
        Socket current = socket;
        if (current == null || channel == null) {
            return;
        }
        try {
            current.emit("typing", new JSONObject().put("groupKey", channel.getKey())
                    .put("userId", MobiComUserPreference.getInstance(context).getUserId()).put("typing", typing));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Event {
        void to(ApplozicUIListener listener);
    }

    /**
     * Hands the event to the UI listener on the main thread, if one is registered then.
     */
    public static void dispatch(final Event event) {
        ChatServer.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (uiListener != null) {
                    event.to(uiListener);
                }
            }
        });
    }
}
