package com.elnoren.mobile.resource;

/**
 * A chapter (knowledge node) of a special topic; layer 1 is a chapter, 2 a section.
 */
public class Chapter {
    public String id;
    public String name;
    public String label;
    public int layer;
    public int indexorder;
    public String parentnodeid;
    public CardData card;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public int getIndexorder() {
        return indexorder;
    }

    public void setIndexorder(int indexorder) {
        this.indexorder = indexorder;
    }

    public String getParentnodeid() {
        return parentnodeid;
    }

    public void setParentnodeid(String parentnodeid) {
        this.parentnodeid = parentnodeid;
    }

    public CardData getCard() {
        return card;
    }

    public void setCard(CardData card) {
        this.card = card;
    }
}
