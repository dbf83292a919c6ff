/*
 * Keeps a process-wide clock aligned with server time. The single shared instance starts from the
 * device clock, and a Timer adds 1000 ms every second. Until a sync succeeds, every call to
 * getCurrentTimeInMillis asks AuthManager for the server time and immediately returns the current
 * value. When the get_server_time response succeeds, the clock takes the server's milliseconds,
 * the stored listener is notified and the Timer restarts from there. stopTimer halts ticking and
 * clears the sync flag, so the next read fetches again.
 */
package com.quavodor.chat.modules.dashboard.model.manager;

import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.chat.modules.dashboard.model.data.ServerTimeData;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ServerTimerHelper implements OnAPIResponseListener {
    private long currentTimeInMillis = System.currentTimeMillis();
    private boolean isTimeFetchedFromServer;
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            currentTimeInMillis = currentTimeInMillis + 1000;
        }
    };
    private static ServerTimerHelper serverTimerHelper;
    private OnServerTimeSyncListener onServerTimeSyncListener;
    private Timer timer;

    private ServerTimerHelper() {
        currentTimeInMillis = System.currentTimeMillis();
        isTimeFetchedFromServer = false;
        initTimer();
    }

    /**
     * Cancels any previous timer and task before scheduling a new one, so only one task adds
     * seconds. Two live tickers would make the clock advance two seconds per second.
     */
    private void initTimer() {

        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                currentTimeInMillis = currentTimeInMillis + 1000;
            }
        };
        // The first 1000 ms is added one second from now.
        timer.scheduleAtFixedRate(timerTask, 1000, 1000);
    }

    /**
     * After this call the clock stays frozen until a later successful response calls initTimer
     * again.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        isTimeFetchedFromServer = false;
    }

    public static ServerTimerHelper getInstance() {
        if (serverTimerHelper == null) {
            serverTimerHelper = new ServerTimerHelper();
        }
        return serverTimerHelper;
    }
    public long getCurrentTimeInMillis() {
        return getCurrentTimeInMillis(null);
    }

    /**
     * The listener replaces any earlier one, and the no-argument overload sets it to null. The
     * value returned does not wait for the server, so before a sync it is device time plus the
     * ticks so far.
     */
    public long getCurrentTimeInMillis(OnServerTimeSyncListener onServerTimeSyncListener) {
        this.onServerTimeSyncListener = onServerTimeSyncListener;
        if (!isTimeFetchedFromServer) {
            AuthManager authManager = new AuthManager(new AuthParser(), this);
            authManager.getCurrentTimeFromServer("get_server_time");
        }
        return currentTimeInMillis;
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        if (appData != null && appData.isSucceeded()) {
            switch (tag) {
                case "get_server_time": {
                    // The server time arrives as the nested data object, not as appData itself.
                    ServerTimeData serverTimeData = (ServerTimeData) appData.getData();
                    isTimeFetchedFromServer = true;
                    currentTimeInMillis = serverTimeData.getTimeInMillis();
                    if (onServerTimeSyncListener != null) {
                        onServerTimeSyncListener.onTimeSync(currentTimeInMillis);
                    }
                    initTimer();
                    break;
                }

            }
        }

    }

    /**
     * Failures leave isTimeFetchedFromServer false, so the next read sends the request again.
     */
    @Override
    public void onInternalServerError(String errorMessage, String tag) {

    }

    @Override
    public void onAPIParsingException(JSONException je, String tag) {

    }

    public interface OnServerTimeSyncListener {
        void onTimeSync(long timeInMillis);
    }
}
