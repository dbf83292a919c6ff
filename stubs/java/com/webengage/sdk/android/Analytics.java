// Stand-in for the WebEngage analytics SDK, which no registry serves: see README.md, "Stand-ins".
package com.webengage.sdk.android;

import java.util.Map;

public class Analytics {
    private final WebEngage webEngage;

    Analytics(WebEngage webEngage) {
        this.webEngage = webEngage;
    }

    public void screenNavigated(String screenName) {
        webEngage.record("screen " + screenName);
    }

    public void track(String eventName) {
        webEngage.record("event " + eventName);
    }

    public void track(String eventName, Map<String, Object> attributes) {
        webEngage.record("event " + eventName + " " + attributes);
    }
}
