/*
 * Sends GET, POST, PUT, JSON-POST and multipart upload requests through the application's Volley
 * request queue and reports each outcome to one OnAPIResponseListener. Each request method records
 * its URL, tag, method type and parameters in instance fields. It then builds a request whose
 * headers come from the caller's map or from Utils.getApiRequestHeader, and queues it only when
 * Utils reports a connection; otherwise it reports a no-internet message at once. The success and
 * error callbacks read those shared fields when the response arrives, so they describe the latest
 * call made on this instance. Parse failures raised inside the request objects come back through
 * ParsingExceptionCallback and are posted to the main looper.
 */
package com.quavodor.chat.application.model.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.MultiPartRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.exception.AppErrorCodes;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.model.listener.ParsingExceptionCallback;
import com.quavodor.chat.application.model.parser.ApiParser;
import com.quavodor.chat.application.utilities.MLog;
import com.quavodor.chat.application.utilities.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class WebService implements WebServiceRules, ParsingExceptionCallback {
	public static final String WEB_SERVICE_INITIALISATION_EXCEPTION_MESSAGE = "Initialize webService first, using "
			+ "another constructor of manager";
	private String TAG = WebService.class.getSimpleName();
	private ApiParser parser;
	private OnAPIResponseListener listener;
	private String requestTag;
	private Map<String, String> postParams;
	private String apiUrl,methodType;
	private boolean shouldCacheTheResponse=false;


	/**
	 * Receives AppData already parsed by the request object. If the listener throws, it is called
	 * a second time with null, so the caller still gets a result for this tag.
	 */
	private Response.Listener<AppData> responseOk = new Response.Listener<AppData>() {
		@Override
		public void onResponse(AppData response) {
			try {
				listener.onAPIResponse(response, requestTag);

			} catch (Exception e) {
				e.printStackTrace();
				listener.onAPIResponse(null, requestTag);
			}

		}
	};

	/**
	 * Used only by uploadFiles, whose MultiPartRequest delivers a raw String, so the
	 * session-expiry check and parsing happen here in the callback. A JSONException goes to
	 * onAPIParsingException, and any other exception yields a null response.
	 */
	private Response.Listener<String> responseOkOld = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			try {
				MLog.e(TAG + " " + requestTag + " Response", " : " + response);
				AppData appData;
				// The bypass flag is read when the response arrives, not when the request was
				// built, so a bypassed upload always goes straight to the parser.
				if (!bypassSessionCheck && Utils.isSessionExpired(response)) {
					appData = new AppData();
					// LOG_OUT_USER marks an expired session, so listeners can tell it apart from a
					// parse failure.
					appData.setErrorCode(AppErrorCodes.LOG_OUT_USER);
					appData.setErrorMessage("Session expired !!");
					listener.onAPIResponse(appData, requestTag);
				}else{
					appData = parser.parseApiResponse(response, requestTag);
					listener.onAPIResponse(appData, requestTag);
				}
			} catch (JSONException je) {
				listener.onAPIParsingException(je, requestTag);
			} catch (Exception e) {
				listener.onAPIResponse(null, requestTag);
			}
		}
	};

	/**
	 * Shared by every request type. NoConnectionError only notifies the listener and returns
	 * early. Every other failure also sends analytics events with the stored URL, method, tag,
	 * status code when present, and message.
	 */
	private com.android.volley.Response.ErrorListener responseNotOk = new com.android.volley.Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			MLog.e(TAG + " " + requestTag + " Server Error", " : " + error.getMessage());
			if (listener == null) {
				return;
			}

			if (error instanceof NoConnectionError) {
				listener.onInternalServerError(
						"Oops! Your network is refusing to connect with our servers. Don't worry. Try again, "
								+ "in a bit :)", requestTag);
				return;
			} else {
				// A failure without a message gets a generic text, so the listener is never handed
				// an empty explanation.
				if (error.getMessage()==null)
					listener.onInternalServerError(
							"We were unable to complete your request. "
									+ "Give it another try, in a bit:)", requestTag);
				else
					listener.onInternalServerError(
							"" + error.getMessage(), requestTag);
			}

			// http response code is available on error.networkResponse.statusCode
			Map<String, Object> map = new HashMap<String, Object>();
			if (apiUrl != null)
				map.put("error url", apiUrl);
			// Only the parameters' names: their values may be passwords or tokens.
			if (postParams != null)
				map.put("post params", postParams.keySet().toString());
			if (methodType != null)
				map.put("method type", methodType);
			if (requestTag != null)
				map.put("request tag", requestTag);
			if (error.networkResponse!=null)
				map.put("response code", error.networkResponse.statusCode);
			if(error.getMessage()!=null)
				map.put("error message", ""+error.getMessage());
			else
				map.put("error message", "no message");

			Utils.trackWebEngageEvent("Internal Server Error", map);

			
			// The response code attribute is added only when the error carries a networkResponse;
			// otherwise the event holds just the URL.
			if (error.networkResponse!=null)
				Answers.getInstance().logCustom(
						new CustomEvent("Internal Server Error")
								.putCustomAttribute("error url",""+apiUrl)
								.putCustomAttribute("response code",error.networkResponse.statusCode));
			else
				Answers.getInstance().logCustom(
						new CustomEvent("Internal Server Error")
								.putCustomAttribute("error url",""+apiUrl));


		}
	};


	/**
	 * Labels stored in methodType and reported only in error analytics; they are never sent to the
	 * server.
	 */
	private interface METHOD_TYPE {
		String PUT = "put";
		String POST = "post";
		String GET = "get";
		String UPLOAD_FILE = "upload file";
		String JSON_POST = "JSON post";
	}

	/**
	 * Handed to each request when it is constructed. postData and uploadFiles set it true for
	 * certain URLs or tags, and only setBypassSessionCheck sets it back, so it stays true for
	 * later calls on the same instance.
	 */
	boolean bypassSessionCheck = false;

	/**
	 * Taken from the application singleton when the instance is created, so it is not tied to any
	 * activity.
	 */
	private Context context = QuavodorApplication.getInstance().getApplicationContext();

	/**
	 * 
	 * @param parser Your api's parser, you would get a callback here.
	 * @param listener this is the listener which will listen when api is parsed.
	 */
	public WebService(ApiParser parser, OnAPIResponseListener listener) {
		this.parser = parser;
		this.listener = listener;
	}


	@Override
	public void getData(final String apiUrl, final Map<String, String> requestHeader,
			String request_url_tag) {

		MLog.e(TAG + " get " + request_url_tag + " URL", " : " + apiUrl);

		this.requestTag = request_url_tag;
		this.apiUrl = apiUrl;
		this.methodType = METHOD_TYPE.GET;
		// Cleared so that a failed GET does not report parameters left over from an earlier POST
		// on this instance.
		this.postParams = null;



		AppDataRequest req = new AppDataRequest(Request.Method.GET, apiUrl,
				responseOk, responseNotOk, parser, request_url_tag, this, bypassSessionCheck) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				// Caller-supplied headers replace the default headers entirely; they are not
				// merged.
				if (requestHeader != null) {
					return requestHeader;
				} else
					return Utils.getApiRequestHeader(context);
			}
		};

		// The caching flag is read here, so setShouldCacheTheResponse must be called before the
		// request method.
		req.setShouldCache(shouldCacheTheResponse);

		// When offline, the request is never queued and the listener is called synchronously on
		// the calling thread.
		if (Utils.isInternetConnected(context))
			QuavodorApplication.getInstance().addToRequestQueue(req, request_url_tag);
		else
			listener.onInternalServerError(
					"No Internet Access! Please check your network settings and try again.", request_url_tag);
	}




	@Override
	public void postData(final String apiUrl, final Map<String, String> requestHeader,
			final Map<String, String> postParams, String request_url_tag) {
		// Decided before the request is built because the value is passed into its constructor.
		// The URL is matched as a substring and the tag without regard to case.
		if(apiUrl.contains("/mnapi/json/app_fb_process") || request_url_tag.equalsIgnoreCase("ASKANSWER_ASK_QUESTION_TAG"))
			bypassSessionCheck = true;

		if (postParams != null)
			MLog.e(TAG + " post " + request_url_tag + " URL", " : " + apiUrl + " params : "
					+ postParams.toString());
		else
			MLog.e(TAG + " post " + request_url_tag + " URL", " : " + apiUrl);


		this.requestTag = request_url_tag;
		this.apiUrl = apiUrl;
		this.methodType = METHOD_TYPE.POST;
		this.postParams = postParams;


		AppDataRequest req = new AppDataRequest(Request.Method.POST, apiUrl,
				responseOk, responseNotOk, parser, request_url_tag, this, bypassSessionCheck) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				if (requestHeader != null) {
					return requestHeader;
				} else
					return Utils.getApiRequestHeader(context);
			}

			@Override
			protected Map<String, String> getParams() {
				// Volley form-encodes the map returned here as the request body.
				return postParams;
			}
		};

		req.setShouldCache(shouldCacheTheResponse);
		if (Utils.isInternetConnected(context))
			QuavodorApplication.getInstance().addToRequestQueue(req, request_url_tag);
		else
			listener.onInternalServerError("No Internet Access! Please check your network settings and try again.", request_url_tag);


	}




	@Override
	public void putData(final String apiUrl, final Map<String, String> requestHeader,
			final Map<String, String> putParams, String request_url_tag) {
		if (putParams != null)
			MLog.e(TAG + " put " + request_url_tag + " URL", " : " + apiUrl + " params : "
					+ putParams.toString());
		else
			MLog.e(TAG + " put " + request_url_tag + " URL", " : " + apiUrl);

		this.requestTag = request_url_tag;
		this.apiUrl = apiUrl;
		this.methodType = METHOD_TYPE.PUT;
		// PUT parameters are stored in postParams so that error analytics also report their names.
		this.postParams = putParams;

		AppDataRequest req = new AppDataRequest(Request.Method.PUT, apiUrl,
				responseOk, responseNotOk, parser, request_url_tag, this, bypassSessionCheck) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				if (requestHeader != null) {
					return requestHeader;
				} else
					return Utils.getApiRequestHeader(context);
			}

			@Override
			protected Map<String, String> getParams() {
				return putParams;
			}


		};

		req.setShouldCache(shouldCacheTheResponse);
		if (Utils.isInternetConnected(context))
			QuavodorApplication.getInstance().addToRequestQueue(req, request_url_tag);
		else
			listener.onInternalServerError("No Internet Access! Please check your network settings and try again.", request_url_tag);

	}


	@Override
	public void postJSONRequest(final String apiUrl, final Map<String, String> requestHeader,
			final JSONObject params, String request_url_tag) {
		// params.toString() is called unconditionally, so params must not be null.
		MLog.e(TAG + " post JSON " + request_url_tag + " URL", " : " + apiUrl + " params : "
				+ params.toString());


		this.requestTag = request_url_tag;
		this.apiUrl = apiUrl;
		this.methodType = METHOD_TYPE.JSON_POST;
		// The JSON body is not kept, so error analytics for this call list no parameters.
		this.postParams = null;


		MNJsonObjectRequest req = new MNJsonObjectRequest(apiUrl, params,
				responseOk, responseNotOk, request_url_tag, parser, this, bypassSessionCheck) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				if (requestHeader != null) {
					return requestHeader;
				} else
					return Utils.getApiRequestHeader(context);
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}

		};

		req.setShouldCache(shouldCacheTheResponse);
		if (Utils.isInternetConnected(context))
			QuavodorApplication.getInstance().addToRequestQueue(req, request_url_tag);
		else
			listener.onInternalServerError("No Internet Access! Please check your network settings and try again.", request_url_tag);

	}


	@Override
	public void uploadFiles(final String apiUrl, final Map<String, String> requestHeader,
			final Map<String, String> postParams, final Map<String, File> files, String request_url_tag) {

		// postParams must not be null, since toString runs before any check.
		MLog.e(TAG + " post multipart " + request_url_tag + " URL", " : " + apiUrl + " params : " + postParams.toString());

		this.requestTag = request_url_tag;
		this.apiUrl = apiUrl;
		this.methodType = METHOD_TYPE.UPLOAD_FILE;
		this.postParams = postParams;

		// Set after the other fields; responseOkOld reads it only when the response arrives.
		if(request_url_tag.equalsIgnoreCase("ASKANSWER_ASK_QUESTION_TAG"))
			bypassSessionCheck = true;

		MultiPartRequest req;

		req = new MultiPartRequest(apiUrl,
				responseOkOld, responseNotOk, files, postParams) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				if (requestHeader != null) {
					return requestHeader;
				} else
					return Utils.getApiRequestHeader(context);
			}
		};


		req.setShouldCache(shouldCacheTheResponse);
		if (Utils.isInternetConnected(context))
			QuavodorApplication.getInstance().addToRequestQueue(req, request_url_tag);
		else
			listener.onInternalServerError("No Internet Access! Please check your network settings and try again.", request_url_tag);
	}


	/**
	 * Delegates to the application singleton, which owns the queue that requests were added to
	 * under their tags.
	 */
	@Override
	public void cancelRequestByTag(String requestTag) {
		QuavodorApplication.getInstance().cancelPendingRequests(requestTag);
	}

	/**
	 * Called by the request objects, since this instance is passed to their constructors. The call
	 * is posted to the main looper so the listener runs on the main thread, and requestTag is read
	 * when the Runnable runs.
	 */
	@Override
	public void onApiParsingException(final JSONException je) {

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAPIParsingException(je, requestTag);
			}
		});
	}

	@Override
	public void onException() {

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAPIResponse(null, requestTag);
			}
		});

	}

	/**
	 * Affects only requests built after this call.
	 */
	public void setShouldCacheTheResponse(boolean shouldCacheTheResponse) {
		this.shouldCacheTheResponse = shouldCacheTheResponse;
	}

	public void setBypassSessionCheck(boolean bypassSessionCheck) {
		this.bypassSessionCheck = bypassSessionCheck;
	}
}
