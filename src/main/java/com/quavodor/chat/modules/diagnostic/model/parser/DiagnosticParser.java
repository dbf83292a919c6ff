/*
 * Turns diagnostic API responses into AppData, choosing a parse method by request tag. Both
 * handled tags use the same logic: a status other than 1 copies the server's error code and
 * message when an error object is present, and status 1 returns an AppData with no error fields
 * set.
 */
package com.quavodor.chat.modules.diagnostic.model.parser;

import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.parser.ApiParser;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticParser implements ApiParser {
    @Override
    public AppData parseApiResponse(String response, String requestTag)
            throws JSONException {
        // An unknown tag returns null, and a null tag throws NullPointerException, because a
        // switch on a null String does.
        switch (requestTag){
            case "REQ_TAG_ASK_FOR_DIAGNOSE_NOTIFICATION": {
                return parseDiagnoseNotificationRes(response);
            }
            case "REQ_TAG_SEND_ACKNOWLEDGEMENT_FOR_D_NOTIFICATION": {
                return parseAcknowledgeRes(response);
            }
            default: {
                return null;
            }
        }
    }

    private AppData parseAcknowledgeRes(String response) throws JSONException {
        AppData appData = new AppData();
        // Malformed JSON, or a response with no integer status, throws JSONException to the
        // caller.
        JSONObject result = new JSONObject(response);

        // Example: {"status":0,"error":{"code":401,"message":"x"}} sets error code 401 and message
        // "x". {"status":0} with no error object returns an AppData with no error fields set.
        if(result.getInt("status") != 1){

            if (result.has("error")) {
                JSONObject error = result.getJSONObject("error");
                appData.setErrorCode(error.getInt("code"));
                appData.setErrorMessage(error.getString("message"));
            }
        }
        return appData;
    }

    private AppData parseDiagnoseNotificationRes(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject result = new JSONObject(response);

        if(result.getInt("status") != 1){

            if (result.has("error")) {
                JSONObject error = result.getJSONObject("error");
                appData.setErrorCode(error.getInt("code"));
                appData.setErrorMessage(error.getString("message"));
            }
        }
        return appData;
    }

}
