/*
 * Declares five notify methods covering live state, window style and size, title, control-bar
 * flags and a reset, each taking the matching values.
 */
package app.live.player;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.WindowStyle;

public interface LiveStateController {

    void notifyLiveState(LiveParams params);

    void notifyWindowChanged(LiveParams params, WindowStyle style, int windowW, int windowH);

    void notifyLiveTitleChanged(LiveParams params, String title);

    void notifyControlsChanged(boolean showBackBar, boolean showBottomBar, boolean showChat, boolean showColorBar);

    void notifyLiveReset(LiveParams params);
}
