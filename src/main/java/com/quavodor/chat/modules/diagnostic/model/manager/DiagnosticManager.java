/*
 * Sends two kinds of diagnostic push-notification request to one server endpoint through the
 * inherited postData. Both methods build the same parameter map of user id, package name, device
 * id, access token and JSON-encoded device metadata, and differ only in the flag they add: one
 * marks a send request, the other a delivery report. The caller's request tag is passed through
 * unchanged, and the constructors only forward their arguments to Manager.
 */
package com.quavodor.chat.modules.diagnostic.model.manager;

import android.app.Activity;

import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.model.manager.Manager;
import com.quavodor.chat.application.model.parser.ApiParser;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class DiagnosticManager extends Manager {
    public DiagnosticManager() {
    }

    public DiagnosticManager(Dao dao) {
        super(dao);
    }

    public DiagnosticManager(ApiParser parser,
                             OnAPIResponseListener apiResponseListener) {
        super(parser, apiResponseListener);
    }

    public void sendTestingPushNotification(Activity context, String requestTag, String accessToken) {
        Map<String, String> mParams = new HashMap<String, String>();

        // Concatenating with "" turns each value into a String, so a null value is sent as the
        // text "null" rather than being left out.
        mParams.put("userId",
                "" + QuavodorApplication.getInstance().getLoggedInUserId());

        mParams.put("appId",
                "" + context.getPackageName());

        mParams.put("deviceId",
                "" + CommonUtils.getUniqueDeviceId(context));

        mParams.put("accessToken",
                "" + accessToken);

        Map parameters = Utils.getMetaData(context);
        // serializeNulls keeps metadata keys whose value is null as JSON nulls, and
        // disableHtmlEscaping leaves characters such as < > & = unescaped in the string.
        String metaInfo = new GsonBuilder()
                .serializeNulls()
                .disableHtmlEscaping()
                .create()
                .toJson(parameters);

        mParams.put("metaInfo", "" + metaInfo);

        // This flag is the only parameter that tells this request apart from the delivery report
        // below.
        mParams.put("sentRequest", "1");

        postData(
                "https://www.tutor-service.example/expertapi/v1/diagnosenotification",
                null,
                mParams,
                requestTag
        );
    }

    /**
     * Builds exactly the same parameters as sendTestingPushNotification, then adds a
     * deliverRequest flag in place of sentRequest and posts to the same endpoint.
     */
    public void sendTestingPushNotificationReport(Activity context, String requestTag, String accessToken) {
        Map<String, String> mParams = new HashMap<String, String>();

        mParams.put("userId",
                "" + QuavodorApplication.getInstance().getLoggedInUserId());

        mParams.put("appId",
                "" + context.getPackageName());

        mParams.put("deviceId",
                "" + CommonUtils.getUniqueDeviceId(context));

        mParams.put("accessToken",
                "" + accessToken);

        Map parameters = Utils.getMetaData(context);
        String metaInfo = new GsonBuilder()
                .serializeNulls()
                .disableHtmlEscaping()
                .create()
                .toJson(parameters);

        mParams.put("metaInfo", "" + metaInfo);

        // With deliverRequest set and sentRequest absent, the same endpoint receives a report
        // rather than a send request.
        mParams.put("deliverRequest", "1");

        postData(
                "https://www.tutor-service.example/expertapi/v1/diagnosenotification",
                null,
                mParams,
                requestTag
        );
    }
}
