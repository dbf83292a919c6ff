/*
 * Follows a session from start to end: the catalogue fetched at start, post-auth loading the
 * profile and logging into chat, and a restart from the splash. It also covers logout and a server
 * reset after login. Tests log in with Device.login, build NewPostAuthActivity or SplashActivity
 * and read which screen starts next. They then check AuthManager, the application's profile and
 * MobiComUserPreference for the chat login.
 */
package com.quavodor.chat.modules.app_init_auth;

import static com.quavodor.chat.Device.login;
import static com.quavodor.chat.Device.nextStartedClass;
import static com.quavodor.chat.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.quavodor.chat.Device;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.SaveBoardGradeData;
import com.quavodor.chat.modules.account.model.data.Board;
import com.quavodor.chat.modules.app_init_auth.controller.NewLoginActivity;
import com.quavodor.chat.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.chat.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.chat.modules.app_init_auth.controller.VerifyMobileActivity;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.modules.dashboard.controller.DashboardActivity;
import com.quavodor.chat.modules.dashboard.model.data.ProfileItem;
import com.quavodor.chat.utils.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void freshServer() {
        Device.resetServer();
    }

    /**
     * No login is needed: the catalogue saved at app start lists CBSE first with 11 grades, and
     * the third board has 5.
     */
    @Test
    public void onlineStartStoresTheServersCatalogue() {
        waitFor(SharedPrefUtils::isBoardGradeDataFetched, 10);
        List<Board> boards = SaveBoardGradeData.readBoardGradeData(RuntimeEnvironment.getApplication());
        assertEquals("CBSE", boards.get(0).getName());
        assertEquals(11, boards.get(0).getGradeList().size());
        assertEquals(5, boards.get(2).getGradeList().size());
    }

    /**
     * Right after login the profile details are not yet fetched. By the time post-auth opens the
     * dashboard, they are fetched, the school name is kept, and chat is logged in.
     */
    @Test
    public void postAuthFetchesTheProfileLogsIntoChatAndOpensTheDashboard() {
        login("asha@tutors.example", "expert123");
        assertFalse(QuavodorApplication.getInstance().getNewProfileData().isProfileDetailFetched());
        Robolectric.buildActivity(NewPostAuthActivity.class).setup();
        assertEquals(DashboardActivity.class.getName(), nextStartedClass(10));
        assertTrue(new AuthManager().getUserProfile(42).isProfileDetailFetched());
        assertEquals("Modern Public School", QuavodorApplication.getInstance().getNewProfileData().getSchoolName());
        assertTrue(MobiComUserPreference.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    /**
     * ravi's mobile is unverified, so post-auth sends him to verification instead of the
     * dashboard.
     */
    @Test
    public void anUnverifiedMobileIsSentToVerification() {
        login("ravi@tutors.example", "expert123");
        Robolectric.buildActivity(NewPostAuthActivity.class).setup();
        assertEquals(VerifyMobileActivity.class.getName(), nextStartedClass(10));
    }

    /**
     * Clearing the chat user after a full post-auth leaves an app login with no chat login. The
     * splash must log into chat again and still reach the dashboard.
     */
    @Test
    public void aStoredLoginStartsThroughTheChatLoginToTheDashboard() {
        login("asha@tutors.example", "expert123");
        Robolectric.buildActivity(NewPostAuthActivity.class).setup();
        nextStartedClass(10);
        MobiComUserPreference.getInstance(RuntimeEnvironment.getApplication()).setLoggedInUser(null);

        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(DashboardActivity.class.getName(), nextStartedClass(10));
        assertTrue(MobiComUserPreference.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    /**
     * Choosing item 2, "Logout", and confirming the dialog starts the logout. Other screens may
     * start first, so started activities are read until NewLoginActivity appears. After that the
     * app login, the kept profile and the chat login must all be gone.
     */
    @Test
    public void logoutEndsEverySessionAndOpensTheLogin() {
        login("asha@tutors.example", "expert123");
        Robolectric.buildActivity(NewPostAuthActivity.class).setup();
        nextStartedClass(10);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.onProfileItemClick(new ProfileItem(2, "Logout", null, null));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String next;
        do {
            next = nextStartedClass(10);
        } while (!next.equals(NewLoginActivity.class.getName()));
        assertFalse(new AuthManager().isUserLoggedIn());
        assertNull(QuavodorApplication.getInstance().getNewProfileData());
        assertFalse(MobiComUserPreference.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    /**
     * Resetting the server between login and post-auth makes post-auth return to the login screen
     * and drop the stored login.
     */
    @Test
    public void anExpiredSessionLogsOut() {
        login("asha@tutors.example", "expert123");
        Device.resetServer();
        Robolectric.buildActivity(NewPostAuthActivity.class).setup();
        assertEquals(NewLoginActivity.class.getName(), nextStartedClass(10));
        assertFalse(new AuthManager().isUserLoggedIn());
    }
}
