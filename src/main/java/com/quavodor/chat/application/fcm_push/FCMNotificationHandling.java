/*
 * Turns one incoming push payload, a map of strings, into effects on the device: a status-bar
 * notification, a content refresh, a full-screen call-style notification for a chat request, or a
 * broadcast to AppNotificationBridgeBroadcastReceiver. sendPushNotifications is the entry point;
 * the numeric he value picks among opening the app, an in-app operation, a store page or a URL.
 * For URLs, handleSpacialNotifications handles the known deep links and returns whether the plain
 * notification should still be posted. The action and messageId fields are set at the start of
 * each push and read later by tracking, parsing and the call-screen intent, so one instance should
 * handle one push at a time. sendNotification and sendCallNotification create their channel on
 * Android O and up before posting.
 */
package com.quavodor.chat.application.fcm_push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.utilities.MLog;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.modules.doubts.controller.AppNotificationBridgeBroadcastReceiver;
import com.quavodor.chat.modules.doubts.controller.NewQuestionListener;
import com.quavodor.chat.modules.doubts.controller.NotificationIntentService;
import com.quavodor.chat.modules.doubts.controller.activities.NewQuestionAskedActivity;
import com.quavodor.chat.modules.doubts.model.data.NewQuestionAskedData;
import com.quavodor.chat.modules.doubts.model.data.RateSessionData;
import com.quavodor.chat.modules.doubts.model.manager.AnAManager;
import com.quavodor.chat.modules.user.model.manager.PushNotificationManager;
import com.quavodor.chat.modules.user.model.parser.PushNotificationParser;
import com.quavodor.chat.utils.SharedPrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements the API listener only so it can be handed to PushNotificationManager; the callbacks
 * at the end ignore the tracking reply.
 */
public class FCMNotificationHandling implements OnAPIResponseListener {

    private static final String TAG = "FcmNotificationHandling";
    /**
     * Keys read from the push map: HE holds the routing number, OP the operation name, ANDROID_URL
     * the target link and NT the value sent with notification tracking.
     */
    public static final String HE = "he";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String MESSAGE_ID = "messageId";
    public static final String ANDROID_URL = "androidURL";
    public static final String OP = "op";
    public static final String PM = "pm";
    /**
     * Channel ids and names; sendNotification posts to the normal id and sendCallNotification to
     * the call id, and each creates its channel first.
     */
    public static final String NOTIFICATION_CHANNEL_SILENT_ID = "com.quavodor.school.notification_silent";
    public static final String NOTIFICATION_CHANNEL_SILENT = "Quavodor Silent";
    public static final String NOTIFICATION_CHANNEL_CALL_ID = "com.quavodor.school.notification_call";
    public static final String NOTIFICATION_CHANNEL_CALL = "Question Call Notification";
    public static final String NOTIFICATION_CHANNEL_NORMAL_ID = "com.quavodor.school.notification_normal";
    public static final String NOTIFICATION_CHANNEL_NORMAL = "Quavodor Normal";
    public static final String NT = "nt";

    private Context mContext;
    /**
     * Event type of the push being handled, copied from GCM_EVENT_TYPE; the value 4 selects the
     * socket tracking event, and the value is also stored as the question's notification source.
     */
    private int action;
    /**
     * Message id of the current push, which may be null; it travels as an extra to question
     * listeners and to the call screen.
     */
    private String messageId;

    /**
     * Event types a caller may pass; trackWEEventForChatNotificationReceived also tests for 4,
     * which is outside this set.
     */
    public interface GCMConstants {
        int    APP_OPEN_EVENT                  = 0;
        int    APP_CONSUMABLE_EVENT            = 1;
        int    PLAY_STORE_CONSUMABLE_EVENT     = 2;
        int    WEB_CONSUMABLE_EVENT            = 3;
    }

