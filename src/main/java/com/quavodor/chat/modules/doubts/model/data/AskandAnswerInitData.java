/*
 * Holds a list of question entries, a keyed map of user records, a sorted separator set, a status
 * flag with message, a total as text, search positions and a fetched count. Several methods named
 * set add to the collections instead of replacing them.
 */
package com.quavodor.chat.modules.doubts.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class AskandAnswerInitData extends AnaCardTypeData implements Serializable {
  private static final long serialVersionUID = 1L;

  private List<AskandAnswerExpertQuestionList> questionList = new ArrayList<>();
  private String TOTALQUESTIONS;

  public String getTOTALQUESTIONS() {
    return TOTALQUESTIONS;
  }

  public TreeSet getmSeparatorsSet() {
    return mSeparatorsSet;
  }

  public void setmSeparatorsSet(TreeSet set) {
    this.mSeparatorsSet = set;
  }

  /**
   * Raw TreeSet with natural ordering: every element added must be comparable with the others, or
   * add throws ClassCastException.
   */
  private TreeSet mSeparatorsSet = new TreeSet();

  private String message;
  private boolean status;
  private Map<String, AskandAnswerUserData> usersMap = new HashMap<>();

  public void setTOTALQUESTIONS(String TOTALQUESTIONS) {
    this.TOTALQUESTIONS = TOTALQUESTIONS;
  }

  private AskandAnswerExpertQuestionData questionData;

  private ArrayList<Integer> searchListPos = new ArrayList<>();
  
  public ArrayList<Integer> getSearchListPos() {
    return searchListPos;
  }

  public void addSearchListPos(Integer searchPos) {
    this.searchListPos.add(searchPos);
  }
  
  public int getQuestionsFetched() {
    return questionsFetched;
  }

  public void setQuestionsFetched(int questionsFetched) {
    this.questionsFetched = questionsFetched;
  }

  /**
   * Starts at -1, so a count of 0 set by a caller can be told apart from no value set.
   */
  private int questionsFetched = -1;

  public AskandAnswerExpertQuestionData getAskandAnswerExpertQuestionData() {
    return questionData;
  }

  public void setAskandAnswerExpertQuestionData(AskandAnswerExpertQuestionData questionData) {
    this.questionData = questionData;
  }

  public List<AskandAnswerExpertQuestionList> getQuestionList() {
    return questionList;
  }

  /**
   * Appends despite its name, so repeated calls grow the list.
   */
  public void setQuestionList(AskandAnswerExpertQuestionList questionList) {
    this.questionList.add(questionList);
  }

  /**
   * Inserts at pos and shifts later entries right; pos must lie from 0 to size, or add throws
   * IndexOutOfBoundsException.
   */
  public void setQuestionList(AskandAnswerExpertQuestionList questionList, int pos) {
    this.questionList.add(pos, questionList);
  }

  public Map<String, AskandAnswerUserData> getUsersMap() {
    return usersMap;
  }

  /**
   * Puts one entry; a repeated key replaces the earlier user record.
   */
  public void setUsersMap(String key, AskandAnswerUserData usersMap) {
    this.usersMap.put(key, usersMap);
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public boolean isStatus() {
    return status;
  }

  public void setStatus(boolean status) {
    this.status = status;
  }
}
