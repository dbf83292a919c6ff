/*
 * Runs ChannelService.createGroupOfTwo on a background thread and hands the resulting Channel, or
 * an error message, to the listener in onPostExecute.
 */
package com.quavodor.chat.modules.doubts.model.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.applozic.mobicomkit.api.people.ChannelInfo;
import com.applozic.mobicomkit.channel.service.ChannelService;
import com.applozic.mobicommons.people.channel.Channel;

/**
 * Makes the chat group of the expert and the student (or finds the one that exists) off the main
 * thread, and tells the listener on it.
 */
public class CreateGroupOfTwoTask extends AsyncTask<Void, Void, Channel> {
    private final Context context;
    private final ChannelInfo channelInfo;
    private final TaskListenerInterface listener;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask orders the two, so the read
     * sees the write.
     */
    private Exception error;

    public interface TaskListenerInterface {
        void onSuccess(Channel channel, Context context);

        void onFailure(String error, Context context);
    }

    public CreateGroupOfTwoTask(Context context, ChannelInfo channelInfo, TaskListenerInterface listener) {
        this.context = context;
        this.channelInfo = channelInfo;
        this.listener = listener;
    }

    @Override
    protected Channel doInBackground(Void... voids) {
        try {
            return ChannelService.getInstance(context).createGroupOfTwo(channelInfo);
        } catch (Exception e) {
            // Any exception becomes a null result, which onPostExecute turns into a failure
            // carrying this exception's message.
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Channel channel) {
        if (channel != null) {
            listener.onSuccess(channel, context);
        } else {
            // A null channel with no caught exception gets the fixed message; an exception whose
            // message is null passes null on.
            listener.onFailure(error == null ? "Could not create the chat group" : error.getMessage(), context);
        }
    }
}
