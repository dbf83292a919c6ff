/*
 * Holds two integer settings, chatMaxTime and chatWaitTime; each setter returns this so calls can
 * be chained, as in new AnAConfigData().setChatMaxTime(a).setChatWaitTime(b).
 */
package com.quavodor.chat.modules.doubts.model.data;

import com.quavodor.chat.application.model.data.AppData;

public class AnAConfigData extends AppData {
  private int chatMaxTime;
  private int chatWaitTime;

  public int getChatWaitTime() {
    return chatWaitTime;
  }

  public AnAConfigData setChatWaitTime(int chatWaitTime) {
    this.chatWaitTime = chatWaitTime;
    return this;
  }

  public int getChatMaxTime() {
    return chatMaxTime;
  }

  public AnAConfigData setChatMaxTime(int chatMaxTime) {
    this.chatMaxTime = chatMaxTime;
    return this;
  }
}
