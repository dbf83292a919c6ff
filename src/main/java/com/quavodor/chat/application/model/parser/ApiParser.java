package com.quavodor.chat.application.model.parser;

import com.quavodor.chat.application.model.data.AppData;

import org.json.JSONException;

/**
 * Turns a response body into AppData; the request tag tells which call it answers.
 */
public interface ApiParser {

    AppData parseApiResponse(String response, String requestTag) throws JSONException;
}
