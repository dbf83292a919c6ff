/*
 * Robolectric tests of MnSocketConnectionService, the push handler reached through
 * Device.messaging(), and the notification steps in DiagnosticActivity. Before each test the fake
 * server is reset and login returns the push token. push posts a message for user 42 to the fake
 * server. That message reaches the app over the socket while the service is connected, or through
 * Device.deliverPushes(token), which returns how many it delivered. Notifications are read back by
 * id from the shadow NotificationManager, and server effects are checked in the realtime, tracked,
 * events, diagnoses and sent arrays.
 */
package com.quavodor.chat.modules.diagnostic;

import static com.quavodor.chat.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.applozic.mobicomkit.Applozic;
import com.quavodor.chat.Device;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.modules.diagnostic.controller.DiagnosticActivity;
import com.quavodor.chat.modules.diagnostic.controller.MnSocketConnectionService;
import com.quavodor.chat.modules.doubts.model.manager.AnAManager;
import com.quavodor.chat.utils.SharedPrefUtils;
import com.webengage.sdk.android.WebEngage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class RealtimeAndPushTest {
    private Application app;
    private ShadowNotificationManager notifications;
    private String token;

    @Before
    public void loggedInExpert() {
        Device.resetServer();
        token = Device.loginWithPushToken();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String text(Notification notification) {
        // Title and text are joined with ": "; a missing extra would show as "null" in the string.
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private ServiceController<MnSocketConnectionService> startSocketService() {
        SharedPrefUtils.updateSocketConnectionPreference(true, 42);
        // startSocketService only asks for a start, which Robolectric records instead of running.
        // The intent is taken from the shadow application and driven through a ServiceController
        // with flags 0 and start id 1.
        MnSocketConnectionService.startSocketService(app, null);
        Intent start = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(MnSocketConnectionService.class, start).create().startCommand(0, 1);
    }

    private void push(String fields) {
        Device.post("https://www.studyportal.example/__push", "userId=42&" + fields);
    }

    @Test
    public void theSocketServiceRegistersShowsEachMessageOnceAndIsRestarted() throws Exception {
        ServiceController<MnSocketConnectionService> service = startSocketService();
        assertEquals("Lightning Notification Service: Looking for new questions",
                text(shadowOf(service.get()).getLastForegroundNotification()));
        // Once connected, the service must register exactly once with the realtime endpoint, for
        // user 42.
        waitFor(() -> Device.server().optJSONArray("realtime").length() == 1, 10);
        assertEquals(42, Device.server().getJSONArray("realtime").getJSONObject(0).getInt("userId"));

        // The same message id is pushed twice; the assertions below allow only one notification
        // 900 and one tracked entry for it.
        push("messageId=900&title=Hello&message=From+the+socket");
        push("messageId=900&title=Hello&message=From+the+socket");
        waitFor(() -> notifications.getNotification(900) != null, 10);
        assertEquals("Hello: From the socket", text(notifications.getNotification(900)));
        Device.run(2);
        JSONArray tracked = Device.server().getJSONArray("tracked");
        assertEquals(1, Device.count("tracked", "messageId", "900"));
        assertEquals("4", tracked.getJSONObject(0).getString("action"));

        // Destroying the service must start it again straight away, as the recorded
        // started-service intent shows.
        service.destroy();
        assertEquals(MnSocketConnectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The system restarts the sticky service with no intent: it connects again.
        Robolectric.buildService(MnSocketConnectionService.class).create().get().onStartCommand(null, 0, 2);
        waitFor(() -> Device.server().optJSONArray("realtime").length() == 2, 10);
    }

    @Test
    public void withoutInternetTheServiceOffersRetryAndCancel() throws Exception {
        // The current network info is kept so that it can be restored before Retry is pressed.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ServiceController<MnSocketConnectionService> service = startSocketService();
        Notification halted = shadowOf(service.get()).getLastForegroundNotification();
        assertTrue(text(halted).startsWith("Lightning Notification Service Halted: No Internet Access!"));
        // Action order matters: index 0 is Retry and index 1 is Cancel.
        assertEquals("Retry", halted.actions[0].title);
        assertEquals("Cancel", halted.actions[1].title);

        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // Sending Retry's PendingIntent only records a start. The test feeds that intent to the
        // same controller with start id 2, and the service must connect and return to its normal
        // foreground text.
        halted.actions[0].actionIntent.send();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        waitFor(() -> Device.server().optJSONArray("realtime").length() == 1, 10);
        assertEquals("Lightning Notification Service: Looking for new questions",
                text(shadowOf(service.get()).getLastForegroundNotification()));

        // Cancel, taken from the same halted notification and delivered with start id 3, makes the
        // service stop itself.
        halted.actions[1].actionIntent.send();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void aNewTokenGoesToTheServerTheAnalyticsAndTheChat() {
        // One new token must reach the server's tokens entry for 42, the analytics SDK's recorded
        // list and the chat SDK's registration id.
        Device.messaging().onNewToken("token-2");
        waitFor(() -> "token-2".equals(Device.server().optJSONObject("tokens").optString("42")), 10);
        assertTrue(WebEngage.get().recorded.toString().contains("token-2"));
        assertEquals("token-2", Applozic.getInstance(app).getDeviceRegistrationId());
    }

    @Test
    public void pushesOpenTheAppRefreshContentAndPromptAnUpdate() {
        // Three pushes that differ in their he field are delivered in a single deliverPushes call,
        // which must report all three.
        push("he=0&messageId=901&title=Notice&message=Read+this");
        push("he=1&op=ds&messageId=902");
        push("he=2&messageId=903&title=Update&message=A+new+version&androidURL=com.quavodor.mn_expert");
        assertEquals(3, Device.deliverPushes(token));

        // The intent saved inside notification 901's PendingIntent must target the app's own
        // launcher component.
        Intent open = shadowOf(notifications.getNotification(901).contentIntent).getSavedIntent();
        assertEquals("Notice: Read this", text(notifications.getNotification(901)));
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), open.getComponent());
        assertFalse(QuavodorApplication.getInstance().getNewProfileData().isProfileDetailFetched());
        // For 903 the package name given in androidURL becomes a market details link.
        assertEquals("market://details?id=com.quavodor.mn_expert",
                shadowOf(notifications.getNotification(903).contentIntent).getSavedIntent().getDataString());
        // Tracked entries with action "2" must reach three, one for each delivered push.
        waitFor(() -> Device.count("tracked", "action", "2") == 3, 10);
    }

    @Test
    public void chatLinksStoreRingPullBackAndEnd() throws Exception {
        // Chat links travel in androidURL, URL-encoded because they carry their own query; this
        // request names question 5003, user 777, chat time 10 and wait 2.
        String request = "mndoubt_expert://expert_chat_request?e_question_id=5003&e_user_id=777&e_chat_time=10&e_chat_wait_time=2";
        push("he=3&title=New+question&message=Help&androidURL=" + URLEncoder.encode(request, "UTF-8"));
        Device.deliverPushes(token);
        assertEquals(5003, new AnAManager().getActiveQuestions().get(0).getQuestionId());
        // The request is stored as an active question and rings through a full-screen intent on a
        // notification keyed by the question id.
        assertTrue(notifications.getNotification(5003).fullScreenIntent != null);

        // The pullback removes 5003 and its notification; the end link for 5002 leaves 5002 as the
        // session pending a rating.
        push("he=3&androidURL=" + URLEncoder.encode("mndoubt_expert://expert_chat_pullback?e_question_id=5003", "UTF-8"));
        push("he=3&androidURL=" + URLEncoder.encode("mndoubt_expert://expert_chat_end?e_question_id=5002&e_user_id=778", "UTF-8"));
        Device.deliverPushes(token);
        assertTrue(new AnAManager().getActiveQuestions().isEmpty());
        assertNull(notifications.getNotification(5003));
        assertEquals("5002", new AnAManager().getPendingSessionForRate().getQuestionId());
        waitFor(() -> Device.count("events", "eventType", "10") == 1, 10);
    }

    @Test
    public void aChatRequestWhileUnavailableIsDropped() throws Exception {
        // The expert is marked unavailable for the next hour before the chat request arrives.
        SharedPrefUtils.updateTimeForAvailability(System.currentTimeMillis() + 3600000L, 42);
        SharedPrefUtils.updateAvailability(false, 42);
        String request = "mndoubt_expert://expert_chat_request?e_question_id=5003&e_user_id=777&e_chat_time=10&e_chat_wait_time=2";
        push("he=3&androidURL=" + URLEncoder.encode(request, "UTF-8"));
        Device.deliverPushes(token);
        assertTrue(new AnAManager().getActiveQuestions().isEmpty());
        // The dropped request leaves no notification and no active question, and the server
        // records event type 13 once.
        assertTrue(notifications.getAllNotifications().isEmpty());
        waitFor(() -> Device.count("events", "eventType", "13") == 1, 10);
    }

    @Test
    public void otherSendersPushesGoToTheirSdks() {
        // The message is built directly with source set to webengage, so it must go to that SDK's
        // recorded list and post no notification.
        Device.messaging().onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder(token)
                .addData("source", "webengage").addData("message_data", "campaign").build());
        assertTrue(WebEngage.get().recorded.toString().contains("campaign"));
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void notificationTestingCompletesItsFourSteps() {
        ActivityController<DiagnosticActivity> controller = Robolectric.buildActivity(DiagnosticActivity.class).setup();
        TextView lastStep = controller.get().findViewById(R.id.tvActionName4);
        // deliverPushes is called inside the condition, so every check also delivers pushes the
        // diagnostic flow queued; the >= 0 only lets the && go on to test the label.
        waitFor(() -> Device.deliverPushes(token) >= 0 && "Delivery Report Sent".equals(lastStep.getText().toString()), 20);
        assertEquals("Notification Request Sent", ((TextView) controller.get().findViewById(R.id.tvActionName1)).getText().toString());
        assertEquals("Notification Received", ((TextView) controller.get().findViewById(R.id.tvActionName3)).getText().toString());
        waitFor(() -> Device.server().optJSONArray("diagnoses").length() > 0, 10);
        // The activity is taken through pause, stop and destroy before the test ends.
        controller.pause().stop().destroy();
    }

    @Test
    public void aFailingDiagnoseRequestShowsInItsStep() {
        // Code 1501 on the diagnosenotification path makes the first step show failure, and
        // nothing is recorded in the server's sent array.
        Device.post("https://www.studyportal.example/__fail", "path=/expertapi/v1/diagnosenotification&code=1501&message=Push+service+down");
        ActivityController<DiagnosticActivity> controller = Robolectric.buildActivity(DiagnosticActivity.class).setup();
        TextView firstStep = controller.get().findViewById(R.id.tvActionName1);
        waitFor(() -> "Notification Request Failed".equals(firstStep.getText().toString()), 20);
        assertEquals(0, Device.server().optJSONArray("sent").length());
        controller.pause().stop().destroy();
    }
}
