/*
 * Keeps a foreground Android service holding a Socket.IO connection that identifies the logged-in
 * user and device on connect and turns each incoming chat event into a local push notification.
 * Callers start it through startSocketService or kickStartService. onStartCommand sends start and
 * retry intents to makeConnection, which opens the socket and pins an ongoing status notification;
 * a cancel intent stops the service. The socket listeners share the socket field, originalIntent
 * and the set of seen message ids. A disconnect swaps the status notification for one with Retry
 * and Cancel actions, a reconnect restores the normal one, and destroying the service broadcasts a
 * request to start it again.
 */
package com.quavodor.chat.modules.diagnostic.controller;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.fcm_push.FCMNotificationHandling;
import com.quavodor.chat.application.utilities.MLog;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.modules.diagnostic.SocketStarterBroadcastReceiver;
import com.quavodor.chat.utils.CommonUtils;
import com.quavodor.chat.utils.SharedPrefUtils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MnSocketConnectionService extends Service {

    //Socket Events
    private static final String DOUBTS_ON_CHAT = "doubts_on_chat";
    /**
     * The one live connection. openConnection replaces it, and the connect listener reads it to
     * emit.
     */
    private Socket socket;
    /**
     * Message ids already turned into notifications while this instance lives. onDestroy clears
     * it, so a restarted service can show the same message again.
     */
    private Set<Long> receivedMessageIds = new HashSet<>();
    /**
     * Every sendNotification call with sound true reuses this id, so the status text is replaced
     * in place, for example from the searching text to the halted text.
     */
    public static final int NOTIFICATION_ID = 101;

    /**
     * Starts only when the logged-in user has opted into the socket connection and is marked
     * available for chat. The data bundle is not passed on; an empty bundle is used instead.
     */
    public static void startSocketService(Context context, Bundle data) {
        if (SharedPrefUtils.isUserOptedSocketConnection(QuavodorApplication.getInstance().getLoggedInUserId())
                &&
                SharedPrefUtils.isAvailableForChat(QuavodorApplication.getInstance().getLoggedInUserId()))
            startSocketConnectionService(context);
    }

    private static void startSocketConnectionService(Context context) {
        // Skips the start when the service already appears among the running services.
        if (!isServiceRunning(context, MnSocketConnectionService.class)) {
            Bundle data = new Bundle();
            MnSocketConnectionService.kickStartService(context, data);
        }
    }

    /**
     * Matches the class name against the system's running-service entries and returns false when
     * no entry matches.
     */
    private static boolean isServiceRunning(Context context, Class<?> service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(serviceInfo.service.getClassName())) {
                Log.i("isServiceRunning? ", "true");
                return true;
            }
        }
        Log.i("isServiceRunning? ", "false");
        return false;
    }

    /**
     * Hands the collected fields to FCMNotificationHandling with the constant 4, after a 300 ms
     * delay on the UI thread. Any exception thrown there is printed and swallowed, so one bad
     * message does not break the listener.
     */
    private void sendPushNotification(final Map<String, String> dataMap) {
        final FCMNotificationHandling fcm = new FCMNotificationHandling(this);
        QuavodorApplication.getInstance().runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    fcm.sendPushNotifications(dataMap, 4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300L);
    }

    /**
     * Only START_FOREGROUND_ACTION, RETRY_ACTION and CANCEL_ACTION are handled in onStartCommand;
     * any other action falls through the switch and does nothing.
     */
    public interface ACTION {
        String MAIN_ACTION = "com.quavodor.chat.action.main";
        String START_FOREGROUND_ACTION = "com.quavodor.chat.action.startforeground";
        String RETRY_ACTION = "com.quavodor.chat.action.retry";
        String CANCEL_ACTION = "com.quavodor.chat.action.cancel";
        String ACTION_UPLOADED = "com.quavodor.chat.action.video_uploaded";
    }

    /**
     * Binding is not supported, so clients reach the service only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Start and retry both rebuild the connection, and cancel removes the notification and stops.
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stored before the switch so that an error notification raised while handling this intent
        // copies its extras.
        originalIntent = intent;
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION.START_FOREGROUND_ACTION:
                    makeConnection(intent);
                    break;
                case ACTION.RETRY_ACTION:
                    makeConnection(intent);
                    break;
                case ACTION.CANCEL_ACTION:
                    stopForeground(true);
                    stopSelf();
                    break;
            }
            originalIntent = intent;
        } else if (intent == null) {
            // START_STICKY restarts the service with a null intent, which opens the connection
            // again; originalIntent stays null.
            checkConnection();
        }
        return Service.START_STICKY;
    }

    /**
     * Reconnects when no socket exists or the socket is not connected; otherwise it only logs.
     */
    private void checkConnection() {
        if (socket == null)
            makeConnection(null);
        else {
            if (!socket.connected()) {
                makeConnection(null);
            } else {
                MLog.e("Socket", "Everything is fine...socket is well connected to server");
            }
        }
    }

    /**
     * The last start intent. Its extras are copied into the Retry and Cancel intents of each error
     * notification, including the ones raised from socket listeners.
     */
    Intent originalIntent;

    /**
     * Every path here either calls startForeground or stops the service. With no internet it shows
     * the halted notification with the extras of originalIntent, not those of the intent
     * parameter. A URISyntaxException stops the service.
     */
    private void makeConnection(Intent intent) {
        if (!Utils.isInternetConnected(this)) {
            startShowingErrorNotification(originalIntent, "No Internet Access! Please check your network settings and try again.");
        } else {
            try {
                openConnection();
                // The status notification is posted right after connect is requested, without
                // waiting for the connect event.
                startServiceInForeground();
            } catch (URISyntaxException e) {
                e.printStackTrace();
                stopSelf();
            }
        }
    }

    private void openConnection() throws URISyntaxException {
        // forceNew builds a fresh manager instead of reusing a cached one for the same URL.
        // reconnection lets the client retry on its own, which fires the reconnect listener.
        IO.Options opts = new IO.Options();
        opts.forceNew = true;
        opts.reconnection = true;
        // An earlier socket (a retry) is closed first, without its listeners, so one stays open.
        if (socket != null) {
            socket.off();
        }
        // Disconnects the previous socket before the field is overwritten.
        closeConnection();
        socket = IO.socket("https://rts.example", opts);

        // Listeners are registered before connect() so the first connect event is not missed.
        socket.on("connect", connectCallBack)
                .on(DOUBTS_ON_CHAT, doubts_on_chatCallBack)
                .on("reconnect", reconnectCallBack)
                .on("disconnect", disconnectCallBack);
        socket.connect();
    }

    /**
     * Does nothing before the first socket is created.
     */
    private void closeConnection() {
        if (socket != null)
            this.socket.disconnect();
    }

    @Override
    public void onDestroy() {
        // Disconnects, asks for a restart, then forgets the seen ids.
        closeConnection();
        sendStartBroadcast();
        receivedMessageIds.clear();
        super.onDestroy();
    }

    // Asks the receiver to start this service again after it is destroyed
    private void sendStartBroadcast() {
        Intent broadcastIntent = new Intent("com.quavodor.mn_expert.ACTION.RESTART_SOCKET_SERVICE");
        broadcastIntent.setClass(this, SocketStarterBroadcastReceiver.class);
        sendBroadcast(broadcastIntent, "com.quavodor.mn_expert.permission.RESTART_SOCKET_SERVICE");
    }

    /**
     * Passing sound true routes through startForeground. Passing no pending intents selects the
     * green icon.
     */
    private void startServiceInForeground() {
        sendNotification(null, "Looking for new questions", "Lightning Notification Service", true,
                true, null, null);
    }

    /**
     * Adds the given extras to a RETRY_ACTION intent aimed at this service.
     */
    public static Intent getRetryIntent(Context con, Bundle data) {
        Intent retryIntent = new Intent(con, MnSocketConnectionService.class);
        retryIntent.setAction(ACTION.RETRY_ACTION);
        if (data != null)
            retryIntent.putExtras(data);
        return retryIntent;
    }

    /**
     * Adds the given extras to a CANCEL_ACTION intent aimed at this service.
     */
    public static Intent getCancelIntent(Context con, Bundle data) {
        Intent cancelIntent = new Intent(con, MnSocketConnectionService.class);
        cancelIntent.setAction(ACTION.CANCEL_ACTION);
        if (data != null)
            cancelIntent.putExtras(data);
        return cancelIntent;
    }

    /**
     * Both PendingIntents use request code 0 but differ in action, so they stay distinct.
     * FLAG_UPDATE_CURRENT refreshes their extras on every call. A non-null retry intent also
     * selects the red icon.
     */
    private void startShowingErrorNotification(Intent origIntent, String msg) {
        Bundle data = (origIntent != null) ? origIntent.getExtras() : null;
        Intent cancelIntent = getCancelIntent(this, data);
        cancelIntent.setAction(ACTION.CANCEL_ACTION);
        PendingIntent pendingCancelIntent = PendingIntent.getService(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent retryIntent = getRetryIntent(this, data);
        retryIntent.setAction(ACTION.RETRY_ACTION);
        PendingIntent pendingRetryIntent = PendingIntent.getService(this, 0, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        sendNotification(null, (msg + " Retry " + (new String(Character.toChars(0x1F447)))),
                "Lightning Notification Service Halted",
                true, true, pendingRetryIntent, pendingCancelIntent);
    }

    /**
     * On connect, emits DOUBTS_ON_CHAT with userId, deviceId and packageId as strings. If a put
     * fails, the object is still emitted with the fields added before it.
     */
    private Emitter.Listener connectCallBack = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userId", "" + QuavodorApplication.getInstance().getLoggedInUserId());
                    jsonObject.put("deviceId", "" + CommonUtils.getUniqueDeviceId(MnSocketConnectionService.this));
                    jsonObject.put("packageId", "" + getPackageName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                socket.emit(DOUBTS_ON_CHAT, jsonObject);
            }
        }
    };

    /**
     * Accepts the payload as a JSON string or a JSONObject. Any missing field, or an empty args
     * array, throws inside the try, so the message is skipped and only the stack trace is printed.
     */
    private Emitter.Listener doubts_on_chatCallBack = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject data = null;
            try {
                Object obj = args[0];
                if (obj instanceof String)
                    data = new JSONObject((String) obj);
                else if (obj instanceof JSONObject)
                    data = (JSONObject) obj;
                if (data != null) {
                    Log.e("Socket", data.toString());
                    JSONObject msg = data.getJSONObject("data");
                    String messageId = msg.getString("messageId");
                    // 0 is passed to Utils.parseLong as the fallback for messageId.
                    Long key = Utils.parseLong(messageId, 0L);

                    // Skip messages that were already shown
                    if (receivedMessageIds.contains(key))
                        return;
                    // contains() above is a quick exit only. Inside the lock, add() returns true
                    // for just one of two concurrent deliveries of the same id, so each id is
                    // notified at most once.
                    synchronized ("QuestionLock") {
                        // The id is recorded before the other fields are read, so a message whose
                        // later fields fail to read is still marked as seen.
                        if (receivedMessageIds.add(key)) {
                            Log.e("Socket Processed--", data.toString());

                            String message = msg.getString("message");
                            String title = msg.getString("title");
                            String androidURL = msg.getString("androidURL");
                            String he = msg.getString("he");
                            String nt = msg.getString("nt");
                            final Map<String, String> dataMap = new HashMap<>();
                            dataMap.put("message", message);
                            dataMap.put("title", title);
                            dataMap.put("messageId", messageId);
                            dataMap.put("androidURL", androidURL);
                            dataMap.put("he", he);
                            dataMap.put("nt", nt);
                            sendPushNotification(dataMap);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Replaces the status notification with the halted one offering Retry and Cancel, built from
     * the extras of originalIntent.
     */
    private Emitter.Listener disconnectCallBack = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e("Socket", "disconnect call method called");
            startShowingErrorNotification(originalIntent, "Check your internet connection and try again.");
        }
    };

    /**
     * After an automatic reconnection, restores the normal searching notification.
     */
    private Emitter.Listener reconnectCallBack = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e("Socket", "reconnect call method called");
            startServiceInForeground();

        }
    };

    /**
     * On Android O and later, startForegroundService requires the service to call startForeground
     * soon after. makeConnection does that on both of its paths that keep the service running.
     */
    public static void kickStartService(Context con, Bundle data) {
        Intent sendMsg = new Intent(con, MnSocketConnectionService.class);
        sendMsg.setAction(ACTION.START_FOREGROUND_ACTION);
        if (data != null)
            sendMsg.putExtras(data);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            con.startForegroundService(sendMsg);
        else
            con.startService(sendMsg);
    }

    /**
     * sound true posts the notification as the foreground notification under NOTIFICATION_ID, and
     * false posts a plain notification with id 102. isOngoing makes it non-dismissable and turns
     * off auto-cancel. A null title falls back to the app name.
     */
    private void sendNotification(Intent intent, String message, String title,
                                  boolean isOngoing, boolean sound
            , PendingIntent pendingRetryIntent, PendingIntent pendingCancelIntent) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (title == null)
            title = getString(R.string.app_name);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.quavodor.school.notification_normal");

        notificationBuilder.setSmallIcon(getNotificationIcon(notificationBuilder, pendingRetryIntent != null))
                .setContentTitle(title)
                .setContentText("" + message)
                .setAutoCancel(!isOngoing)
                .setOngoing(isOngoing)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("" + message));

        // Action buttons are added only when their pending intents are given, which happens only
        // for the halted notification.
        if (pendingRetryIntent != null)
            notificationBuilder.addAction(R.drawable.ic_refresh_white_24dp, "Retry", pendingRetryIntent);
        if (pendingCancelIntent != null)
            notificationBuilder.addAction(R.drawable.ic_close_black_24dp, "Cancel", pendingCancelIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        FCMNotificationHandling.setSoundNotificationChannel(notificationManager, null);
        if (sound)
            startForeground(NOTIFICATION_ID, notificationBuilder.build());
        else
            notificationManager.notify(102, notificationBuilder.build());
    }

    /**
     * isOff true, meaning a retry action is present, gives the red "off" icon. On Lollipop and
     * later the builder is also tinted; older versions get separate icons and no colour.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder, boolean isOff) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isOff) {
                notificationBuilder.setColor(Color.RED);
                return R.drawable.ic_lightning_off_red_24dp;
            } else {
                notificationBuilder.setColor(Color.rgb(21, 159, 133));
                return R.drawable.ic_lightning_on_green_24dp;
            }

        } else {
            if (isOff)
                return R.drawable.ic_lightning_off;
            else
                return R.drawable.ic_lightning_on;
        }
    }
}
