/*
 * An immutable profile menu entry holding an id from ID, a title, a details text and an icon
 * resource id. The icon id is an Integer, so it may be null. toString returns the title, so
 * converting an entry to a string shows its title.
 */
package com.quavodor.chat.modules.dashboard.model.data;

public class ProfileItem {
    public final int id;
    public final String title;
    public final String details;
    public final Integer iconResId;

    public interface ID {
        int PROFILE = 0;
        int PROFILE_MENU_ITEM_REPORT_AN_ERROR = 1;
        int PROFILE_MENU_ITEM_LOG_OUT = 2;
        int PROFILE_MENU_ITEM_CHAT_REQUESTS = 3;
        int PROFILE_DIAGNOSE_PUSH_NOTIFICATION = 4;
        int PROFILE_MENU_SOCKET_CONNECTION_ON = 5;
        int PROFILE_MENU_SOCKET_CONNECTION_OFF = 6;
    }

    public ProfileItem(int id, String title, String details, Integer iconResId) {
        this.id = id;
        this.title = title;
        this.details = details;
        this.iconResId = iconResId;
    }

    @Override
    public String toString() {
        return title;
    }
}
