/*
 * Robolectric tests of the session-rating flow after a chat ends, run against the same stub
 * server. Before each test, a pending rating entry for question 4001 is stored, and opening the
 * dashboard must then start the rating screen for it. reasonsArrive waits until the star-specific
 * reasons have loaded, and rate fills the stars, reason and comment through the screen's own
 * views. The assertions check the toasts for refused input, the rating the server stored and
 * whether the pending entry is cleared or kept.
 */
package com.quavodor.chat.modules.doubts;

import static com.quavodor.chat.Device.loginAndFetchProfile;
import static com.quavodor.chat.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.chat.Device;
import com.quavodor.chat.R;
import com.quavodor.chat.modules.dashboard.controller.DashboardActivity;
import com.quavodor.chat.modules.dashboard.model.data.ExpertReportData;
import com.quavodor.chat.modules.doubts.controller.activities.RateUserActivity;
import com.quavodor.chat.modules.doubts.controller.activities.RateUserFragment;
import com.quavodor.chat.modules.doubts.model.data.RateSessionData;
import com.quavodor.chat.modules.doubts.model.manager.AnAManager;
import com.quavodor.chat.modules.doubts.model.parser.AnAParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    /**
     * The rating screen opened from the dashboard for question 4001, rebuilt in each test's setup.
     */
    private RateUserActivity rating;

    /** A chat with student 777 about closed question 4001 has just ended; the dashboard asks for its rating. */
    @Before
    public void aChatJustEnded() {
        Device.resetServer();
        loginAndFetchProfile("asha@tutors.example", "expert123");
        RateSessionData pending = new RateSessionData();
        pending.setQuestionId("4001");
        pending.setUserId("777");
        // The stored entry is what makes the dashboard ask for a rating when it opens.
        new AnAManager().createRateSessionEntry(pending);
        rating = fromTheDashboard();
    }

    private static RateUserActivity fromTheDashboard() {
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // The dashboard starts the rating screen itself. Robolectric only records that intent, so
        // the test builds the screen from it.
        Intent asked = Device.nextStarted(10);
        assertEquals(RateUserActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals("4001", asked.getStringExtra("questionId"));
        return Robolectric.buildActivity(RateUserActivity.class, asked).setup().get();
    }

    /** Waits until the screen has the reasons from the server, so that a star shows its own. */
    private static void reasonsArrive(View screen) {
        // Works on any root view, so it serves both the activity and the bottom sheet.
        RatingBar stars = screen.findViewById(R.id.ratingBar);
        RecyclerView reasons = screen.findViewById(R.id.horizontalRV);
        waitFor(() -> {
            // Resetting to 0 first makes each poll's setRating(1) a real change, so every try
            // fires the rating listener again until the reasons list has an adapter.
            stars.setRating(0);
            stars.setRating(1);
            return reasons.getAdapter() != null;
        }, 10);
    }

    /** Stars, the reason at that row (none if negative) and a comment, sent from the screen's views. */
    private static void rate(View screen, int stars, int reason, String comment) {
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(stars);
        // Laid out so that the view holder at the reason's position exists before it is clicked.
        RecyclerView reasons = Device.layout((RecyclerView) screen.findViewById(R.id.horizontalRV));
        // A negative reason skips the choice, which is how the tests send without one.
        if (reason >= 0) {
            reasons.findViewHolderForAdapterPosition(reason).itemView.findViewById(R.id.tvRateId).performClick();
        }
        ((TextView) screen.findViewById(R.id.etComment)).setText(comment);
        screen.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void aRatingIsSentKeptWithTheQuestionAndCountedInTheReport() throws Exception {
        reasonsArrive(rating.getWindow().getDecorView());
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(1);
        // A one-star rating switches the heading to the low-rating text.
        assertEquals("OOPS!", ((TextView) rating.findViewById(R.id.tv_oops)).getText().toString());
        // Position 1 among the two-star reasons carries id "22", as the stored rating shows.
        rate(rating.getWindow().getDecorView(), 2, 1, "Asked for answers only");
        // A successful send returns to the dashboard and clears the pending entry.
        assertEquals(DashboardActivity.class.getName(), Device.nextStartedClass(10));
        JSONObject sent = Device.question(4001).getJSONObject("rating");
        assertEquals(2, sent.getInt("stars"));
        assertEquals("22", sent.getString("reasonId"));
        assertEquals("Asked for answers only", sent.getString("comment"));
        assertNull(new AnAManager().getPendingSessionForRate());

        // A report over a date range that spans every seeded rating, read through Device.call once
        // its callback returns.
        ExpertReportData report = (ExpertReportData) Device.call(listener -> new AnAManager(new AnAParser(), listener)
                .getExpertReport("GET_EXPERT_REPORT", "expertId=42&dateFrom=2000-01-01%2000:00:00&dateTo=2100-01-01%2000:00:00"));
        assertEquals("3.8", report.getAvgRating());
    }

    @Test
    public void aRatingWithoutStarReasonOrLowStarCommentIsNotSent() {
        // Sending with no stars is refused first.
        rating.findViewById(R.id.btnSend).performClick();
        assertEquals("Rate your session", ShadowToast.getTextOfLatestToast());
        reasonsArrive(rating.getWindow().getDecorView());
        // Four stars without a reason are refused.
        rate(rating.getWindow().getDecorView(), 4, -1, "");
        assertEquals("Select the reason", ShadowToast.getTextOfLatestToast());
        // Two stars with a reason but no comment are refused, because low ratings need a comment.
        rate(rating.getWindow().getDecorView(), 2, 0, "");
        assertEquals("Please write your comment", ShadowToast.getTextOfLatestToast());
        rating.onBackPressed();
        // Back does not close the screen while a question is pending.
        assertFalse(rating.isFinishing());
        Device.run(1);
        assertEquals(5, Device.question(4001).optJSONObject("rating").optInt("stars"));

        // Without a question id in its intent, back closes the screen straight away.
        RateUserActivity withoutQuestion = Robolectric.buildActivity(RateUserActivity.class).setup().get();
        withoutQuestion.onBackPressed();
        assertTrue(withoutQuestion.isFinishing());
    }

    @Test
    public void aFailedSendKeepsTheEntrySoTheDashboardAsksAgain() {
        reasonsArrive(rating.getWindow().getDecorView());
        // Makes the rating call fail with 500.
        Device.post("https://www.studyportal.example/__fail", "path=/askanswerapi/v1/putquestionrating&status=500&message=Down");
        rate(rating.getWindow().getDecorView(), 5, 0, "");
        // Even a failed send returns to the dashboard, but the entry stays, with its trial count
        // raised to 1.
        assertEquals(DashboardActivity.class.getName(), Device.nextStartedClass(10));
        assertEquals(1, new AnAManager().getPendingSessionForRate().getTrials());
        // The kept entry makes the dashboard ask for the rating again; fromTheDashboard asserts
        // that.
        fromTheDashboard();
    }

    /** RateUserFragment, the rating bottom sheet a caller shows over one of the app's screens. */
    @Test
    public void theRatingBottomSheetAsksACommentForLowStarsAndSendsTheRating() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("questionId", "4004");
        bundle.putString("userId", "778");
        bundle.putString("imageUrl", "https://www.learnsite.example/files/question-5001.png");
        RateUserFragment sheet = RateUserFragment.create(bundle);
        // Shown over the rating activity, since the sheet needs a fragment manager to host it.
        sheet.show(rating.getSupportFragmentManager(), "rate");
        // The sheet's view exists only after the fragment transaction runs.
        waitFor(() -> sheet.getView() != null, 5);
        reasonsArrive(sheet.getView());
        rate(sheet.getView(), 2, 0, "");
        assertEquals("Please write your comment", ShadowToast.getTextOfLatestToast());

        // Four stars with a reason need no comment; position 1 among the four-star reasons carries
        // id "42".
        rate(sheet.getView(), 4, 1, "");
        assertEquals(DashboardActivity.class.getName(), Device.nextStartedClass(10));
        JSONObject sent = Device.question(4004).getJSONObject("rating");
        assertEquals(4, sent.getInt("stars"));
        assertEquals("42", sent.getString("reasonId"));
    }
}
