package app.study.videoplayer.callback.listener;

import app.core.video.player.listener.VideoProgressListener;

/** Playback progress of a player; subclasses override what they need. */
public abstract class BaseProgressListener extends VideoProgressListener {
    @Override
    public void onProgress(int secProgress, int currentPosition, int duration) {
    }
}
