/*
 * Serializable record built on InitListener, holding ids, names, counters and flags as strings,
 * plus one AskandAnswerExpertAnswerData in answerData and a separate growable list of them in
 * answersList. Counts and flags are kept as text, so readers parse them. No method here validates
 * or converts a value.
 */
package com.quavodor.chat.modules.doubts.model.data;

import java.io.Serializable;
import java.util.ArrayList;

public class AskandAnswerExpertQuestionData extends InitListener implements Serializable {
  /**
   * A fixed serialVersionUID keeps earlier serialized instances readable after compatible changes
   * to the class.
   */
  private static final long serialVersionUID = 1L;

  /**
   * A single answer held apart from answersList; setting it does not add it to the list, and no
   * method here links the two.
   */
  private AskandAnswerExpertAnswerData answerData;

  private String userId;
  private String isQuestion;
  private String categoryId;
  private String subjectId;
  private String curriculumId;
  private String gradeId;
  private String chapterId;
  private String lastAsked;
  private String lastAskedTimeInWords;
  /**
   * Stored as text like the other counters, e.g. "12" rather than 12, and not parsed in this
   * class.
   */
  private String noOfComments;
  private String isExpert;
  private String hasExpertUp ;
  private String expertSeal;
  private String noOfRepeatQ ;
  private String threadId ;
  private String chapterName;
  private String subjectName;
  private String isActive;
  private String url;
  /**
   * Starts empty, so addAnswersList works on a fresh instance. ArrayList and its element type are
   * both Serializable, which serializing this object needs.
   */
  private ArrayList<AskandAnswerExpertAnswerData> answersList = new ArrayList<>();
  private String textbookId;

  public String getTextbookId() {
    return textbookId;
  }

  public void setTextbookId(String textbookId) {
    this.textbookId = textbookId;
  }

  public AskandAnswerExpertAnswerData getAnswerData() {
    return answerData;
  }

  public void setAnswerData(AskandAnswerExpertAnswerData answerData) {
    this.answerData = answerData;
  }

  /**
   * Returns the live list, not a copy, so changes the caller makes show up in this object.
   */
  public ArrayList<AskandAnswerExpertAnswerData> getAnswersList() {
    return answersList;
  }

  /**
   * Appends to whichever list is current; after setAnswersList(null) this throws
   * NullPointerException.
   */
  public void addAnswersList(AskandAnswerExpertAnswerData data) {
    this.answersList.add(data);
  }

  /**
   * Keeps the caller's list by reference, so later addAnswersList calls also change the caller's
   * list.
   */
  public void setAnswersList(ArrayList<AskandAnswerExpertAnswerData> answersList) {
    this.answersList = answersList;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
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

  public String getCategoryId() {
    return categoryId;
  }

  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }

  public String getSubjectId() {
    return subjectId;
  }

  public void setSubjectId(String subjectId) {
    this.subjectId = subjectId;
  }

  public String getCurriculumId() {
    return curriculumId;
  }

  public void setCurriculumId(String curriculumId) {
    this.curriculumId = curriculumId;
  }

  public String getGradeId() {
    return gradeId;
  }

  public void setGradeId(String gradeId) {
    this.gradeId = gradeId;
  }

  public String getChapterId() {
    return chapterId;
  }

  public void setChapterId(String chapterId) {
    this.chapterId = chapterId;
  }

  public String getLastAsked() {
    return lastAsked;
  }

  public void setLastAsked(String lastAsked) {
    this.lastAsked = lastAsked;
  }

  public String getLastAskedTimeInWords() {
    return lastAskedTimeInWords;
  }

  public void setLastAskedTimeInWords(String lastAskedTimeInWords) {
    this.lastAskedTimeInWords = lastAskedTimeInWords;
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

  public String getNoOfRepeatQ() {
    return noOfRepeatQ;
  }

  public void setNoOfRepeatQ(String noOfRepeatQ) {
    this.noOfRepeatQ = noOfRepeatQ;
  }

  public String getThreadId() {
    return threadId;
  }

  public void setThreadId(String threadId) {
    this.threadId = threadId;
  }

  public String getIsActive() {
    return isActive;
  }

  public void setIsActive(String isActive) {
    this.isActive = isActive;
  }

  public String getSubjectName() {
    return subjectName;
  }

  public void setSubjectName(String subjectName) {
    this.subjectName = subjectName;
  }

  public String getChapterName() {
    return chapterName;
  }

  public void setChapterName(String chapterName) {
    this.chapterName = chapterName;
  }
}
