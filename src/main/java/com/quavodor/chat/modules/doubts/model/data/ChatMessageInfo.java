/*
 * Maps one pending chat line to an ORMLite table, keyed by a generated integer and tied to its
 * question by id, with text, an optional image path and a time stamp.
 */
package com.quavodor.chat.modules.doubts.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chat line written while offline, kept until it can be sent.
 */
@DatabaseTable
public class ChatMessageInfo {
    /**
     * Filled by the database on insert and only readable here, so a new object reads 0 until it is
     * stored.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    @DatabaseField
    private String questionId;
    @DatabaseField
    private String chatMsg;
    @DatabaseField
    private String imgFilePath;
    /**
     * Stored apart from imgFilePath; the two are set independently and nothing here keeps them
     * consistent.
     */
    @DatabaseField
    private boolean hasImage;
    /**
     * Set but never read here, since there is no getter.
     */
    @DatabaseField
    private long timeStamp;

    public int getId() {
        return id;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getChatMsg() {
        return chatMsg;
    }

    public void setChatMsg(String chatMsg) {
        this.chatMsg = chatMsg;
    }

    public String getImgFilePath() {
        return imgFilePath;
    }

    public void setImgFilePath(String imgFilePath) {
        this.imgFilePath = imgFilePath;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
