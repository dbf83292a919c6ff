package com.quavodor.chat.modules.account.model.data;

import java.io.Serializable;

/**
 * A grade of a board in the app-wide catalogue.
 */
public class Grade implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
