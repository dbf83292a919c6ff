package com.quavodor.chat.application.upgrade.controller;

import com.quavodor.chat.application.controller.BaseActivity;

/**
 * Base of the launcher screen.
 */
public class BaseLauncherActivity extends BaseActivity {
}
