/*
 * Integer view-type codes for chat rows; interface fields are implicitly static constants.
 */
package com.quavodor.chat.modules.doubts.controller.adapters;

public interface CHAT_VIEW_TYPE {
  final int INCOMING = 0;
  final int OUTGOING = 1;
  final int DATE = 2;
  final int CUSTOM_MESSAGE = 3;
  final int CHANNEL_CUSTOM_MESSAGE = 4;
  final int CALL = 5;
}
