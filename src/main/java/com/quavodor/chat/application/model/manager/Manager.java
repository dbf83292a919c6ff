/*
 * Base class for the module managers, giving subclasses network calls and local storage. The
 * parser-and-listener constructor creates the WebService that every network method forwards to.
 * The other constructors leave it null, and any network method then throws. Database access goes
 * through the application's ORMLite helper, and two helpers save and load a Serializable object in
 * a private app file.
 */
package com.quavodor.chat.application.model.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.model.database.FrameworkORMDatabaseHelper;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.model.parser.ApiParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of every module manager: network calls go through one WebService built from the parser and
 * listener, database access through the application's ORMLite helper. A manager made without a
 * parser and listener serves the database only.
 */
public class Manager {
    /**
     * Null unless the manager was built with a parser and listener; nothing sets it afterwards.
     */
    private WebService webService;

    public Manager() {
    }

    /**
     * The dao argument is not stored, so this acts the same as the no-argument constructor.
     */
    public Manager(Dao dao) {
    }

    public Manager(ApiParser parser, OnAPIResponseListener listener) {
        webService = new WebService(parser, listener);
    }

    /**
     * Throws a RuntimeException with a set message, not a NullPointerException, so a database-only
     * manager that makes a network call fails at that call.
     */
    private WebService getWebService() {
        if (webService == null) {
            throw new RuntimeException(WebService.WEB_SERVICE_INITIALISATION_EXCEPTION_MESSAGE);
        }
        return webService;
    }

    protected void getData(String url, Map<String, String> headers, String tag) {
        getWebService().getData(url, headers, tag);
    }

    protected void postData(String url, Map<String, String> headers, Map<String, String> params, String tag) {
        getWebService().postData(url, headers, params, tag);
    }

    protected void putData(String url, Map<String, String> headers, Map<String, String> params, String tag) {
        getWebService().putData(url, headers, params, tag);
    }

    protected void postJSONRequest(String url, Map<String, String> headers, JSONObject body, String tag) {
        getWebService().postJSONRequest(url, headers, body, tag);
    }

    protected void uploadFiles(String url, Map<String, String> headers, Map<String, String> params,
                               Map<String, File> files, String tag) {
        getWebService().uploadFiles(url, headers, params, files, tag);
    }

    /**
     * Also needs the WebService, so a database-only manager throws here too.
     */
    public void cancelRequestByTag(String tag) {
        getWebService().cancelRequestByTag(tag);
    }

    /**
     * Returns the application's helper on each call rather than keeping a reference of its own.
     */
    public FrameworkORMDatabaseHelper getHelper() {
        return QuavodorApplication.getInstance().getHelper();
    }

    /**
     * Writes the object to a private file of the app, replacing what was there.
     */
    public void saveSerializedBeanObject(Context context, String fileName, Object object) throws IOException {
        // MODE_PRIVATE replaces any earlier file of that name. A non-serializable object makes
        // writeObject throw NotSerializableException, which reaches the caller.
        ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
        try {
            out.writeObject(object);
        } finally {
            // Closing in finally releases the file even when writing fails.
            out.close();
        }
    }

    /**
     * Reads back what saveSerializedBeanObject wrote, or null when nothing was saved.
     */
    public Object getDeSerializedBeanObject(Context context, String fileName) throws IOException {
        File file = context.getFileStreamPath(fileName);
        // A missing file gives null, but a corrupt or partial file throws instead.
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            // A class that cannot be found is rethrown as IOException, so callers handle one
            // checked exception type.
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
