// Stand-in for the chat SDK, which no registry serves: see README.md, "Stand-ins".
package com.applozic.mobicomkit.api.account.register;

/**
 * The chat server's answer to a login or push registration.
 */
public class RegistrationResponse {
    private final String message;

    public RegistrationResponse(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
