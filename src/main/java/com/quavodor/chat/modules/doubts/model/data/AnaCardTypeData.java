package com.quavodor.chat.modules.doubts.model.data;

import com.quavodor.chat.application.model.data.AppData;

import java.io.Serializable;

/**
 * cardType is an untyped Object, so readers must check or cast it themselves.
 */
public class AnaCardTypeData extends AppData implements Serializable {

  /**
   * Type of card to be used in RecyclerView
   */
  private Object cardType;

  public Object getCardType() {
    return cardType;
  }

  public void seCardType(Object cardType) {
    this.cardType = cardType;
  }
}
