/*
 * Resends chat messages saved locally, but only when the intent's AL_SYNC_ON_CONNECTIVITY extra is
 * true; any other intent does nothing. Each saved entry goes to AnAManager.putChat with a tag made
 * of PUT_CHAT_TAG plus the entry's id, and with its image file under "image" when it has one. The
 * service is its own response listener: a server answer is mapped back to the entry through that
 * tag and the entry is deleted. Parsing and server errors leave the entry stored.
 */
package com.quavodor.chat.modules.doubts.controller;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.modules.doubts.model.data.ChatMessageInfo;
import com.quavodor.chat.modules.doubts.model.manager.AnAManager;
import com.quavodor.chat.modules.doubts.model.parser.AnAParser;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class SendMessageIntentService extends JobIntentService implements OnAPIResponseListener {

    public static final String AL_SYNC_ON_CONNECTIVITY = "AL_SYNC_ON_CONNECTIVITY";

    static final int JOB_ID = 101;
    private static final String PUT_CHAT_TAG = "req_tag_put_chat";
    public static void enqueueWork(Context context, Intent workIntent) {
        enqueueWork(context, SendMessageIntentService.class, JOB_ID, workIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        // The extra defaults to false, so intents without it are ignored.
        if(intent.getBooleanExtra(AL_SYNC_ON_CONNECTIVITY, false)){
            List<ChatMessageInfo> savedChatList = new AnAManager().getSavedChats();
            if(savedChatList != null && savedChatList.size() > 0){
                for(int i = 0; i < savedChatList.size(); i++){
                    // The saved entry is deleted when the server answers its send (see
                    // onAPIResponse); a send that fails keeps it for the next connectivity sync.
                    putChatMessage(savedChatList.get(i));
                }
            }
        }


    }

    private void putChatMessage(ChatMessageInfo chatMessageInfo){

        // Each message gets its own AnAManager with this service as listener, which routes every
        // answer to onAPIResponse.
        AnAManager mAnAManager = new AnAManager(new AnAParser(), this);
        if(chatMessageInfo.isHasImage()){
            HashMap<String, File> imageData = new HashMap<String,  File>();
            imageData.put("image", new File(chatMessageInfo.getImgFilePath()));
            // The tag carries the entry id; for example, id 42 gives "req_tag_put_chat42".
            mAnAManager.putChat(PUT_CHAT_TAG + chatMessageInfo.getId(), chatMessageInfo.getQuestionId(), chatMessageInfo.getChatMsg(), imageData);
        }
        else{
            mAnAManager.putChat(PUT_CHAT_TAG + chatMessageInfo.getId(), chatMessageInfo.getQuestionId(), chatMessageInfo.getChatMsg(), null);
        }
    }

    /**
     * The server answered a replayed send, whose tag carries the saved entry's id: the entry goes.
     */
    @Override
    public void onAPIResponse(AppData apiResponseData, String messageKey) {
        // For example, "req_tag_put_chat42" yields 42. Integer.parseInt throws if the remainder of
        // the tag is not numeric.
        new AnAManager().deleteChatEntry(Integer.parseInt(messageKey.substring(PUT_CHAT_TAG.length())));
    }

    @Override
    public void onAPIParsingException(JSONException exception, String messageKey) {

    }

    @Override
    public void onInternalServerError(String message, String messageKey) {

    }
}
