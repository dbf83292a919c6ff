/*
 * Handles two broadcast actions coming from the chat library. A contact-sync broadcast fetches the
 * named user's profile, and a set of in-flight user ids stops the same user being fetched again
 * while a request is pending. A refresh broadcast reloads the application's content and restarts
 * the app from SplashActivity in a fresh task. Any other action is ignored.
 */
package com.quavodor.chat.modules.doubts.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.utilities.MLog;
import com.quavodor.chat.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.modules.app_init_auth.model.parser.AuthParser;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

public class AppLibBridgeBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_SYNC_CONTACTS = "com.quavodor.sync.CONTACTS";
    public static final String ACTION_REFRESH_APP_CONTENT = "com.quavodor.sync.APP_CONTENT";
    public static final String PERMISSION = "com.quavodor.mn_expert.permission.APPLOZIC_CALL_BACK";
    /**
     * This set belongs to this receiver instance only. An id stays in it from the moment its fetch
     * starts until one of the response callbacks in getMnUserInfo removes it.
     */
    Set<String> lastUserIds = new HashSet<>();

    @Override
    public void onReceive(Context context, final Intent intent) {
        MLog.e("AppLibBridgeBroadcastReceiver","onReceive");
        // A null action is mapped to "", which matches no case, so such an intent is ignored
        // rather than throwing NullPointerException.
        switch (intent.getAction() != null ? intent.getAction() : "") {
            case ACTION_SYNC_CONTACTS:
                MLog.e("AppLibBridgeBroadcastReceiver","onReceive:"+ACTION_SYNC_CONTACTS);
                // fetch the user's profile in background, once per pending request
                String userId = intent.getStringExtra("userId");
                // A second broadcast for an id whose fetch is still pending is dropped. A null
                // userId is tracked like any other value, because HashSet accepts null.
                if(!lastUserIds.contains(userId)) {
                    lastUserIds.add(userId);
                    getMnUserInfo(context, userId);
                }
                break;
            case ACTION_REFRESH_APP_CONTENT:
                // Shows a long toast, reloads the application content, and then relaunches the app
                // from the splash screen.
                Toast.makeText(context, "Please Wait ...", Toast.LENGTH_LONG).show();
                QuavodorApplication.getInstance().refreshContent();

                Intent mainActivityIntent = new Intent(context, SplashActivity.class);
                // NEW_TASK is required to start an activity from a receiver's non-activity
                // context, and CLEAR_TASK removes the screens already in that task.
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(mainActivityIntent);
                break;
        }
    }

    /**
     * Starts the profile request for the given user. The anonymous listener captures userId, so
     * each response clears the pending mark of its own user.
     */
    private void getMnUserInfo(final Context context, final String userId) {
        AuthManager authManager = new AuthManager(new AuthParser(), new OnAPIResponseListener() {

            @Override
            public void onAPIResponse(AppData appData, String requestTag) {
                if(appData != null && appData.isSucceeded()) {
                    switch (requestTag) {
                        case "GET_USER_PROFILE_FOR_CHAT": {
                            // The id is freed only for a succeeded response carrying this tag.
                            // After that, a later sync broadcast for the same user triggers a new
                            // fetch.
                            lastUserIds.remove(userId);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onInternalServerError(String errorMessage, String requestTag) {
                // Both failure callbacks free the id as well, so a failed fetch can be retried on
                // the next broadcast.
                lastUserIds.remove(userId);
            }

            @Override
            public void onAPIParsingException(JSONException ex, String requestTag) {
                lastUserIds.remove(userId);
            }
        });
        authManager.getMnProfile("GET_USER_PROFILE_FOR_CHAT", userId);
    }
}
