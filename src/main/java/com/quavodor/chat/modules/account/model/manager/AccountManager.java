/*
 * Wraps the account and content server endpoints in methods that pass a URL, an optional parameter
 * map and a caller-given request type to the inherited getData and postData helpers. The request
 * type goes along unchanged, so a listener can tell replies apart, as OtpListenerService does with
 * its switch. The constructors match the Manager base: a parser and listener for network calls, a
 * Dao for database access, or neither.
 */
package com.quavodor.chat.modules.account.model.manager;

import com.j256.ormlite.dao.Dao;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.model.manager.Manager;
import com.quavodor.chat.application.model.parser.ApiParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountManager extends Manager {
    private static final String TAG = "AccountManager";
    private SyncConfigListener syncConfigListener;

    public AccountManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    public AccountManager() {

    }

    public AccountManager(Dao dao) {
        super(dao);
    }


    public void getConfig(String requestType) {
        getData("https://www.learning-portal.example/mobileapi/config", null, requestType);
    }

    public void getCurrentCountryDetail(String requestType) {
        getData("https://www.learning-portal.example/userapi/location?op_code=ip_location&version=2", null, requestType);
    }

    public void validatePinCode(String requestType, String pinCode) {
        Map<String, String> pinCodeMap = new HashMap<>();
        // The pin code is appended to the query string as given, with no encoding, and the empty
        // map is passed in place of null.
        String requestUrl = "https://www.learning-portal.example/userapi/cities?op_code=validate_pincode&version=2&pincode=" + pinCode;
        getData(requestUrl, pinCodeMap, requestType);
    }

    public void logout(String requestType) {
        postData("https://www.learning-portal.example/userapi/users?op_code=logout", null, null, requestType);
    }

    public void getCurriculumData(String requestType){
        // The filter query keeps only curriculum entries flagged both selectable and active.
        getData("https://www.learning-portal.example/contentapi/v1/curriculum?filters[isSelectable]=1&filters[isActive]=1", null, requestType);
    }

    public void getGradesData(String curriculumId, String requestType){
        // curriculumId is concatenated raw into the filter, so a null id becomes the text "null".
        getData("https://www.learning-portal.example/contentapi/v1/grades?filters[curriculumId]="+curriculumId, null, requestType);
    }
    public void getMnProfileInBulk(String requestType,List<String> userIds){
        String requestURL = "https://www.learning-portal.example/userapi/users/search?fields=profile.name,profile.picture";

        Map<String, String> userIdMap = new HashMap<>();
        // Each id becomes an indexed form field; for example ["7", "9"] gives user_id[0]=7 and
        // user_id[1]=9, and an empty list posts an empty map.
        for(int i=0;i<userIds.size();i++){
            // Appending "" converts each id to a string, so a null entry is sent as "null".
            userIdMap.put("user_id["+i+"]",userIds.get(i)+"");
        }
        postData(requestURL,null,userIdMap,requestType);
    }


    public interface SyncConfigListener {

        void onSyncCompleted();
    }
}
