/*
 * Holds the two user ids given to the constructor; with no setters they stay as posted.
 */
package app.core.mobile.note.event;

/**
 * 屏蔽（或取消屏蔽）了某人的笔记动态。
 */
public class ShieldChangedEvent {
    private String uid;
    private String puid;

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    public ShieldChangedEvent(String uid, String puid) {
        this.uid = uid;
        this.puid = puid;
    }
}
