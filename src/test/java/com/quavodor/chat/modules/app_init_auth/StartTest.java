/*
 * Robolectric tests of app start. The first two build SplashActivity, let the main looper run and
 * read which activity the splash launched, so the onboarding flag in SharedPrefUtils decides
 * between the intro and the login screen. The third test cuts the network and runs the
 * application's onCreate again. It then checks that the board and grade list written to the
 * "board_grade_data" file, and the list the application holds in memory, both came from the
 * bundled copy.
 */
package com.quavodor.chat.modules.app_init_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.SaveBoardGradeData;
import com.quavodor.chat.modules.account.model.data.Board;
import com.quavodor.chat.modules.app_init_auth.controller.AppIntroActivity;
import com.quavodor.chat.modules.app_init_auth.controller.NewLoginActivity;
import com.quavodor.chat.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.chat.utils.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private String startedBySplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs whatever the splash posted to the main thread before the started intent is read, so
        // the navigation has happened by the time getNextStartedActivity is called.
        ShadowLooper.idleMainLooper();
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void newInstallOpensTheIntro() {
        assertEquals(AppIntroActivity.class.getName(), startedBySplash());
    }

    @Test
    public void onboardedUserGetsTheLoginScreen() {
        SharedPrefUtils.setOnBoardingStatus(true);
        assertEquals(NewLoginActivity.class.getName(), startedBySplash());
    }

    @Test
    public void offlineStartStoresTheBundledBoardsWithTheirGrades() {
        QuavodorApplication application = (QuavodorApplication) RuntimeEnvironment.getApplication();
        // Deleting the stored file first means the read below can only see what this onCreate
        // wrote, not a file left behind by an earlier start.
        application.deleteFile("board_grade_data");
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the active network info and the network list are cleared, so onCreate finds no
        // connection by either route.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).clearAllNetworks();

        application.onCreate();

        List<Board> boards = SaveBoardGradeData.readBoardGradeData(application);
        assertEquals(7, boards.size());
        assertEquals("CBSE", boards.get(0).getName());
        // Only grades above Class V are kept: CBSE's bundled list has I to XII.
        assertEquals(11, boards.get(0).getGradeList().size());
        assertEquals(6, boards.get(0).getGradeList().get(0).getId());
        // Offline, the fetched flag stays false because the boards came from the bundle, while the
        // application's current list still holds the same seven boards.
        assertFalse(SharedPrefUtils.isBoardGradeDataFetched());
        assertEquals(7, application.getCurrentBoardList().size());
    }
}
