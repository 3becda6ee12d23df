package com.elnoren.mobile.resource;

import java.util.List;

/**
 * The cards of a chapter.
 */
public class CardData {
    public List<Card> data;

    public List<Card> getData() {
        return data;
    }

    public void setData(List<Card> data) {
        this.data = data;
    }
}
