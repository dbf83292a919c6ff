/*
 * Holds one board of the catalogue with its display order and its grades. It is Serializable, so a
 * board and its grade list can be put into a Bundle together.
 */
package com.quavodor.chat.modules.account.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * A board (curriculum) of the app-wide catalogue with its grades.
 */
public class Board implements Serializable {
    /**
     * The id is boxed, so it is null until set, while displayOrder defaults to 0.
     */
    private Integer id;
    private String name;
    private int displayOrder;
    private List<Grade> gradeList;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public List<Grade> getGradeList() {
        return gradeList;
    }

    public void setGradeList(List<Grade> gradeList) {
        this.gradeList = gradeList;
    }
}
