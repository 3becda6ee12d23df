/*
 * Do-nothing PlayerControl: it reports position 0, never playing and no attachment, and its
 * showError, addDanmaku and release methods ignore their input.
 */
package app.player.media;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.DanmakuModel;

public class NullPlayerControl implements PlayerControl{

    @Override
    public long getPosition() {
        return 0;
    }

    @Override
    public void showError(int retry, String desc) {

    }

    @Override
    public void addDanmaku(DanmakuModel danmakuModel) {

    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public Attachment getAttachment() {
        return null;
    }

    @Override
    public void release() {

    }
}
