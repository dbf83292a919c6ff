package com.quavodor.chat.application.webengage;

import com.webengage.sdk.android.callbacks.InAppNotificationCallbacks;

/**
 * Registered with the analytics SDK for its in-app messages; the SDK's own handling is kept.
 */
public class InAppNotificationCallbacksImpl implements InAppNotificationCallbacks {
}
