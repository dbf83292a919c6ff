package com.quavodor.chat.utils;

import android.content.Context;

import com.quavodor.chat.application.utilities.MLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads files bundled in the app's assets.
 */
public class FileUtils {

    /**
     * The whole asset as UTF-8 text, or null when it cannot be read.
     */
    public static String getAssetFileAsString(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            MLog.e("FileUtils", fileName + ": " + e.getMessage());
            return null;
        }
    }
}
