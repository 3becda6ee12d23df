/*
 * Contract for a player: read its position and playing state, show errors, add danmaku, expose the
 * attachment and release it.
 */
package app.player.media;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.DanmakuModel;

public interface PlayerControl {
    long getPosition();

    void showError(int retry, String desc);

    void addDanmaku(DanmakuModel danmakuModel);

    boolean isPlaying();

    Attachment getAttachment();

    void release();
}
