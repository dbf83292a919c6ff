/*
 * Picks the screen that follows authentication from the state of NewProfileData and opens it from
 * the calling activity, which must be a BaseActivity because every branch casts to it. A profile
 * whose details are not fetched goes to onboarding with the task cleared; an international or
 * verified user goes to the dashboard; anyone else goes back to mobile verification. Each branch
 * finishes the calling activity. setClearTask and setDashBoardBundle must be called before
 * navigate to affect the dashboard launch.
 */
package com.quavodor.chat.modules.app_init_auth.model.maneger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.model.manager.Manager;
import com.quavodor.chat.application.model.parser.ApiParser;
import com.quavodor.chat.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.chat.modules.app_init_auth.controller.VerifyMobileActivity;
import com.quavodor.chat.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.chat.modules.dashboard.controller.DashboardActivity;
import com.quavodor.chat.utils.SharedPrefUtils;

public class AppNavigationManager extends Manager {
    /**
     * Read only in the dashboard branch of navigate.
     */
    private boolean clearTask = false;
    private Bundle dashBoardBundle;

    public AppNavigationManager(ApiParser parser, OnAPIResponseListener responseObserver) {
        super(parser, responseObserver);
    }

    public AppNavigationManager() {
    }

    public AppNavigationManager(Dao db) {
        super(db);
    }

    /**
     * Returns this so it can be chained before navigate.
     */
    public AppNavigationManager setClearTask(boolean clearTask) {
        this.clearTask = clearTask;
        return this;
    }

    public void setDashBoardBundle(Bundle dashBoardBundle) {
        this.dashBoardBundle = dashBoardBundle;
    }

    public void navigate(Activity activity, NewProfileData profileData) {
        if (!profileData.isProfileDetailFetched()) {
            // The onboarding flag is set before the task is cleared and NewPostAuthActivity opens.
            SharedPrefUtils.setOnBoardingStatus(true);
            ((BaseActivity) activity).openActivityClearTask(NewPostAuthActivity.class, null);
            activity.finish();
        } else {
            // International users skip mobile verification; for others only the value 1 counts as
            // verified.
            if (profileData.isInternationalUser() || profileData.getIsMobileVerified() == 1) {
                QuavodorApplication.getInstance().initWebEngageUser();
                Intent intent = new Intent(activity, DashboardActivity.class);
                if (dashBoardBundle != null) intent.putExtras(dashBoardBundle);
                // With clearTask true the dashboard starts a fresh task, and the existing back
                // stack is removed.
                if (clearTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ((BaseActivity) activity).openActivity(intent);
                activity.finish();
            } else {
                ((BaseActivity) activity).openActivity(VerifyMobileActivity.class, null);
                activity.finish();
            }
        }
    }

    /**
     * Returns true only when none of father, mother and guardian has all three of name, mobile
     * number and email filled; one complete contact is enough for false.
     */
    private boolean isParentInfoNotPresent(NewProfileData profileData) {
        if ((TextUtils.isEmpty(profileData.getFatherName()) ||
                TextUtils.isEmpty(profileData.getFatherMobileNumber()) ||
                TextUtils.isEmpty(profileData.getFatherEmail())) &&
                (TextUtils.isEmpty(profileData.getMotherName()) ||
                        TextUtils.isEmpty(profileData.getMotherMobileNumber()) ||
                        TextUtils.isEmpty(profileData.getMotherEmail())) &&
                (TextUtils.isEmpty(profileData.getGuardianName()) ||
                        TextUtils.isEmpty(profileData.getGuardianMobileNumber()) ||
                        TextUtils.isEmpty(profileData.getGuardianEmail())))
            return true;
        else
            return false;
    }

    /**
     * Key and values describing the flow type: 0 for normal flow and 1 for returning a result.
     */
    public interface NAVIGATION_FLOW {
        String TYPE = "flow_type";
        int RETURN_RESULT = 1;
        int NORMAL = 0;
    }
}
