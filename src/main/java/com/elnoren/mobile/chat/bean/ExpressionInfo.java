/*
 * Describes one sticker of the expression panel by its resource name, two resource ids and a
 * description. When one is picked, ChattingActivity.onExpressionSelected sends the description in
 * square brackets as the text and the resource name as the message's "expression" attribute.
 */
package com.elnoren.mobile.chat.bean;

/**
 * One expression (sticker) of the chat's expression panel.
 */
public class ExpressionInfo {
    private String resName;
    private int resId;
    private int itemResId;
    private String description;

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getItemResId() {
        return itemResId;
    }

    public void setItemResId(int itemResId) {
        this.itemResId = itemResId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
