/*
 * Turns a user API reply into AppData: the error code and message when status is not 1, and
 * otherwise data shaped by the request tag. The two-argument constructor keeps the key and value
 * of a profile update, because that reply's data is ignored and the result is built from them.
 */
package com.quavodor.chat.modules.user.model.parser;

import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.parser.ApiParser;
import com.quavodor.chat.modules.app_init_auth.model.data.NewProfileData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the user API's answers: {"status":1,"data":...} or {"status":0,"error":{code,message}}.
 */
public class UserParser implements ApiParser {
    /**
     * Both stay null with the no-argument constructor, so a profile-update reply then yields an
     * empty NewProfileData.
     */
    private String key;
    private String value;

    public UserParser() {
    }

    /**
     * @param key   the profile field the update sets
     * @param value its new value, given back in the result once the server took it
     */
    public UserParser(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public AppData parseApiResponse(String response, String requestTag) throws JSONException {
        JSONObject json = new JSONObject(response);
        AppData appData = new AppData();
        if (json.optInt("status") != 1) {
            // Unlike in PushNotificationParser, a failure reply without an error object throws
            // JSONException here.
            JSONObject error = json.getJSONObject("error");
            appData.setErrorCode(error.optInt("code"));
            appData.setErrorMessage(error.optString("message"));
            return appData;
        }
        // A null tag throws NullPointerException in this string switch.
        switch (requestTag) {
            case "GET_INFO_FROM_PINCODE":
                appData.setData(json.getJSONObject("data"));
                break;
            case "USER_UPDATE_PROFILE_TAG":
                NewProfileData updated = new NewProfileData();
                // Only the school id key is carried over; any other key gives a NewProfileData
                // with nothing set.
                if ("data[profile][school_id]".equals(key)) {
                    updated.setSchoolId(value);
                }
                appData.setData(updated);
                break;
            default:
                // Other tags get data as JSON text whatever its type, and a reply without data
                // throws JSONException.
                appData.setData(json.get("data").toString());
        }
        return appData;
    }
}
