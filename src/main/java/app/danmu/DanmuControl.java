package app.danmu;

/**
 * Controls for the danmaku layer: turn it on or off, and reload it.
 */
public interface DanmuControl {

    /**
     * 是否允许弹幕
     *
     * @param danmuEnabled true|false
     */
    void setEnabled(boolean danmuEnabled);

    /**
     * 重新加载弹幕
     */
    void reset();
}
