/*
 * Copies the content behind a Uri into a local file on a background thread while an indeterminate
 * progress dialog is shown. It then returns the file's path, wrapped as a Uri, to the callback on
 * the UI thread. The context is held weakly, so the task does not keep it alive, but the
 * constructor and onPreExecute both need it to still exist.
 */
package com.quavodor.chat.modules.doubts;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.applozic.mobicomkit.api.attachment.FileClientService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLConnection;

public class AttachmentAsyncTask extends AsyncTask<Void, Integer, Boolean> {
    WeakReference<Context> context;
    File file;
    Uri uri;
    FileClientService fileClientService;
    AttachmentFileCallback attachmentFileCallback;
    ProgressDialog progressDialog;

    public AttachmentAsyncTask(File file, Uri imageUri, Context context, AttachmentFileCallback attachmentFileCallback) {
        // Weak reference, so a running task does not keep the screen's context from being
        // collected.
        this.context = new WeakReference<Context>(context);
        this.file = file;
        this.uri = imageUri;
        // The file service is created here, so the context must be alive when the task is
        // constructed.
        this.fileClientService = new FileClientService(this.context.get());
        this.attachmentFileCallback = attachmentFileCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground. The dialog cannot be cancelled by the user
        // and stays up until onPostExecute dismisses it.
        progressDialog = ProgressDialog.show(context.get(),
                "", "Loading please wait...", true);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        String type = URLConnection.guessContentTypeFromName(file.getName());
        // The write happens on the worker thread, so the UI thread is not blocked by file I/O.
        if (fileClientService != null) {
            fileClientService.writeFile(uri, file);
        }

        if (type == null) {
            return true;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // Dismisses the dialog only if it is still showing, so a dialog that is already closed is
        // left alone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (file == null) {
            return;
        }
        // Uri.parse on a bare absolute path gives a Uri without a scheme whose path is the file
        // path, for example /data/x.jpg.
        Uri uri = Uri.parse(file.getAbsolutePath());

        if (attachmentFileCallback != null) {
            attachmentFileCallback.onFileChosen(uri);
        }
    }

    public interface AttachmentFileCallback {
        void onFileChosen(Uri uri);
    }
}
