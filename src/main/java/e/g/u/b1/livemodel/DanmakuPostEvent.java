package e.g.u.b1.livemodel;

/**
 * Posted by the live streamer after each poll of the online count: whether the count is shown, and
 * the count (-1 when the server gives none).
 */
public class DanmakuPostEvent {
    public boolean countVisible;
    public int onlineCount;

    public DanmakuPostEvent(boolean countVisible, int onlineCount) {
        this.countVisible = countVisible;
        this.onlineCount = onlineCount;
    }

    public boolean isCountVisible() {
        return countVisible;
    }

    public int getOnlineCount() {
        return onlineCount;
    }
}
