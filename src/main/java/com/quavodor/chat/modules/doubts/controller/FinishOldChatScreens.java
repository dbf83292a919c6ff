/*
 * Broadcast action name and callback that receives a question id to finish.
 */
package com.quavodor.chat.modules.doubts.controller;

public interface FinishOldChatScreens {
    String ACTION_FINISH_OLD_CHAT = "com.quavodor.mn_expert.ACTION_FINISH_OLD_CHAT_SCREENS";

    void onFinishThisActivity(long questionId);
}
