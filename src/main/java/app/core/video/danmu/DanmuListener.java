package app.core.video.danmu;

/** The player's danmaku controls: the switch and the write button. */
public interface DanmuListener {
    void onDanmuSwitch(boolean isPlayerDanmuSwitch);

    void onSendClick();
}
