/*
 * Robolectric tests of the expert chat screens against a resettable stub server that the Device
 * helpers drive and inspect. Each test starts from a reset server and a logged-in expert account.
 * openChat reaches the live chat of seeded question 5001 through its two-launch flow, and the
 * helpers below read rows, pick attachments and send text through the screen's own views. The
 * assertions then check both what the screen shows and what the server recorded. Connectivity is
 * switched through the shadow ConnectivityManager. Broadcasts, pushes and scheduled jobs are
 * driven by hand so that each step runs at a known point.
 */
package com.quavodor.chat.modules.doubts;

import static com.quavodor.chat.Device.loginAndFetchProfile;
import static com.quavodor.chat.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.contact.AppContactService;
import com.quavodor.chat.Device;
import com.quavodor.chat.DeviceFiles;
import com.quavodor.chat.DeviceJobScheduler;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.chat.modules.doubts.controller.AppLibBridgeBroadcastReceiver;
import com.quavodor.chat.modules.doubts.controller.activities.ClosedChatActivity;
import com.quavodor.chat.modules.doubts.controller.activities.ExpertChatActivity;
import com.quavodor.chat.modules.doubts.controller.activities.NewQuestionAskedActivity;
import com.quavodor.chat.modules.doubts.controller.activities.RateUserActivity;
import com.quavodor.chat.modules.doubts.model.manager.AnAManager;
import com.quavodor.chat.modules.doubts.model.parser.AnAParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Application under test, taken after login so that its chat-library preferences reflect the
     * logged-in expert.
     */
    private Application app;
    /**
     * The second, live instance of the chat screen, set by openChat. The first instance finishes
     * itself.
     */
    private ExpertChatActivity chat;
    /**
     * The chat's message list. Row counts and texts are read from its adapter and layout manager.
     */
    private RecyclerView messages;

    /**
     * Runs before every test, so each one starts from the seeded server state with the expert
     * already signed in.
     */
    @Before
    public void loggedInExpert() {
        Device.resetServer();
        loginAndFetchProfile("asha@tutors.example", "expert123");
        app = RuntimeEnvironment.getApplication();
        // The chat library finishes its own login asynchronously; without this wait, opening the
        // chat could race it.
        waitFor(() -> MobiComUserPreference.getInstance(app).isLoggedIn(), 10);
        // Granted up front so the attachment tests reach the pickers without a runtime permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Opens the chat of seeded question 5001 (student 777) from its row, as the question list does. */
    private void openChat() {
        // Both ids are passed as strings. The screen derives the chat with student 777 about
        // question 5001 from them.
        Intent open = new Intent(app, ExpertChatActivity.class).putExtra("userId", "777").putExtra("questionId", "5001");
        // setup() drives the activity through create, start and resume, so its loading work begins
        // here.
        chat = Robolectric.buildActivity(ExpertChatActivity.class, open).setup().get();
        // The first opening makes the chat's group, then opens the screen again.
        waitFor(chat::isFinishing, 10);
        // The relaunch intent is captured from the started-activity queue. The test builds it into
        // a fresh activity because Robolectric does not start activities on its own.
        chat = Robolectric.buildActivity(ExpertChatActivity.class, Device.nextStarted(10)).setup().get();
        messages = chat.findViewById(R.id.chatRecyclerView);
        // At least one row, the welcome message, must be loaded before the tests read texts.
        waitFor(() -> rows() > 0, 10);
    }

    private int rows() {
        // The adapter is null until the first load, and that counts as zero so that polling in
        // waitFor never throws.
        return messages.getAdapter() == null ? 0 : messages.getAdapter().getItemCount();
    }

    private String lastText() {
        // Rows must be laid out before the layout manager can return a view for a position.
        Device.layout(messages);
        // The last row is at rows() - 1, so this needs at least one row. With three rows it reads
        // position 2.
        View row = messages.getLayoutManager().findViewByPosition(rows() - 1);
        return ((TextView) row.findViewById(R.id.textViewMessage)).getText().toString();
    }

    /** Opens the attachment options and taps one (0 camera, 1 gallery, 2 file); returns what the app starts. */
    private ShadowActivity.IntentForResult attach(int option) {
        // The attach button reveals the option list, which is then laid out so its view holders
        // exist before being tapped.
        chat.findViewById(R.id.ivbAttach).performClick();
        RecyclerView options = Device.layout((RecyclerView) chat.findViewById(R.id.attachmentOptionRecyclerView));
        options.findViewHolderForAdapterPosition(option).itemView.findViewById(R.id.attachmentOption).performClick();
        // Returns the picker intent together with its request code, so a test can feed a result
        // back to the same request.
        return shadowOf(chat).getNextStartedActivityForResult();
    }

    private void send(String text) {
        ((TextView) chat.findViewById(R.id.messageEditText)).setText(text);
        chat.findViewById(R.id.btnSendChat).performClick();
    }

    /**
     * Reads the question as the stub server stored it, not as the screen shows it.
     */
    private static JSONArray answers(int questionId) {
        return Device.question(questionId).optJSONArray("answers");
    }

    private static String state(int questionId) {
        return Device.question(questionId).optString("state");
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi info stands for online. A null active network stands for offline.
        NetworkInfo info = connected ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(connectivity).setActiveNetworkInfo(info);
    }

    @Test
    public void aChatWelcomesSendsAndShowsTheStudentLive() throws Exception {
        openChat();
        // The welcome text is the first and, at this point, last row.
        assertTrue(lastText().startsWith("Hi! Welcome to ChatDesk's Doubt on chat."));
        assertEquals("Find the roots of x^2 - 7x + 12 = 0.", ((TextView) chat.findViewById(R.id.tv_question)).getText().toString());
        send("Let us factor it.");
        // Seeded question 5001 already holds one answer, so the message just sent becomes the
        // second, at index 1.
        waitFor(() -> answers(5001).length() == 2, 10);
        assertEquals("Let us factor it.", answers(5001).getJSONObject(1).getString("html"));

        // Simulates the student typing on question 5001. The toolbar subtitle carries the question
        // id in brackets.
        Device.post("https://www.studyportal.example/__type", "questionId=5001");
        waitFor(() -> ((Toolbar) chat.findViewById(R.id.toolbar)).getSubtitle().toString().equals("is Typing...(#5001)"), 10);
        // The text is form-encoded: "+" decodes to a space and %3F to "?", giving "Is it
        // (x-3)(x-4)?".
        Device.post("https://www.studyportal.example/__say", "questionId=5001&text=Is+it+(x-3)(x-4)%3F");
        // Three rows: the welcome, the expert's message and the student's reply.
        waitFor(() -> rows() == 3, 10);
        assertEquals("Is it (x-3)(x-4)?", lastText());
        // A message from the student replaces the typing subtitle with the online one.
        assertEquals("Online(#5001)", ((Toolbar) chat.findViewById(R.id.toolbar)).getSubtitle().toString());

        // Fetching the messages as the student marks them read. The expert's own message, at row
        // 1, then shows its delivery status icon.
        Device.get("/__messages?questionId=5001");
        waitFor(() -> Device.layout(messages).getLayoutManager().findViewByPosition(1)
                .findViewById(R.id.ivDeliveryStatus).getVisibility() == View.VISIBLE, 10);
    }

    @Test
    public void aPictureFromTheGalleryGoesWithTheMessageAndToTheQuestion() throws Exception {
        openChat();
        // Option 1 is the gallery, which the app starts as a GET_CONTENT picker.
        ShadowActivity.IntentForResult pick = attach(1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        DeviceFiles.answer(chat, pick.intent, pick.requestCode);
        TextView attached = chat.findViewById(R.id.tvAttachedFileName);
        // The picked picture shows up by name once it has been copied, which happens
        // asynchronously.
        waitFor(() -> attached.getText().toString().endsWith(".jpeg"), 10);
        send("Here is the graph");
        waitFor(() -> answers(5001).length() == 2, 10);
        // The stored answer is the text followed by an image tag that points to the uploaded
        // .jpeg.
        assertTrue(answers(5001).getJSONObject(1).getString("html").matches("Here is the graph <img src=\"https://www.learnsite.example/files/.*\\.jpeg\">"));
        JSONArray sent = Device.server().getJSONArray("messages");
        // The chat message sent last also carries the uploaded file.
        assertTrue(sent.getJSONObject(sent.length() - 1).getJSONObject("file").getString("url").endsWith(".jpeg"));
    }

    @Test
    public void aFileOver30MegabytesIsRefused() throws Exception {
        openChat();
        ShadowActivity.IntentForResult pick = attach(2);
        // 31L << 20 is 31 × 1,048,576 = 32,505,856 bytes, just over the 30 MB limit.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(DeviceFiles.file("notes.pdf", 31L << 20)));
        assertEquals("Can't send maximum uploading file size limit 30 MB exceeded!", ShadowToast.getTextOfLatestToast());
        // The refused file leaves no attached name behind.
        assertEquals("", ((TextView) chat.findViewById(R.id.tvAttachedFileName)).getText().toString());
    }

    @Test
    public void aMessageWrittenOfflineIsSentWhenTheConnectionReturns() throws Exception {
        openChat();
        // Sending while offline keeps the message locally instead of failing it.
        setNetwork(false);
        send("Are you there?");
        assertEquals("No Internet Access! Please check your network settings and try again.", ShadowToast.getTextOfLatestToast());
        // Exactly one chat is waiting to be resent.
        assertEquals(1, new AnAManager().getSavedChats().size());
        setNetwork(true);
        // Makes the server answer 500 to the putAnswer call, so the first resend fails.
        Device.post("https://www.studyportal.example/__fail", "path=/expertapi/v1/question/5001/_putAnswer&status=500&message=Down");
        // A connectivity broadcast is what schedules the resend job; the looper has to idle for
        // the receiver to run.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // One job runs per broadcast.
        assertEquals(1, DeviceJobScheduler.runJobs());
        Device.run(2);
        // The failed resend keeps the chat saved for a later attempt.
        assertEquals(1, new AnAManager().getSavedChats().size());
        // A second connectivity change schedules the resend again, and this time it gets through.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(1, DeviceJobScheduler.runJobs());
        waitFor(() -> answers(5001).length() == 2, 10);
        assertEquals("Are you there?", answers(5001).getJSONObject(1).getString("html"));
        // Both null and an empty list count as nothing left to resend.
        waitFor(() -> new AnAManager().getSavedChats() == null || new AnAManager().getSavedChats().isEmpty(), 10);
    }

    @Test
    public void endingTheChatClosesItAndAsksForARating() throws Exception {
        openChat();
        ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_end_chat, 0);
        // Ending the chat asks for confirmation first, and only the positive button ends it.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent rate = Device.nextStarted(10);
        // The rating screen is opened with the same student and question ids as the chat.
        assertEquals(RateUserActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals("5001", rate.getStringExtra("questionId"));
        assertEquals("777", rate.getStringExtra("userId"));
        assertEquals("closed", state(5001));
        // A pending rating entry is also stored, so the rating can be asked for again later.
        assertEquals("5001", new AnAManager().getPendingSessionForRate().getQuestionId());
    }

    @Test
    public void theStudentEndingTheChatAsksForARating() {
        // Logs in with a push token so that server pushes can be delivered to the device.
        String token = Device.loginWithPushToken();
        openChat();
        Device.post("https://www.studyportal.example/__end", "questionId=5001");
        // A student-side end reaches the app as a push, which opens the rating screen as well.
        Device.deliverPushes(token);
        assertEquals(RateUserActivity.class.getName(), Device.nextStartedClass(10));
    }

    @Test
    public void anEndRefusedByTheServerKeepsTheChat() {
        openChat();
        // Makes the end_chat call fail with 500.
        Device.post("https://www.studyportal.example/__fail", "path=/expertapi/v1/end_chat&status=500&message=Down");
        ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_end_chat, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the failed end request and its callbacks finish before checking the outcome.
        Device.run(2);
        // The rating screen is not started, the question stays open and no rating entry is stored.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("open", state(5001));
        assertNull(new AnAManager().getPendingSessionForRate());
    }

    @Test
    public void aClosedChatReadsBackItsTranscript() throws Exception {
        // A closed chat loads its transcript from the server rather than from the live chat.
        ClosedChatActivity closed = Robolectric.buildActivity(ClosedChatActivity.class,
                new Intent(app, ClosedChatActivity.class).putExtra("questionId", "4001").putExtra("userId", "777")).setup().get();
        RecyclerView transcript = closed.findViewById(R.id.chatRecyclerView);
        JSONArray answers = answers(4001);
        // The transcript has one more row than the stored answers because row 0 holds the question
        // text.
        waitFor(() -> transcript.getAdapter() != null && transcript.getAdapter().getItemCount() == answers.length() + 1, 10);
        Device.layout(transcript);
        assertEquals("Find the roots of x^2 - 5x + 6 = 0.",
                ((TextView) transcript.getLayoutManager().findViewByPosition(0).findViewById(R.id.textViewMessage)).getText().toString());
        // Row 1 is the first stored answer, shown as its html text.
        assertEquals(answers.getJSONObject(0).getString("html"),
                ((TextView) transcript.getLayoutManager().findViewByPosition(1).findViewById(R.id.textViewMessage)).getText().toString());

        // Makes loading question 4002's answers fail, to check how the closed chat handles the
        // error.
        Device.post("https://www.studyportal.example/__fail", "path=/expertapi/v1/question/4002/_answers&status=500&message=Down");
        Robolectric.buildActivity(ClosedChatActivity.class,
                new Intent(app, ClosedChatActivity.class).putExtra("questionId", "4002").putExtra("userId", "777")).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null, 10);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("We were unable to complete your request."));
        // After the failure the error is shown as a toast, and the loading dialog is no longer
        // showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refreshingTheChatConnectionLogsInAgain() {
        openChat();
        ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_refresh, 0);
        // Refresh shows a dialog while it logs in again; the dialog closing marks the end of the
        // refresh.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10);
        assertTrue(MobiComUserPreference.getInstance(app).isLoggedIn());
    }

    @Test
    public void aQuestionTheServerDoesNotKnowReturnsItsMessage() {
        // Device.call waits for the manager's callback. An unknown question id yields the server's
        // error message.
        assertEquals("No such question.", Device.call(listener -> new AnAManager(new AnAParser(), listener)
                .getQuestionThread("ASKANSWER_QUESTION_THREAD_TAG", "9999")).getErrorMessage());
    }

    @Test
    public void theChatLibrarysBroadcastsReachTheApp() {
        // The first lookup starts loading the contact. Later lookups return it with an image URL
        // once the load completes.
        new AppContactService(app).getContactById("777@chatapp.example");
        waitFor(() -> new AppContactService(app).getContactById("777@chatapp.example").getImageURL() != null, 10);
        assertEquals(Device.server().optJSONArray("users").toString().contains("\"id\":777"), true);

        // Sent with the bridge receiver's permission so that only a holder of that permission can
        // deliver it.
        app.sendBroadcast(new Intent(AppLibBridgeBroadcastReceiver.ACTION_REFRESH_APP_CONTENT).setPackage(app.getPackageName()),
                AppLibBridgeBroadcastReceiver.PERMISSION);
        ShadowLooper.idleMainLooper();
        // Refreshing the app content goes back to the splash screen and clears the fetched-profile
        // flag.
        assertEquals(SplashActivity.class.getName(), Device.nextStartedClass(5));
        assertTrue(!QuavodorApplication.getInstance().getNewProfileData().isProfileDetailFetched());
    }

    @Test
    public void theNotificationBridgeDismissesACallAndOpensANewQuestion() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notification under id 5003, the id the dismiss broadcast names.
        notifications.notify(5003, new androidx.core.app.NotificationCompat.Builder(app, "call").setContentTitle("Call").build());
        app.sendBroadcast(new Intent("DISMISS_CALL_NOTIFICATION").setPackage(app.getPackageName())
                .putExtra("notificationId", 5003).putExtra("questionId", 5003L));
        ShadowLooper.idleMainLooper();
        // The broadcast cancels that notification and reports an event of type 6 to the server.
        assertNull(shadowOf(notifications).getNotification(5003));
        waitFor(() -> Device.server().optJSONArray("events").toString().contains("\"eventType\":\"6\""), 10);

        // A new-question broadcast, sent with its callback permission, opens the new-question
        // screen.
        app.sendBroadcast(new Intent("com.quavodor.mn_expert.ACTION_NEW_QUESTION_ASKED").setPackage(app.getPackageName()),
                "com.quavodor.mn_expert.permission.NOTIFICATION_CALL_BACK");
        ShadowLooper.idleMainLooper();
        assertEquals(NewQuestionAskedActivity.class.getName(), Device.nextStartedClass(5));
    }
}
