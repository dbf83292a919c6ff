/*
 * Turns the system close-dialogs broadcast into Home and Recents callbacks.
 * setOnHomePressedListener must run before startWatch, because it creates the receiver. startWatch
 * and stopWatch then register and unregister that receiver on the stored context.
 */
package com.quavodor.chat.application.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the system's close-dialogs broadcast, which tells when Home ("homekey") or Recents
 * ("recentapps") was pressed.
 */
public class HomeWatcher {
    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener listener;
    private BroadcastReceiver receiver;

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "reason" extra says why dialogs were closed; a missing reason, or any value
                // other than the two below, is ignored.
                String reason = intent.getStringExtra("reason");
                if (HomeWatcher.this.listener == null || reason == null) {
                    return;
                }
                if (reason.equals("homekey")) {
                    HomeWatcher.this.listener.onHomePressed();
                } else if (reason.equals("recentapps")) {
                    HomeWatcher.this.listener.onHomeLongPressed();
                }
            }
        };
    }

    /**
     * If no listener was set first, there is no receiver and this does nothing.
     */
    public void startWatch() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Should follow a matching startWatch, because Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    public void stopWatch() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
