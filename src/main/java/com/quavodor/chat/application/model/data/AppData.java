package com.quavodor.chat.application.model.data;

import java.io.Serializable;

/**
 * Result of an API call as a parser hands it to the listener: the parsed data, or an error code and
 * message. It counts as succeeded until an error is set on it.
 */
public class AppData implements Serializable {
    private Object data;
    private int errorCode;
    private String errorMessage;
    private boolean succeeded = true;

    public Object getData() {
        return data;
    }

    public AppData setData(Object data) {
        this.data = data;
        return this;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        succeeded = false;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        succeeded = false;
    }

    public boolean isSucceeded() {
        return succeeded;
    }
}
