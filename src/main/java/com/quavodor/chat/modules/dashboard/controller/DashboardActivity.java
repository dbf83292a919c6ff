/*
 * Acts as the main screen after login: a bottom navigation bar swaps the question, profile and
 * report fragments into one container, and profile rows report clicks back through
 * onProfileItemClick. Those clicks can send mail, log out, open other screens, or start and stop
 * the socket connection service. On creation it syncs server time, sends the push token, shows the
 * question dashboard, schedules a periodic worker that checks the socket service, and starts that
 * service. Every resume looks for a session waiting for a rating; if one exists, it hands over to
 * the rating screen and closes itself.
 */
package com.quavodor.chat.modules.dashboard.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.gson.GsonBuilder;
import com.quavodor.chat.R;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.chat.modules.dashboard.model.data.ProfileItem;
import com.quavodor.chat.modules.dashboard.model.manager.ServerTimerHelper;
import com.quavodor.chat.modules.diagnostic.CheckSocketConnectionServiceWorker;
import com.quavodor.chat.modules.diagnostic.controller.DiagnosticActivity;
import com.quavodor.chat.modules.diagnostic.controller.MnSocketConnectionService;
import com.quavodor.chat.modules.doubts.controller.activities.NewQuestionAskedActivity;
import com.quavodor.chat.modules.doubts.controller.activities.RateUserActivity;
import com.quavodor.chat.modules.doubts.model.data.NewQuestionAskedData;
import com.quavodor.chat.modules.doubts.model.data.RateSessionData;
import com.quavodor.chat.modules.doubts.model.manager.AnAManager;
import com.quavodor.chat.modules.user.model.manager.PushNotificationManager;
import com.quavodor.chat.utils.SharedPrefUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * 1. Handles profile item actions via {@link #onProfileItemClick(ProfileItem)}
 * 2. Handles switching between tabs
 * 3. Starts the socket connection service and schedules a periodic check of it.
 */
public class DashboardActivity extends BaseActivity implements
        ProfileFragment.ProfileFragmentCallback,
        OnAPIResponseListener {

    /**
     * This runs again when the activity is recreated, so each pass replaces the container with a
     * fresh question dashboard and repeats the token send, the worker scheduling and the service
     * start.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        initServerTimeHelper();
        //Send firebase token to server
        new PushNotificationManager().sendFirebaseTokenToServer(this);
        initUi();
        commitFragment(QuestionDashboardFragment.newInstance());
        enqueuePeriodicWorker();
        MnSocketConnectionService.startSocketService(this, null);

        // Device details are sent only while the stored flag says they have not been sent yet.
        // This activity is passed as the response listener, and its callbacks below do nothing.
        if(!SharedPrefUtils.getDeviceInfoSendStatus()) {
            new AuthManager(new AuthParser(), this).sendDeviceDetails(this);
        }
    }


    /**
     * Opens the rating screen if a session is still waiting for feedback.
     */
    private boolean checkFeedbackIfPending() {
        RateSessionData rateSessionData = new AnAManager().getPendingSessionForRate();
        if (rateSessionData != null) {
            openRateUserActivity(rateSessionData);
            return true;
        }
        return false;
    }

    /**
     * Checking on every resume, not only on create, picks up a session that became pending while
     * another screen was in front. The boolean result is not used here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkFeedbackIfPending();
    }

    private void openRateUserActivity(RateSessionData rateSessionData) {
        //open Rate user activity
        Intent rateUserIntent = new Intent(this, RateUserActivity.class);
        //put session data
        rateUserIntent.putExtra("imageUrl", rateSessionData.getProfileImageUrl());
        // The rating screen receives the image URL, question id and user id, plus the
        // isDeepLinkBundle flag set to true.
        rateUserIntent.putExtra("questionId", rateSessionData.getQuestionId());
        rateUserIntent.putExtra("userId", rateSessionData.getUserId());
        rateUserIntent.putExtra("isDeepLinkBundle", true);
        openActivity(rateUserIntent);
        // The dashboard finishes right after launching the rating screen, so it is no longer below
        // that screen in the back stack.
        finish();
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        // Returning true marks the tapped item as selected, while an unlisted id returns false and
        // leaves the selection unchanged. Each tab tap builds a new fragment instance rather than
        // reusing one.
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_profile:
                    commitFragment(ProfileFragment.newInstance());
                    return true;
                case R.id.navigation_question:
                    commitFragment(QuestionDashboardFragment.newInstance());
                    return true;
                case R.id.navigation_report:
                    commitFragment(ReportFragment.newInstance());
                    return true;
            }
            return false;
        }
    };

    @Override public void onProfileItemClick(ProfileItem profileItem) {

        // Ids 1 to 4 arrive from rows built in ProfileFragment. Ids 5 and 6 are not in that list
        // and arrive only as synthetic items sent by the adapter's socket switch. Any other id
        // does nothing.
        switch (profileItem.id) {

            case 1:
                try {
                    Map<String, String> map = Utils.getMetaData(this);
                    String temp = "\n\n\n" +
                            "-----Write your feedback below-----" + "\n\n\n\n\n\n\n" +
                            new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(map);
                    Utils.sendMail(this,temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.ic_logout_24dp);
                builder.setTitle("Logout");
                builder.setMessage("Are you sure you want to logout?");
                builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Logout runs only from the confirm button; Cancel just closes the dialog.
                        appLozicSDKLogout(false);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            case 3:
                List<NewQuestionAskedData> activeQuestions = new AnAManager().getActiveQuestions();
                // A null list is treated the same as an empty one, so it produces the toast.
                if (activeQuestions != null && !activeQuestions.isEmpty()) {
                    openActivityClearTask(NewQuestionAskedActivity.class, null);
                } else {
                    showLongToast("There are no unassigned questions");
                }
                break;
            case 4:
                openActivity(DiagnosticActivity.class);
                break;
            case 5:
                // If user enables this, we need to keep the subscription alive.
                // for this we will start the service
                MnSocketConnectionService.startSocketService(this, null);
                break;
            case 6:
                // else the service will stop
                stopSocketConnectionService();
                break;
            default:
                break;
        }

    }

    /**
     * These are the callbacks for the device-details request sent in onCreate. Results and errors
     * are ignored, so nothing here reacts to that request's outcome.
     */
    @Override
    public void onAPIResponse(AppData data, String requestName) {
    }

    @Override
    public void onInternalServerError(String message, String apiName) {
    }

    @Override
    public void onAPIParsingException(JSONException e, String apiName) {
    }

    /**
     * Periodically checks that the socket connection service is running.
     */
    private void enqueuePeriodicWorker() {
        // The request repeats every 15 minutes with a 5-minute flex window, so WorkManager may run
        // each check anywhere in the last 5 minutes of a period, e.g. between minutes 10 and 15.
        PeriodicWorkRequest checkConnectionWorkRequest = new PeriodicWorkRequest.Builder(
                CheckSocketConnectionServiceWorker.class, 15, TimeUnit.MINUTES, 5, TimeUnit.MINUTES)
                .addTag("check_socket_connection")
                .build();
        // Plain enqueue is used, so the request is identified only by its generated id and the
        // shared tag, not by a unique work name.
        WorkManager.getInstance().enqueue(checkConnectionWorkRequest);
    }

    /**
     * Commit the fragment to the container
     */
    private void commitFragment(Fragment fragment) {
        if (fragment != null) {
            // replace removes whatever fragments are in the container before adding the new one,
            // so the old tab's fragment goes away.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment);
            try {
                // Allowing state loss lets the commit proceed after the state has been saved
                // instead of throwing. The cost is that the change can be dropped if the activity
                // is later restored.
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initUi() {
        BottomNavigationView navigation = findViewById(R.id.navigation);
        disableShiftMode(navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    /**
     * This forces labels on every item. The default mode shows only the selected item's label once
     * the bar has more than three items.
     */
    public void disableShiftMode(BottomNavigationView view) {
        //always show labels
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    private void initServerTimeHelper() {
        // The listener ignores the time it receives, so nothing in this activity uses the synced
        // value.
        ServerTimerHelper.getInstance().getCurrentTimeInMillis(new ServerTimerHelper.OnServerTimeSyncListener() {
            @Override
            public void onTimeSync(long millis) {
            }
        });
    }

}
