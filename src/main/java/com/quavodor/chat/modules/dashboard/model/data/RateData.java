/*
 * ORMLite-mapped row holding one rating reason: its own id, its text and the star category it sits
 * under, read and written through plain getters and setters.
 */
package com.quavodor.chat.modules.dashboard.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A reason the expert can give when rating a student, under its star category ("star1".."star5").
 */
@DatabaseTable
public class RateData {
    /**
     * The table's key, generated on insert; the id field below is a separate column with no unique
     * flag, so the mapping itself allows repeats of it.
     */
    @DatabaseField(generatedId = true)
    private int rowId;
    @DatabaseField
    private String id;
    @DatabaseField
    private String description;
    @DatabaseField
    private String rateCategoryName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRateCategoryName() {
        return rateCategoryName;
    }

    public void setRateCategoryName(String rateCategoryName) {
        this.rateCategoryName = rateCategoryName;
    }
}
