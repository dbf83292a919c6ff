/*
 * Declares onQuestionPullBack, which takes a question id, plus a shared action string.
 */
package com.quavodor.chat.modules.doubts.controller;

public interface QuestionPullBackListener {
    String ACTION_QUESTION_PULLBACK = "com.quavodor.mn_expert.ACTION_QUESTION_PULLBACK";

    void onQuestionPullBack(String questionID);

}
