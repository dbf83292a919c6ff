/*
 * Broadcast action name and a callback that receives the whole test-notification intent.
 */
package com.quavodor.chat.modules.diagnostic.model;

import android.content.Intent;

public interface TestNotificationListener {
    String ACTION_TEST_NOTIFICATION = "com.quavodor.mn_expert.ACTION_TEST_NOTIFICATION";

    void onTestNotificationReceived(Intent intent);
}
