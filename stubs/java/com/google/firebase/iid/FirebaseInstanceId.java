// Stand-in for Firebase Instance ID, which needs Google Play services: see README.md, "Stand-ins".
package com.google.firebase.iid;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Hands out the device's push token: made once on the device and kept in its preferences. Like the
 * real one it answers asynchronously, once the app's FirebaseApp exists.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences preferences = FirebaseApp.getInstance().getApplicationContext()
                            .getSharedPreferences("firebase_instance_id", 0);
                    String token = preferences.getString("token", null);
                    if (token == null) {
                        token = UUID.randomUUID().toString().replace("-", "");
                        preferences.edit().putString("token", token).apply();
                    }
                    final String finalToken = token;
                    source.setResult(new InstanceIdResult() {
                        @Override
                        public String getToken() {
                            return finalToken;
                        }
                    });
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }
}
