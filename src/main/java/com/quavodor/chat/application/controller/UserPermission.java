/*
 * Holds what showPermissionReason needs: the reason dialog's icon, title and message, the manifest
 * permission, the request code used as the tag, and the listener. Most setters return this so the
 * object can be built in one chain. setIcon returns nothing, so it must be called on its own.
 */
package com.quavodor.chat.application.controller;

import android.graphics.drawable.Drawable;

/**
 * A runtime permission to ask for, with the reason shown first and who hears the outcome.
 */
public class UserPermission {
    private Drawable icon;
    private String title;
    private String requestMessage;
    private String manifestPermission;
    /**
     * Used as the request code and as the key in BaseActivity's listener maps, so permissions
     * asked for at the same time need different tags. It must fit the lower 16 bits that
     * FragmentActivity allows.
     */
    private int permissionRequestTag;
    /**
     * Must be set before showPermissionReason, which calls it on both buttons without a null
     * check.
     */
    private BaseActivity.PermissionListener permissionGrantListener;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public UserPermission setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getRequestMessage() {
        return requestMessage;
    }

    public UserPermission setRequestMessage(String requestMessage) {
        this.requestMessage = requestMessage;
        return this;
    }

    public String getManifestPermission() {
        return manifestPermission;
    }

    public UserPermission setManifestPermission(String manifestPermission) {
        this.manifestPermission = manifestPermission;
        return this;
    }

    public int getPermissionRequestTag() {
        return permissionRequestTag;
    }

    public UserPermission setPermissionRequestTag(int permissionRequestTag) {
        this.permissionRequestTag = permissionRequestTag;
        return this;
    }

    public BaseActivity.PermissionListener getPermissionGrantListener() {
        return permissionGrantListener;
    }

    public UserPermission setPermissionGrantListener(BaseActivity.PermissionListener permissionGrantListener) {
        this.permissionGrantListener = permissionGrantListener;
        return this;
    }
}
