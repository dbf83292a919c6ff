// Stand-in for the WebEngage analytics SDK, which no registry serves: see README.md, "Stand-ins".
package com.webengage.sdk.android;

import com.webengage.sdk.android.utils.Gender;

import java.util.Date;

public class User {
    private final WebEngage webEngage;

    User(WebEngage webEngage) {
        this.webEngage = webEngage;
    }

    /**
     * Each method here only adds a line through WebEngage.record, whereas the SDK sends the user's
     * identity and attributes to its service.
     */
    public void login(String userId) {
        webEngage.record("user login " + userId);
    }

    public void setFirstName(String firstName) {
        webEngage.record("user firstName " + firstName);
    }

    public void setLastName(String lastName) {
        webEngage.record("user lastName " + lastName);
    }

    public void setEmail(String email) {
        webEngage.record("user email " + email);
    }

    public void setPhoneNumber(String phoneNumber) {
        webEngage.record("user phone " + phoneNumber);
    }

    public void setGender(Gender gender) {
        webEngage.record("user gender " + gender);
    }

    public void setAttribute(String key, String value) {
        webEngage.record("user " + key + " " + value);
    }

    public void setAttribute(String key, Number value) {
        webEngage.record("user " + key + " " + value);
    }

    public void setAttribute(String key, Boolean value) {
        webEngage.record("user " + key + " " + value);
    }

    public void setAttribute(String key, Date value) {
        webEngage.record("user " + key + " " + value);
    }

    public void setOptIn(Channel channel, boolean optIn) {
        webEngage.record("user optIn " + channel + " " + optIn);
    }
}
