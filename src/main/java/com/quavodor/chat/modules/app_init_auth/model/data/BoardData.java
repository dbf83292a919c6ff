/*
 * Stores one board per row of the local ORMLite table, keyed by the server's board id. AuthParser
 * writes these rows from the board response and returns the same objects for the board list to
 * show.
 */
package com.quavodor.chat.modules.app_init_auth.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A board offered at sign-up, as stored in the local board table.
 */
@DatabaseTable
public class BoardData {
    @DatabaseField(id = true)
    private int boardId;
    @DatabaseField
    private String boardName;
    /**
     * 0 when the response has no displayOrder.
     */
    @DatabaseField
    private int displayOrder;

    /**
     * ORMLite uses this no-argument constructor to build the objects it reads back.
     */
    public BoardData() {
    }

    public BoardData(int boardId, String boardName, int displayOrder) {
        this.boardId = boardId;
        this.boardName = boardName;
        this.displayOrder = displayOrder;
    }

    public int getBoardId() {
        return boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }
}
