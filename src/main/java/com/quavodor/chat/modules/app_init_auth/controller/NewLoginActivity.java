/*
 * Signs a user in with a login id and password, and routes them on based on the account type.
 * login() checks the form and the terms checkbox, gets a Firebase instance-id token, and sends the
 * credentials through AuthManager with the tag "LOGIN". The reply comes back in onAPIResponse,
 * which saves the password and the international flag into the shared NewProfileData. Users whose
 * type is not EXPERT_USER_TYPE go to BlockerActivity. Expert users register the device and then
 * either return RESULT_OK or go on through AppNavigationManager, as navigationFlow says. The
 * country lookup runs alongside and only sets isCurrentCountryIndia.
 */
package com.quavodor.chat.modules.app_init_auth.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.controller.WebViewActivityNew;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.application.validator.FormValidatorBuilder;
import com.quavodor.chat.modules.account.model.data.CountryData;
import com.quavodor.chat.modules.account.model.manager.AccountManager;
import com.quavodor.chat.modules.account.model.parser.UserApiParser;
import com.quavodor.chat.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.chat.utils.SharedPrefUtils;
import com.webengage.sdk.android.WebEngage;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

public class NewLoginActivity extends BaseActivity implements OnAPIResponseListener {

    private EditText etLoginId;
    private EditText etPassword;
    private TextInputLayout tiLayoutLoginId;
    private TextInputLayout tiLayoutPassword;
    private CheckBox tvTermsAndCondition;
    private TextView tvForgotPassword;
    /**
     * Read from the launching intent by initNavigationFlow. handleLoginResponse acts only on
     * RETURN_RESULT or NORMAL; any other value leaves the activity open after an expert login.
     */
    private int navigationFlow = AppNavigationManager.NAVIGATION_FLOW.RETURN_RESULT;
    private boolean showBackNavigation = false;
    /**
     * Starts as true and changes only when the country lookup returns a two-letter code. If the
     * login reply arrives first, the profile is saved as not international.
     */
    private boolean isCurrentCountryIndia = true;
    /**
     * Only profiles with this user type get device registration and normal navigation after login;
     * every other type is sent to BlockerActivity.
     */
    private static final int EXPERT_USER_TYPE = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while the base onCreate
        // runs.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        // Starts an asynchronous request. Both init calls come before setContentView because
        // neither touches views, and initToolbar later reads showBackNavigation.
        initCountry();
        initNavigationFlow();
        setContentView(R.layout.activity_new_login);
        Utils.hideKeyboardOnLoadingScreen(this);
        // initUi and initToolbar use findViewById, so they must run after setContentView.
        initUi();
        initToolbar();
        makeStatusBarDim();
    }

    private void initCountry() {
        // Uses its own listener so the country reply never enters this activity's onAPIResponse.
        // Server and parsing errors are ignored, which keeps the default.
        AccountManager manager = new AccountManager(new UserApiParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData data, String tag) {
                if (data != null && data.isSucceeded()) {
                    String countryCode = ((CountryData) data).getCountryCode();
                    // Only a non-empty two-letter code is used. "IN" in any letter case sets true;
                    // any other code, such as "US", sets false.
                    if (!TextUtils.isEmpty(countryCode) && countryCode.length() == 2) {
                        if(countryCode.equalsIgnoreCase("in"))
                            isCurrentCountryIndia = true;
                        else
                            isCurrentCountryIndia = false;
                    }
                }
            }

            @Override
            public void onInternalServerError(String error, String tag) {
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
            }
        });
        manager.getCurrentCountryDetail("current_country_detail");
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        hideProgressDialog();
        if (data != null && data.isSucceeded()) {
            // Only the "LOGIN" tag is handled. Replies with other tags, such as the device-details
            // request made below, only dismiss the progress dialog when they succeed.
            switch (tag) {
                case "LOGIN": {
                    // The password is read from the field again when the reply arrives, not taken
                    // from the values captured when login was sent.
                    String password = etPassword.getText().toString().trim();
                    NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                    newProfileData.setPassword(password);
                    newProfileData.setInternationalUser(!isCurrentCountryIndia);
                    AuthManager authManager = new AuthManager();
                    authManager.updateUserProfile(newProfileData);
                    // A non-expert user stops here, so no device details are sent, no navigation
                    // flow is applied, and no login event is logged.
                    if (newProfileData.getUserType() != EXPERT_USER_TYPE) {
                        showScreenForOtherUsers();
                        break;
                    }
                    AuthManager deviceDetailAuthManager = new AuthManager(new AuthParser(), this);
                    // This activity is the listener, so the device-details reply re-enters
                    // onAPIResponse under its own tag.
                    deviceDetailAuthManager.sendDeviceDetails(this);
                    handleLoginResponse();
                    Answers.getInstance().logLogin(new LoginEvent());
                }
                break;
            }
        } else {
            // Runs for a null result or one that did not succeed, whatever its tag.
            handleCommonErrors(data);
        }
    }


    @Override
    public void onInternalServerError(String error, String tag) {
        hideProgressDialog();
        showLongToast(error);
    }


    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        showLongToast(e.getMessage());
    }


    /**
     * Shows the limited screen for other users.
     */
    private void showScreenForOtherUsers() {
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        // The profile is saved with profileDetailFetched set to false before BlockerActivity
        // opens. finish() then takes the login screen off the back stack.
        data.setProfileDetailFetched(false);
        AuthManager authManager = new AuthManager();
        authManager.updateUserProfile(data);

        openActivity(BlockerActivity.class);
        finish();
    }


    private void clearSession() {
        AuthManager authManager = new AuthManager();
        authManager.updateAllProfileLoggedOut();
        AuthManager logoutAuthManager = new AuthManager(new AuthParser(), this);
        logoutAuthManager.logout("LOGOUT");
    }

    /**
     * Tells the flow when went through login
     */
    private void handleLoginResponse() {
        QuavodorApplication.getInstance().getNewProfileData();
        // RETURN_RESULT hands control back to the caller with RESULT_OK; NORMAL lets
        // AppNavigationManager choose the next screen from the profile.
        if (navigationFlow == AppNavigationManager.NAVIGATION_FLOW.RETURN_RESULT) {
            setResult(RESULT_OK);
            finish();
        } else if (navigationFlow == AppNavigationManager.NAVIGATION_FLOW.NORMAL) {
            navigateForLoggedInUser();
        }
    }

    private void logoutOnError() {
        AuthManager authManager = new AuthManager();
        authManager.updateAllProfileLoggedOut();
        AuthManager logoutAuthManager = new AuthManager(new AuthParser(), this);
        logoutAuthManager.logout("LOGOUT");

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Use WebEngage Instance
        WebEngage.get().analytics().screenNavigated("Login");
    }

    private void navigateForLoggedInUser() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        new AppNavigationManager().navigate(this, newProfileData);

        // The WebEngage "Login" event always carries the user id. It adds the install referrer
        // only when SharedPrefUtils has a non-empty one stored.
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("UserId", QuavodorApplication.getInstance().getLoggedInUserId());
        String referrerString = SharedPrefUtils.getReferrerString(this);
        if (!TextUtils.isEmpty(referrerString)) {
            attributes.put("Install Referrer", referrerString);
        }
        Utils.trackWebEngageEvent("Login", attributes);
    }


    private void initNavigationFlow() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Getting the values from the intent
            navigationFlow = extras.getInt(AppNavigationManager.NAVIGATION_FLOW.TYPE);
            showBackNavigation = extras.getBoolean("showBackNavigation", false);
        }
    }

    public void forgotPassword(View view) {
        openActivity(NewForgotPasswordActivity.class, null);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The back arrow appears only when the launching intent asked for it; it just finishes
        // this activity.
        if (showBackNavigation) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        TextView signUpBtn = (TextView) findViewById(R.id.buttonSignUp);
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Adding the values to the extras
                bundle.putInt(AppNavigationManager.NAVIGATION_FLOW.TYPE, AppNavigationManager.NAVIGATION_FLOW.NORMAL);
                openActivity(SelectBoardActivity.class, bundle);
            }
        });
    }

    public void initUi() {
        etLoginId = (EditText) findViewById(R.id.etLoginId);
        etPassword = (EditText) findViewById(R.id.etPassword);
        tiLayoutLoginId = (TextInputLayout) findViewById(R.id.tiLayoutLoginId);
        tiLayoutPassword = (TextInputLayout) findViewById(R.id.tiLayoutPassword);
        tvTermsAndCondition = (CheckBox) findViewById(R.id.tvTermsAndCondition);

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action submits the form. Returning false still lets the
                // default editor-action handling run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login(null);
                }
                return false;
            }
        });

        tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
        SpannableString spanString = new SpannableString("Forgot password?");
        // The underline covers the whole 16-character text, from 0 to 16.
        spanString.setSpan(new UnderlineSpan(), 0, "Forgot password?".length(), 0);
        tvForgotPassword.setText(spanString);

        handleTermsAndConditionLinks();
    }

    private void handleTermsAndConditionLinks() {
        String privacy = "Privacy Policy";
        String tos = "Terms of Service";
        String initialText = "I've read the %s and I agree to the %s.";
        String finalText = String.format(initialText, privacy, tos);
        SpannableString spanString = new SpannableString(finalText);
        final String URL_PRIVACY_POLICY = "https://www.learning-portal.example/htmls/termsandcondition#PrivacyPolicy";
        final String URL_TERMS_OF_SERVICE = "https://www.learning-portal.example/htmls/termsandcondition";
        int privacyStartLocation = finalText.indexOf(privacy);
        int privacyEndLocation = finalText.indexOf(privacy) + privacy.length();
        spanString.setSpan(new MyClickSpan(URL_PRIVACY_POLICY), privacyStartLocation, privacyEndLocation, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Opaque blue in ARGB. It is applied as a separate span over the same ranges as the
        // clickable spans.
        int color = 0xff0000FF;
        spanString.setSpan(new ForegroundColorSpan(color), privacyStartLocation, privacyEndLocation, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int termsStartLocation = finalText.indexOf(tos);
        int termsEndLocation = finalText.indexOf(tos) + tos.length();
        spanString.setSpan(new MyClickSpan(URL_TERMS_OF_SERVICE), termsStartLocation, termsEndLocation, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(color), termsStartLocation, termsEndLocation, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvTermsAndCondition.setText(spanString);
        // Without LinkMovementMethod, taps on the text would not reach the ClickableSpan handlers.
        tvTermsAndCondition.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A non-static inner class, so a tap can call the activity's openUrlInWebView with the URL
     * this span was built with.
     */
    class MyClickSpan extends ClickableSpan {
        String webUrl;

        public MyClickSpan(String url) {
            webUrl = url;
        }

        @Override
        public void onClick(View textView) {
            openUrlInWebView(webUrl);
        }

        @Override
        public void updateDrawState(TextPaint ds) {// override updateDrawState
            // The base ClickableSpan styling is applied first, and the underline is then set
            // explicitly.
            super.updateDrawState(ds);
            ds.setUnderlineText(true); // set to false to remove underline
        }
    }

    private void openUrlInWebView(String webUrl) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(false);
        builder.enableUrlBarHiding();
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.color_primary_dark));
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_back);
        builder.setCloseButtonIcon(b);
        CustomTabsIntent customTabsIntent = builder.build();
        // Tries three ways in turn: a Custom Tab, then any app that handles ACTION_VIEW, then the
        // in-app WebViewActivityNew with the URL in the "webUrl" extra. Each fallback runs only if
        // the step before it throws.
        try {
            customTabsIntent.launchUrl(this, Uri.parse(webUrl));
        } catch (Exception e) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            try {
                openActivity(i);
            } catch (Exception e1) {
                Intent webActivityIntent = new Intent(this, WebViewActivityNew.class);
                webActivityIntent.putExtra("webUrl", webUrl);
                openActivity(webActivityIntent);
            }
        }

    }

    public void facebookLogin(View view) {
        // Asks for the public_profile and email read permissions. The result is delivered to
        // onActivityResult, which here only calls super.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void login(View view) {
        Utils.hideKeyboardOnLeavingScreen(this, etPassword);
        // The && stops early, so the password is checked only once the login id is not blank. Each
        // check is given its own message and TextInputLayout.
        if (FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etLoginId, "Email Id / Mobile can not be blank", tiLayoutLoginId)
                && FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etPassword, "Password can not be blank", tiLayoutPassword)) {
            // Nothing is sent until the terms checkbox is ticked. Otherwise a toast is shown and
            // the checkbox shakes.
            if (tvTermsAndCondition.isChecked()) {
                final String loginId = etLoginId.getText().toString().trim();
                final String password = etPassword.getText().toString().trim();
                showProgressDialog(this);
                // The progress dialog is shown before the token request. Only the success callback
                // is attached, and doLogin is sent with the token it receives.
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        AuthManager manager = new AuthManager(new AuthParser(), NewLoginActivity.this);
                        manager.doLogin(NewLoginActivity.this, "LOGIN", loginId, password, newToken);
                    }
                });
            } else {
                showLongToast("Please accept the 'Terms of Service' to continue");
                Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                tvTermsAndCondition.startAnimation(shake);
            }
        }
    }
}
