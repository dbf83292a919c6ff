/*
 * Shared base for the app's screens, giving them theme selection, navigation helpers, toasts, one
 * progress dialog, message dialogs, runtime permission requests and logout. A permission request
 * stores its listener and optional never-ask message under its request code, and
 * onRequestPermissionsResult looks them up again to report the outcome. Logout runs in a fixed
 * order: the server call through AuthManager, then the chat SDK logout task, then
 * clearSessionAndOpenLogin. That last step wipes local data and restarts the task at the login
 * screen.
 */
package com.quavodor.chat.application.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.applozic.mobicomkit.api.account.user.UserLogoutTask;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.constants.CommonConstants;
import com.quavodor.chat.application.exception.AppErrorCodes;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.modules.app_init_auth.controller.NewLoginActivity;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.chat.modules.diagnostic.controller.MnSocketConnectionService;

import org.json.JSONException;


/**
 * Base of the app's screens: theme, navigation, toasts, progress and message dialogs, runtime
 * permissions, common API error handling and logout.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set before super.onCreate: 1 gives the plain full-screen theme of the entry screens.
     */
    protected int selectedTheme = 0;
    /**
     * Created on first use and reused afterwards, so each activity has at most one progress
     * dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Listeners waiting for a permission result, keyed by request code. An entry is removed when
     * its result arrives, and a second request with the same code replaces the first listener.
     */
    private final SparseArray<PermissionListener> permissionListeners = new SparseArray<>();
    /**
     * Optional settings prompts keyed by request code; these entries are not removed, only
     * overwritten by the next request with the same code.
     */
    private final SparseArray<String> neverAskMessages = new SparseArray<>();

    /**
     * Each request leads to one of these three calls, with the request code passed as the tag.
     */
    public interface PermissionListener {
        void permissionGranted(int tag);

        void permissionDenied(int tag);

        void permissionDeniedAndToldToNeverAsk(int tag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, so subclasses set selectedTheme before
        // calling it; 1 picks the full-screen theme and any other value the normal one.
        setTheme(selectedTheme == 1 ? R.style.AppTheme_FullScreen : R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    public void setupToolbar() {
    }

    /**
     * Low-profile mode dims the status and navigation bars without hiding them.
     */
    public void makeStatusBarDim() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    public void showLongToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showShortToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The context argument is not used; the dialog is always built on this activity, and it cannot
     * be cancelled, so it stays until hideProgressDialog is called.
     */
    public void showProgressDialog(Context context) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
        }
        // No dialog is shown on an activity that is finishing, and a dialog already showing is not
        // shown twice.
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press the button; a null listener only
     * closes it.
     */
    public void showPopupMessage(String message, String title, String positiveText,
                                 DialogInterface.OnClickListener positiveListener) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(positiveText, positiveListener).show();
    }

    public void showPopupMessage(String message, String title, String positiveText, String negativeText,
                                 DialogInterface.OnClickListener positiveListener,
                                 DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).show();
    }

    /**
     * An expired session logs the user out; any other error shows its message. A missing result
     * carries nothing to show.
     */
    public void handleCommonErrors(AppData appData) {
        if (appData == null) {
            return;
        }
        // LOG_OUT_USER is the code AppDataRequest sets when a response shows an expired session.
        // The message is shown, then appLozicSDKLogout(true) runs, which skips telling the server.
        if (appData.getErrorCode() == AppErrorCodes.LOG_OUT_USER) {
            showLongToast(appData.getErrorMessage());
            appLozicSDKLogout(true);
        } else {
            // An error with no message still shows the common fallback text.
            showLongToast(appData.getErrorMessage() != null ? appData.getErrorMessage()
                    : CommonConstants.SOMETHING_WENT_WRONG_MESSAGE);
        }
    }

    public void openActivity(Class<?> activityClass) {
        openActivity(activityClass, null);
    }

    public void openActivity(Class<?> activityClass, Bundle extras) {
        openActivity(intentFor(activityClass, extras));
    }

    public void openActivity(Intent intent) {
        startActivity(intent);
    }

    public void openActivityForResult(Class<?> activityClass, Bundle extras, int requestCode) {
        startActivityForResult(intentFor(activityClass, extras), requestCode);
    }

    public void openActivityClearTask(Class<?> activityClass, Bundle extras) {
        Intent intent = intentFor(activityClass, extras);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back cannot return to
        // the screens left behind.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Shared by the open helpers; null extras leave the intent without any.
     */
    private Intent intentFor(Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(this, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * True only when the permission is granted at the moment of the call.
     */
    public boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows why the permission is wanted, then asks for it; the listener hears the outcome.
     */
    public void showPermissionReason(final UserPermission permission) {
        new AlertDialog.Builder(this).setIcon(permission.getIcon()).setTitle(permission.getTitle())
                .setMessage(permission.getRequestMessage()).setCancelable(false)
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null never-ask message means a permanent denial here shows no settings
                        // prompt, though the listener is still told.
                        requestPermission(permission.getPermissionGrantListener(), permission.getManifestPermission(),
                                permission.getPermissionRequestTag(), null);
                    }
                })
                .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the reason dialog reports a plain denial without asking the
                        // system at all.
                        permission.getPermissionGrantListener().permissionDenied(permission.getPermissionRequestTag());
                    }
                }).show();
    }

    /**
     * Asks for the permission unless it is held. When the user has said never to ask again, the
     * message, if any, offers the app's settings.
     */
    public void requestPermission(PermissionListener listener, String permission, int requestCode,
                                  String neverAskMessage) {
        // When the permission is already held, the listener is told at once and synchronously, and
        // nothing is stored or shown.
        if (checkPermission(permission)) {
            listener.permissionGranted(requestCode);
            return;
        }
        // Stored before the request so the result callback can find them by the same code.
        permissionListeners.put(requestCode, listener);
        neverAskMessages.put(requestCode, neverAskMessage);
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Calling super first lets the activity's fragments receive results for their own
        // requests.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionListener listener = permissionListeners.get(requestCode);
        // A code with no stored listener, such as one requested elsewhere, is ignored.
        if (listener == null) {
            return;
        }
        permissionListeners.remove(requestCode);
        // Only the first permission is checked, since requestPermission asks for exactly one. An
        // empty result array, which the system gives when a request is interrupted, counts as not
        // granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.permissionGranted(requestCode);
        } else if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            String message = neverAskMessages.get(requestCode);
            if (message != null) {
                showPopupMessage(message, "Permission needed", "Settings", "Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openAppInfoActivity();
                            }
                        }, null);
            }
            // The listener hears this outcome whether or not a settings prompt was shown.
            listener.permissionDeniedAndToldToNeverAsk(requestCode);
        } else {
            listener.permissionDenied(requestCode);
        }
    }

    /**
     * Opens the system app-details screen for this package, where the user can switch permissions
     * on by hand.
     */
    public void openAppInfoActivity() {
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null)));
    }

    public void stopSocketConnectionService() {
        stopService(new Intent(this, MnSocketConnectionService.class));
    }

    /**
     * Full logout: the server is told, the chat SDK session ends, local data is wiped and the login
     * screen opens.
     */
    public void logoutUser() {
        // The server's answer is ignored, as all three callbacks are empty; the local logout below
        // starts at once without waiting for it.
        new AuthManager(new AuthParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData data, String tag) {
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
            }

            @Override
            public void onInternalServerError(String message, String tag) {
            }
        }).logoutApp(this, "LOGOUT");
        appLozicSDKLogout(true);
    }

    /**
     * Ends the chat SDK session, then wipes the local session and opens the login screen. With
     * serverLoggedOut false the server is told first, through logoutUser.
     */
    public void appLozicSDKLogout(boolean serverLoggedOut) {
        // With false, the call goes through logoutUser, which calls back here with true, so the
        // SDK logout task runs once.
        if (!serverLoggedOut) {
            logoutUser();
            return;
        }
        showProgressDialog(this);
        // Success and failure both lead to the same cleanup, so a failed SDK logout still ends the
        // session locally.
        new UserLogoutTask(new UserLogoutTask.TaskListener() {
            @Override
            public void onSuccess(Context context) {
                clearSessionAndOpenLogin();
            }

            @Override
            public void onFailure(Exception e) {
                clearSessionAndOpenLogin();
            }
        }, this).execute((Void) null);
    }

    private void clearSessionAndOpenLogin() {
        // The dialog is hidden before finish so it is not left on a closing window. The socket
        // service stops and the stored user is deleted before the login screen opens, and finish
        // then closes this activity.
        hideProgressDialog();
        stopSocketConnectionService();
        QuavodorApplication.getInstance().deleteUser();
        openActivityClearTask(NewLoginActivity.class, null);
        finish();
    }
}
