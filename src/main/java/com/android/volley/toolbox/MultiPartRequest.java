/*
 * Builds a multipart/form-data POST body in memory and reports the matching content type, while
 * StringRequest handles the response. getBody writes all text params first, then each file with a
 * guessed Content-Type, then the closing marker. Every part is separated by the same BOUNDARY that
 * getBodyContentType announces, so the two must stay in step.
 */
package com.android.volley.toolbox;

import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

/**
 * POST sent as multipart/form-data: each param as a text part, each file under its map key. The
 * raw response body is delivered as a String, as StringRequest delivers it.
 */
public class MultiPartRequest extends StringRequest {
    /**
     * The boundary is fixed once when the class loads, so every request in one process run shares
     * it; the millisecond suffix only makes it differ between runs.
     */
    private static final String BOUNDARY = "----QuavodorFormBoundary" + System.currentTimeMillis();
    private final Map<String, File> files;
    private final Map<String, String> params;

    public MultiPartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                            Map<String, File> files, Map<String, String> params) {
        super(Method.POST, url, listener, errorListener);
        this.files = files;
        this.params = params;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        // The whole body, file contents included, is held in memory before it is returned; a 2 MB
        // file gives a body a little over 2 MB.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                            + "\"\r\n\r\n" + param.getValue() + "\r\n");
                }
            }
            if (files != null) {
                for (Map.Entry<String, File> file : files.entrySet()) {
                    // The type is guessed from the file name alone; an unknown extension gives
                    // null, and the part is then sent as application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(file.getValue().getName());
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                            + "\"; filename=\"" + file.getValue().getName() + "\"\r\nContent-Type: "
                            + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
                    FileInputStream in = new FileInputStream(file.getValue());
                    byte[] buffer = new byte[8192];
                    // Copies the file 8192 bytes at a time; read returns -1 at end of file, which
                    // ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    // CRLF ends the file's bytes so the next boundary line starts on a line of its
                    // own.
                    write(out, "\r\n");
                }
            }
            // The final boundary carries a trailing "--", which marks the end of the multipart
            // body.
            write(out, "--" + BOUNDARY + "--\r\n");
        } catch (IOException e) {
            // A failure reading a file is rethrown unchecked, because this getBody declares no
            // checked exception.
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // Header lines and text values are encoded as UTF-8, so a non-ASCII name or value is sent
        // as multibyte UTF-8.
        out.write(text.getBytes("UTF-8"));
    }
}
