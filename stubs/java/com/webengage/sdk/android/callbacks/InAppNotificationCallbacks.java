// Stand-in for the WebEngage analytics SDK, which no registry serves: see README.md, "Stand-ins".
package com.webengage.sdk.android.callbacks;

/**
 * Registered by the app for the analytics service's in-app messages, which the stand-in never
 * shows.
 */
public interface InAppNotificationCallbacks {
}
