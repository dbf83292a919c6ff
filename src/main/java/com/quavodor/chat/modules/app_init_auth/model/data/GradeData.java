package com.quavodor.chat.modules.app_init_auth.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A grade offered at sign-up, as stored in the local grade table.
 */
@DatabaseTable
public class GradeData {
    @DatabaseField(id = true)
    private int gradeId;
    @DatabaseField
    private String gradeName;

    public GradeData() {
    }

    public GradeData(int gradeId, String gradeName) {
        this.gradeId = gradeId;
        this.gradeName = gradeName;
    }

    public int getGradeId() {
        return gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }
}
