package app.study.videoplayer.callback.listener;

/** Playback progress of a player; subclasses override what they need. */
public abstract class BaseProgressListener {
    public void onProgress(int secProgress, int currentPosition, int duration) {
    }
}
