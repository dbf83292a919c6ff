/*
 * Stands in for the device's gallery, file manager and camera so tests can give the app pictures
 * and files. file() writes a real file into the Pictures folder and registers this provider, whose
 * query, getType and openFile serve that file by its last path segment. answer() reads an intent
 * the app started for a result and delivers RESULT_OK with such a file, or a PNG written to the
 * camera's output URI. A file must be written with file() before the app reads its URI.
 */
package com.quavodor.chat;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's own apps for pictures and files: its gallery and file manager share the files in
 * its Pictures folder through this provider (content://device.files/NAME, with name and size), and
 * its camera writes a photo where the app asks. {@link #answer} plays them when the app starts one.
 */
public class DeviceFiles extends ContentProvider {
    public static final String AUTHORITY = "device.files";

    /**
     * A file in the device's Pictures folder, as its gallery and file manager hand it out; a
     * picture (a PNG of one colour) unless the name says otherwise, of the given size if larger.
     */
    public static Uri file(String name, long size) {
        try {
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            folder.mkdirs();
            File file = new File(folder, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(name.endsWith(".png") ? png() : ("A file named " + name).getBytes("UTF-8"));
                // Growing a file with truncate does nothing, so it is lengthened by writing one
                // zero byte at size - 1: a 30-byte text with size 1000 ends up exactly 1000 bytes
                // long. A size of 0 or less leaves the content as written.
                if (size > out.getChannel().size()) {
                    out.getChannel().truncate(size).position(size - 1).write(java.nio.ByteBuffer.wrap(new byte[1]));
                }
            }
            // Registering here lets the returned URI resolve whether or not the provider was set
            // up before.
            Robolectric.setupContentProvider(DeviceFiles.class, AUTHORITY);
            return Uri.parse("content://" + AUTHORITY + "/" + name);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Plays the device's app for an intent the app started for a result; false when the device has
     * none for it.
     */
    public static boolean answer(Activity activity, Intent intent, int requestCode) throws IOException {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            // A chooser only wraps the real request, so the wrapped intent is answered in its
            // place.
            return answer(activity, (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT), requestCode);
        }
        Intent result = null;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera's photo goes to whatever URI the app put in EXTRA_OUTPUT and is read back
            // through it; the result intent carries no data.
            try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                out.write(png());
            }
            result = new Intent();
        } else if (Intent.ACTION_GET_CONTENT.equals(intent.getAction()) || Intent.ACTION_PICK.equals(intent.getAction())) {
            result = new Intent().setData(file("photo.png", 0));
        }
        // Intents of any other action get no result at all, so the activity sees nothing come
        // back.
        if (result != null) {
            shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result);
        }
        return result != null;
    }

    /** A 64 x 48 PNG in one colour. */
    private static byte[] png() throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // Each scanline is a filter-type byte of 0 (no filter) and then 64 RGB pixels, so 1 + 64 *
        // 3 = 193 bytes a row and 9264 bytes over 48 rows.
        for (int y = 0; y < 48; y++) {
            raw.write(0);
            for (int x = 0; x < 64; x++) {
                raw.write(new byte[] {(byte) 40, (byte) 120, (byte) 200});
            }
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        // DeflaterOutputStream writes the zlib stream that IDAT requires; closing it is what
        // flushes the last compressed bytes before they are read.
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
            deflater.write(raw.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // Width 64 and height 48 as big-endian ints, then bit depth 8, colour type 2 (RGB), and
        // zero for compression, filter and interlace.
        chunk(png, "IHDR", new byte[] {0, 0, 0, 64, 0, 0, 0, 48, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        CRC32 crc = new CRC32();
        // The CRC covers the chunk type and data but not the length, which is why the length is
        // written first and left out of the checksum.
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static File fileOf(Uri uri) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // Projection, selection and sort order are ignored; a name with no file behind it reports
        // a size of 0.
        cursor.addRow(new Object[] {uri.getLastPathSegment(), fileOf(uri).length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        // The file is opened read-only whatever mode is asked for.
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
