/*
 * Shows the logged-in expert's report screen. On view creation it looks up its cards and text
 * views, titles the screen with the current month, shows a progress bar and sends two report
 * requests through AnAManager: one tagged for the current month and one for today. Each query is
 * the user id plus a dateFrom/dateTo range built from the device clock. Responses come back to
 * this fragment as the listener, and the tag decides whether the month cards or the today card are
 * filled. Failures are handed to the hosting BaseActivity.
 */
package com.quavodor.chat.modules.dashboard.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.modules.dashboard.model.data.ExpertReportData;
import com.quavodor.chat.modules.doubts.model.manager.AnAManager;
import com.quavodor.chat.modules.doubts.model.parser.AnAParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class ReportFragment extends Fragment implements OnAPIResponseListener {
    private TextView tvTitle;
    private TextView tvTodaySubTitle;
    private TextView tvThisMonthTitle;
    private TextView tvThisMonthSubTitle;
    private TextView tvEarningSubTitle;
    private TextView tvRatingSubTitle;
    private CardView cardToday;
    private CardView cardThisMonth;
    private CardView cardEarning;
    private CardView cardRating;
    private ProgressBar progressBar;

    public static ReportFragment newInstance() {
        return new ReportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        // initViews must run first because the views it looks up are used by the calls below and
        // by the response callbacks.
        initViews(view);
        showProgressBar(true);
        // Both requests start together: true asks for the month range and false for today.
        // Whichever callback arrives first hides the progress bar.
        getExpertReportData(true);
        getExpertReportData(false);
        return view;
    }

    private void showProgressBar(boolean bool) {
        if (bool) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void initViews(View view) {
        cardToday = view.findViewById(R.id.cardToday);
        progressBar = view.findViewById(R.id.progressBar);
        cardThisMonth = view.findViewById(R.id.cardThisMonth);
        cardEarning = view.findViewById(R.id.cardEarning);
        cardRating = view.findViewById(R.id.cardRating);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvTodaySubTitle = view.findViewById(R.id.tvTodaySubTitle);
        tvThisMonthTitle = view.findViewById(R.id.tvThisMonthTitle);
        tvThisMonthSubTitle = view.findViewById(R.id.tvThisMonthSubTitle);
        tvEarningSubTitle = view.findViewById(R.id.tvEarningSubTitle);
        tvRatingSubTitle = view.findViewById(R.id.tvRatingSubTitle);
        // The title reads "Report" followed by the bracketed suffix, for example "Report (" plus
        // an abbreviated month, a space and a two-digit year, then ")".
        tvTitle.setText("Report" + getMonthName());
    }

    /**
     * Formats now in the default locale as abbreviated month and two-digit year. It wraps the
     * result as " (...)" with a leading space so it can be appended straight to the title.
     */
    private String getMonthName() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM yy");
        String monthName = sdf.format(new Date());
        return " (" + monthName + ")";
    }

    /**
     * Builds the query part for the whole current month in device local time. dateFrom is day 1 at
     * 00:00:00.000 and dateTo is the month's last day at 23:59:59.999, both formatted as
     * yyyy-MM-dd HH:mm:ss, so milliseconds are dropped. For a 30-day month this gives
     * "&dateFrom=...-01 00:00:00&dateTo=...-30 23:59:59". Each part starts with & because it is
     * appended after expertId.
     */
    private String getMonthFilter() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Calendar instance to get the first day of the month
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);  // Set to the 1st day
        cal.set(Calendar.HOUR_OF_DAY, 0);   // Set to 00:00
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        String monthDateFrom = "&dateFrom=" + sdf.format(new Date(cal.getTimeInMillis()));

        // Calendar instance to get the last day of the month
        cal = Calendar.getInstance();
        // getActualMaximum gives the length of the current month, 28 to 31, so the range ends on
        // the month's real last day.
        cal.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));  // Last day of the month
        cal.set(Calendar.HOUR_OF_DAY, 23);  // Set to 23:59
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        String monthDateTo = "&dateTo=" + sdf.format(new Date(cal.getTimeInMillis()));
        return monthDateFrom + monthDateTo;
    }

    /**
     * Same shape as getMonthFilter, but the day of month is left as is, so the range covers today
     * from 00:00:00 to 23:59:59 local time.
     */
    private String getTodayFilter() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Calendar instance to get the start of the day (12:00 AM)
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);  // Set to 00:00
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        String dayDateFrom = "&dateFrom=" + sdf.format(new Date(cal.getTimeInMillis()));

        // Calendar instance to get the end of the day (11:59 PM)
        cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);  // Set to 23:59
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        String dayDateTo = "&dateTo=" + sdf.format(new Date(cal.getTimeInMillis()));
        return dayDateFrom + dayDateTo;
    }

    /**
     * A new manager and parser are created on each call, with this fragment as listener. The tag
     * sent here is the string onAPIResponse switches on, so the two must match.
     */
    private void getExpertReportData(boolean isMonth) {
        AnAManager anAManager = new AnAManager(new AnAParser(), this);
        if (isMonth) {
            anAManager.getExpertReport("GET_EXPERT_REPORT",
                    "expertId=" + QuavodorApplication.getInstance().getLoggedInUserId() + getMonthFilter());
        } else {
            anAManager.getExpertReport("GET_TODAY_EXPERT_REPORT",
                    "expertId=" + QuavodorApplication.getInstance().getLoggedInUserId() + getTodayFilter());
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        showProgressBar(false);
        // A null or unsuccessful result goes to the activity's common error handling. A successful
        // result with an unlisted tag only hides the progress bar.
        if (appData != null && appData.isSucceeded()) {
            switch (tag) {
                case "GET_EXPERT_REPORT":
                    // The cast throws ClassCastException if the result for this tag is not an
                    // ExpertReportData.
                    renderMonthReport((ExpertReportData) appData);
                    break;
                case "GET_TODAY_EXPERT_REPORT":
                    renderTodayReport((ExpertReportData) appData);
                    break;
            }
        } else {
            // The activity is checked because a response can arrive after the fragment is
            // detached. The cast requires the host to be a BaseActivity.
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).handleCommonErrors(appData);
            }
        }
    }

    private void renderMonthReport(ExpertReportData appData) {
        tvThisMonthTitle.setText("Question answered in this month");
        // Appending "" turns the int count into text, because setText given a bare int treats it
        // as a string resource id.
        tvThisMonthSubTitle.setText(appData.getTotalClosedQuestion() + "");
        // The earning is shown as "Rs. " plus the whole amount and an asterisk, so 250 becomes
        // "Rs. 250*".
        tvEarningSubTitle.setText("Rs. " + appData.getAmount() + "*");
        tvRatingSubTitle.setText(appData.getAvgRating());
    }

    private void renderTodayReport(ExpertReportData appData) {
        // The today card is made visible here, once today's count has arrived.
        cardToday.setVisibility(View.VISIBLE);
        tvTodaySubTitle.setText(appData.getTotalClosedQuestion() + "");
    }

    /**
     * Server errors and parse errors both hide the progress bar and show the message as a long
     * toast.
     */
    @Override
    public void onInternalServerError(String message, String tag) {
        showProgressBar(false);
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showLongToast(message);
        }
    }

    @Override
    public void onAPIParsingException(JSONException je, String tag) {
        showProgressBar(false);
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showLongToast(je.getMessage());
        }
    }
}
