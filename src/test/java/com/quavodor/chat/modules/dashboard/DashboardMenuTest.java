/*
 * Robolectric tests of the expert dashboard's availability switch, report card, profile menu,
 * lightning switch and news page. Before each test the fake server behind Device is reset, an
 * expert logs in and a DashboardActivity is built; the expert's id is 42 in every assertion. show
 * swaps a fragment into R.id.container and text reads a TextView by id. Results are checked on
 * screen, in the per-user SharedPrefUtils values and in the JSON state returned by
 * Device.server().
 */
package com.quavodor.chat.modules.dashboard;

import static com.quavodor.chat.Device.loginAndFetchProfile;
import static com.quavodor.chat.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.quavodor.chat.Device;
import com.quavodor.chat.R;
import com.quavodor.chat.modules.dashboard.controller.DashboardActivity;
import com.quavodor.chat.modules.dashboard.controller.NewsFragment;
import com.quavodor.chat.modules.dashboard.controller.ProfileFragment;
import com.quavodor.chat.modules.dashboard.controller.ReportFragment;
import com.quavodor.chat.modules.diagnostic.controller.DiagnosticActivity;
import com.quavodor.chat.modules.diagnostic.controller.MnSocketConnectionService;
import com.quavodor.chat.utils.SharedPrefUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DashboardMenuTest {
    private DashboardActivity dashboard;

    @Before
    public void dashboardOfALoggedInExpert() {
        Device.resetServer();
        loginAndFetchProfile("asha@tutors.example", "expert123");
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private void show(Fragment fragment) {
        // commitNow runs the transaction at once, so a findViewById right after show already finds
        // the new fragment's views; a plain commit would leave them pending.
        dashboard.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    private String text(int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    @Test
    public void goingOfflineAsksForHowLongAndTellsTheServer() throws Exception {
        Switch availability = dashboard.findViewById(R.id.availabilitySwitch);
        Device.run(1);
        availability.setChecked(false);
        // The duration chooser is an appcompat AlertDialog, so it is taken from ShadowDialog and
        // cast; its list rows are the durations, and row 0 is clicked.
        ListView durations = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        durations.performItemClick(durations.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        // Going offline is stored for user 42 and also stops MnSocketConnectionService, as the
        // recorded stopped-service intent shows.
        assertFalse(SharedPrefUtils.isAvailableForChat(42));
        assertEquals(MnSocketConnectionService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        waitFor(() -> Device.server().optJSONObject("liveModes").has("42"), 10);
        long until = Device.server().getJSONObject("liveModes").getJSONObject("42").getLong("until");
        // Row 0 means two hours: until must lie within one minute of now plus 2 × 3600000 ms. For
        // example, with now at 1,000,000 it must fall between 8,140,000 and 8,260,000.
        assertTrue(Math.abs(until - System.currentTimeMillis() - 2 * 3600000L) < 60000);

        // A freshly built dashboard must show the switch off, so the choice is read back from
        // stored state rather than kept only in the first activity's views.
        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Device.run(1);
        assertFalse(((Switch) again.findViewById(R.id.availabilitySwitch)).isChecked());
    }

    @Test
    public void cancellingTheOfflineChoiceKeepsTheExpertOnline() {
        Switch availability = dashboard.findViewById(R.id.availabilitySwitch);
        Device.run(1);
        availability.setChecked(false);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the negative button the switch is back on, the stored flag is still true, and even
        // after another run no liveModes entry for 42 reaches the server.
        assertTrue(availability.isChecked());
        assertTrue(SharedPrefUtils.isAvailableForChat(42));
        Device.run(1);
        assertFalse(Device.server().optJSONObject("liveModes").has("42"));
    }

    @Test
    public void reportShowsThisMonthsAndTodaysClosedQuestions() throws Exception {
        show(ReportFragment.newInstance());
        // Both conditions are needed: the today card is shown and the rating subtitle is filled,
        // which together mean the report data has been applied.
        waitFor(() -> dashboard.findViewById(R.id.cardToday).isShown() && !text(R.id.tvRatingSubTitle).isEmpty(), 10);
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        int inMonth = 0;
        int inDay = 0;
        // Recounts from the server's questions array. Only closed questions of expert 42 count,
        // into the month when endedAt is at or after the month start and into today when it is at
        // or after today's start, so a question closed today counts in both.
        for (int i = 0; i < Device.server().getJSONArray("questions").length(); i++) {
            JSONObject q = Device.server().getJSONArray("questions").getJSONObject(i);
            if (q.getInt("expertId") == 42 && q.getString("state").equals("closed")) {
                inMonth += q.getLong("endedAt") >= month.getTimeInMillis() ? 1 : 0;
                inDay += q.getLong("endedAt") >= today.getTimeInMillis() ? 1 : 0;
            }
        }
        assertEquals(String.valueOf(inMonth), text(R.id.tvThisMonthSubTitle));
        assertEquals(String.valueOf(inDay), text(R.id.tvTodaySubTitle));
        // Earnings are 50 per closed question this month followed by an asterisk; for example, 3
        // such questions give "Rs. 150*".
        assertEquals("Rs. " + inMonth * 50 + "*", text(R.id.tvEarningSubTitle));
    }

    @Test
    public void profileMenuShowsTheExpertAndItsRowsWork() {
        show(new ProfileFragment());
        Device.layout(dashboard.findViewById(R.id.container));
        assertEquals("Asha Verma", text(R.id.tvName));
        assertEquals("asha@tutors.example", text(R.id.tvEmail));

        // The first ProfileItem argument picks the menu row. 3 shows a toast when nothing is
        // unassigned, 1 starts an intent wrapping a SENDTO mail intent in EXTRA_INTENT whose body
        // carries the user id as JSON, and 4 opens DiagnosticActivity.
        dashboard.onProfileItemClick(new com.quavodor.chat.modules.dashboard.model.data.ProfileItem(3, "", "", 0));
        assertEquals("There are no unassigned questions", ShadowToast.getTextOfLatestToast());
        dashboard.onProfileItemClick(new com.quavodor.chat.modules.dashboard.model.data.ProfileItem(1, "", "", 0));
        // getNextStartedActivity takes the intent off the recorded queue, so each row's intent is
        // read straight after its own click.
        Intent mail = shadowOf(dashboard).getNextStartedActivity();
        Intent sendTo = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sendTo.getAction());
        assertTrue(sendTo.getStringExtra(Intent.EXTRA_TEXT).contains("\"userId\":\"42\""));
        dashboard.onProfileItemClick(new com.quavodor.chat.modules.dashboard.model.data.ProfileItem(4, "", "", 0));
        assertEquals(DiagnosticActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lightningSwitchWarnsThenStartsTheSocketServiceAndIsOffWhileUnavailable() {
        show(new ProfileFragment());
        Device.layout(dashboard.findViewById(R.id.container));
        SwitchCompat lightning = dashboard.findViewById(R.id.socketSwitch);
        lightning.setChecked(true);
        // This warning is a platform android.app.AlertDialog, unlike the appcompat duration
        // chooser, so it is fetched through ShadowAlertDialog.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Heads UP", shadowOf(warning).getTitle().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the warning stores the opt-in for user 42 and starts the socket service.
        assertTrue(SharedPrefUtils.isUserOptedSocketConnection(42));
        assertEquals(MnSocketConnectionService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // Availability is switched off with an end time one hour ahead, then the fragment is shown
        // anew so it reads this state.
        SharedPrefUtils.updateTimeForAvailability(System.currentTimeMillis() + 3600000L, 42);
        SharedPrefUtils.updateAvailability(false, 42);
        show(new ProfileFragment());
        Device.layout(dashboard.findViewById(R.id.container));
        // The container is tapped rather than the switch: while the dashboard is off the switch
        // must be disabled and the toast gives the reason.
        dashboard.findViewById(R.id.switchContainer).performClick();
        assertFalse(dashboard.findViewById(R.id.socketSwitch).isEnabled());
        assertEquals("Oops! your notification is off from dashboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsShowsTheBlogPage() {
        show(NewsFragment.newInstance());
        WebView page = dashboard.findViewById(R.id.webView);
        // Only the last URL the fragment's WebView loaded is checked.
        assertEquals("https://www.learning-portal.example/blog/", shadowOf(page).getLastLoadedUrl());
    }
}
