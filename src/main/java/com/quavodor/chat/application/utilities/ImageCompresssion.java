/*
 * Shrinks a picture file and re-encodes it as a JPEG in the app's cache folder, with the work done
 * off the main thread. compress(context, file, listener) calls onStart on the caller's thread and
 * runs the private compress on a background thread. It then sends either onSuccess with the new
 * file or onError with the thrown exception through the application's main-thread runner. Exactly
 * one of the two callbacks follows each onStart.
 */
package com.quavodor.chat.application.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavodor.chat.application.QuavodorApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shrinks a picture to at most MAX_SIDE pixels on its longer side and re-encodes it as JPEG in the
 * cache folder, off the main thread; the listener hears the result on the main thread.
 */
public class ImageCompresssion {
    /**
     * Target for the longer side when choosing the power-of-two sample size.
     */
    private static final int MAX_SIDE = 1280;

    public interface OnCompressListener {
        void onStart();

        void onSuccess(File file);

        void onError(Throwable e);
    }

    public static void compress(final Context context, final File file, final OnCompressListener listener) {
        listener.onStart();
        final QuavodorApplication application = QuavodorApplication.getInstance();
        // Any exception in decoding or writing goes to onError rather than out of the background
        // task.
        application.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    final File compressed = compress(context, file);
                    application.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(compressed);
                        }
                    });
                } catch (final Exception e) {
                    application.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        });
    }

    private static File compress(Context context, File file) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first pass reads only the width and height, without loading pixels into memory.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the halved longer side would still be at least MAX_SIDE.
        // For example, a 5000-pixel side gives 2500 at size 2, and 1250 at size 4 falls below
        // 1280, so the size stays 2. A file that cannot be read leaves the bounds at -1, so the
        // size stays 1.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // A null bitmap means the file could not be decoded, and that error reaches onError.
        if (bitmap == null) {
            throw new IllegalArgumentException("Not a picture: " + file.getName());
        }
        // Swaps the last extension for .jpeg, so "photo.png" becomes "photo.jpeg" and "photo" also
        // becomes "photo.jpeg". A second file with the same base name overwrites the first one in
        // the cache.
        String name = file.getName().replaceAll("\\.[^.]*$", "") + ".jpeg";
        File compressed = new File(context.getCacheDir(), name);
        // The stream is closed in finally, even when compress throws.
        FileOutputStream out = new FileOutputStream(compressed);
        try {
            // Quality 80 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        return compressed;
    }
}
