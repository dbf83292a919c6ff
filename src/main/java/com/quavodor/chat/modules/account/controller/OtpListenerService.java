/*
 * Runs a background service that requests an OTP for a mobile number, watches incoming SMS, and
 * sends a matching code to the server for verification. onStartCommand asks OTPManager to send the
 * OTP and reloads any pin saved earlier in "OtpFile". It then registers the SMS receiver and
 * starts a two-hour self-stop timer. Server replies arrive in onAPIResponse: a send reply stores
 * and saves the pin, and a verify reply can mark the profile's mobile number as verified before
 * the service stops. onDestroy releases the receiver and the timer.
 */
package com.quavodor.chat.modules.account.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.utilities.MLog;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.modules.account.model.manager.OTPManager;
import com.quavodor.chat.modules.account.model.parser.OTPParser;
import com.quavodor.chat.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;

import java.io.IOException;

import org.json.JSONException;

public class OtpListenerService extends Service implements OnAPIResponseListener {

    /**
     * Tracks whether broadcastReceiver is registered, so unregisterSMSReceivers never unregisters
     * a receiver twice.
     */
    private boolean bReceiversRegistered = false;
    /**
     * 2 * 60 * 60 = 7200 seconds, which is two hours before the service stops itself.
     */
    private final int SERVICE_WILL_STOP_IN_SECONDS = 2 * 60 * 60;
    private CountDownTimer countDownTimer;
    /**
     * Expected pin; it is null until a send reply arrives or a saved one is loaded, and
     * validateOtp does nothing while it is null or empty.
     */
    private String otpPin;
    private String userId;
    private String mobileNumber;
    private BroadcastReceiver broadcastReceiver;
    public OtpListenerService() {
    }

    /**
     * Builds the start intent; onStartCommand reads the same "mobileNumber" and "userId" extra
     * keys back.
     */
    public static Intent getOtpServiceIntent(Context context,String mobileNumber,String userId)
    {
        Intent otpServiceIntent = new Intent(context, OtpListenerService.class);
        otpServiceIntent.putExtra("mobileNumber",mobileNumber);
        otpServiceIntent.putExtra("userId",userId);
        return otpServiceIntent;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system can restart the service with a null intent, so the extras
        // are read only when an intent exists.
        if(intent != null) {
            mobileNumber = intent.getStringExtra("mobileNumber");
            userId = intent.getStringExtra("userId");
            if(mobileNumber != null) {
                OTPManager otpManager = new OTPManager(new OTPParser(), this);
                otpManager.sendOtp("SEND_OTP_SMS_FOR_AUTH", mobileNumber);
            }
        }
        // Reloading the saved pin lets a restarted service still check codes after a send reply
        // from an earlier run.
        initOtpSentViaServer();
        waitForOTP_SMS();
        return START_STICKY;
    }

    private void initOtpSentViaServer()
    {
        // Uses the no-argument manager because it is only used for local storage here, with no
        // parser or listener.
        OTPManager otpManager = new OTPManager();
        try
        {
            AppData appData = (AppData) otpManager.getDeSerializedBeanObject(this, "OtpFile");
            if (appData != null) {
                otpPin = (String)appData.getData();
            }
            else
            {
                otpPin = null;
            }
        }catch (IOException e)
        {
            e.printStackTrace();
            otpPin = null;
        }
    }

