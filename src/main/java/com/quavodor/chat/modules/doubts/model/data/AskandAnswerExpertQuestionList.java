/*
 * Pairs one question record with one answer record, plus an integer key and a header flag, as a
 * card item. Instances sort by key alone.
 */
package com.quavodor.chat.modules.doubts.model.data;

import java.io.Serializable;

public class AskandAnswerExpertQuestionList extends AnaCardTypeData implements Serializable, Comparable<AskandAnswerExpertQuestionList> {
  private static final long serialVersionUID = 1L;

  private boolean isShowHeader;
  private int key;
  private AskandAnswerExpertQuestionData question ;
  private AskandAnswerExpertAnswerData answer ;

  public boolean isShowHeader() {
    return isShowHeader;
  }

  public void setShowHeader(boolean showHeader) {
    isShowHeader = showHeader;
  }

  public int getKey() {
    return key;
  }

  public void setKey(int key) {
    this.key = key;
  }

  public AskandAnswerExpertQuestionData getQuestion() {
    return question;
  }

  public void setQuestion(AskandAnswerExpertQuestionData question) {
    this.question = question;
  }

  public AskandAnswerExpertAnswerData getAnswer() {
    return answer;
  }

  public void setAnswer(AskandAnswerExpertAnswerData answer) {
    this.answer = answer;
  }

  /**
   * Ascending by key: with keys 3 and 7, the call on the 3 side returns -1, so 3 sorts first;
   * equal keys return 0.
   */
  @Override
  public int compareTo(AskandAnswerExpertQuestionList another) {
    if( another.getKey() > this.getKey()) {
      return -1 ;
    }else if( another.getKey() == this.getKey()) {
      return 0 ;
    }else {
      return 1 ;
    }
  }

}
