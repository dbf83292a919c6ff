/*
 * Robolectric tests of the dashboard's start-up work and its question tabs, run against a fake
 * server reset before each test, with the expert logged in and the profile fetched first; that
 * login must land on DashboardActivity. tab takes the QuestionDashboardFragment out of the
 * container and picks the child fragment whose AnATabType argument equals the requested
 * QuestionFragment.ANA_TAB_TYPE value. The tests then drive that tab's RecyclerView, waiting
 * through Device.waitFor for each load before checking item counts, started intents and server
 * state.
 */
package com.quavodor.chat.modules.dashboard;

import static com.quavodor.chat.Device.loginAndFetchProfile;
import static com.quavodor.chat.Device.nextStartedClass;
import static com.quavodor.chat.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavodor.chat.Device;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.modules.dashboard.controller.DashboardActivity;
import com.quavodor.chat.modules.dashboard.controller.QuestionDashboardFragment;
import com.quavodor.chat.modules.dashboard.controller.QuestionFragment;
import com.quavodor.chat.modules.dashboard.model.manager.ServerTimerHelper;
import com.quavodor.chat.modules.diagnostic.controller.MnSocketConnectionService;
import com.quavodor.chat.modules.doubts.controller.activities.ClosedChatActivity;
import com.quavodor.chat.modules.doubts.controller.activities.ExpertChatActivity;
import com.quavodor.chat.modules.doubts.controller.activities.RateUserActivity;
import com.quavodor.chat.modules.doubts.model.data.RateSessionData;
import com.quavodor.chat.modules.doubts.model.manager.AnAManager;
import com.quavodor.chat.modules.doubts.model.parser.AnAParser;
import com.quavodor.chat.utils.SharedPrefUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void loggedInExpert() {
        Device.resetServer();
        assertEquals(DashboardActivity.class.getName(), loginAndFetchProfile("asha@tutors.example", "expert123"));
    }

    /**
     * Child fragments are scanned in manager order; when none carries the index, an AssertionError
     * naming it is thrown instead of returning null.
     */
    private QuestionFragment tab(DashboardActivity dashboard, int index) {
        QuestionDashboardFragment questions = (QuestionDashboardFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment fragment : questions.getChildFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("AnATabType") == index) {
                return (QuestionFragment) fragment;
            }
        }
        throw new AssertionError("no tab " + index);
    }

    @Test
    public void dashboardStartSyncsTheClockSendsTokenAndDeviceAndSchedulesTheWatchdog() throws Exception {
        // Opting into the socket connection before the dashboard starts is what leads the start to
        // launch MnSocketConnectionService, checked near the end.
        SharedPrefUtils.updateSocketConnectionPreference(true, 42);
        ServerTimerHelper.getInstance().stopTimer();
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // The test waits for the instance id task to finish, then for its token to appear under
        // tokens["42"] on the server.
        Task<InstanceIdResult> token = FirebaseInstanceId.getInstance().getInstanceId();
        waitFor(token::isComplete, 5);
        waitFor(() -> token.getResult().getToken().equals(Device.server().optJSONObject("tokens").optString("42")), 10);
        // isTimeFetchedFromServer is private, so it is read by reflection on the shared instance;
        // the checked IllegalAccessException is rethrown unchecked so the lambda can be handed to
        // waitFor.
        java.lang.reflect.Field synced = ServerTimerHelper.class.getDeclaredField("isTimeFetchedFromServer");
        synced.setAccessible(true);
        waitFor(() -> {
            try {
                return synced.getBoolean(ServerTimerHelper.getInstance());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 10);
        // Once the device-info flag is set, the server must hold a devices entry for 42.
        waitFor(SharedPrefUtils::getDeviceInfoSendStatus, 10);
        assertTrue(Device.server().getJSONObject("devices").has("42"));
        assertEquals(MnSocketConnectionService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The watchdog is WorkManager work tagged "check_socket_connection"; get() blocks on the
        // future until the list of matching work is ready.
        assertFalse(WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosByTag("check_socket_connection").get().isEmpty());
    }

    @Test
    public void aPendingRatingOpensTheRatingScreenFirst() {
        // A rating entry stored before start makes the dashboard open RateUserActivity and finish
        // itself rather than stay on the tabs.
        RateSessionData pending = new RateSessionData();
        pending.setQuestionId("4001");
        pending.setUserId("777");
        new AnAManager().createRateSessionEntry(pending);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(RateUserActivity.class.getName(), nextStartedClass(1));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void closedQuestionsComeTenAtATimeAndOpenTheirTranscript() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView list = tab(dashboard, QuestionFragment.ANA_TAB_TYPE.CLOSE).getView().findViewById(R.id.rvQuestionsList);
        // The first page of closed questions holds exactly 10 rows.
        waitFor(() -> list.getAdapter().getItemCount() == 10, 10);
        // The second page fails once: its loader row goes, and the next scroll asks for it again.
        Device.post("https://www.studyportal.example/__fail", "path=/expertapi/v1/getQuestionList&status=500&message=Down");
        list.scrollToPosition(9);
        Device.layout(list);
        waitFor(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("We were unable"), 10);
        // After the failed request the count is still 10, so nothing was appended.
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling to the top and back to position 9 reaches the end again, which requests the
        // second page once more; it adds two rows, making 12.
        Device.layout(list).scrollToPosition(0);
        Device.layout(list).scrollToPosition(9);
        Device.layout(list);
        waitFor(() -> list.getAdapter().getItemCount() == 12, 10);
        Device.layout(list).scrollToPosition(0);
        Device.layout(list);
        // Row 0's name is "Student #" followed by the question id; stripping the prefix leaves
        // 4001, the same id the click must pass as questionId.
        assertEquals("4001", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName))
                .getText().toString().replace("Student #", ""));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_question_container).performClick();
        Intent closed = Device.nextStarted(1);
        assertEquals(ClosedChatActivity.class.getName(), closed.getComponent().getClassName());
        assertEquals("4001", closed.getStringExtra("questionId"));
    }

    @Test
    public void openQuestionsRefreshOnPullAndOpenTheLiveChat() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        QuestionFragment open = tab(dashboard, QuestionFragment.ANA_TAB_TYPE.OPEN);
        RecyclerView list = open.getView().findViewById(R.id.rvQuestionsList);
        waitFor(() -> list.getAdapter().getItemCount() == 2, 10);

        // Ends question 5002 of student 778 on the server through AnAManager, so the next refresh
        // returns one open question instead of two.
        Device.call(listener -> new AnAManager(new AnAParser(), listener).endChat("req_tag_end_chat", "5002", "778"));
        SwipeRefreshLayout refresh = open.getView().findViewById(R.id.swipeRefreshLayout);
        refresh.setRefreshing(true);
        // setRefreshing(true) only shows the spinner and does not notify the listener, so the
        // private mListener is read by reflection and its onRefresh is called directly.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 1, 10);
        Device.layout(list);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_question_container).performClick();
        Intent chat = Device.nextStarted(1);
        assertEquals(ExpertChatActivity.class.getName(), chat.getComponent().getClassName());
        // The open question left is 5001 from student 777, and its row must start
        // ExpertChatActivity with those ids.
        assertEquals("5001", chat.getStringExtra("questionId"));
        assertEquals("777", chat.getStringExtra("userId"));
    }

    @Test
    public void aServerErrorOnTheListShowsItsMessage() {
        // A __fail post with code 1500 sets up an error for the question-list call; the dashboard
        // must show the server's message as a toast.
        Device.post("https://www.studyportal.example/__fail", "path=/expertapi/v1/getQuestionList&code=1500&message=Questions+are+unavailable");
        Robolectric.buildActivity(DashboardActivity.class).setup();
        waitFor(() -> "Questions are unavailable".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10);
    }
}
