package com.quavodor.chat.application.webengage;

import com.webengage.sdk.android.callbacks.PushNotificationCallbacks;

/**
 * Registered with the analytics SDK for its push notifications; the SDK's own handling is kept.
 */
public class PushNotificationCallbacksImpl implements PushNotificationCallbacks {
}
