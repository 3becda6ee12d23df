package app.api;

/**
 * Playback controls pressed in the player's views.
 */
public interface PlayCallbacks {

    void onPlay();

    void onNext();

    void onPrevious();

    void onItemSelected(int position);

    void onSeek(int progress);
}
