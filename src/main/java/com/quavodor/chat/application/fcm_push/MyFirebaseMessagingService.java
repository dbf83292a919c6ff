/*
 * Receives Firebase Cloud Messaging callbacks and fans their data out to the app's own server,
 * WebEngage and Applozic. A new device token is sent to the app server, handed to WebEngage and to
 * the Applozic instance, and pushed to the Applozic server only when an Applozic user is already
 * registered. An incoming data message is routed by its content to WebEngage, Applozic, or the
 * app's own notification handler.
 */
package com.quavodor.chat.application.fcm_push;

import android.util.Log;

import com.applozic.mobicomkit.Applozic;
import com.applozic.mobicomkit.api.account.register.RegisterUserClientService;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.notification.MobiComPushReceiver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quavodor.chat.application.utilities.MLog;
import com.quavodor.chat.modules.user.model.manager.PushNotificationManager;
import com.webengage.sdk.android.WebEngage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";

    @Override
    public void onNewToken(String deviceToken) {
        super.onNewToken(deviceToken);

        // The token goes out in a fixed order, and only the Applozic server update is wrapped in a
        // catch, so an exception from any earlier call leaves this callback before the later steps
        // run.
        sendFirebaseTokenToServer(deviceToken);

        // Register token for Webengage
        WebEngage.get().setRegistrationID(deviceToken);

        // Register token for Applozic
        Applozic.getInstance(this).setDeviceRegistrationId(deviceToken);

        // If applozic user is registered then update token on applozic server
        if (MobiComUserPreference.getInstance(this).isRegistered()) {
            try {
                RegisterUserClientService registerUserClientService = new RegisterUserClientService(this);
                registerUserClientService.updatePushNotificationId(deviceToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> messageMap = remoteMessage.getData();
        // A message with no data map is dropped before any routing.
        if (messageMap == null) {
            return;
        }

        // The WebEngage source check runs first, so a WebEngage payload is never tested as an
        // Applozic one; an empty map matches neither branch and is ignored.
        if (messageMap.containsKey("source") && "webengage".equals(messageMap.get("source"))) {
            WebEngage.get().receive(messageMap);
        } else if (remoteMessage.getData().size() > 0) {
            if (MobiComPushReceiver.isMobiComPushNotification(remoteMessage.getData())) {
                Log.i(TAG, "Applozic notification processing...");
                MobiComPushReceiver.processMessageAsync(this, remoteMessage.getData());
            } else {
                try {
                    // Payloads that are neither WebEngage nor Applozic go to
                    // FCMNotificationHandling; this catch covers failures in constructing that
                    // handler, since sendPushNotification catches only the send call itself.
                    sendPushNotification(remoteMessage.getData());
                } catch (Exception e) {
                    MLog.e(TAG, "Exception : " + e.getMessage());
                }
            }
        }
    }

    private void sendPushNotification(Map<String, String> message) {
        FCMNotificationHandling notificationHandling = new FCMNotificationHandling(this);
        try {
            notificationHandling.sendPushNotifications(message, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendFirebaseTokenToServer(String token) {
        new PushNotificationManager().sendFirebaseTokenToServer(this, token);
    }
}
