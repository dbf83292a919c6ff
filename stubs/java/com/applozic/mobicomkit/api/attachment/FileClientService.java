// Stand-in for the chat SDK, which no registry serves: see README.md, "Stand-ins".
package com.applozic.mobicomkit.api.attachment;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;

/**
 * Local files of chat attachments, in the app's external files folder by kind.
 */
public class FileClientService {
    private final Context context;

    public FileClientService(Context context) {
        this.context = context;
    }

    public static File getFilePath(String fileName, Context context, String mimeType) {
        String folder = mimeType != null && mimeType.startsWith("image") ? "image"
                : mimeType != null && mimeType.startsWith("video") ? "video" : "other";
        File dir = new File(context.getExternalFilesDir(null), folder);
        dir.mkdirs();
        return new File(dir, fileName);
    }

    /**
     * Copies the content the Uri points at into the file.
     */
    public void writeFile(Uri uri, File file) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
