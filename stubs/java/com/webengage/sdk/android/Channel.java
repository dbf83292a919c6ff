// Stand-in for the WebEngage analytics SDK, which no registry serves: see stubs/README.md.
package com.webengage.sdk.android;

public enum Channel {
    IN_APP, PUSH
}
