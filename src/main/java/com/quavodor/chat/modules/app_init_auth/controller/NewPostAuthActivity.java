/*
 * Finishes signing in after credentials are accepted, while a looping Lottie loader is on screen.
 * onCreate asks AuthManager for the stored user's profile. A successful reply starts the WebEngage
 * user and logs into the Applozic chat SDK. Applozic login, and push registration when the user is
 * registered, are followed by navigation through AppNavigationManager. An Applozic login failure
 * logs the user out instead.
 */
package com.quavodor.chat.modules.app_init_auth.controller;

import android.content.Context;
import android.os.Bundle;

import com.airbnb.lottie.LottieAnimationView;
import com.applozic.mobicomkit.Applozic;
import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.account.user.User;
import com.applozic.mobicomkit.listners.AlLoginHandler;
import com.applozic.mobicomkit.listners.AlPushNotificationHandler;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.modules.app_init_auth.model.parser.AuthParser;

import java.util.HashMap;

import org.json.JSONException;

public class NewPostAuthActivity extends BaseActivity implements OnAPIResponseListener {
    private LottieAnimationView animationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base onCreate already sees it.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post_auth);
        animationView = (LottieAnimationView) findViewById(R.id.animation_view);

        // The animation is only loaded here. Playback starts in onResume, which runs after
        // onCreate.
        animationView.setAnimation("lottie/loader_anim.json");
        makeStatusBarDim();
        getProfileData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the animation while the screen is in the background; onResume starts it again.
        animationView.cancelAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        animationView.playAnimation();
    }

    private void getProfileData() {
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        AuthManager authManager = new AuthManager(new AuthParser(), this);
        // This activity is the listener, so the profile reply arrives in onAPIResponse with the
        // tag "NEW_USER_PROFILE_TAG".
        authManager.getUserProfileData("NEW_USER_PROFILE_TAG", data.getUserId());

    }

    private void loginInAppLozicSDK() {
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        User user = new User();
        // The Applozic user id comes from the profile's getUniqueAppLozicId.
        user.setUserId(data.getUniqueAppLozicId()); //String userId can be email or mobile# it should be unique to get specific people on chat.
        user.setAuthenticationTypeId(User.AuthenticationType.CLIENT.getValue());  //User.AuthenticationType.APPLOZIC.getValue() for password verification from Applozic server and User.AuthenticationType.CLIENT.getValue() for access Token verification from your server set access token as password
        // With the CLIENT authentication type, the session token is sent as the password.
        user.setPassword(QuavodorApplication.getInstance().getSessionToken()); // The session's access token, which our server verifies
        user.setMetadata(new HashMap<String, String>());
        Applozic.loginUser(NewPostAuthActivity.this, user, new AlLoginHandler() {
            @Override
            public void onSuccess(RegistrationResponse registrationResponse, final Context context) {
                // Push registration is tried only for a registered user. The app goes to the
                // dashboard whether registration succeeds or fails, and also when it is skipped.
                if (MobiComUserPreference.getInstance(context).isRegistered()) {
                    Applozic.registerForPushNotification(context, Applozic.getInstance(context).getDeviceRegistrationId(), new AlPushNotificationHandler() {
                        @Override
                        public void onSuccess(RegistrationResponse registrationResponse) {
                            navigateToDashboard();
                        }

                        @Override
                        public void onFailure(RegistrationResponse registrationResponse, Exception e) {
                            navigateToDashboard();
                        }
                    });
                } else {
                    navigateToDashboard();
                }

            }

            @Override
            public void onFailure(RegistrationResponse registrationResponse, Exception exception) {
                hideProgressDialog();
                if(exception!=null) {
                    showLongToast(exception.getMessage());
                }
                // On a failed chat login, the exception message is shown if there is one, and the
                // user is then logged out instead of going on.
                logoutUser();
            }
        });
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        hideProgressDialog();
        if (data != null && data.isSucceeded()) {
            switch (tag) {
                case "NEW_USER_PROFILE_TAG": {
                    // Applozic login starts only after the profile fetch succeeds, so
                    // getUniqueAppLozicId is read from the profile that was just loaded.
                    QuavodorApplication.getInstance().getNewProfileData();
                    // WEBENGAGE
                    QuavodorApplication.getInstance().initWebEngageUser();
                    // APPLOZIC
                    loginInAppLozicSDK();
                }
                break;
                }
        } else {
            // A failed or null reply for any tag goes to the shared error handling, and the chat
            // login is not attempted.
            handleCommonErrors(data);
        }
    }

    private void navigateToDashboard() {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        // The destination is chosen by AppNavigationManager from the shared profile data.
        new AppNavigationManager().navigate(this, profileData);
    }

    @Override
    public void onInternalServerError(String error, String tag) {
        hideProgressDialog();
        showLongToast(error);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        showLongToast(e.getMessage());
    }

}
