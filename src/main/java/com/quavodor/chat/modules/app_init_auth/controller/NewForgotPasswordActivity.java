/*
 * Collects an email address and asks the server to start a password reset. On create it tries to
 * prefill the field from the device's Google accounts, first requesting GET_ACCOUNTS through the
 * base class's permission flow; the permission callbacks recognise that request by tag 3. With one
 * account the field is filled directly, and with several a chooser dialog is shown. forgotPassword
 * validates the field, shows progress and calls AuthManager.forgotPassword with
 * "forgot_password_tag"; onAPIResponse shows the server's message and closes the screen.
 */
package com.quavodor.chat.modules.app_init_auth.controller;

import android.Manifest;
import android.app.Service;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.chat.R;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.controller.UserPermission;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.application.validator.FormValidatorBuilder;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.modules.app_init_auth.model.parser.AuthParser;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;

import org.json.JSONException;

public class NewForgotPasswordActivity extends BaseActivity implements OnAPIResponseListener, BaseActivity.PermissionListener {

    private EditText etEmail;
    private TextInputLayout tilEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_forgot_password);

        initViews();

        initToolbar();

        makeStatusBarDim();

        // Prefill runs once, at creation, and not again when the screen resumes.
        readAllEmailAddressFromPhone();

    }

    private void initViews() {
        etEmail = (EditText) findViewById(R.id.etEmail);
        tilEmail = (TextInputLayout) findViewById(R.id.tilEmail);

        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    forgotPassword(null);
                }
                return false;
            }
        });
    }

    private void readAllEmailAddressFromPhone() {
        // Without the permission, the reason dialog is shown and reading waits for
        // permissionGranted with tag 3.
        if(!checkPermission(Manifest.permission.GET_ACCOUNTS)) {
            UserPermission request = new UserPermission();
            request.setRequestMessage("To auto fill your email address allow app to read your contacts");
            request.setPermissionGrantListener(this)
                    .setManifestPermission(Manifest.permission.GET_ACCOUNTS)
                    .setPermissionRequestTag(3);
            showPermissionReason(request);
            return;
        }
        readUsersEmailAddress(true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Records a screen-navigation analytics event on every start, so coming back to this
        // screen counts again.
        WebEngage.get().analytics().screenNavigated("Forgot Password");
    }

    /**
     * With exactly one account email, the field is filled directly. With several, the chooser
     * appears only when isOnlyOneFilled is true. With none, the field is left for manual entry.
     */
    private void readUsersEmailAddress(boolean isOnlyOneFilled) {
        ArrayList<String> emails = Utils.getGoogleAccountEmails(this);
        if(emails.size()==1) {
            setEmailAddress(emails.get(0));
        } else if(emails.size()>1 && isOnlyOneFilled){
            showAllGoogleAccountEmailList(emails);
        }
    }

    private void setEmailAddress(String email) {
        etEmail.setText(email);
        etEmail.setSelection(email.length());
    }

    /**
     * Builds a dialog with one clickable row per email. Tapping a row fills the field and closes
     * the dialog, and the negative button "Fill manually" closes it without filling anything.
     */
    private void showAllGoogleAccountEmailList(ArrayList<String> emails) {
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View emailListView = layoutInflater.inflate(R.layout.e_email_pop_up_item, null);

        LinearLayout linearLayout = (LinearLayout) emailListView.findViewById(R.id.container);
        final MaterialStyledDialog emailDialog = new MaterialStyledDialog.Builder(this)
                .setIcon(new IconicsDrawable(this).icon(MaterialDesignIconic.Icon.gmi_email).color(Color.WHITE))
                .withDialogAnimation(true).setHeaderColor(R.color.color_primary)
                .setTitle("Please select your registered email")
                .setNegativeText("Fill manually")
                .withDarkerOverlay(true)
                .setCustomView(emailListView, 20, 20, 20, 20)
                .build();
        // One listener is shared by all rows and reads the text of the row that was tapped.
        View.OnClickListener onEmailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                setEmailAddress(tv.getText().toString().trim());
                emailDialog.dismiss();
            }
        };
        for(int i = 0; i < emails.size(); i++) {
            String email = emails.get(i);
            TextView tv = getTextViewForEmail();
            tv.setText(email);
            tv.setOnClickListener(onEmailClickListener);
            linearLayout.addView(tv);
        }
        emailDialog.show();
    }

    /**
     * Each row takes the full width, uses 16sp text and shows a single line, with long addresses
     * cut off by an ellipsis.
     */
    private TextView getTextViewForEmail() {
        TextView textView = new TextView(this);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = getResources().getDimensionPixelOffset(R.dimen.mn_16dp);
        textView.setPadding(padding, padding, padding, padding);

        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return textView;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle("Forgot password");
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_primary));
    }

    /**
     * Hides the keyboard before validating, so any error shown on tilEmail is not covered by it.
     */
    public void forgotPassword(View view) {
        Utils.hideKeyboardOnLeavingScreen(this, etEmail);

        if(!FormValidatorBuilder.buildAppFormValidator(this).isEmailIdValid(etEmail, tilEmail)) {
            return;
        }

        showProgressDialog(this);
        AuthManager authManager= new AuthManager(new AuthParser(), this);
        // Sends the trimmed email; the result comes back through onAPIResponse under the same tag.
        authManager.forgotPassword("forgot_password_tag", etEmail.getText().toString().trim());
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            switch (tag) {
                case "forgot_password_tag":
                    // For this tag the parsed data is the server's message text. It is shown as a
                    // toast and the screen closes.
                    String msg = (String) appData.getData();
                    showLongToast(msg);
                    finish();
                    break;
            }
        } else {
            // A null or failed response goes to the base class's common error handling and keeps
            // the screen open.
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // Ends the progress dialog and shows the failure, leaving the entered email in place for a
        // retry.
        hideProgressDialog();
        showLongToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        showLongToast(e.getMessage());
    }

    @Override
    public void permissionGranted(int requestTag) {
        // Tag 3 is the GET_ACCOUNTS request made in readAllEmailAddressFromPhone.
        if(requestTag == 3) {
            readUsersEmailAddress(true);
        }
    }

    @Override
    public void permissionDenied(int requestTag) {

    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestTag) {
        // After "never ask again", the app's system info screen is opened so the permission can be
        // granted there.
        if(requestTag == 3) {
            openAppInfoActivity();
            return;
        }
    }
}
