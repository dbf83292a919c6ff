/*
 * Collects the sign-up form and validates it field by field. It then posts the form together with
 * the board and grade ids that the earlier screens put into the intent. The request goes through
 * AuthManager with the REGISTER tag, and AuthParser parses that answer like a login: it stores the
 * profile and caches it in the application. On success this screen reads the cached profile to
 * start the OTP listener service and hand over to the navigation manager. Every failure path
 * closes the progress dialog and shows an error.
 */
package com.quavodor.chat.modules.app_init_auth.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.validator.FormValidatorBuilder;
import com.quavodor.chat.modules.account.controller.OtpListenerService;
import com.quavodor.chat.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.modules.app_init_auth.model.parser.AuthParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Last sign-up step: the new expert's name, e-mail, mobile and password, with the board and grade
 * chosen before. A registered user is logged in, the mobile OTP is awaited in the background and
 * the app goes on as after a login.
 */
public class NewRegisterActivity extends BaseActivity implements OnAPIResponseListener {
    private EditText etName, etEmail, etMobileNumber, etPassword;
    private TextInputLayout tilName, tilEmail, tilMobile, tilPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);
        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etMobileNumber = findViewById(R.id.etMobileNumber);
        etPassword = findViewById(R.id.etPassword);
        tilName = findViewById(R.id.tilName);
        tilEmail = findViewById(R.id.tilEmail);
        tilMobile = findViewById(R.id.tilMobile);
        tilPassword = findViewById(R.id.tilPassword);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("  SIGN UP");
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_primary));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        // The back arrow only finishes this screen; it sends no request.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        makeStatusBarDim();
    }

    public void register(View view) {
        FormValidatorBuilder validator = FormValidatorBuilder.buildAppFormValidator(this);
        // The checks stop at the first failing field, because && short-circuits. Later fields are
        // not checked, and only the first failure gets an error message.
        if (validator.isNotBlank(etName, "Name can not be blank", tilName)
                && validator.isEmailIdValid(etEmail, tilEmail)
                && validator.isMobileNumberValid(etMobileNumber, tilMobile)
                && validator.isNotBlank(etPassword, "Password can not be blank", tilPassword)) {
            Bundle extras = getIntent().getExtras();
            Map<String, String> form = new HashMap<>();
            form.put("data[profile][name]", etName.getText().toString().trim());
            form.put("data[profile][email]", etEmail.getText().toString().trim());
            // The dial code is fixed here, because the form has no field for it.
            form.put("data[profile][isd]", "+91");
            form.put("data[profile][mobile]", etMobileNumber.getText().toString().trim());
            form.put("data[profile][password]", etPassword.getText().toString().trim());
            // Without extras, both the board and the grade are sent as 0. getInt also gives 0 when
            // only the key is missing.
            form.put("data[profile][curriculum_id]", String.valueOf(extras == null ? 0 : extras.getInt("selectedBoardId")));
            form.put("data[profile][grade_id]", String.valueOf(extras == null ? 0 : extras.getInt("selectedGradeId")));
            // The dialog stays open until one of the three callbacks below hides it.
            showProgressDialog(this);
            // An AuthParser without a board list is enough here, because the REGISTER answer has
            // no grades to map.
            new AuthManager(new AuthParser(), this).doRegister("REGISTER", form);
        }
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        hideProgressDialog();
        if (data != null && data.isSucceeded()) {
            // Reads the profile that AuthParser cached while parsing this same response, rather
            // than the result data.
            NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
            // The service gets the full mobile number, with the dial code, and the user id as
            // text, so 42 becomes "42".
            startService(OtpListenerService.getOtpServiceIntent(this, profile.getMobileNumber(), "" + profile.getUserId()));
            new AppNavigationManager().navigate(this, profile);
        } else {
            // Covers both a null result and a parsed failure that carries the server's error code
            // and message.
            handleCommonErrors(data);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // A malformed answer shows the parser's exception message as a toast.
        hideProgressDialog();
        showLongToast(e.getMessage());
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        showLongToast(message);
    }
}
