package com.quavodor.chat.modules.app_init_auth.controller;

import android.os.Bundle;
import android.view.View;

import com.quavodor.chat.R;
import com.quavodor.chat.application.controller.BaseActivity;

/**
 * The limited screen for users who are not experts: it says the app is for experts and offers
 * only to log out.
 */
public class BlockerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocker);
    }

    public void logout(View view) {
        logoutUser();
    }
}
