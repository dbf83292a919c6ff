/*
 * Posts two kinds of request through the Manager base: device token registration and notification
 * tracking. Registration starts either from a fresh Firebase instance-id lookup or from a token
 * already in hand. It stops early when no user is logged in or SharedPrefUtils rejects the token;
 * otherwise it builds the device parameters and posts them through a new instance with its own
 * listener. Only a successful reply stores the token in preferences.
 */
package com.quavodor.chat.modules.user.model.manager;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.constants.CommonConstants;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.model.manager.Manager;
import com.quavodor.chat.application.model.parser.ApiParser;
import com.quavodor.chat.application.utilities.MLog;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.modules.user.model.parser.PushNotificationParser;
import com.quavodor.chat.utils.CommonUtils;
import com.quavodor.chat.utils.SharedPrefUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Registers the device's push token with the notification server and reports what became of each
 * notification.
 */
public class PushNotificationManager extends Manager {
    private static final String TAG = "PushNotificationManager";

    /**
     * The token methods build their own configured instance; tracking posts through this
     * instance's parser and listener, which here only the second constructor sets.
     */
    public PushNotificationManager() {
    }

    public PushNotificationManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    /**
     * Sends the current token, fetched first.
     */
    public void sendFirebaseTokenToServer(final Context context) {
        // Only success is handled; if the lookup fails, no token is sent.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                sendFirebaseTokenToServer(context, instanceIdResult.getToken());
            }
        });
    }

    /**
     * Sends the token for the logged-in user, unless the server already has this one.
     */
    public void sendFirebaseTokenToServer(Context context, final String token) {
        int userId = QuavodorApplication.getInstance().getLoggedInUserId();
        // A user id of -1 or a token rejected by SharedPrefUtils ends the call with nothing sent.
        if (userId == -1 || !SharedPrefUtils.isFCMTokenValid(token)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put(CommonConstants.API_PARAM_APP_ID, context.getPackageName());
        params.put(CommonConstants.API_PARAM_DEVICE_ACCESS_TOKEN, token);
        params.put(CommonConstants.API_PARAM_NETWORK_TYPE, Utils.getAvailableNetworkType(context));
        params.put(CommonConstants.API_PARAM_USER_APP_VERSION, CommonUtils.getVersion(context));
        // Device type is Tab or Phone from CommonUtils.isTablet; every registration sends the
        // logout flag as 0 and push status as 1.
        params.put(CommonConstants.API_PARAM_USER_DEVICE_TYPE, CommonUtils.isTablet(context) ? "Tab" : "Phone");
        params.put(CommonConstants.API_PARAM_USER_ID, String.valueOf(userId));
        params.put(CommonConstants.API_PARAM_USER_INFO_DEVICE_ID, CommonUtils.getUniqueDeviceId(context));
        params.put(CommonConstants.API_PARAM_USER_INFO_SOURCE, "1");
        params.put(CommonConstants.API_PARAM_USER_ISLOGOUT, "0");
        params.put(CommonConstants.API_PARAM_USER_OS_VERSION, "Android " + Build.VERSION.RELEASE);
        params.put(CommonConstants.API_PARAM_USER_PUSH_NOTIFICATION_STATUS, "1");
        // A separate instance with its own listener is used, so the reply updates the stored token
        // without reaching this manager's listener.
        new PushNotificationManager(new PushNotificationParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData data, String tag) {
                if (data != null && data.isSucceeded()) {
                    // The token is stored only on a successful reply; parse and server errors are
                    // just logged.
                    SharedPrefUtils.updateFCMAccessToken(token);
                }
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                MLog.e(TAG, e.getMessage());
            }

            @Override
            public void onInternalServerError(String message, String tag) {
                MLog.e(TAG, message);
            }
        }).postData(CommonConstants.API_NOTIFICATION_DEVICE, null, params, "register_device_token");
    }

    /**
     * Reports a notification's fate: action 2 received by push, 4 by socket, 3 and 5 their call
     * screen shown.
     */
    public void postNotificationTracking(String tag, String nt, String messageId, int action) {
        Map<String, String> params = new HashMap<>();
        params.put("nt", nt);
        params.put("messageId", messageId);
        params.put("action", String.valueOf(action));
        // Posted with this instance's parser and listener under the caller's tag, so the listener
        // can tell replies apart.
        postData(CommonConstants.TRACK_NOTIFICATIONS_API, null, params, tag);
    }
}
