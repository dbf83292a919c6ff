// Stand-in for the WebEngage analytics SDK, which no registry serves: see README.md, "Stand-ins".
package com.webengage.sdk.android;

public enum Channel {
    IN_APP, PUSH
}
