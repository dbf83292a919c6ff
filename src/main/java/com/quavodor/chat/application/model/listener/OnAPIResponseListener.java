package com.quavodor.chat.application.model.listener;

import com.quavodor.chat.application.model.data.AppData;

import org.json.JSONException;

/**
 * Receives the outcome of a call made through a Manager, identified by its request tag.
 */
public interface OnAPIResponseListener {

    void onAPIResponse(AppData data, String tag);

    void onAPIParsingException(JSONException e, String tag);

    void onInternalServerError(String message, String tag);
}
