/*
 * Checks form fields against non-blank, mobile and e-mail rules and shows the result on each
 * field's TextInputLayout. The two patterns are static and shared by every instance.
 * buildAppFormValidatorRulesFromNetwork asks the server config through AccountManager and
 * overwrites the patterns with any the response gives, so later checks use the new rules. Until
 * that response arrives, or when it fails, the built-in patterns stay.
 */
package com.quavodor.chat.application.validator;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.model.parser.ApiParser;
import com.quavodor.chat.application.utilities.MLog;
import com.quavodor.chat.modules.account.model.manager.AccountManager;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks form fields and shows the failure on the field's TextInputLayout. The mobile and e-mail
 * patterns start as the built-in ones and are replaced by those the server's app config gives.
 */
public class FormValidatorBuilder {
    /**
     * Request tag for the config call, also used as the log tag for its failures.
     */
    private static final String CONFIG_TAG = "form_validator_config";
    /**
     * A leading 1-9 followed by 6 to 14 digits, so 7 to 15 digits in all.
     */
    private static String mobileRegex = "^[1-9][0-9]{6,14}$";
    private static String emailRegex = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";

    /**
     * Each call gives a new instance, and all instances share only the static patterns.
     */
    public static FormValidatorBuilder buildAppFormValidator(Context context) {
        return new FormValidatorBuilder();
    }

    public static void buildAppFormValidatorRulesFromNetwork(Context context) {
        new AccountManager(new ApiParser() {
            @Override
            public AppData parseApiResponse(String response, String requestTag) throws JSONException {
                // A missing "data" or "validation" object throws, and the listener only logs it,
                // leaving both patterns as they were.
                JSONObject validation = new JSONObject(response).getJSONObject("data").getJSONObject("validation");
                // optString keeps the current pattern when the key is absent.
                mobileRegex = validation.optString("mobile", mobileRegex);
                emailRegex = validation.optString("email", emailRegex);
                return new AppData();
            }
        }, new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData data, String tag) {
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                MLog.e(CONFIG_TAG, e.getMessage());
            }

            @Override
            public void onInternalServerError(String message, String tag) {
                MLog.e(CONFIG_TAG, message);
            }
        }).getConfig(CONFIG_TAG);
    }

    public boolean isNotBlank(EditText editText, String errorMessage, TextInputLayout layout) {
        return check(!TextUtils.isEmpty(editText.getText().toString().trim()), errorMessage, layout);
    }

    public boolean isMobileNumberValid(EditText editText, TextInputLayout layout) {
        // Pattern.matches needs the whole trimmed text to match, and the pattern is compiled on
        // every call.
        return check(Pattern.matches(mobileRegex, editText.getText().toString().trim()),
                "Please enter a valid mobile number", layout);
    }

    public boolean isEmailIdValid(EditText editText, TextInputLayout layout) {
        return check(Pattern.matches(emailRegex, editText.getText().toString().trim()),
                "Please enter a valid email id", layout);
    }

    private boolean check(boolean valid, String errorMessage, TextInputLayout layout) {
        // A valid field clears any earlier error and hides the error area.
        layout.setError(valid ? null : errorMessage);
        layout.setErrorEnabled(!valid);
        return valid;
    }
}
