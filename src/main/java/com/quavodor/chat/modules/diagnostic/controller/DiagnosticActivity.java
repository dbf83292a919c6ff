/*
 * Runs a four-step push notification self-test and shows each step's state and time. onCreate
 * registers a receiver for the test notification, then after two seconds fetches the Firebase
 * instance token and asks the server to send a test push. The server's reply updates step 1. When
 * the test notification arrives, steps 2 and 3 are marked and a delivery report is sent with the
 * stored token; its reply updates step 4. Both requests share the listener methods and are told
 * apart by their tag strings. Back navigation works once close is visible or after ten seconds.
 */
package com.quavodor.chat.modules.diagnostic.controller;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavodor.chat.R;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.modules.diagnostic.model.TestNotificationListener;
import com.quavodor.chat.modules.diagnostic.model.manager.DiagnosticManager;
import com.quavodor.chat.modules.diagnostic.model.parser.DiagnosticParser;
import com.quavodor.chat.modules.doubts.controller.AppNotificationBridgeBroadcastReceiver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class DiagnosticActivity extends BaseActivity implements OnAPIResponseListener, TestNotificationListener {

    /**
     * Set in the token callback and reused by the delivery report; it stays null until a non-empty
     * token arrives.
     */
    String mPushToken;
    /**
     * Set true by the timer posted in initViews; onBackPressed checks it.
     */
    boolean mIsBackButtonClicked = false;
    private LottieAnimationView animation_view1, animation_view2, animation_view3, animation_view4, background_animation;
    private TextView tvActionName1, tvStatus1, tvActionName2, tvStatus2, tvActionName3, tvStatus3, tvActionName4, tvStatus4;
    private Button close;
    /**
     * Null until registerReceiverForNotification runs, which unRegisterReceiverForNotification
     * checks.
     */
    private AppNotificationBridgeBroadcastReceiver appNotificationBridgeBroadcastReceiver;

    /**
     * Must run before the test push can arrive, so onCreate calls it before the request is sent.
     * It registers this activity as the receiver's test-notification listener.
     */
    private void registerReceiverForNotification() {
        appNotificationBridgeBroadcastReceiver = new AppNotificationBridgeBroadcastReceiver().addTestNotificationListener(this);

        IntentFilter intentFilter = new IntentFilter("com.quavodor.mn_expert.ACTION_TEST_NOTIFICATION");
        registerReceiver(appNotificationBridgeBroadcastReceiver, intentFilter);
    }

    /**
     * Skipped when registration never happened, since unregisterReceiver throws for a receiver
     * that is not registered.
     */
    private void unRegisterReceiverForNotification() {
        if (appNotificationBridgeBroadcastReceiver != null) {
            appNotificationBridgeBroadcastReceiver.removeTestNotificationListener(this);
            unregisterReceiver(appNotificationBridgeBroadcastReceiver);
        }
    }

    @Override
    public void onTestNotificationReceived(Intent intent) {
        // The sent time comes from the e_chat_time query parameter of the webUrl extra. If that
        // parameter is missing or cannot be parsed, timeStamp stays 0 and the current time is
        // used, so steps 2 and 3 may show the same time.
        String action_data = intent.getStringExtra("webUrl");
        Uri uri = Uri.parse(action_data);
        String e_chat_time = uri.getQueryParameter("e_chat_time");
        Date dateValue = null;
        long timeStamp = 0;
        if (!TextUtils.isEmpty(e_chat_time)) {
            dateValue = Utils.convertyyyyMMdd_HHMMSSintoDate(e_chat_time);
            if (dateValue != null) {
                timeStamp = dateValue.getTime();
            }
        }
        if (timeStamp == 0) {
            timeStamp = System.currentTimeMillis();
        }
        // Marks steps 2 and 3 as done, then starts step 4.
        changeText(tvActionName2, "Notification Sent", tvStatus2, formatTime(timeStamp));
        playLottieAnimation(animation_view2, "lottie/green_tick.json", false);
        changeText(tvActionName3, "Notification Received", tvStatus3, formatTime(System.currentTimeMillis()));
        playLottieAnimation(animation_view3, "lottie/green_tick.json", false);
        sendDeliveryReport();
    }

    /**
     * Sends the token stored by sendPushNotificationRequest with the acknowledgement tag, so
     * onAPIResponse routes the reply to handleReportSentResp.
     */
    private void sendDeliveryReport() {
        changeText(tvActionName4, "Sending Delivery Report ...", tvStatus4, formatTime(System.currentTimeMillis()));
        playLottieAnimation(animation_view4, "lottie/blink_green.json", true);
        new DiagnosticManager(new DiagnosticParser(), this).sendTestingPushNotificationReport(this, "REQ_TAG_SEND_ACKNOWLEDGEMENT_FOR_D_NOTIFICATION", mPushToken);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic);
        registerReceiverForNotification();
        initViews();
        // Step 1 shows as in progress at once. The request itself is posted 2000 ms later on
        // tvActionName1's queue, so initViews must already have run.
        playLottieAnimation(animation_view1, "lottie/blink_green.json", true);
        changeText(tvActionName1, "Sending Request ... ", tvStatus1, formatTime(System.currentTimeMillis()));
        tvActionName1.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendPushNotificationRequest();
            }
        }, 2000);
    }

    /**
     * Only a success callback is attached, and only a non-empty token starts the server request.
     * In any other case step 1 keeps its looping in-progress animation.
     */
    private void sendPushNotificationRequest() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String deviceToken = instanceIdResult.getToken();
                if (!TextUtils.isEmpty(deviceToken)) {
                    // Kept for the later delivery report.
                    mPushToken = deviceToken;
                    new DiagnosticManager(new DiagnosticParser(), DiagnosticActivity.this).sendTestingPushNotification(DiagnosticActivity.this, "REQ_TAG_ASK_FOR_DIAGNOSE_NOTIFICATION", deviceToken);
                }
            }
        });
    }

    /**
     * The tag string picks the handler; any other tag is ignored.
     */
    @Override
    public void onAPIResponse(AppData appData, String reqTag) {
        switch (reqTag) {

            case "REQ_TAG_ASK_FOR_DIAGNOSE_NOTIFICATION":
                handleReqSentResp(appData);
                break;

            case "REQ_TAG_SEND_ACKNOWLEDGEMENT_FOR_D_NOTIFICATION":
                handleReportSentResp(appData);
                break;
        }
    }

    /**
     * This is the final step, so close becomes visible whatever the outcome. A null or
     * unsuccessful result marks step 4 as failed and defers to handleCommonErrors.
     */
    private void handleReportSentResp(AppData appData) {
        close.setVisibility(View.VISIBLE);
        if (appData != null && appData.isSucceeded()) {
            changeText(tvActionName4, "Delivery Report Sent", tvStatus4, formatTime(System.currentTimeMillis()));
            playLottieAnimation(animation_view4, "lottie/green_tick.json", false);
        } else {
            changeText(tvActionName4, "Delivery Report Failed", tvStatus4, formatTime(System.currentTimeMillis()));
            playLottieAnimation(animation_view4, "lottie/error.json", false);
            handleCommonErrors(appData);
        }
    }

    /**
     * On success, step 1 shows done and step 2 starts looping with a time one second ahead. For
     * example, a reply at 10:15:30 AM shows 10:15:31 AM for step 2. On failure, close appears
     * through handleCommonErrors.
     */
    private void handleReqSentResp(AppData appData) {
        if (appData != null && appData.isSucceeded()) {
            changeText(tvActionName1, "Notification Request Sent", tvStatus1, formatTime(System.currentTimeMillis()));
            playLottieAnimation(animation_view1, "lottie/green_tick.json", false);
            changeText(tvActionName2, "Sending Notification ...", tvStatus2, formatTime(System.currentTimeMillis() + 1000));
            playLottieAnimation(animation_view2, "lottie/blink_green.json", true);
        } else {
            changeText(tvActionName1, "Notification Request Failed", tvStatus1, formatTime(System.currentTimeMillis()));
            playLottieAnimation(animation_view1, "lottie/error.json", false);
            handleCommonErrors(appData);
        }
    }


    /**
     * Close is shown before the base class handling, so the user can leave after any failure
     * reported here.
     */
    @Override
    public void handleCommonErrors(AppData appData) {
        close.setVisibility(View.VISIBLE);
        super.handleCommonErrors(appData);
    }

    /**
     * Writes the failure message into the row that matches the tag; a null message shows as the
     * text "null" because of the string concatenation. This path does not change the visibility of
     * close.
     */
    private void handleApiFailure(String message, String reqTag) {
        switch (reqTag) {
            case "REQ_TAG_ASK_FOR_DIAGNOSE_NOTIFICATION":
                changeText(tvActionName1, "" + message, tvStatus1, formatTime(System.currentTimeMillis()));
                playLottieAnimation(animation_view1, "lottie/error.json", false);
                break;

            case "REQ_TAG_SEND_ACKNOWLEDGEMENT_FOR_D_NOTIFICATION":
                changeText(tvActionName4, "" + message, tvStatus4, formatTime(System.currentTimeMillis()));
                playLottieAnimation(animation_view4, "lottie/error.json", false);
                break;

            default:
                break;

        }
    }

    @Override
    public void onInternalServerError(String message, String requestTag) {
        handleApiFailure(message, requestTag);
    }


    /**
     * Any exception raised while showing the failure is printed instead of propagated.
     */
    @Override
    public void onAPIParsingException(JSONException exception, String reqTag) {
        try {
            String message = exception.getMessage();
            handleApiFailure(message, reqTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each view is updated only when it is non-null and its text is non-empty, so an empty status
     * keeps the previously shown time.
     */
    private void changeText(TextView textView, String action, TextView statusView, String status) {
        if (textView != null && !TextUtils.isEmpty(action)) {
            textView.setText(action);
        }
        if (statusView != null && !TextUtils.isEmpty(status)) {
            statusView.setText(status);
        }
    }

    /**
     * Uses a 12-hour clock with an AM/PM marker in the default locale and time zone. For example,
     * 14:05:09 becomes 02:05:09 PM in an English locale.
     */
    private String formatTime(long timeInMillis) {
        Date date = new Date(timeInMillis);
        DateFormat simple = new SimpleDateFormat("hh:mm:ss a");
        return simple.format(date);
    }


    /**
     * onPause, onResume and onBackPressed use close and background_animation directly, so these
     * lookups must happen in onCreate before those callbacks run.
     */
    private void initViews() {
        close = (Button) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        background_animation = (LottieAnimationView) findViewById(R.id.background_animation);
        background_animation.setAnimation("lottie/gradient_animated_background.json");
        animation_view1 = (LottieAnimationView) findViewById(R.id.animation_view1);
        animation_view2 = (LottieAnimationView) findViewById(R.id.animation_view2);
        animation_view3 = (LottieAnimationView) findViewById(R.id.animation_view3);
        animation_view4 = (LottieAnimationView) findViewById(R.id.animation_view4);

        tvActionName1 = (TextView) findViewById(R.id.tvActionName1);
        tvStatus1 = (TextView) findViewById(R.id.tvStatus1);

        tvActionName2 = (TextView) findViewById(R.id.tvActionName2);
        tvStatus2 = (TextView) findViewById(R.id.tvStatus2);

        tvActionName3 = (TextView) findViewById(R.id.tvActionName3);
        tvStatus3 = (TextView) findViewById(R.id.tvStatus3);

        tvActionName4 = (TextView) findViewById(R.id.tvActionName4);
        tvStatus4 = (TextView) findViewById(R.id.tvStatus4);

        // Back navigation is allowed after 10 seconds even if the diagnosis has not finished
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsBackButtonClicked = true;
            }
        }, 10 * 1000);
    }

    /**
     * Looping is set before the asset is loaded and played. In-progress states loop, while tick
     * and error states play once. A null view or an empty path does nothing.
     */
    private void playLottieAnimation(LottieAnimationView animationView, String jsonPath, boolean shouldLoop) {
        if (animationView == null || TextUtils.isEmpty(jsonPath)) {
            return;
        }
        animationView.loop(shouldLoop);
        animationView.setAnimation(jsonPath);
        animationView.playAnimation();
    }

    private void cancelLottieAnimation(LottieAnimationView animationView) {
        if (animationView != null) {
            animationView.cancelAnimation();
        }
    }

    /**
     * The background animation runs only while the screen is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        background_animation.cancelAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        background_animation.playAnimation();
    }

    /**
     * Releases the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiverForNotification();
    }

    /**
     * Back is ignored until close is visible or the ten-second timer has fired.
     */
    @Override
    public void onBackPressed() {
        if (close.getVisibility() == View.VISIBLE || mIsBackButtonClicked) {
            super.onBackPressed();
        }
    }
}
