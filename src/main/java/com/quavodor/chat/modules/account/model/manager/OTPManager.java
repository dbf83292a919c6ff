/*
 * Posts the two OTP requests, send and verify, as form parameters through Manager.postData. The
 * caller's tag is passed on so the listener can tell which answer arrived. Verify repeats the
 * mobile number along with the user id and the code.
 */
package com.quavodor.chat.modules.account.model.manager;

import android.content.Context;

import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.model.manager.Manager;
import com.quavodor.chat.application.model.parser.ApiParser;
import com.quavodor.chat.application.utilities.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the one-time password for a mobile number and checks it.
 */
public class OTPManager extends Manager {

    public OTPManager() {
    }

    public OTPManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    public void sendOtp(String tag, String mobileNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobileNumber);
        postData("https://www.studyportal.example/userapi/otp?op_code=send", null, params, tag);
    }

    public void verifyOtp(String tag, String userId, String otp, String mobileNumber, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("otp", otp);
        params.put("mobile", mobileNumber);
        // The network type is read from the context at call time, so it reflects the connection at
        // the moment of verifying.
        params.put("networkType", Utils.getAvailableNetworkType(context));
        postData("https://www.studyportal.example/userapi/otp?op_code=verify", null, params, tag);
    }
}
