package app.core.video.player.listener;

/** Playback progress of a player, in milliseconds; secProgress is the buffered percent. */
public abstract class VideoProgressListener {

    public abstract void onProgress(int secProgress, int currentPosition, int duration);
}
