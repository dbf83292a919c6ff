/*
 * A single callback that takes no arguments and returns nothing.
 */
package com.quavodor.chat.modules.doubts.controller;

public interface OnLoadMoreListener {
    void onLoadMore();

}