    /**
     * The whole reply is saved, not just the pin, because initOtpSentViaServer reads it back as an
     * AppData and takes getData() as the pin.
     */
    private void handleSendOtpResponse(AppData response)
    {
        otpPin = (String)response.getData();
        OTPManager otpManager = new OTPManager();
        try
        {
            otpManager.saveSerializedBeanObject(this,"OtpFile",response);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void waitForOTP_SMS()
    {
        registerSMSReceivers();
        startSelfStopTimer();
    }

    public void validateOtp(String pin)
    {
        try {
            // Only a code equal to the expected pin goes to the server; any other SMS code is
            // silently ignored.
            if (!TextUtils.isEmpty(otpPin) && otpPin.equals(pin)) {
                OTPManager otpManager = new OTPManager(new OTPParser(), this);
                // After a sticky restart the extras are lost, so userId and mobileNumber fall back
                // to the application's NewProfileData.
                if(userId == null)
                {
                    // Appending "" turns the profile's user id into the string that verifyOtp
                    // takes.
                    userId = QuavodorApplication.getInstance().getNewProfileData().getUserId()+"";
                }

                if(mobileNumber == null)
                {
                    mobileNumber = QuavodorApplication.getInstance().getNewProfileData().getMobileNumber();
                }
                otpManager.verifyOtp("VERIFY_OTP", userId, pin,mobileNumber, this);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void registerSMSReceivers() {
        // Removing any earlier receiver first keeps repeated onStartCommand calls from stacking
        // duplicate receivers.
        unregisterSMSReceivers();
        IntentFilter filter = new IntentFilter();
        bReceiversRegistered = true;
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        broadcastReceiver = new BroadcastReceiver() {
            final SmsManager sms = SmsManager.getDefault();
            @Override
            public void onReceive(Context context, Intent intent) {

                // Utils.parseSMS returns null when no code is taken from the message, and those
                // broadcasts are skipped.
                String otpCode = Utils.parseSMS(intent);
                if (otpCode != null) {
                    validateOtp(otpCode);
                }
            }
        };
        registerReceiver(broadcastReceiver, filter);
    }

    private void startSelfStopTimer()
    {
        // Cancelling first keeps a repeated start from running two timers; the new one restarts
        // the full two hours.
        cancelSelfStopTimer();
        // 7200 * 1000 = 7,200,000 ms, which fits in an int; ticks come once per second.
        countDownTimer = new CountDownTimer((SERVICE_WILL_STOP_IN_SECONDS) * 1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                MLog.e("OTP_Service"," will stop in " + (int)(millisUntilFinished/1000) + " seconds");
            }

            @Override
            public void onFinish() {
                stopSelf();
            }
        };
        countDownTimer.start();
    }

    private void unregisterSMSReceivers() {
        // Both checks are needed: the flag is set before registerReceiver runs, and the receiver
        // reference is cleared only after a successful unregister.
        if(bReceiversRegistered) {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
                bReceiversRegistered = false;
                broadcastReceiver = null;
            }
        }
    }

    private void cancelSelfStopTimer()
    {
        if(countDownTimer != null)
            countDownTimer.cancel();
    }

    // Schedules a restart of this service shortly after its task is removed
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartService = new Intent(getApplicationContext(),
                this.getClass());
        restartService.setPackage(getPackageName());
        // FLAG_ONE_SHOT makes the pending intent usable only once, and ELAPSED_REALTIME fires
        // about 1000 ms later without waking a sleeping device.
        PendingIntent restartServicePI = PendingIntent.getService(
                getApplicationContext(), 1, restartService,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                restartServicePI);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // Releasing the receiver and timer here keeps them from outliving the service, whether it
        // stopped from the timer or from a verify reply.
        super.onDestroy();
        unregisterSMSReceivers();
        cancelSelfStopTimer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onAPIResponse(AppData appData, String requestType) {
        // Failed or null replies, and request types other than these two, are ignored.
        if (appData != null && appData.isSucceeded()) {
            switch (requestType) {
                case "SEND_OTP_SMS_FOR_AUTH":
                    handleSendOtpResponse(appData);
                    break;
                case "VERIFY_OTP":
                    // For a verify request the payload is cast to a boolean, so it must be a
                    // Boolean or this line throws.
                    boolean isVerified = (boolean) appData.getData();
                    if (isVerified) {
                        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
                        profile.setIsMobileVerified(1);
                        new AuthManager().updateUserProfile(profile);
                    }
                    // The service stops after any successful verify reply, even when the code was
                    // rejected.
                    stopSelf();
                    break;
            }
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestType) {

    }

    @Override
    public void onInternalServerError(String message, String requestType) {

    }
}
