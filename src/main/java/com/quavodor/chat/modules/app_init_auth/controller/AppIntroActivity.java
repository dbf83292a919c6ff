/*
 * Shows an intro pager with login and sign-up entry points. Login opens NewLoginActivity for a
 * result under request code 100. Sign-up opens SelectBoardActivity with the normal navigation flow
 * and waits for no result. onActivityResult passes the outcome up to whoever started this screen.
 */
package com.quavodor.chat.modules.app_init_auth.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.quavodor.chat.R;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.webengage.sdk.android.WebEngage;

public class AppIntroActivity extends BaseActivity {
    private ViewPager pager;
    private final int NUU_REQUEST_CODE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        initViews();
        makeStatusBarDim();
    }

    private void initViews() {
        setContentView(R.layout.activity_app_intro);
        pager = (ViewPager) findViewById(R.id.introViewPager);
        AppIntroPagerAdapter adapter = new AppIntroPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports this screen to WebEngage under the name "Splash" each time the activity starts.
        WebEngage.get().analytics().screenNavigated("Splash");
    }

    /**
     * Takes a View so it can serve as a click handler bound from the layout; signUp follows the
     * same pattern.
     */
    public void login(View view) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showBackNavigation", true);
        openActivityForResult(NewLoginActivity.class, bundle, 100);
    }

    public void signUp(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt(AppNavigationManager.NAVIGATION_FLOW.TYPE, AppNavigationManager.NAVIGATION_FLOW.NORMAL);
        openActivity(SelectBoardActivity.class, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For this request, any result other than RESULT_OK cancels and closes the intro,
            // while RESULT_OK leaves it open.
            case NUU_REQUEST_CODE:
                if (resultCode != RESULT_OK) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            // login screen result
            case 100:
                // A successful login passes RESULT_OK upward and closes the intro. Any other
                // result sets RESULT_CANCELED but leaves the screen open.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    setResult(RESULT_CANCELED);
                }
                break;
        }
    }
}
