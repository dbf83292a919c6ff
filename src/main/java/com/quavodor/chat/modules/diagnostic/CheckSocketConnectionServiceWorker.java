/*
 * A WorkManager job that, each time it runs with a non-null context, sends an explicit broadcast
 * to SocketStarterBroadcastReceiver, which starts the socket connection service. The work reports
 * success whether or not the broadcast was sent.
 */
package com.quavodor.chat.modules.diagnostic;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class CheckSocketConnectionServiceWorker extends Worker {

    public static final String TAG = "SocketConnectionWorker";
    private Context context;

    public CheckSocketConnectionServiceWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        if (context != null) {
            sendStartBroadcast();
        }
        return Result.success();
    }

    private void sendStartBroadcast() {
        Intent restartSocketServiceIntent = new Intent(SocketStarterBroadcastReceiver.ACTION);
        restartSocketServiceIntent.setClass(context, SocketStarterBroadcastReceiver.class);
        // Passing the permission means only a receiver whose app holds it gets this broadcast.
        context.sendBroadcast(restartSocketServiceIntent, SocketStarterBroadcastReceiver.PERMISSION);
    }
}
