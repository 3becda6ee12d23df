package app.core.video.player.listener;

import com.elnoren.videoplayer.model.ClarityItem;

/** Result of switching a video's clarity. */
public interface ClarityChangeListener {
    void onClarityChanged(ClarityItem clarity);

    void onClarityChangeFailed(ClarityItem clarity);
}
