// Stand-in for the chat SDK, which no registry serves: see README.md, "Stand-ins".
package com.applozic.mobicomkit.api;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The stand-in's link to the chat server (the stub server at chatapp.example): JSON over HTTPS,
 * run on a background thread with the outcome handed to the main thread.
 */
public class ChatServer {
    public static final String BASE_URL = "https://chatapp.example";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Call {
        JSONObject run() throws Exception;
    }

    public interface Result {
        void onResult(JSONObject response, Exception error);
    }

    public static void async(final Call call, final Result result) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                Exception error = null;
                try {
                    response = call.run();
                } catch (Exception e) {
                    error = e;
                }
                final JSONObject finalResponse = response;
                final Exception finalError = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        result.onResult(finalResponse, finalError);
                    }
                });
            }
        });
    }

    public static void runOnMain(Runnable runnable) {
        MAIN.post(runnable);
    }

    /**
     * Sends the body (or nothing) and returns the JSON answer; an error status throws with the
     * server's message.
     */
    public static JSONObject request(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
        }
        return read(connection);
    }

    /**
     * Posts the fields and the file as multipart/form-data.
     */
    public static JSONObject upload(String path, JSONObject fields, File file) throws Exception {
        String boundary = "chat" + System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = connection.getOutputStream();
        for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
                    + fields.get(key) + "\r\n").getBytes("UTF-8"));
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
                + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        copy(in, out);
        in.close();
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
        return read(connection);
    }

    private static JSONObject read(HttpURLConnection connection) throws Exception {
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            copy(in, bytes);
            in.close();
        }
        JSONObject json = new JSONObject(bytes.size() == 0 ? "{}" : bytes.toString("UTF-8"));
        if (code >= 400) {
            throw new IOException(json.optString("message", "Chat server error " + code));
        }
        return json;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
