/*
 * Abstract Serializable model that extends BaseModel with answer and upvote counts, a flag and a
 * tag, lists of ids for likes, unlikes and followers, a like count and two HTML strings.
 * Everything is reached through plain getters and setters with no checks or conversions.
 */
package com.quavodor.chat.modules.doubts.model.data;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class InitListener extends BaseModel implements Serializable {

	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private boolean tag = false;
	/**
	 * This count, noOfUp and noOfInappAttempt are Strings rather than numbers, so any arithmetic
	 * needs parsing first.
	 */
	private String noOfAnswers;
	private boolean isFlaged;
	/**
	 * The lists stay null until set, and the setters store the caller's list reference as given,
	 * so later changes to that list show here.
	 */
	private ArrayList<String> likedList;
	private ArrayList<String> unLikedList;
	private ArrayList<String> followedByList;

	
	public ArrayList<String> getFollowedByList() {
		return followedByList;
	}

	public void setFollowedByList(ArrayList<String> followedByList) {
		this.followedByList = followedByList;
	}

	/**
	 * Plain int starting at -1, separate from BaseModel's Integer like counts.
	 */
	private int likeCount = -1;

	/**
	 * Public as well as having a getter and setter, so code can change it without the setter.
	 */
	public String noOfInappAttempt;

	private String noOfUp;

	private String htmlOrg;
	private String html;

	public String getHtmlOrg() {
		return htmlOrg;
	}

	public void setHtmlOrg(String htmlOrg) {
		this.htmlOrg = htmlOrg;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public boolean getTag() {
		return tag;
	}

	public void setTag(boolean tag) {
		this.tag = tag;
	}

	public String getNoOfAnswers() {
		return noOfAnswers;
	}

	public void setNoOfAnswers(String noOfAnswers) {
		this.noOfAnswers = noOfAnswers;
	}

	public boolean isFlaged() {
		return isFlaged;
	}

	public void setFlaged(boolean isFlaged) {
		this.isFlaged = isFlaged;
	}

	public ArrayList<String> getLikedList() {
		return likedList;
	}

	public void setLikedList(ArrayList<String> likedList) {
		this.likedList = likedList;
	}

	public String getNoOfInappAttempt() {
		return noOfInappAttempt;
	}

	public void setNoOfInappAttempt(String noOfInappAttempt) {
		this.noOfInappAttempt = noOfInappAttempt;
	}

	public String getNoOfUp() {
		return noOfUp;
	}

	public void setNoOfUp(String noOfUp) {
		this.noOfUp = noOfUp;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public ArrayList<String> getUnLikedList() {
		return unLikedList;
	}

	public void setUnLikedList(ArrayList<String> unLikedList) {
		this.unLikedList = unLikedList;
	}

}
