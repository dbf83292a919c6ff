/*
 * Maps one owed rating to an ORMLite table keyed by the question id, with the student's id,
 * picture URL and a retry counter.
 */
package com.quavodor.chat.modules.doubts.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A finished chat whose student the expert still owes a rating, with the number of tries so far.
 */
@DatabaseTable
public class RateSessionData {
    /**
     * The question id is the primary key, so there is at most one row per question.
     */
    @DatabaseField(id = true)
    private String questionId;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String profileImageUrl;
    /**
     * Starts at 0 on a new object; callers read and set it, and nothing here increments it.
     */
    @DatabaseField
    private int trials;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public int getTrials() {
        return trials;
    }

    public void setTrials(int trials) {
        this.trials = trials;
    }
}
