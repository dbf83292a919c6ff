/*
 * Volley request that decodes the response body, runs the session check and then the given
 * ApiParser, and delivers the resulting AppData to the listener. Parse failures go to the
 * ParsingExceptionCallback, and the parseFailed flag stops Volley from reporting them again as an
 * ordinary error. An expired session becomes an AppData carrying LOG_OUT_USER instead of parsed
 * data, which BaseActivity.handleCommonErrors turns into a logout.
 */
package com.quavodor.chat.application.model.manager;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quavodor.chat.application.exception.AppErrorCodes;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.ParsingExceptionCallback;
import com.quavodor.chat.application.model.parser.ApiParser;
import com.quavodor.chat.application.utilities.MLog;
import com.quavodor.chat.application.utilities.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Volley request with a form-encoded body (GET, POST or PUT) whose response text is turned into
 * AppData by the given ApiParser, after the session check unless that is bypassed.
 */
class AppDataRequest extends Request<AppData> {
    private final Response.Listener<AppData> listener;
    private final ApiParser parser;
    private final String requestTag;
    private final ParsingExceptionCallback parsingExceptionCallback;
    private final boolean bypassSessionCheck;
    /**
     * Set in parseNetworkResponse on Volley's network thread and read in deliverError on the
     * delivery thread; once set, it stays set for the life of the request.
     */
    private boolean parseFailed;

    AppDataRequest(int method, String url, Response.Listener<AppData> listener,
                   Response.ErrorListener errorListener, ApiParser parser, String requestTag,
                   ParsingExceptionCallback parsingExceptionCallback, boolean bypassSessionCheck) {
        super(method, url, errorListener);
        this.listener = listener;
        this.parser = parser;
        this.requestTag = requestTag;
        this.parsingExceptionCallback = parsingExceptionCallback;
        this.bypassSessionCheck = bypassSessionCheck;
    }

    @Override
    protected Response<AppData> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // The charset comes from the Content-Type header; HttpHeaderParser uses ISO-8859-1
            // when the header names none.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // A charset name the platform does not know falls back to the platform default.
            body = new String(response.data);
        }
        MLog.e("WebService " + requestTag + " Response", " : " + body);
        AppData appData;
        try {
            // Checked before parsing, so an expired-session reply never reaches the module's
            // parser; requests built with bypassSessionCheck skip this check.
            if (!bypassSessionCheck && Utils.isSessionExpired(body)) {
                appData = new AppData();
                appData.setErrorCode(AppErrorCodes.LOG_OUT_USER);
                appData.setErrorMessage("Session expired !!");
            } else {
                appData = parser.parseApiResponse(body, requestTag);
            }
        } catch (JSONException e) {
            // The flag is set before the error is returned, so deliverError can tell this parse
            // failure from a network error.
            parseFailed = true;
            parsingExceptionCallback.onApiParsingException(e);
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            // Any other exception from the parser, such as a null field or a bad cast, goes to
            // onException rather than onApiParsingException.
            parseFailed = true;
            parsingExceptionCallback.onException();
            return Response.error(new ParseError(e));
        }
        // The cache entry is built from the response headers.
        return Response.success(appData, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * A parse failure was already told to the parsing callback, so it is not reported again as a
     * server error.
     */
    @Override
    public void deliverError(VolleyError error) {
        // Network and server errors, which never set the flag, still reach the error listener.
        if (!parseFailed) {
            super.deliverError(error);
        }
    }

    @Override
    protected void deliverResponse(AppData response) {
        listener.onResponse(response);
    }
}