    public FCMNotificationHandling(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Writes the payload's toString into a new file under the app's external Notification_Log
     * folder, named after the current date text. If a file with that name already exists,
     * createNewFile returns false and nothing is written; I/O errors are only printed.
     */
    private void logBundle(Map<String, String> pushBundle) {
        File logFile = new File(mContext.getExternalFilesDir("Notification_Log"), new Date().toString() + ".txt");
        try {
            if (logFile.createNewFile()) {
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(logFile);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    outputStreamWriter.write(pushBundle.toString());
                    outputStreamWriter.flush();
                    outputStreamWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns at once for a null map or for one holding a CMD key, and otherwise acts only when
     * the he key is present.
     */
    public void sendPushNotifications(Map<String, String> pushBundle, int GCM_EVENT_TYPE) {

        if(pushBundle == null){
            return;
        }

        if(pushBundle.containsKey("CMD")) {
            return;
        }

        if (pushBundle.containsKey(HE)) {
            String handleExpert = pushBundle.get(HE);
            // The fields are set before any branch because later tracking, parsing and the call
            // intent read them.
            messageId = pushBundle.get(MESSAGE_ID);
            action = GCM_EVENT_TYPE;

            // A non-numeric he value throws NumberFormatException here. Values other than 0 to 3
            // match no case, so only the tracking below runs.
            int heValue = Integer.parseInt(handleExpert);
            String message = pushBundle.get(MESSAGE);
            String nt = pushBundle.get(NT);

            // Tracking is posted only when both nt and messageId are non-empty; the reply comes
            // back to the empty listener methods of this class.
            if(!TextUtils.isEmpty(nt) && !TextUtils.isEmpty(messageId)){

                PushNotificationManager manager = new PushNotificationManager(new PushNotificationParser(),this);
                manager.postNotificationTracking("track_notifications", nt, messageId, GCM_EVENT_TYPE);
            }

            switch (heValue) {
                case 0:
                    // open the app
                    Intent intent = mContext.getPackageManager()
                            .getLaunchIntentForPackage(mContext.getPackageName());
                    // makeRestartActivityTask builds an intent that clears the existing task and
                    // starts the launch activity at its root.
                    Intent restartAppIntent = Intent.makeRestartActivityTask(intent.getComponent());
                    // The notification id is the message id parsed as an int, with 0 as the
                    // fallback, so a later push with the same id replaces this one.
                    sendNotification(restartAppIntent, message, pushBundle.get(TITLE), Utils.parseInt(pushBundle.get(MESSAGE_ID), 0));
                    break;
                case 1:
                    // app specific operation
                    String op = pushBundle.get(OP);
                    if(op!= null){
                        // The op value is upper-cased, so matching ignores case; only DS has an
                        // effect, a content refresh, and other ops are ignored.
                        String opAction = op.toUpperCase();
                        switch (opAction) {
                            case "DS":
                                QuavodorApplication.getInstance().refreshContent();
                                break;
                        }
                    }
                    break;
                case 2:
                    // open the store page
                    String url = pushBundle.get(ANDROID_URL);
                    if(TextUtils.isEmpty(url)){
                        // Without an androidURL the app's own package name becomes the store id.
                        url = mContext.getPackageName();
                    }
                    Intent marketIntent;
                    try {
                        marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));
                    } catch (ActivityNotFoundException exp) {
                        marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +url));
                    }
                    sendNotification(marketIntent, message, pushBundle.get(TITLE), Utils.parseInt(pushBundle.get(MESSAGE_ID), 0));
                    break;
                case 3:
                    // open a custom url
                    String openPageUrl = pushBundle.get(ANDROID_URL);
                    // The view intent is built before the special handling, so a plain link
                    // becomes an ordinary notification that opens the URL.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(openPageUrl));
                    MLog.e("Push", openPageUrl+"");
                    // A false result means the link was consumed here (a broadcast, a call
                    // notification or a dropped request), so no plain notification is posted.
                    if(handleSpacialNotifications(openPageUrl,i,pushBundle)) {
                        int messageId4notification = Utils.parseInt(pushBundle.get(MESSAGE_ID), 0);
                        // For chat links the question id replaces the message id as the
                        // notification id. For example, e_question_id=812 gives id 812, which is
                        // the id the pull-back branch later cancels.
                        String questionId = Uri.parse(openPageUrl).getQueryParameter("e_question_id");
                        if(!TextUtils.isEmpty(questionId)){
                            messageId4notification = Utils.parseInt(questionId, 0);
                        }
                        sendNotification(i, message, pushBundle.get(TITLE), messageId4notification);
                    }
                    break;
            }
        }
    }

