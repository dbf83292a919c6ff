/*
 * Receives the restart broadcast and, only for the matching action, starts the socket connection
 * service with a null second argument. Intents with any other action, or with no action, are
 * ignored.
 */
package com.quavodor.chat.modules.diagnostic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavodor.chat.modules.diagnostic.controller.MnSocketConnectionService;

public class SocketStarterBroadcastReceiver extends BroadcastReceiver {

    /**
     * Must match the action that the worker puts on its intent.
     */
    public static final String ACTION = "com.quavodor.mn_expert.ACTION.RESTART_SOCKET_SERVICE";
    public static final String PERMISSION = "com.quavodor.mn_expert.permission.RESTART_SOCKET_SERVICE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION:
                    MnSocketConnectionService.startSocketService(context, null);
                    break;
            }
        }
    }
}
