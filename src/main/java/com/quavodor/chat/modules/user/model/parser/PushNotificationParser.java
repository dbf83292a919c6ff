/*
 * Turns a notification API reply into an AppData that carries no data, and fills only the error
 * fields when the status is not 1.
 */
package com.quavodor.chat.modules.user.model.parser;

import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.parser.ApiParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the notification API's answers, which carry only success or an error.
 */
public class PushNotificationParser implements ApiParser {

    @Override
    public AppData parseApiResponse(String response, String requestTag) throws JSONException {
        JSONObject json = new JSONObject(response);
        AppData appData = new AppData();
        // A missing status reads as 0 and so counts as a failure; a missing error object gives
        // code 0 and an empty message instead of an exception.
        if (json.optInt("status") != 1) {
            JSONObject error = json.optJSONObject("error");
            appData.setErrorCode(error == null ? 0 : error.optInt("code"));
            appData.setErrorMessage(error == null ? "" : error.optString("message"));
        }
        return appData;
    }
}
