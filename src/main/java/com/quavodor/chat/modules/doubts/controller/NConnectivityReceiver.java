/*
 * Checks connectivity on each broadcast and, only when connected, queues work on
 * SendMessageIntentService flagged as a connectivity-triggered sync; while offline nothing is
 * queued.
 */
package com.quavodor.chat.modules.doubts.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavodor.chat.utils.NetworkUtils;

/**
 * When the network is back, sends the chat lines kept while offline.
 */
public class NConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isConnected(context)) {
            SendMessageIntentService.enqueueWork(context, new Intent(context, SendMessageIntentService.class)
                    .putExtra(SendMessageIntentService.AL_SYNC_ON_CONNECTIVITY, true));
        }
    }
}
