/*
 * Wraps an in-memory BasicCookieStore and mirrors it through SharedPrefUtils so cookies last
 * across restarts. The constructor reloads the saved list. Each change then rewrites the whole
 * list, with every public method synchronized on this object.
 */
package com.quavodor.chat.application.cookies;

import android.content.Context;

import com.quavodor.chat.utils.SharedPrefUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * The HTTP client's cookie jar, written to the app's cookie file on every change so the session
 * survives a restart of the app.
 */
public class PersistentCookieStore implements CookieStore {
    private final Context context;
    private final BasicCookieStore store = new BasicCookieStore();

    public PersistentCookieStore(Context context) {
        // Keeping the application context means the store does not hold an activity alive.
        this.context = context.getApplicationContext();
        byte[] saved = SharedPrefUtils.getCookieObject(this.context);
        if (saved != null) {
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(saved));
                // The saved bytes hold one serialized list, and each element is added back as a
                // cookie; on a read failure, loading stops and the error is printed.
                for (Object cookie : (List<?>) in.readObject()) {
                    store.addCookie((Cookie) cookie);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        store.addCookie(cookie);
        // Saved after each add, so the cookie is on disk as soon as this returns.
        save();
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        // Rewrites storage only when something expired, so a call that removes nothing costs no
        // write.
        boolean cleared = store.clearExpired(date);
        if (cleared) {
            save();
        }
        return cleared;
    }

    @Override
    public synchronized void clear() {
        store.clear();
        save();
    }

    private void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // The live cookies are copied into an ArrayList, which is serializable. Each Cookie
            // must also be serializable, or the save fails and the error is only printed.
            out.writeObject(new ArrayList<>(store.getCookies()));
            out.close();
            SharedPrefUtils.writeCookieObject(bytes.toByteArray(), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
