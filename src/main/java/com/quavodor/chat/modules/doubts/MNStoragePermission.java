/*
 * Callback that receives whether storage permission was granted.
 */
package com.quavodor.chat.modules.doubts;

public interface MNStoragePermission {
    public void onAction(boolean isGranted);
}
