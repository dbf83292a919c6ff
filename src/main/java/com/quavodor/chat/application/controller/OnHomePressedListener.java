package com.quavodor.chat.application.controller;

/**
 * Told when the user leaves with the Home or Recents key.
 */
public interface OnHomePressedListener {

    void onHomePressed();

    void onHomeLongPressed();
}
