/*
 * Builds the user API's profile and school requests and hands each one, with the caller's tag, to
 * the inherited getData or postData. GET calls put every argument into the URL, and POST calls put
 * theirs into a form map.
 */
package com.quavodor.chat.modules.user.model.manager;

import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.constants.CommonConstants;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.model.manager.Manager;
import com.quavodor.chat.application.model.parser.ApiParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Profile and school calls of the user API.
 */
public class UserManager extends Manager {

    /**
     * Both arguments go unchanged to Manager, and the calls below reach it through getData and
     * postData.
     */
    public UserManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    /**
     * The country, state and city a pin code lies in.
     */
    public void getDetailsFromPin(String tag, String pinCode) {
        // The pin code goes into the query as given, without encoding, and no body map is sent.
        getData(CommonConstants.API_USER_CITIES_INFO + "?op_code=pincode_details&pincode=" + pinCode, null, tag);
    }

    public void searchSchools(String tag, String cityId, String schoolName) {
        // Only the school name is URI-encoded, so spaces or an ampersand in it stay inside the q
        // value; the city id is appended raw.
        getData(CommonConstants.API_USER_SCHOOL_INFO + "&city_id=" + cityId + "&q=" + android.net.Uri.encode(schoolName), null, tag);
    }

    public void addSchoolManually(String tag, String schoolName, String schoolAddress, String countryId,
                                  String stateId, String cityId) {
        Map<String, String> params = new HashMap<>();
        params.put("name", schoolName);
        params.put("address", schoolAddress);
        params.put("country_id", countryId);
        params.put("state_id", stateId);
        params.put("city_id", cityId);
        // The school goes out as five form fields to a fixed address rather than to a
        // CommonConstants endpoint.
        postData("https://www.learnsite.example/schoolapi/schools", null, params, tag);
    }

    /**
     * Sets one profile field, named as the form key, e.g. "data[profile][school_id]".
     */
    public void updateProfile(String tag, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        // The logged-in user's id is read at call time and ends the path, and the map holds just
        // the one key.
        postData(CommonConstants.API_UPDATE_PRFOILE + QuavodorApplication.getInstance().getLoggedInUserId(), null, params, tag);
    }
}
