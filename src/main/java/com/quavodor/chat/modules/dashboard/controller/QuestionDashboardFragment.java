/*
 * Shows a two-tab pager of open and closed doubts under a toolbar whose switch sets the logged-in
 * user online or offline for chat. onCreateView finds the views, adds the two tabs, builds the
 * pager adapter sized by the tab count, and then asks the server for the switch state. Turning the
 * switch on sends live mode "1", stores the availability and starts the socket service. Turning it
 * off opens a duration dialog that stores an expiry time, stops the socket service and sends live
 * mode "0" with the hours. onAPIResponse redraws the switch from stored availability without
 * firing its listener.
 */
package com.quavodor.chat.modules.dashboard.controller;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.modules.diagnostic.controller.MnSocketConnectionService;
import com.quavodor.chat.modules.doubts.model.manager.AnAManager;
import com.quavodor.chat.modules.doubts.model.parser.AnAParser;
import com.quavodor.chat.utils.SharedPrefUtils;

import java.util.HashMap;

import org.json.JSONException;

public class QuestionDashboardFragment extends Fragment implements OnAPIResponseListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Index matches each tab's tag and the pager position it selects.
     */
    private final String[] TAB_TITLES = new String[]{"Open Doubts", "Closed Doubts"};
    private QuestionViewPagerAdapter viewPagerAdapter;
    Switch availabilitySwitch;
    /**
     * Kept in a field so onAPIResponse can detach the listener and attach the same one again.
     */
    private CompoundButton.OnCheckedChangeListener availabilityListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_question_dashboard, container, false);
        // initUi must run first because it assigns tabLayout and viewPager, which the next two
        // calls use.
        initUi(view);
        setUpTabLayout();
        // Runs after the tabs are added because the adapter takes its page count from
        // getTabCount(): 2 here, but 0 if the order were swapped.
        setViewPager();
        getOfflineSwitchState();
        return view;
    }

    private void getOfflineSwitchState() {
        // The request tag must match the case in onAPIResponse, or the reply is ignored.
        new AnAManager(new AnAParser(), this).getOfflineSwitchState("GET_OFFLINE_SWITCH_STATE");
    }

    private void setUpTabLayout() {
        tabLayout.addTab(tabLayout.newTab().setText(TAB_TITLES[0]).setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText(TAB_TITLES[1]).setTag(1));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Swipes move the tab indicator, and the tab listener below moves the pager, so the two
        // stay in step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch ((int)tab.getTag()) {
                    case 0:
                        break;
                    case 1:
                        break;
                }
                // Tab position and pager position line up because both follow TAB_TITLES order.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    private void initUi(View view) {
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.viewpager);
        setupToolbar(getString(R.string.app_name), view);
    }

    private void setViewPager() {
        viewPagerAdapter = new QuestionViewPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(viewPagerAdapter);
        // A limit of 2 keeps both tab pages alive, so switching tabs doesn't recreate a
        // QuestionFragment and refetch its list.
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount());
    }
    protected void setupToolbar(String toolbarTitle, View view) {

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(toolbarTitle);
        toolbar.setTitleTextColor(Color.WHITE);
        availabilitySwitch = view.findViewById(R.id.availabilitySwitch);
        // The switch is set before the listener is attached, so this initial state sends no
        // request and opens no dialog.
        availabilitySwitch.setChecked(SharedPrefUtils.isAvailableForChat(QuavodorApplication.getInstance().getLoggedInUserId()));
        availabilitySwitch.setOnCheckedChangeListener(availabilityListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // "1" marks the user live; the empty third argument carries no duration
                    // because going online has no expiry.
                    new AnAManager( new AnAParser(), QuestionDashboardFragment.this).setSetLiveMode("req_tag_set_live_mode", "1", "");
                    Utils.trackWebEngageEvent("Online");
                    SharedPrefUtils.updateAvailability(true, QuavodorApplication.getInstance().getLoggedInUserId());
                    // The callback can fire after the fragment is detached, when there is no
                    // activity to start the service from.
                    if (getActivity() != null)
                        MnSocketConnectionService.startSocketService(getActivity(), null);
                } else {
                    // Going offline changes nothing yet; stored state and the server are updated
                    // only once a duration is picked.
                    askForOfflineDuration();
                }
            }
        });
    }

    private void askForOfflineDuration() {
        if (getActivity() == null)
            return;
        final CharSequence[] items = {"2 Hours", "4 Hours", "8 Hours", "24 Hours"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog can't be dismissed with Back or an outside tap, so the switch can't be left
        // off with no duration stored.
        builder.setCancelable(false);
        builder.setTitle("GO OFFLINE FOR");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int item) {

                // Each of the four labels matches a branch, so the fallback of 1 is never reached
                // with these items.
                int time = 1;
                if (items[item].equals("2 Hours")) {
                    time = 2;
                } else if (items[item].equals("4 Hours")) {
                    time = 4;
                } else if (items[item].equals("8 Hours")) {
                    time = 8;
                } else if (items[item].equals("24 Hours")) {
                    time = 24;
                }

                // The expiry is now plus the hours in milliseconds; for "4 Hours" that is now + 4
                // × 3,600,000 = now + 14,400,000. The 1000L literal makes the product long.
                SharedPrefUtils.updateTimeForAvailability(System.currentTimeMillis() + time * 60 * 60 * 1000L, QuavodorApplication.getInstance().getLoggedInUserId());
                SharedPrefUtils.updateAvailability(false, QuavodorApplication.getInstance().getLoggedInUserId());
                // instanceof also rejects a null activity, so no separate null check is needed.
                if (getActivity() instanceof BaseActivity)
                    ((BaseActivity) getActivity()).stopSocketConnectionService();

                HashMap<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("offline_for", items[item]);
                Utils.trackWebEngageEvent("Offline", eventProperties);
                // The hours go to the server as text, for example "8" for "8 Hours".
                new AnAManager( new AnAParser(), QuestionDashboardFragment.this).
                        setSetLiveMode("req_tag_set_live_mode", "0", "" + time);

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Checking the switch again fires the attached listener's on branch, which
                // re-sends live mode "1" and restarts the socket service.
                availabilitySwitch.setChecked(true);
            }
        });
        builder.show();
    }

    public static QuestionDashboardFragment newInstance() {
        return new QuestionDashboardFragment();
    }

    @Override
    public void onAPIResponse(AppData data, String mRequestTag) {
        if(data != null && data.isSucceeded()) {
            switch (mRequestTag) {
                case "GET_OFFLINE_SWITCH_STATE":
                    // The listener is detached meanwhile: showing the server's state is not the
                    // user turning the switch, which would send it back or ask for a duration.
                    availabilitySwitch.setOnCheckedChangeListener(null);
                    availabilitySwitch.setChecked(SharedPrefUtils.isAvailableForChat(QuavodorApplication.getInstance().getLoggedInUserId()));
                    availabilitySwitch.setOnCheckedChangeListener(availabilityListener);
                    break;
            }
        } else {
            // The cast assumes the host activity is a BaseActivity; a failure or a null reply
            // reaches handleCommonErrors.
            if(getActivity() != null)
                ((BaseActivity) getActivity()).handleCommonErrors(data);
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {

    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {

    }
}
