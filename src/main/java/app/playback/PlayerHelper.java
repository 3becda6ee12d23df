package app.playback;

import app.player.media.PlayerControl;

/**
 * Links the video player with the note panel written beside it: the player hands itself over (attach) and
 * reports selections; the panel registered as listener receives them.
 */
public class PlayerHelper {
    public interface Listener {
        void setRecorder(PlayerControl recorder);

        void onSelectionChanged(int action, String data);
    }

    private static final PlayerHelper INSTANCE = new PlayerHelper();
    private Listener listener;
    private PlayerControl player;

    public static PlayerHelper getInstance() {
        return INSTANCE;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        if (listener != null && player != null) {
            listener.setRecorder(player);
        }
    }

    public Listener getListener() {
        return listener;
    }

    /** The player started (or null when it stopped). */
    public void attach(PlayerControl player) {
        this.player = player;
        if (listener != null) {
            listener.setRecorder(player);
        }
    }

    public void notifySelection(int action, String data) {
        if (listener != null) {
            listener.onSelectionChanged(action, data);
        }
    }
}
