// Stand-in for the chat SDK, which no registry serves: see README.md, "Stand-ins".
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.os.AsyncTask;

import com.applozic.mobicomkit.Applozic;
import com.applozic.mobicomkit.api.ChatServer;

import org.json.JSONObject;

/**
 * Ends the chat session on the server and on the device.
 */
public class UserLogoutTask extends AsyncTask<Void, Void, Exception> {
    private final TaskListener listener;
    private final Context context;

    public interface TaskListener {
        void onSuccess(Context context);

        void onFailure(Exception exception);
    }

    public UserLogoutTask(TaskListener listener, Context context) {
        this.listener = listener;
        this.context = context.getApplicationContext();
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        MobiComUserPreference preference = MobiComUserPreference.getInstance(context);
        try {
            if (preference.isLoggedIn()) {
                ChatServer.request("POST", "/rest/logout", new JSONObject().put("userId", preference.getUserId()));
            }
            return null;
        } catch (Exception e) {
            return e;
        } finally {
            Applozic.disconnectPublish(context);
            preference.setLoggedInUser(null);
        }
    }

    @Override
    protected void onPostExecute(Exception exception) {
        if (exception == null) {
            listener.onSuccess(context);
        } else {
            listener.onFailure(exception);
        }
    }
}
