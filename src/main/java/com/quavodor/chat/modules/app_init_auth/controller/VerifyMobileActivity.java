/*
 * Runs the OTP step that verifies the user's mobile number, with the OTP sent by SMS and checked
 * through OTPManager, and this activity receiving every API callback. On first entry it asks for
 * SMS read permission, and every answer ends in sendSms; if an OTP was already sent, it only
 * restarts the resend countdown. An SMS broadcast receiver lives from onCreate to onDestroy, and a
 * code parsed from an incoming SMS fills the field and submits it. onAPIResponse routes by request
 * tag: a successful send sets the shared-preference flag and restarts the 30-second resend timer,
 * and a successful verify marks the profile verified, saves it and hands off to
 * AppNavigationManager.
 */
package com.quavodor.chat.modules.app_init_auth.controller;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.controller.UserPermission;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.application.validator.FormValidatorBuilder;
import com.quavodor.chat.modules.account.model.manager.OTPManager;
import com.quavodor.chat.modules.account.model.parser.OTPParser;
import com.quavodor.chat.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.utils.SharedPrefUtils;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;
import com.webengage.sdk.android.WebEngage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class VerifyMobileActivity extends BaseActivity
        implements BaseActivity.PermissionListener, OnAPIResponseListener {

    EditText etOtp;
    TextView tvMobile;
    TextInputLayout tilOtp;
    TextView tvResend;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Guards unregisterSMSReceivers so unregisterReceiver runs at most once, since Android throws
     * for a receiver that is not registered.
     */
    private boolean bReceiversRegistered = false;
    private ProgressBar progressBar;
    private CountDownTimer countDownTimer;
    /**
     * The resend countdown length, 30 seconds, which startResendTimer turns into 30000 ms with
     * 1000 ms ticks.
     */
    private final int TIMER_WILL_STOP_IN_SECONDS = 30;
    /**
     * Request code for EditMobileNumber, matched in onActivityResult.
     */
    final int EDIT_MOBILE_NUMBER_REQUEST_CODE=100;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);
        etOtp = findViewById(R.id.etOtp);
        tvResend = findViewById(R.id.tvResend);
        tvMobile=findViewById(R.id.tvMobile);
        tilOtp = findViewById(R.id.tilOtp);
        progressBar = findViewById(R.id.progressBar);
        // The bar shows elapsed countdown as a percentage, 0 to 100, set by onTick.
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);

        Utils.hideKeyboardOnLoadingScreen(this);
        initToolbar();
        makeStatusBarDim();
        // The flag is set true after a successful send and false after a successful verification,
        // so reopening this screen in between does not send a second OTP.
        boolean otpAlreadyTaken=SharedPrefUtils.isOtpSent();
        if(!otpAlreadyTaken){
            // Below methods will start chain reaction which will end at sending OTP
            checkSmsPermission();
        }
        else {
            showLongToast("Please wait for the OTP");
            // Cancelling first keeps two timers from updating tvResend at once.
            stopResendTimer();
            startResendTimer();
        }

        registerSMSReceivers();
        initMobileNumber();
        etOtp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The keyboard's Done action submits the same way as the verify button, and
                    // returning false keeps the default editor handling.
                    verifyMobile(null);
                }
                return false;
            }
        });

    }

    /**
     * Shows the stored number as ISD code plus national number, or "Add Mobile" when the number is
     * missing or does not parse to digits.
     */
    private void initMobileNumber() {
        NewProfileData data=QuavodorApplication.getInstance().getNewProfileData();
        String isdCode=data.getIsdCode();
        // A default ISD code is used when the profile has none.
        isdCode=(isdCode==null)?"+91":isdCode;
        String phoneNumber=data.getMobileNumber();

        if(phoneNumber!=null) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber parsedNumber = null;
            String nationalNumber=null;
            try {
                // Numbers without a leading plus are read against the "IN" default region;
                // getNationalNumber returns a long, so appending "" makes it text, e.g.
                // "9876543210" shows as "+91  9876543210" with the default code.
                parsedNumber = phoneUtil.parse(phoneNumber, "IN");
                nationalNumber=parsedNumber.getNationalNumber()+"";
            } catch (NumberParseException e) {
                e.printStackTrace();

            }
            // nationalNumber stays null when parsing threw.
            if(!TextUtils.isEmpty(nationalNumber)&&TextUtils.isDigitsOnly(nationalNumber))
            tvMobile.setText((isdCode)+"  "+nationalNumber);
            else
                tvMobile.setText("Add Mobile");
        }else
        {
            tvMobile.setText("Add Mobile");
        }

    }

    public  void editMobile(View view)
    {
        // The result comes back in onActivityResult under EDIT_MOBILE_NUMBER_REQUEST_CODE.
        openActivityForResult(EditMobileNumber.class,null,EDIT_MOBILE_NUMBER_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful edit the old code is cleared, the label is rebuilt from the updated
        // profile data and a new OTP goes to the new number.
        if(requestCode==EDIT_MOBILE_NUMBER_REQUEST_CODE&&resultCode==RESULT_OK)
        {
            etOtp.setText("");
            initMobileNumber();
            sendSms();
        }
    }

    private void registerSMSReceivers() {
        IntentFilter filter = new IntentFilter();
        bReceiversRegistered = true;
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        broadcastReceiver = new BroadcastReceiver() {
            final SmsManager sms = SmsManager.getDefault();

            @Override
            public void onReceive(Context context, Intent intent) {
                // Utils.parseSMS returns null when no code is found, and only a non-null code is
                // filled in.
                String parsedSMS = Utils.parseSMS(intent);
                if (parsedSMS != null)
                    autoFillCode(parsedSMS);

            }
        };

        registerReceiver(broadcastReceiver, filter);
    }

    private void unregisterSMSReceivers() {
        if (bReceiversRegistered && broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            bReceiversRegistered = false;
            broadcastReceiver = null;
        }
    }

    private void autoFillCode(String code) {
        etOtp.setText(code);
        etOtp.setSelection(code.length());
        // Autofill submits at once, so no user action is needed after the SMS arrives.
        verifyMobile(null);
    }

    private void startResendTimer() {
        // 30 * 1000 = 30000 ms in total, with onTick called about every 1000 ms.
        countDownTimer = new CountDownTimer(TIMER_WILL_STOP_IN_SECONDS * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Integer division floors, e.g. 29400 ms left shows 29 sec.
                int seconds = (int) (millisUntilFinished / 1000);
                int totalWait = TIMER_WILL_STOP_IN_SECONDS;

                tvResend.setTextColor(getResources().getColor(R.color.text_secondary));
                tvResend.setText("Resend OTP in " + seconds + " sec");
                // The click listener is cleared on every tick, so resend stays disabled until
                // onFinish sets it.
                tvResend.setOnClickListener(null);
                // Elapsed share in whole percent, e.g. 20 seconds left gives (100 * 10) / 30 = 33.
                int progress = (100 * (totalWait - seconds)) / totalWait;
                progressBar.setIndeterminate(false);
                progressBar.setMax(100);
                progressBar.setProgress(progress);
            }

            // At the end, resend becomes an underlined link that calls sendSms, and the bar
            // switches to indeterminate.
            public void onFinish() {
                SpannableString content = new SpannableString("Resend OTP");
                content.setSpan(new UnderlineSpan(), 0, "Resend OTP".length(), 0);
                tvResend.setText(content);
                tvResend.setTextColor(getResources().getColor(R.color.link_color));
                tvResend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendSms();
                    }
                });
                progressBar.setIndeterminate(true);
            }
        };
        countDownTimer.start();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and cancelling here stop SMS and timer callbacks from reaching views of a
        // destroyed activity.
        unregisterSMSReceivers();
        stopResendTimer();
    }

    private void stopResendTimer() {
        // The timer is null until startResendTimer has run once.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }


    /**
     * With permission already granted the OTP is sent at once; otherwise the reason dialog
     * appears, and all three permission callbacks send it too, so the permission only decides
     * whether autofill can work.
     */
    private void checkSmsPermission() {
        boolean hasPermission = checkPermission(Manifest.permission.READ_SMS);

        if (hasPermission) {
            sendSms();
            return;
        }
        UserPermission permission = new UserPermission();
        permission.setIcon(new IconicsDrawable(this)
                .icon(MaterialDesignIconic.Icon.gmi_smartphone).color(Color.WHITE));
        permission.setRequestMessage("To auto fill OTP allow Quavodor to read OTP SMS")
                .setTitle("OTP");
        permission.setPermissionGrantListener(this)
                .setManifestPermission(Manifest.permission.READ_SMS)
                .setPermissionRequestTag(PERMISSION_REQUEST_CODE_READ_SMS);
        showPermissionReason(permission);
    }

    /**
     * Does nothing when there is no mobile number. Resend is disabled while the request is in
     * flight and comes back with the next timer, which starts when the request ends.
     */
    private void sendSms() {
        String mobileNumber = QuavodorApplication.getInstance()
                .getNewProfileData().getMobileNumber();
        if (mobileNumber != null) {
            showProgressDialog(this);
            // The request tag comes back in onAPIResponse and the failure callbacks to route the
            // result.
            new OTPManager(new OTPParser(), this)
                    .sendOtp("SEND_OTP_SMS_FOR_AUTH", mobileNumber);
            tvResend.setOnClickListener(null);
        }
    }


    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Verify Mobile Number");
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_primary));
    }


    final static int PERMISSION_REQUEST_CODE_READ_SMS = 8;

    @Override
    public void permissionGranted(int requestTag) {
        if (requestTag == PERMISSION_REQUEST_CODE_READ_SMS) {
            sendSms();
        }
    }

    @Override
    public void permissionDenied(int requestTag) {
        // Denial still sends the OTP, and the user then types the code by hand.
        if (requestTag == PERMISSION_REQUEST_CODE_READ_SMS) {
            sendSms();
        }
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestTag) {
        if (requestTag == PERMISSION_REQUEST_CODE_READ_SMS) {
            sendSms();
        }
    }

    public void verifyMobile(View view) {
        Utils.hideKeyboardOnLeavingScreen(this, etOtp);
        // The validator shows the error in tilOtp and returns false for a blank field, so no
        // request is sent and no progress dialog appears.
        if (FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etOtp, "Please fill OTP", tilOtp)) {
            OTPManager otpManager = new OTPManager(new OTPParser(), this);
            NewProfileData profileData=QuavodorApplication.getInstance()
                    .getNewProfileData();
            showProgressDialog(this);
            otpManager.verifyOtp("VERIFY_OTP",
                    profileData.getUserId()+"", etOtp.getText().toString().trim(), profileData.getMobileNumber(),this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebEngage.get().analytics().screenNavigated("Otp_screen");
    }

    @Override
    public void onAPIResponse(AppData responseObj, String requestTag) {
        hideProgressDialog();
        // A null response also falls into the else branch and is passed to handleCommonErrors.
        if(responseObj!=null&&responseObj.isSucceeded()){
            switch (requestTag){

                case "SEND_OTP_SMS_FOR_AUTH":
                    // Marks the OTP as sent so re-entering the screen waits instead of sending
                    // again.
                    SharedPrefUtils.otpSentOnce(true);
                    showLongToast("OTP sent to your mobile number");
                    stopResendTimer();
                    startResendTimer();
                    break;

                case "VERIFY_OTP":
                    boolean isMobileVerified= (boolean) responseObj.getData();
                    // When the server reports false, only the progress dialog has been dismissed
                    // and the user stays on this screen.
                    if(isMobileVerified){

                        NewProfileData profileData=QuavodorApplication.getInstance()
                                .getNewProfileData();
                        // This must come before navigate, which checks getIsMobileVerified() == 1
                        // to pick the dashboard over reopening this screen.
                        profileData.setIsMobileVerified(1);
                        AuthManager authManager=new AuthManager();
                        authManager.updateUserProfile(profileData);

                        AppNavigationManager manager=new AppNavigationManager();
                        manager.navigate(this,profileData);
                        // Cleared after success so a later verification starts by sending a fresh
                        // OTP.
                        SharedPrefUtils.otpSentOnce(false);
                        Map<String, Object> data = new HashMap<>();
                        data.put("UserId", profileData.getUserId());
                        Utils.trackWebEngageEvent("Mobile Number Verified", data);
                        QuavodorApplication.getInstance().initWebEngageUser();

                    }
                    break;
            }
        }else{
            handleCommonErrors(responseObj);
            // Only a failed send restarts the timer; a failed verify leaves resend as it was.
            restartResendTimerAfterFailure(requestTag);
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        showLongToast(message);
        restartResendTimerAfterFailure(tag);
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        hideProgressDialog();
        showLongToast(e.getMessage());
        restartResendTimerAfterFailure(requestTag);
    }

    /**
     * sendSms removed the resend click listener, so after a failed send a new countdown is the
     * only way resend becomes clickable again.
     */
    private void restartResendTimerAfterFailure(String requestTag) {
        if ("SEND_OTP_SMS_FOR_AUTH".equals(requestTag)) {
            stopResendTimer();
            startResendTimer();
        }
    }
}
