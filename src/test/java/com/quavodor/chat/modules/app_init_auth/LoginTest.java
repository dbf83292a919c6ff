/*
 * Exercises NewLoginActivity against the stub server: success by email and by mobile, server
 * errors, local validation, the block on students and the stored session cookie. fill builds the
 * activity, types both fields, optionally taps the terms text to accept it, then taps login.
 * Callers check the toasts, results and started screens that follow. The server is reset before
 * each test.
 */
package com.quavodor.chat.modules.app_init_auth;

import static com.quavodor.chat.Device.login;
import static com.quavodor.chat.Device.nextStartedClass;
import static com.quavodor.chat.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.chat.Device;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.cookies.PersistentCookieStore;
import com.quavodor.chat.modules.app_init_auth.controller.BlockerActivity;
import com.quavodor.chat.modules.app_init_auth.controller.NewLoginActivity;
import com.quavodor.chat.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.utils.SharedPrefUtils;

import com.webengage.sdk.android.WebEngage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void freshServer() {
        Device.resetServer();
    }

    /**
     * Tapping tvTermsAndCondition is how the terms get accepted; with acceptTerms false, login is
     * pressed without accepting them.
     */
    private NewLoginActivity fill(Intent intent, String login, String password, boolean acceptTerms) {
        NewLoginActivity activity = Robolectric.buildActivity(NewLoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.etLoginId)).setText(login);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        if (acceptTerms) {
            activity.findViewById(R.id.tvTermsAndCondition).performClick();
        }
        activity.findViewById(R.id.buttonLogin).performClick();
        return activity;
    }

    /**
     * A login without flow_type finishes with RESULT_OK and stores user 42 with the typed
     * password. After that, device info is eventually marked as sent.
     */
    @Test
    public void emailLoginSavesTheExpertAndReturnsToTheSplash() {
        NewLoginActivity activity = fill(new Intent(), "asha@tutors.example", "expert123", true);
        waitFor(activity::isFinishing, 10);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(42, QuavodorApplication.getInstance().getNewProfileData().getUserId());
        assertTrue(new AuthManager().isUserLoggedIn());
        assertEquals("expert123", new AuthManager().getUserProfile(42).getPassword());
        waitFor(SharedPrefUtils::getDeviceInfoSendStatus, 10);
    }

    /**
     * With flow_type 0 the login goes on to post-auth instead of finishing. The spaced number "+91
     * 98765 43210" logs in the same expert, id 42.
     */
    @Test
    public void mobileLoginFromTheSignUpFlowGoesOnToPostAuth() {
        fill(new Intent().putExtra("flow_type", 0), "+91 98765 43210", "expert123", true);
        assertEquals(NewPostAuthActivity.class.getName(), nextStartedClass(10));
        assertEquals(42, QuavodorApplication.getInstance().getLoggedInUserId());
    }

    /**
     * The server's message for a bad password is shown and no login is stored.
     */
    @Test
    public void wrongPasswordShowsTheServersMessage() {
        fill(new Intent(), "asha@tutors.example", "wrong", true);
        waitFor(() -> ShadowToast.getLatestToast() != null, 10);
        assertEquals("The password you entered is incorrect.", ShadowToast.getTextOfLatestToast());
        assertFalse(new AuthManager().isUserLoggedIn());

        // A server failure is tracked with the parameters' names, never the password.
        Device.post("https://www.studyportal.example/__fail", "path=/mnexpertapi/v1/expert/loginExpert&status=500&message=Down");
        fill(new Intent(), "asha@tutors.example", "secret-pass", true);
        waitFor(() -> WebEngage.get().recorded.toString().contains("Internal Server Error"), 10);
        assertFalse(WebEngage.get().recorded.toString().contains("secret-pass"));
    }

    /**
     * An empty password sets the field error, and unaccepted terms give a toast. Neither case
     * shows a dialog, and after one second of Device.run there is still no login.
     */
    @Test
    public void emptyPasswordOrUntickedTermsSendNothing() {
        NewLoginActivity activity = fill(new Intent(), "asha@tutors.example", "", true);
        assertEquals("Password can not be blank",
                ((TextInputLayout) activity.findViewById(R.id.tiLayoutPassword)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        fill(new Intent(), "asha@tutors.example", "expert123", false);
        assertEquals("Please accept the 'Terms of Service' to continue", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        Device.run(1);
        assertFalse(new AuthManager().isUserLoggedIn());
    }

    /**
     * A student account is sent to BlockerActivity.
     */
    @Test
    public void aStudentGetsTheExpertsOnlyScreen() {
        fill(new Intent(), "neha@students.example", "student123", true);
        assertEquals(BlockerActivity.class.getName(), nextStartedClass(10));
    }

    /**
     * After login, a cookie store built on the application holds a cookie named MNATION first.
     */
    @Test
    public void theSessionCookieOutlivesTheProcess() {
        login("asha@tutors.example", "expert123");
        assertEquals("MNATION", new PersistentCookieStore(QuavodorApplication.getInstance()).getCookies().get(0).getName());
    }
}
