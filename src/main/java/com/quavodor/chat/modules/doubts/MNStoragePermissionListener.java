/*
 * Lets callers check storage permission now, or request it with a callback.
 */
package com.quavodor.chat.modules.doubts;

public interface MNStoragePermissionListener {
    boolean isStoragePermissionGranted();
    void checkStoragePermission(MNStoragePermission mnStoragePermission);
}
