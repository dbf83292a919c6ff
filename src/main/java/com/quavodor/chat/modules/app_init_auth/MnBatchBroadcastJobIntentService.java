/*
 * Queues background work through JobIntentService under a fixed job id, and shows a short toast
 * when the service is destroyed.
 */
package com.quavodor.chat.modules.app_init_auth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.JobIntentService;

public class MnBatchBroadcastJobIntentService extends JobIntentService {

    /**
     * JobIntentService expects the same job id on every enqueue for this service class.
     */
    static final int JOB_ID = 2588;
    String TAG = "Batch Broadcast";
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the service.
     */
    final Handler mHandler = new Handler();

    public static void enqueueWork(Context context) {
        enqueueWork(context, MnBatchBroadcastJobIntentService.class, JOB_ID,
                new Intent(context, MnBatchBroadcastJobIntentService.class));
    }

    @Override
    protected void onHandleWork(Intent intent) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        toast("Broadcast Batch created");
    }

    /**
     * Posting through mHandler shows the toast on the handler's thread, whichever thread calls
     * this method.
     */
    void toast(final CharSequence text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MnBatchBroadcastJobIntentService.this,
                        text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
