package com.quavodor.chat.modules.doubts.model.data;

import com.quavodor.chat.application.model.data.AppData;

/**
 * Data class for assigned question.
 * 
 */
public class AssignData extends AppData{
	/**
	 * Setters below return this so they can be chained, except setWaitUntilInSeconds, which
	 * returns void and ends a chain.
	 */
	private long questionId;
	private long assignedTo;
	private int waitUntilInSeconds;
	
	/**
	 * Tells whether the given question is assigned or not.
	 * */
	private boolean isAssigned;

	/**
	 * Unlike the other fields, this one has no chained setter; set it in its own statement.
	 */
	public int getWaitUntilInSeconds() {
        return waitUntilInSeconds;
    }

    public void setWaitUntilInSeconds(int waitUntilInSeconds) {
        this.waitUntilInSeconds = waitUntilInSeconds;
    }

    /**
	 * @return the questionId
	 */
	public long getQuestionId() {
		return questionId;
	}
	/**
	 * @param questionId the questionId to set
	 */
	public AssignData setQuestionId(long questionId) {
		this.questionId = questionId;
		return this;
	}
	/**
	 * @return the assignedTo
	 */
	public long getAssignedTo() {
		return assignedTo;
	}
	/**
	 * @param assignedTo the assignedTo to set
	 */
	public AssignData setAssignedTo(long assignedTo) {
		this.assignedTo = assignedTo;
		return this;
	}
	
	/**
	 * @return whether the question is assigned.
	 */
	public boolean isAssigned() {
		return isAssigned;
	}
	/**
	 * Sets whether the question is assigned.
	 * 
	 */
	public AssignData setAssigned(boolean isAssigned) {
		this.isAssigned = isAssigned;
		return this;
	}
}
