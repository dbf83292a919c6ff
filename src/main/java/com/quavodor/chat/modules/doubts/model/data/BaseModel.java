/*
 * Holds an item's id, text, image flag, follower count and like and follow state as plain get/set
 * pairs, on top of the card-type data inherited from AnaCardTypeData. It is Serializable, so its
 * fields travel with any subclass instance that is serialized.
 */
package com.quavodor.chat.modules.doubts.model.data;

import java.io.Serializable;

public class BaseModel extends AnaCardTypeData implements Serializable {
	private String id;
	private String text;
	private boolean isImageContained;
	/**
	 * Kept as a String, not a number; its getter and setter use camel-case names that differ from
	 * the field's.
	 */
	private String no_of_followers;

	/**
	 * These are boxed Integers, so setters accept null, and unboxing a null getter result throws
	 * NullPointerException. Counts and followed start at -1 while isLiked starts at 0.
	 */
	private Integer initialLikeCount = -1;
	private Integer modifiedLikeCount = -1;
	private Integer isLiked = 0;
	private Integer followed = -1;

	public Integer getInitialLikeCount() {
		return initialLikeCount;
	}

	public void setInitialLikeCount(Integer initialLikeCount) {
		this.initialLikeCount = initialLikeCount;
	}

	public Integer getModifiedLikeCount() {
		return modifiedLikeCount;
	}

	public void setModifiedLikeCount(Integer modifiedLikeCount) {
		this.modifiedLikeCount = modifiedLikeCount;
	}

	public Integer getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(Integer isLiked) {
		this.isLiked = isLiked;
	}

	public Integer getFollowed() {
		return followed;
	}

	public void setFollowed(Integer followed) {
		this.followed = followed;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isImageContained() {
		return isImageContained;
	}

	public void setImageContained(boolean isImageContained) {
		this.isImageContained = isImageContained;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getNoOfFollowers() {
		return no_of_followers;
	}

	public void setNoOfFollowers(String no_of_followers) {
		this.no_of_followers = no_of_followers;
	}


}
