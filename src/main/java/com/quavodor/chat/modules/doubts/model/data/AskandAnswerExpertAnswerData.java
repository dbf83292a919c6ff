/*
 * Serializable record built on InitListener, adding string fields, two int fields (key, likedBy)
 * and a header flag. Instances order by up count: compareTo reads the inherited getNoOfUp on both
 * sides and compares the parsed numbers in ascending order.
 */
package com.quavodor.chat.modules.doubts.model.data;

import com.quavodor.chat.application.utilities.Utils;

import java.io.Serializable;

public class AskandAnswerExpertAnswerData extends InitListener implements Serializable , Comparable<AskandAnswerExpertAnswerData> {
  /**
   * A fixed serialVersionUID keeps earlier serialized instances readable after compatible changes
   * to the class.
   */
  private static final long serialVersionUID = 1L;

  private String linkedQustionAnswer;
  private String expertSeal;
  private int key;
  private String isQuestion;
  private String lastAsked;
  private String threadId;
  private String userId;
  private String noOfComments ;
  private String isExpert;
  private String hasExpertUp ;
  private int likedBy;

  private boolean isShowHeader;

  public String getLinkedQustionAnswer() {
    return linkedQustionAnswer;
  }

  public void setLinkedQustionAnswer(String linkedQustionAnswer) {
    this.linkedQustionAnswer = linkedQustionAnswer;
  }

  public int getKey() {
    return key;
  }

  public void setKey(int key) {
    this.key = key;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getIsQuestion() {
    return isQuestion;
  }

  public void setIsQuestion(String isQuestion) {
    this.isQuestion = isQuestion;
  }

  public String getLastAsked() {
    return lastAsked;
  }

  public void setLastAsked(String lastAsked) {
    this.lastAsked = lastAsked;
  }

  public String getNoOfComments() {
    return noOfComments;
  }

  public void setNoOfComments(String noOfComments) {
    this.noOfComments = noOfComments;
  }

  public String getIsExpert() {
    return isExpert;
  }

  public void setIsExpert(String isExpert) {
    this.isExpert = isExpert;
  }

  public String getHasExpertUp() {
    return hasExpertUp;
  }

  public void setHasExpertUp(String hasExpertUp) {
    this.hasExpertUp = hasExpertUp;
  }

  public String getExpertSeal() {
    return expertSeal;
  }

  public void setExpertSeal(String expertSeal) {
    this.expertSeal = expertSeal;
  }

  public String getThreadId() {
    return threadId;
  }

  public void setThreadId(String threadId) {
    this.threadId = threadId;
  }

  public int getLikedBy() {
    return likedBy;
  }

  public void setLikedBy(int likedBy) {
    this.likedBy = likedBy;
  }

  @Override
  public int compareTo(AskandAnswerExpertAnswerData another) {
    try {
      if( Utils.parseInt(another.getNoOfUp()) > Utils.parseInt(this.getNoOfUp())) {
        return -1 ;
      }else if( Utils.parseInt(another.getNoOfUp()) == Utils.parseInt(this.getNoOfUp())) {
        return 0 ;
      }else {
        return 1 ;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return -1;
  }

  public boolean isShowHeader() {
    return isShowHeader;
  }

  public void setShowHeader(boolean showHeader) {
    isShowHeader = showHeader;
  }
}
