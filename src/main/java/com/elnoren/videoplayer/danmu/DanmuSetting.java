/*
 * Holds per-player danmaku display options: a line cap defaulting to 4, a display-position code, a
 * text colour, a parser and a settings listener. Callers fill it through the setters and read it
 * back through the getters, and the class keeps no further logic or checks of its own.
 */
package com.elnoren.videoplayer.danmu;

import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import app.danmu.DanmuBackgroundStyle;

public class DanmuSetting {

    /**
     * The shown code never converts these constants to or from the int in showPosition.
     */
    public enum DanmuShowPosition {
        PORT,
        LAND,
        ALL
    }

    public int maxLines = 4;
    /**
     * Starts at -1 and keeps that value until setShowPosition is called; nothing here checks the
     * range.
     */
    public int showPosition = -1;
    public DanmuBackgroundStyle.PlayerSettingsListener callback;
    public BaseDanmakuParser danmakuContext;
    public int textColor;

    public int getMaxLines() {

        return maxLines;
    }

    public void setShowPosition(int showPosition) {
        this.showPosition = showPosition;
    }

    public int getShowPosition() {
        return showPosition;
    }

    public DanmuBackgroundStyle.PlayerSettingsListener getCallback() {
        return callback;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public BaseDanmakuParser getDanmakuContext() {
        return danmakuContext;
    }

    public void setDanmakuContext(BaseDanmakuParser danmakuContext) {
        this.danmakuContext = danmakuContext;
    }

    public void setCallback(DanmuBackgroundStyle.PlayerSettingsListener callback) {
        this.callback = callback;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
