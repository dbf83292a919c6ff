// Stand-in for the chat SDK, which no registry serves: see README.md, "Stand-ins".
package com.applozic.mobicommons.file;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

/**
 * Picking files and telling their names and types.
 */
public class FileUtils {

    public enum GalleryFilterOptions {
        ALL_FILES("*/*");

        private final String mimeType;

        GalleryFilterOptions(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    public static Intent createGetContentIntent(GalleryFilterOptions option, PackageManager packageManager) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(option.mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    public static String getMimeTypeByContentUriOrOther(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileFormat(uri.toString()));
        }
        return type;
    }

    public static String getFileName(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0 && cursor.moveToFirst()) {
                    return cursor.getString(index);
                }
            } finally {
                cursor.close();
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * The extension of a file name, lower case, or "" when it has none.
     */
    public static String getFileFormat(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }
}
