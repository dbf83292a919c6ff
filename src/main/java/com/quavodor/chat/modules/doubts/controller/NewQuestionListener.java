/*
 * Broadcast action name and callback for a new question. The bridge receiver passes the parcelled
 * question data together with the intent's full extras.
 */
package com.quavodor.chat.modules.doubts.controller;

import android.os.Bundle;

import com.quavodor.chat.modules.doubts.model.data.NewQuestionAskedData;

public interface NewQuestionListener {
    String ACTION_NEW_QUESTION_ASKED = "com.quavodor.mn_expert.ACTION_NEW_QUESTION_ASKED";

    void onNewQuestionReceived(NewQuestionAskedData newQuestionAskedData, Bundle extras);
}
