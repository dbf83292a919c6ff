/*
 * Checks that the intro screen has three pages and tests its two buttons. Login opens
 * NewLoginActivity for a result and passes an OK result on to its caller; sign-up opens board
 * selection.
 */
package com.quavodor.chat.modules.app_init_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.quavodor.chat.R;
import com.quavodor.chat.modules.app_init_auth.controller.AppIntroActivity;
import com.quavodor.chat.modules.app_init_auth.controller.NewLoginActivity;
import com.quavodor.chat.modules.app_init_auth.controller.SelectBoardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppIntroTest {

    /**
     * The login intent asks for back navigation. Once an OK result comes back, the intro finishes
     * with RESULT_OK itself.
     */
    @Test
    public void introShowsItsPagesAndLoginReturnsItsResult() {
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.introViewPager);
        assertEquals(3, pager.getAdapter().getCount());

        intro.findViewById(R.id.buttonIntroLogin).performClick();
        ShadowActivity.IntentForResult login = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(NewLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertTrue(login.intent.getBooleanExtra("showBackNavigation", false));

        shadowOf(intro).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
    }

    /**
     * flow_type is read with a default of -1, so a missing extra would fail the check. 0 is the
     * value the other tests also pass to SelectBoardActivity for sign-up.
     */
    @Test
    public void signUpOpensBoardSelection() {
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        intro.findViewById(R.id.buttonIntroSignUp).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(SelectBoardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("flow_type", -1));
    }
}
