package app.audio;

/**
 * Hears the shared audio player: its play state changed, or playback moved on.
 */
public interface AudioStateCallback {

    void onStateChanged();

    void onProgressChanged(int duration, int currentPosition);
}
