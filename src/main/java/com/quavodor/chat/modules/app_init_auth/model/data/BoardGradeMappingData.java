/*
 * Stores one row per board and grade pairing found in a grade response. AuthParser builds these
 * rows from the board list it was given.
 */
package com.quavodor.chat.modules.app_init_auth.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Which grade belongs to which board.
 */
@DatabaseTable
public class BoardGradeMappingData {
    /**
     * A generated key, because the same board id or grade id can appear in many rows.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int boardId;
    @DatabaseField
    private int gradeId;

    public BoardGradeMappingData() {
    }

    public BoardGradeMappingData(int boardId, int gradeId) {
        this.boardId = boardId;
        this.gradeId = gradeId;
    }
}
