package com.quavodor.chat.application.model.listener;

import org.json.JSONException;

/**
 * Told by a request when its response could not be parsed.
 */
public interface ParsingExceptionCallback {

    void onApiParsingException(JSONException e);

    void onException();
}