    /**
     * Matches the URL by substring against four deep-link forms. Any other URL returns true, so
     * the caller posts a plain notification. A chat request returns true only when the user is not
     * logged in or delivering to the listeners threw. Chat end, pull-back and diagnose links
     * always return false.
     */
    private boolean handleSpacialNotifications(String url, Intent intent, Map<String, String> pushBundle) {
        if (url.contains("mndoubt_expert://expert_chat_request")) {

            // Receipt is tracked before the availability check, so it is recorded even when the
            // request is then dropped.
            trackWEEventForChatNotificationReceived(url);

            boolean showNotificationOnStatusBar = true;
            // When the logged-in user is marked unavailable on this device, the request is tracked
            // with code 13 and dropped without any notification.
            if(!SharedPrefUtils.isAvailableForChat(QuavodorApplication.getInstance().getLoggedInUserId())){
                //unavailable for the chat on the current device

                String question_id = Uri.parse(url).getQueryParameter("e_question_id");
                AnAManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId()+"", question_id+"", "13");

                return false;
            }

            // For a logged-in user the plain notification is suppressed, and the request is parsed
            // and stored. A null result means it failed validation, and nothing more happens.
            if (new AuthManager().isUserLoggedIn()) {
                showNotificationOnStatusBar = false;
                NewQuestionAskedData newQuestionAsked = parseQueryString(url, pushBundle.get(MESSAGE), pushBundle.get(TITLE));
                if (newQuestionAsked != null) {
                    boolean isUserChattingRight = QuavodorApplication.getInstance().getNewProfileData().isChattingRightNow();
                    if (isUserChattingRight) {
                        // While the user is already chatting, the work goes to
                        // NotificationIntentService; no call notification is posted and no
                        // listener is told.
                        NotificationIntentService.enqueueWork(mContext);
                    } else {
                        try {
                            // With listeners registered, each one gets the question plus action
                            // and messageId extras. With an empty list, a call-style notification
                            // is posted, and a null list does neither.
                            if (AppNotificationBridgeBroadcastReceiver.newQuestionListeners != null) {
                                if (AppNotificationBridgeBroadcastReceiver.newQuestionListeners.isEmpty()) {
                                    sendCallNotification(pushBundle.get(TITLE),
                                            pushBundle.get(MESSAGE), newQuestionAsked);
                                } else {
                                    for (NewQuestionListener newQuestionListener : AppNotificationBridgeBroadcastReceiver.newQuestionListeners) {
                                        Bundle bundleExtras = new Bundle();
                                        bundleExtras.putInt("action", action);
                                        bundleExtras.putString("messageId", messageId);
                                        newQuestionListener.onNewQuestionReceived(newQuestionAsked, bundleExtras);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while notifying falls back to the plain notification,
                            // which the caller then posts with the view intent; the exception is
                            // reported to Crashlytics.
                            showNotificationOnStatusBar = true;
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                    }
                }

            } else {
                // not logged-in
                showNotificationOnStatusBar = true;
                String question_id = Uri.parse(url).getQueryParameter("e_question_id");
                // A user who is not logged in is tracked with code 14 and sees the plain
                // notification.
                AnAManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId()+"", question_id+"", "14");
            }

            return showNotificationOnStatusBar;
        } else if (url.contains("mndoubt_expert://expert_chat_end")) {
            // The end is tracked and a pending rating is recorded before ACTION_CHAT_ENDED is
            // broadcast, with the URL as data, to the bridge receiver; only holders of the
            // callback permission can receive it.
            trackChatEndNotification(url);
            createPendingRatingEntry(url);
            Intent callDismissIntent = new Intent("com.quavodor.mn_expert.ACTION_CHAT_ENDED");
            callDismissIntent.setClass(mContext, AppNotificationBridgeBroadcastReceiver.class);
            callDismissIntent.setData(Uri.parse(url));
            mContext.sendBroadcast(callDismissIntent, "com.quavodor.mn_expert.permission.NOTIFICATION_CALL_BACK");
            return false;
        } else if (url.contains("mndoubt_expert://expert_chat_pullback")) {

            // The pull-back is broadcast first, then tracked; after that the stored question is
            // deleted and its notification cancelled.
            Intent callDismissIntent = new Intent("com.quavodor.mn_expert.ACTION_QUESTION_PULLBACK");
            callDismissIntent.setClass(mContext, AppNotificationBridgeBroadcastReceiver.class);
            callDismissIntent.setData(Uri.parse(url));
            mContext.sendBroadcast(callDismissIntent, "com.quavodor.mn_expert.permission.NOTIFICATION_CALL_BACK");

            trackPullBackNotification(url);
            // The question id drives both steps: deletion uses it as a long, with 0 if absent. The
            // notification id is the question id as an int, else the message id, else 0, matching
            // the id chosen when chat notifications were posted.
            String question_id = Uri.parse(url).getQueryParameter("e_question_id");
            //trashing the questions
            new AnAManager().deleteNewQuestionDataById(Utils.parseLong(question_id, 0L));

            //closing the notification from notifications panel
            int notId = Utils.parseInt(question_id, Utils.parseInt(pushBundle.get(MESSAGE_ID), 0));
            NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager != null) {
                try {
                    notificationManager.cancel(notId);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return false;

        } else if (url.contains("mndoubts://diagnose_notification")) {

            // The test URL is forwarded as a webUrl extra to the bridge receiver, and nothing is
            // shown here.
            Intent dignosingBrodcast = new Intent("com.quavodor.mn_expert.ACTION_TEST_NOTIFICATION");
            dignosingBrodcast.setClass(mContext, AppNotificationBridgeBroadcastReceiver.class);
            dignosingBrodcast.putExtra("webUrl", url);
            mContext.sendBroadcast(dignosingBrodcast, "com.quavodor.mn_expert.permission.NOTIFICATION_CALL_BACK");
            return false;
        }

        return true;
    }

    /**
     * A rating entry is stored only when both the question id and the asking user id are in the
     * URL; errors are swallowed so the chat-end broadcast still goes out.
     */
    private void createPendingRatingEntry(String url) {
        try {
            Uri parsedUri = Uri.parse(url);
            String questionId = parsedUri.getQueryParameter("e_question_id");
            String askingUserId = parsedUri.getQueryParameter("e_user_id");
            if (!TextUtils.isEmpty(questionId) && !TextUtils.isEmpty(askingUserId)) {
                RateSessionData rateSessionData = new RateSessionData();
                rateSessionData.setQuestionId(questionId);
                rateSessionData.setUserId(askingUserId);
                //creating rating entry
                new AnAManager().createRateSessionEntry(rateSessionData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the chat-end event with the full URL, then the question id with code 10; a missing id
     * goes out as the text null because of the string concatenation.
     */
    private void trackChatEndNotification(String url) {
        try {
            Map<String, Object> attrMap = new HashMap<>();
            attrMap.put("endChatDeepUrl", url);
            Utils.trackWebEngageEvent("Chat_end_notification", attrMap);

            String question_id = Uri.parse(url).getQueryParameter("e_question_id");
            AnAManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId()+"", question_id+"", "10");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures are caught so tracking never stops the pull-back handling.
     */
    private void trackPullBackNotification(String url) {
        try {
            String query_id = Uri.parse(url).getQueryParameter("e_question_id");

            Map<String, Object> attrMap = new HashMap<>();
            attrMap.put("doc_question_id", query_id);
            attrMap.put("chat_pull_back_deep_url", url);
            Utils.trackWebEngageEvent("Chat_pull_back", attrMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the event by action: 4 gives the socket event with code 23, and any other value the
     * plain receipt with code 1. Unlike the other tracking calls, question_id is passed as is and
     * may be null.
     */
    private void trackWEEventForChatNotificationReceived(String url) {
        try {
            Uri parsedUri = Uri.parse(url);
            String userId = parsedUri.getQueryParameter("e_user_id");
            String question_id = parsedUri.getQueryParameter("e_question_id");

            Map<String, Object> attrMap = new HashMap<>();
            attrMap.put("student_user_id", userId);
            attrMap.put("doc_question_id", question_id);
            attrMap.put("chat_req_deep_url", url);

            // action 4: request delivered through the socket
            if(action == 4) {
                Utils.trackWebEngageEvent("Chat_notification_received_via_socket", attrMap);
                AnAManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId()+"", question_id, "23");
            }else{
                Utils.trackWebEngageEvent("Chat_notification_received", attrMap);
                AnAManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId()+"", question_id, "1");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a question record from the URL's query parameters, with 0 for a missing question id.
     * The asked timestamp is the local receipt time, while the server time is set only when
     * e_question_last_asked parses. The record is saved and returned only if
     * Utils.isValidNewQuestion accepts it; otherwise the result is null.
     */
    private NewQuestionAskedData parseQueryString(String url, String message, String title) {
        Uri parsedUri = Uri.parse(url);
        String chatDuration = parsedUri.getQueryParameter("e_chat_time");
        String askingUserId = parsedUri.getQueryParameter("e_user_id");
        String question_id = parsedUri.getQueryParameter("e_question_id");
        String waitTime = parsedUri.getQueryParameter("e_chat_wait_time");
        String timestamp = parsedUri.getQueryParameter("e_question_last_asked");

        NewQuestionAskedData newQuestionAskedData = new NewQuestionAskedData();
        newQuestionAskedData.setQuestionId(Utils.parseLong(question_id, 0L));
        newQuestionAskedData.setAskingUserId(askingUserId);
        newQuestionAskedData.setChatTime(Utils.parseInt(chatDuration));
        newQuestionAskedData.setWaitTime(Utils.parseInt(waitTime));
        newQuestionAskedData.setAskedTimeStamp(System.currentTimeMillis());
        newQuestionAskedData.setActive(true);
        newQuestionAskedData.setMessage(message);
        newQuestionAskedData.setTitle(title);
        newQuestionAskedData.setWebUrl(url);
        // Records the current push's event type, so later code can tell how the request arrived.
        newQuestionAskedData.setNotificationSource(action);

        // The server timestamp must be in year-month-day hour:minute:second form and is read in
        // the device's default time zone; a parse failure leaves the server time unset.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if(!TextUtils.isEmpty(timestamp)) {
            try {
                Date date = simpleDateFormat.parse(timestamp);
                newQuestionAskedData.setActualAskedTimeAtServer(date.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Utils.isValidNewQuestion(newQuestionAskedData)) {
            new AnAManager().addNewQuestionAskedData(newQuestionAskedData);
            return newQuestionAskedData;
        } else {
            return null;
        }
    }

    /**
     * Posts a high-priority notification on the normal channel that opens the given intent; the
     * title falls back to the app name when it is null.
     */
    private void sendNotification(Intent intent, String message, String title, int messageId) {

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // PendingIntent matching ignores extras, so a unique action keeps intents that differ only
        // in extras from being merged and overwritten under FLAG_UPDATE_CURRENT.
        if(intent.getAction() == null){
            intent.setAction(Long.toString(System.currentTimeMillis()));
        }
        // The request code is the current time cut to an int, so each call normally gets its own
        // PendingIntent.
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String partTitle = mContext.getString(R.string.app_name);
        if(title != null){
            partTitle = title;
        }

        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_NORMAL_ID);
        // getNotificationIcon also sets an accent color on this builder; on Lollipop and up the
        // later setColor below replaces it.
        notificationCompatBuilder.setSmallIcon(getNotificationIcon(notificationCompatBuilder))
                .setContentTitle(partTitle)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationCompatBuilder.setColor(mContext.getResources().getColor(R.color.color_primary_dark));
        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created or updated before notify, because on Android O and up a post to a
        // channel that does not exist is not shown.
        setSoundNotificationChannel(notificationManager, defaultSoundUri);
        notificationManager.notify(messageId, notificationCompatBuilder.build());
    }

    /**
     * Posts a ringing, ongoing, full-screen call-style notification with Accept and Dismiss
     * actions; when the question has text, that text replaces the message body.
     */
    private void sendCallNotification(String title, String message, NewQuestionAskedData questionAskedData) {
        String questionText = questionAskedData.getQuestionText();
        if(!TextUtils.isEmpty(questionText)){
            message = "Question - " + questionText;
        }
        // The question id cast to int is the notification id, so the dismiss extra and the
        // pull-back cancel both address this same notification.
        int NOTIFICATION_ID = (int) questionAskedData.getQuestionId();
        int requestCode = (int) System.currentTimeMillis();

        //intent for open the call activity
        Intent callIntent = getCallScreenIntent();
        PendingIntent callPendingIntent = PendingIntent.getActivity(mContext, requestCode,
                callIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //intent for dismissing the call
        Intent dismissCallBroadCast = new Intent("DISMISS_CALL_NOTIFICATION");
        dismissCallBroadCast.setClass(mContext, AppNotificationBridgeBroadcastReceiver.class);
        dismissCallBroadCast.putExtra("notificationId", NOTIFICATION_ID);
        dismissCallBroadCast.putExtra("questionId", questionAskedData.getQuestionId());

        // The content and dismiss PendingIntents share requestCode but do not collide, because one
        // targets an activity and the other a broadcast.
        PendingIntent dismissCallPendingBroadCast = PendingIntent.getBroadcast(mContext, requestCode,
                dismissCallBroadCast, PendingIntent.FLAG_UPDATE_CURRENT);

        //accept
        Intent acceptIntent = getCallScreenIntent();
        acceptIntent.putExtra("acceptQuestion", true);
        // Accept targets the same activity as the content intent, so the requestCode is offset by
        // 234 to keep the two apart even when both time-based actions fall in the same
        // millisecond.
        PendingIntent acceptCallActivity = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis() + 234,
                acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // The user's default ringtone is used when one is set; otherwise the default notification
        // sound is used.
        Uri defaultRingtoneUri = RingtoneManager
                .getActualDefaultRingtoneUri(mContext.getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
        if(defaultRingtoneUri == null){
            defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        String partTitle = mContext.getString(R.string.app_name);
        if(title != null){
            partTitle = title;
        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder callNotificationBuilder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_CALL_ID);
        // setOngoing keeps the notification from being swiped away, and setTimeoutAfter removes it
        // once the wait time left for the question runs out.
        callNotificationBuilder.setSmallIcon(getNotificationIcon(callNotificationBuilder))
                .setContentTitle(partTitle)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultRingtoneUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setTimeoutAfter(Utils.getLeftTimeMSForWaiting(questionAskedData))
                .setContentIntent(callPendingIntent)
                .setFullScreenIntent(callPendingIntent, true);

        callNotificationBuilder.addAction(R.drawable.ic_check_black_24dp, "Accept", acceptCallActivity);
        callNotificationBuilder.addAction(R.drawable.ic_close_black_24dp, "Dismiss", dismissCallPendingBroadCast);

        // On Android O and up, a channel's sound is fixed when it is first created, so a later
        // call with another ringtone does not change an existing call channel.
        setCallNotificationChannel(notificationManager, defaultRingtoneUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            callNotificationBuilder.setColor(mContext.getResources().getColor(R.color.color_primary_dark));
        }
        notificationManager.notify(NOTIFICATION_ID, callNotificationBuilder.build());
    }

    /**
     * Opens NewQuestionAskedActivity in a fresh task and carries the current action and messageId.
     * The two flags are separate bits, so adding them equals OR-ing them.
     */
    private Intent getCallScreenIntent() {
        Intent callIntent = new Intent(mContext, NewQuestionAskedActivity.class);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if(callIntent.getAction() == null){
            callIntent.setAction(Long.toString(System.currentTimeMillis()));
        }

        callIntent.putExtra("action", action);
        callIntent.putExtra("messageId", messageId);
        return callIntent;
    }

    /**
     * Picks the icon by platform level and, on Lollipop and up, sets an accent color on the
     * builder it is given as a side effect.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationCompatBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationCompatBuilder.setColor(0xFF159F85);
            return R.drawable.notification;
        } else {
            return R.drawable.app_icon_lollipop_below;
        }
    }

    /**
     * Tracking replies, parse errors and server errors are all ignored.
     */
    @Override
    public void onAPIResponse(AppData appData, String apiId) {

    }

    @Override
    public void onAPIParsingException(JSONException exception, String apiId) {

    }

    @Override
    public void onInternalServerError(String errorMessage, String apiId) {

    }

    /**
     * Creates the silent channel with high importance; on versions below O, or with a null
     * manager, it does nothing.
     */
    public static void setSilentNotificationChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null) return;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_SILENT_ID,
                    NOTIFICATION_CHANNEL_SILENT, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * The call channel uses ringtone audio usage; a null URI falls back to the default
     * notification sound.
     */
    public static void setCallNotificationChannel(NotificationManager notificationManager, Uri ringtoneUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null) return;
            AudioAttributes audioAttributes = new AudioAttributes
                    .Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_CALL_ID,
                    NOTIFICATION_CHANNEL_CALL, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("");
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);

            if(ringtoneUri == null){
                ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            notificationChannel.setSound(ringtoneUri,
                    audioAttributes);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * The normal channel uses notification audio usage and has the same version, null-manager and
     * null-sound fallbacks as the call channel.
     */
    public static void setSoundNotificationChannel(NotificationManager notificationManager, Uri soundUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null) return;
            AudioAttributes audioAttributes = new AudioAttributes
                    .Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_NORMAL_ID,
                    NOTIFICATION_CHANNEL_NORMAL, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("");
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);

            if(soundUri == null){
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            notificationChannel.setSound(soundUri,
                    audioAttributes);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Deletes every channel the app has registered, on Android O and up only. sendNotification and
     * sendCallNotification recreate their channel, with the current sound, the next time they
     * post.
     */
    public static void deleteAllNotificationChannels(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
        for (int i = 0; notificationChannels != null && i < notificationChannels.size(); i++) {
            notificationManager.deleteNotificationChannel(notificationChannels.get(i).getId());
        }
    }
}
