/*
 * Launch screen that decides where the app starts. It first opens the writable database, sets up
 * the Facebook SDK and shows a looping loader animation. A user whom AuthManager reports as logged
 * in is signed in to the Applozic chat SDK if needed and then routed by AppNavigationManager with
 * the stored profile. Other users are sent to NewLoginActivity (request 100) if onboarded, or to
 * AppIntroActivity (request 102) if not. A RESULT_OK from either screen leads to the same routing,
 * and any other result finishes the splash.
 */
package com.quavodor.chat.modules.app_init_auth.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.applozic.mobicomkit.Applozic;
import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.account.user.User;
import com.applozic.mobicomkit.listners.AlLoginHandler;
import com.applozic.mobicomkit.listners.AlPushNotificationHandler;
import com.facebook.FacebookSdk;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.analytics.mnAnalytics.MnActivityLifecycleCallbacks;
import com.quavodor.chat.application.upgrade.controller.BaseLauncherActivity;
import com.quavodor.chat.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.utils.SharedPrefUtils;

public class SplashActivity extends BaseLauncherActivity implements MnActivityLifecycleCallbacks.BypassLevelCheck {
    private LottieAnimationView animationView;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Opening a writable database creates it if it doesn't exist yet
        QuavodorApplication.getInstance().getHelper().getWritableDatabase();

        // Assigned before super.onCreate so the base class's onCreate already sees it.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        // Initialize the Facebook Sdk
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_splash);
        animationView = findViewById(R.id.animation_view);
        // Loaded here, played in onResume and cancelled in onPause, so it runs only while the
        // screen is visible.
        animationView.setAnimation("lottie/loader_anim.json");


        AuthManager authManager = new AuthManager();
        if (authManager.isUserLoggedIn()) {
            // Skips the chat login when Applozic already records a logged-in user.
            if (!MobiComUserPreference.getInstance(this).isLoggedIn()) {
                loginInAppLozicSDK();
            }else {
                openDashboardOrHandleNotification();
            }
        } else {
            if (SharedPrefUtils.isUserOnBoarded()) {
                // These request codes must match the check in onActivityResult, or the returned
                // result is ignored.
                openActivityForResult(NewLoginActivity.class, null, 100);
            } else {
                openActivityForResult(AppIntroActivity.class, null, 102);
            }
        }
    }

    private void loginInAppLozicSDK() {

        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();

        // With no stored profile, no chat login is attempted and no navigation starts from here.
        if (newProfileData != null) {
            User user = new User();
            // The chat user id is the profile's user id with a fixed domain appended, and the app
            // session token serves as the password.
            user.setUserId(newProfileData.getUserId() + "@chatapp.example");
            user.setAuthenticationTypeId(User.AuthenticationType.CLIENT.getValue());
            user.setPassword(QuavodorApplication.getInstance().getSessionToken());

            Applozic.loginUser(this, user, new AlLoginHandler() {
                @Override
                public void onSuccess(RegistrationResponse registrationResponse, Context context) {
                    // Push registration is tried only after a registered login; each branch,
                    // including failures, ends in the same navigation, so chat problems never keep
                    // the user on the splash.
                    if (MobiComUserPreference.getInstance(context).isRegistered()) {
                        Applozic.registerForPushNotification(context, Applozic.getInstance(context).getDeviceRegistrationId(), new AlPushNotificationHandler() {
                            @Override
                            public void onSuccess(RegistrationResponse registrationResponse) {
                                openDashboardOrHandleNotification();
                            }

                            @Override
                            public void onFailure(RegistrationResponse registrationResponse, Exception e) {
                                openDashboardOrHandleNotification();
                            }
                        });

                    } else {
                        openDashboardOrHandleNotification();
                    }
                }

                @Override
                public void onFailure(RegistrationResponse registrationResponse, Exception e) {
                    if (e != null) {
                        // The empty-string concatenation turns a null message into the text "null"
                        // instead of passing null to the toast.
                        Toast.makeText(SplashActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    openDashboardOrHandleNotification();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        animationView.cancelAnimation();

    }

    @Override
    protected void onResume() {
        super.onResume();
        animationView.playAnimation();
    }

    /**
     * Delegates directly; all login paths share this single exit.
     */
    private void openDashboardOrHandleNotification() {
        navigateForLoggedInUser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored; a non-OK result, such as backing out of login or the
        // intro, finishes the splash.
        if (requestCode == 100 || requestCode == 102) {
            if (resultCode == RESULT_OK) {
                navigateForLoggedInUser();
            } else {
                finish();
            }
        }
    }

    private void navigateForLoggedInUser() {
        // The profile is read at navigation time, so a profile stored by the login flow before it
        // returned RESULT_OK is picked up.
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        AppNavigationManager appNavigationManager = new AppNavigationManager();
        appNavigationManager.navigate(SplashActivity.this, newProfileData);
    }
}
