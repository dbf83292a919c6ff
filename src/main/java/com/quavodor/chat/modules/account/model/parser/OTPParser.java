/*
 * Turns the server's JSON replies to the send-OTP and verify-OTP calls into AppData, picked by the
 * call's tag, so callers get either a result value or an error code and message. A status of 1
 * marks success and any other status is read as an error; an unknown tag gives null.
 */
package com.quavodor.chat.modules.account.model.parser;

import android.text.TextUtils;

import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.parser.ApiParser;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPParser implements ApiParser 
{
	@Override
	public AppData parseApiResponse(String response, String apiTag)
			throws JSONException {

		// apiTag must not be null, because a switch on a null String throws NullPointerException.
		switch(apiTag)
		{
			case "SEND_OTP_SMS_FOR_AUTH":
				return parseSendOtpResponse(response);

			case "VERIFY_OTP":
				return parseVerifyOtpResponse(response);
		}

		return null;
	}

	private AppData parseVerifyOtpResponse(String response) throws JSONException
	{
		AppData appData = new AppData();

		JSONObject json = new JSONObject(response);

		if(json.getInt("status") == 1)
		{
			JSONObject jData = json.getJSONObject("data");
			if(jData.has("UserIdentity"))
			{
				JSONObject jUserIdentity = jData.getJSONObject("UserIdentity");

				// A null default makes a missing key read as null; e.g. "1" gives true, while "0",
				// "" or a missing key give false.
				String verified = jUserIdentity.optString("verified", null);
				if(verified != null && !TextUtils.isEmpty(verified) && !verified.equals("0"))
				{
					appData.setData(true);
				}
				else
				{
					appData.setData(false);
				}
			}
			else
			{
				appData.setErrorCode(0);
				appData.setErrorMessage("Sorry! Something went wrong. Please try again later.");	
			}
		}
		else
		{
			JSONObject jError = json.getJSONObject("error");
			appData.setErrorCode(jError.getInt("code"));
			appData.setErrorMessage(jError.getString("message"));
		}
		return appData;
	}

	private AppData parseSendOtpResponse(String response) throws JSONException
	{
		AppData appData = new AppData();

		JSONObject json = new JSONObject(response);

		if(json.getInt("status") == 1)
		{
			// A success reply with no data object returns an AppData with neither data nor error
			// set.
			JSONObject jData = json.optJSONObject("data");
			if(jData != null)
			{
				String otp = jData.optString("otp");
				appData.setData(otp);
			}
		}
		else
		{
			// the error object arrives as a JSON string
			JSONObject jError = new JSONObject(json.getString("error"));
			
			// The code is compared as text. Only this value passes the server's message on; every
			// other code gets the generic message.
			if(jError.getString("code").equals("140013"))
			{
				
				appData.setErrorCode(0);
				appData.setErrorMessage(jError.getString("message"));
			}
			else
			{
				appData.setErrorCode(0);
				appData.setErrorMessage("Sorry! Something went wrong. Please try again later.");
			}
		}

		return appData;
	}
}
