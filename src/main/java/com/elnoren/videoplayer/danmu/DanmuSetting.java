package com.elnoren.videoplayer.danmu;

import app.danmu.DanmuBackgroundStyle;
import l.a.a.d.c.a_2;

public class DanmuSetting {

    public enum DanmuShowPosition {
        PORT,
        LAND,
        ALL
    }

    /**
     * Defaults to 4 lines until setMaxLines is called.
     */
    public int maxLines = 4;
    /**
     * Holds -1 until setShowPosition is called. It is a plain int, and this class does not tie it
     * to DanmuShowPosition.
     */
    public int showPosition = -1;
    public DanmuBackgroundStyle.PlayerSettingsListener callback;
    public a_2 danmakuContext;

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

    public a_2 getDanmakuContext() {
        return danmakuContext;
    }

    public void setDanmakuContext(a_2 danmakuContext) {
        this.danmakuContext = danmakuContext;
    }

    public void setCallback(DanmuBackgroundStyle.PlayerSettingsListener callback) {
        this.callback = callback;
    }
}
