/*
 * Sends one Volley request that posts a JSON body, or does a GET when there is none, and turns the
 * text of the response into AppData. The body is decoded with the charset given in the response
 * headers and logged, then it is either marked as an expired session or handed to the ApiParser
 * with the request tag. Parsing failures are reported to the ParsingExceptionCallback and returned
 * to Volley as a ParseError.
 */
package com.quavodor.chat.application.model.manager;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.quavodor.chat.application.exception.AppErrorCodes;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.ParsingExceptionCallback;
import com.quavodor.chat.application.model.parser.ApiParser;
import com.quavodor.chat.application.utilities.MLog;
import com.quavodor.chat.application.utilities.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MNJsonObjectRequest extends JsonRequest<AppData> {
    /**
     * The tag comes from WebService's class name, so this request's log lines appear under that
     * name.
     */
    private String TAG = WebService.class.getSimpleName();
    private ApiParser apiParser;
    private String requestTag;
    /**
     * When true, the session-expiry test is skipped and every response body goes straight to the
     * parser.
     */
    private boolean bypassSessionCheck;
    private ParsingExceptionCallback parsingExceptionCallback;

    public MNJsonObjectRequest(String url, JSONObject requestJson,
                               Response.Listener<AppData> listener,
                               Response.ErrorListener errorListener,
                               String requestTag,
                               ApiParser apiParser,
                               ParsingExceptionCallback parsingExceptionCallback,
                               boolean bypassSessionCheck) {
        // The HTTP method follows the body: a null requestJson gives a GET with no body, and a
        // non-null one gives a POST whose body is the JSON string.
        super(requestJson == null ? Method.GET : Method.POST, url,
                (requestJson == null) ? null : requestJson.toString(),
                listener, errorListener);
        this.requestTag = requestTag;
        this.apiParser = apiParser;
        this.parsingExceptionCallback = parsingExceptionCallback;
        this.bypassSessionCheck = bypassSessionCheck;
    }

    @Override
    protected void deliverResponse(AppData response) {
        super.deliverResponse(response);

    }

    @Override
    protected Response<AppData> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            // The charset is taken from the Content-Type header; if it is not supported, the bytes
            // are decoded with the platform's default charset.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }
        // The full response body is logged at error level, together with the request tag.
        MLog.e(TAG + " " + requestTag + " Response", " : " + jsonString);

        AppData appData;
        try {
            // The session check runs before parsing, unless bypassed. An expired session yields
            // AppData with error code LOG_OUT_USER instead of parsed content.
            if (!bypassSessionCheck && Utils.isSessionExpired(jsonString)) {
                appData = new AppData();
                appData.setErrorCode(AppErrorCodes.LOG_OUT_USER);
                appData.setErrorMessage("Session expired !!");
            } else {
                // The request tag is passed to the parser together with the response text.
                appData = apiParser.parseApiResponse(jsonString, requestTag);
            }
        } catch (JSONException jse) {
            // parsingExceptionCallback must be non-null whenever parsing can fail. After the
            // callback runs, an error response is returned, so no AppData reaches the success
            // listener.
            parsingExceptionCallback.onApiParsingException(jse);
            jse.printStackTrace();
            return Response.error(new ParseError(jse));
        } catch (Exception ex) {
            // Failures other than JSONException reach the callback through onException, which is
            // not given the exception object.
            parsingExceptionCallback.onException();
            ex.printStackTrace();
            return Response.error(new ParseError(ex));
        }
        // An expired session also takes this success path, so the success listener, not the error
        // listener, receives the AppData carrying LOG_OUT_USER.
        return Response.success(appData, HttpHeaderParser.parseCacheHeaders(response));
    }

}
