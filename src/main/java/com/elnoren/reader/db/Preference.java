/*
 * Holds one user's EPUB display settings as a plain bean with no logic. Each setter stores its
 * value as given, with no range check, and each getter returns it unchanged.
 */
package com.elnoren.reader.db;

/**
 * A user's stored EPUB reading preference: background style, text level, brightness (percent), Chinese and Latin font ids and page-turn mode.
 */
public class Preference {

    /**
     * Ties the settings to a user.
     */
    private String userId;
    private int style;
    private int textLevel;
    private int brightness;
    /**
     * Fonts are kept per script, so Chinese and Latin text can use different font ids.
     */
    private String fontId_ZH;
    private String fontId_EN;
    /**
     * Page-turn mode, like style, is an int code that this class does not interpret.
     */
    private int pageStyle;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getTextLevel() {
        return textLevel;
    }

    public void setTextLevel(int textLevel) {
        this.textLevel = textLevel;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public String getFontId_ZH() {
        return fontId_ZH;
    }

    public void setFontId_ZH(String fontId_ZH) {
        this.fontId_ZH = fontId_ZH;
    }

    public String getFontId_EN() {
        return fontId_EN;
    }

    public void setFontId_EN(String fontId_EN) {
        this.fontId_EN = fontId_EN;
    }

    public int getPageStyle() {
        return pageStyle;
    }

    public void setPageStyle(int pageStyle) {
        this.pageStyle = pageStyle;
    }
}
