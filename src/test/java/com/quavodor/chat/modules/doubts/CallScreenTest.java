/*
 * Robolectric tests of NewQuestionAskedActivity, the screen for an incoming question, covering
 * ringing, accept, decline, mute, pullback, Home and a wait that has run out. ask posts a question
 * from student 777 to the fake server and delivers the resulting push, so a notification keyed by
 * the question id exists. openCall fires that notification's tap intent or one of its actions and
 * builds the activity from the intent it started. pages counts the screen's ViewPager pages, and
 * acceptedByAnotherExpert takes a question through a second expert's session so the device under
 * test loses it.
 */
package com.quavodor.chat.modules.doubts;

import static com.quavodor.chat.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.chat.Device;
import com.quavodor.chat.DeviceJobScheduler;
import com.quavodor.chat.R;
import com.quavodor.chat.modules.doubts.controller.activities.ExpertChatActivity;
import com.quavodor.chat.modules.doubts.controller.activities.NewQuestionAskedActivity;
import com.quavodor.chat.modules.doubts.model.data.NewQuestionAskedData;
import com.quavodor.chat.modules.doubts.model.manager.AnAManager;
import com.quavodor.chat.modules.app_init_auth.controller.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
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

    /** A student asks; the expert's device gets the push. Returns the question's id. */
    private int ask(String text) throws Exception {
        // The form fixes grade 12, chat time 15 and wait time 3. The text is appended last and
        // already URL-encoded, so any "&name=value" inside it becomes a field of its own, as the
        // image test relies on.
        JSONObject answer = new JSONObject(Device.post("https://www.studyportal.example/__ask",
                "studentId=777&grade=12&subject=Mathematics&chapter=Calculus&chatTime=15&waitTime=3&text=" + text));
        Device.deliverPushes(token);
        // The question id is taken from the server's reply under data.questionId, not from the
        // push.
        return answer.getJSONObject("data").getInt("questionId");
    }

    private NewQuestionAskedActivity openCall(int questionId, String action) throws Exception {
        // A null action uses the notification's tap intent; "Accept" maps to action 0 and any
        // other string to action 1.
        Notification call = notifications.getNotification(questionId);
        (action == null ? call.contentIntent : call.actions[action.equals("Accept") ? 0 : 1].actionIntent).send();
        NewQuestionAskedActivity screen = Robolectric.buildActivity(NewQuestionAskedActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Waits until the pager has a page or the screen is already finishing, so tests with a
        // refused or lost question still get a screen back.
        waitFor(() -> pages(screen) > 0 || screen.isFinishing(), 10);
        return screen;
    }

    private static int pages(NewQuestionAskedActivity screen) {
        ViewPager pager = screen.findViewById(R.id.questionViewPager);
        // A pager without an adapter yet counts as zero pages.
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    /** Meera, another expert, accepts the question from her own phone. */
    private static void acceptedByAnotherExpert(int questionId) throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL("https://www.tutor-portal.example/mnexpertapi/v1/expert/loginExpert").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write("username=meera@tutors.example&password=expert123".getBytes("UTF-8"));
        // Only the name=value part before the first ';' of Set-Cookie is sent back as the session
        // cookie.
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection accept = (HttpURLConnection) new URL("https://www.tutor-portal.example/expertapi/v1/expert/_accept_student_chat").openConnection();
        accept.setDoOutput(true);
        accept.setRequestProperty("Cookie", cookie);
        // groupId is set to the question id, and the reply must contain "status":1 before the test
        // goes on.
        accept.getOutputStream().write(("questionId=" + questionId + "&groupId=" + questionId + "&studentId=777").getBytes("UTF-8"));
        assertTrue(new String(accept.getInputStream().readAllBytes(), "UTF-8").contains("\"status\":1"));
    }

    @Test
    public void aQuestionRingsAndAcceptOpensTheChatWithTheStudent() throws Exception {
        int questionId = ask("What+is+the+derivative+of+x%5E2%3F");
        // The incoming question must use a full-screen intent.
        assertTrue(notifications.getNotification(questionId).fullScreenIntent != null);
        NewQuestionAskedActivity screen = openCall(questionId, null);
        Device.run(1.5);
        assertEquals("What is the derivative of x^2?", ((TextView) screen.findViewById(R.id.tvQuestion)).getText().toString());
        assertEquals("Class 12", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Mathematics, Calculus", ((TextView) screen.findViewById(R.id.tvSubtitle)).getText().toString());
        // With a wait time of 3 and 1.5 seconds gone, the countdown reads about 00:02:58; the
        // pattern accepts 00:02:ss or 00:03:ss, so either side of a minute boundary matches.
        assertTrue(((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getSubtitle().toString()
                .matches("You have 00:0[23]:\\d\\d to accept this question"));

        screen.findViewById(R.id.accept_button).performClick();
        Intent chat = Device.nextStarted(15);
        assertEquals(ExpertChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("777", chat.getStringExtra("userId"));
        assertEquals(String.valueOf(questionId), chat.getStringExtra("questionId"));
        // chatEndTime must equal the chat time of 15 that ask sent.
        assertEquals(15, chat.getIntExtra("chatEndTime", 0));
        JSONObject server = Device.server();
        // The newest question on the server is the last entry of the questions array.
        JSONObject question = server.getJSONArray("questions").getJSONObject(server.getJSONArray("questions").length() - 1);
        assertEquals(42, question.getInt("expertId"));
        assertTrue(question.has("connectedAt"));
        // The chat group must hold both users, expert 42 first and student 777 second.
        assertEquals("[\"42@chatapp.example\",\"777@chatapp.example\"]", server.getJSONArray("groups").getJSONObject(0).getJSONArray("members").toString());
        // Accepting must also empty the local list of active questions.
        assertTrue(new AnAManager().getActiveQuestions().isEmpty());
    }

    @Test
    public void theNotificationsAcceptActionAcceptsAtOnce() throws Exception {
        int questionId = ask("Why+is+the+sky+blue%3F");
        openCall(questionId, "Accept");
        // No screen interaction is needed: the Accept action alone must lead to
        // ExpertChatActivity.
        assertEquals(ExpertChatActivity.class.getName(), Device.nextStartedClass(15));
    }

    @Test
    public void acceptingAQuestionAnotherExpertTookShowsTheServersMessage() throws Exception {
        int questionId = ask("Balance+this+equation");
        NewQuestionAskedActivity screen = openCall(questionId, null);
        // The question is taken before the accept click, so this device's accept is refused and
        // the server's message appears in an appcompat dialog; confirming it closes the screen.
        acceptedByAnotherExpert(questionId);
        screen.findViewById(R.id.accept_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This question has been taken by another expert.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertTrue(new AnAManager().getActiveQuestions().isEmpty());
    }

    @Test
    public void aQuestionTakenMeanwhileLeavesTheScreen() throws Exception {
        int questionId = ask("Define+osmosis");
        NewQuestionAskedActivity screen = openCall(questionId, null);
        acceptedByAnotherExpert(questionId);
        // With no click at all the screen must finish by itself, and event type 8 is recorded
        // once.
        waitFor(screen::isFinishing, 10);
        waitFor(() -> Device.count("events", "eventType", "8") == 1, 10);
    }

    @Test
    public void muteSilencesTheRingtoneAndDeclineRemovesThePage() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected, so the ringtone player can be found
        // without reaching into the activity.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        int questionId = ask("Explain+photosynthesis");
        NewQuestionAskedActivity screen = openCall(questionId, null);
        waitFor(() -> players.stream().anyMatch(MediaPlayer::isPlaying), 5);
        screen.findViewById(R.id.silent_button).performClick();
        // After mute, none of the collected players may still be playing, and the mute button is
        // hidden.
        assertTrue(players.stream().noneMatch(MediaPlayer::isPlaying));
        assertEquals(View.GONE, screen.findViewById(R.id.silent_button).getVisibility());
        screen.findViewById(R.id.reject_button).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(new AnAManager().getActiveQuestions().isEmpty());
        waitFor(() -> Device.count("events", "eventType", "5") == 1 && Device.count("events", "eventType", "6") == 1, 10);
        JSONArray events = Device.server().getJSONArray("events");
        // The last event must carry the declined question's id as its resourceId.
        assertEquals(String.valueOf(questionId), events.getJSONObject(events.length() - 1).getString("resourceId"));
    }

    @Test
    public void homeRepostsTheWaitingQuestionsAndRestartsAtTheSplash() throws Exception {
        int questionId = ask("What+is+inertia%3F");
        openCall(questionId, null);
        // Opening the screen takes down the question's notification.
        assertEquals(null, notifications.getNotification(questionId));
        // A close-system-dialogs broadcast with reason homekey is sent; the app must then start
        // SplashActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        assertEquals(SplashActivity.class.getName(), Device.nextStartedClass(5));
        // DeviceJobScheduler.runJobs must report more than zero; after it, the notification is
        // posted again with "Question - " followed by the question text.
        assertTrue(DeviceJobScheduler.runJobs() > 0);
        assertEquals("Question - What is inertia?", notifications.getNotification(questionId).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aNewQuestionAddsAPageAndAPullBackRemovesOne() throws Exception {
        int first = ask("First+question");
        NewQuestionAskedActivity screen = openCall(first, null);
        // A second question asked while the screen is open adds a page to the same screen.
        ask("Second+question");
        assertEquals(2, pages(screen));
        // Pulling back the first question must drop one page and one active question.
        Device.post("https://www.studyportal.example/__pullback", "questionId=" + first);
        Device.deliverPushes(token);
        ShadowLooper.idleMainLooper();
        assertEquals(1, pages(screen));
        assertEquals(1, new AnAManager().getActiveQuestions().size());
    }

    @Test
    public void aPictureLinkWithoutItsSchemeOpensOverHttps() throws Exception {
        // The image field starts with "//" and has no scheme; tapping the image must start an
        // intent whose imageUrls list holds it with "https:" in front.
        int id = ask("Look+at+this&imageUrl=//www.studyportal.example/files/question-5001.png");
        NewQuestionAskedActivity screen = openCall(id, null);
        screen.findViewById(R.id.questionImage).performClick();
        assertEquals("https://www.studyportal.example/files/question-5001.png",
                Device.nextStarted(5).getStringArrayListExtra("imageUrls").get(0));
    }

    @Test
    public void aQuestionWhoseWaitRanOutIsNotShown() {
        // Stored straight through AnAManager rather than by push: asked 3 × 60000 ms ago with a
        // wait time of 2, so its wait has run out before the screen opens.
        NewQuestionAskedData old = new NewQuestionAskedData();
        old.setQuestionId(5001);
        old.setAskingUserId("777");
        old.setWaitTime(2);
        old.setActive(true);
        old.setWebUrl("mndoubt_expert://expert_chat_request?e_question_id=5001&e_question_text=Old");
        old.setAskedTimeStamp(System.currentTimeMillis() - 3 * 60000L);
        new AnAManager().addNewQuestionAskedData(old);
        // Built with no intent and only the expired question stored, the screen must finish and
        // leave no active questions.
        NewQuestionAskedActivity screen = Robolectric.buildActivity(NewQuestionAskedActivity.class).setup().get();
        waitFor(screen::isFinishing, 10);
        assertTrue(new AnAManager().getActiveQuestions().isEmpty());
    }
}
