/*
 * Broadcast action name and callback for an ended chat, with its ids and message.
 */
package com.quavodor.chat.modules.doubts.controller;

public interface EndChatListener {
    String ACTION_CHAT_ENDED = "com.quavodor.mn_expert.ACTION_CHAT_ENDED";

    void onChatEnded(String questionId, String toId, String fromId, String message);
}
