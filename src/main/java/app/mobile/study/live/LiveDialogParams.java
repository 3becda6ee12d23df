/*
 * Holds the replay option dialog's settings, with public fields and matching accessors. Defaults
 * are portrait, normal window style, replay type, speed "1.0" and danmaku on. LiveReplayDialog
 * reads these settings when it builds the dialog.
 */
package app.mobile.study.live;

import com.elnoren.mobile.live.LiveType;
import com.elnoren.mobile.live.WindowStyle;

/**
 * What the replay's option dialog shows: screen orientation, window style, the live type, the
 * current speed and danmaku switch, and the panel size {width, height} (-1 fills the parent).
 */
public class LiveDialogParams {

    public boolean landscape;
    public WindowStyle windowStyle = WindowStyle.NORMAL;
    public LiveType liveType = LiveType.REPLAY;
    public String speed = "1.0";
    public boolean danmakuEnabled = true;
    /**
     * Width, height: the dialog maps any negative value to MATCH_PARENT, so the default {-1, -2}
     * fills both. setSize keeps the array passed in.
     */
    public int[] size = new int[]{-1, -2};

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public WindowStyle getWindowStyle() {
        return windowStyle;
    }

    public void setWindowStyle(WindowStyle windowStyle) {
        this.windowStyle = windowStyle;
    }

    public LiveType getLiveType() {
        return liveType;
    }

    public void setLiveType(LiveType liveType) {
        this.liveType = liveType;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public boolean isDanmakuEnabled() {
        return danmakuEnabled;
    }

    public void setDanmakuEnabled(boolean danmakuEnabled) {
        this.danmakuEnabled = danmakuEnabled;
    }

    public int[] getSize() {
        return size;
    }

    public void setSize(int[] size) {
        this.size = size;
    }
}
