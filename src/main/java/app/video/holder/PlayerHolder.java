/*
 * Holds one lazily created shared instance that stores the current video player; sActive is a
 * static flag the holder itself never reads.
 */
package app.video.holder;

import com.elnoren.videoplayer.player.AttachmentVideoPlayer;

public class PlayerHolder {
    public static PlayerHolder sInstance;
    public AttachmentVideoPlayer mPlayer;

    public static boolean sActive;

    public static PlayerHolder getInstance() {
        if (sInstance == null) {
            sInstance = new PlayerHolder();
        }
        return sInstance;
    }

    public void setPlayer(AttachmentVideoPlayer player) {
        mPlayer = player;
    }

    public AttachmentVideoPlayer getPlayer() {
        return mPlayer;
    }

    /**
     * Drops the player and the shared instance, so the next getInstance creates a fresh holder.
     */
    public void release() {
        mPlayer = null;
        sInstance = null;
    }
}
