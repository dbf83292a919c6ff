// Stand-in for the chat SDK, which no registry serves: see README.md, "Stand-ins".
package com.applozic.mobicomkit.exception;

public class ApplozicException extends Exception {

    public ApplozicException(String message) {
        super(message);
    }
}
