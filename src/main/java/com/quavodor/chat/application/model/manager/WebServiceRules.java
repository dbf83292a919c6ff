/*
 * Contract for issuing HTTP requests by method, each labelled with a tag that callbacks report and
 * that cancelRequestByTag uses to cancel them.
 */
package com.quavodor.chat.application.model.manager;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public interface WebServiceRules {

    /**
     * In WebService, a non-null header map replaces the default headers.
     */
    void getData(String url, Map<String, String> depreciatedHeader, String request_url_tag);

    void postData(String url, Map<String, String> depreciatedHeader, Map<String, String> postParams, String request_url_tag);

    void putData(String url, Map<String, String> depreciatedHeader, Map<String, String> putParams, String request_url_tag);

    void postJSONRequest(String url, Map<String, String> depreciatedHeader, JSONObject postParams, String request_url_tag);

    void uploadFiles(String url, Map<String, String> depreciatedHeaders, Map<String, String> postParams,
                     Map<String, File> fileParams, String request_url_tag);

    void cancelRequestByTag(String request_url_tag);
}
