/*
 * Declares four listener methods that take live parameters, a window style with width and height,
 * a title, and four control-bar flags.
 */
package app.live.player;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.WindowStyle;

public interface LiveStateListener {

    void onLiveStateChanged(LiveParams params);

    void onWindowChanged(LiveParams params, WindowStyle style, int windowW, int windowH);

    void onLiveTitleChanged(LiveParams params, String title);

    void onControlsChanged(boolean showBackBar, boolean showBottomBar, boolean showChat, boolean showColorBar);
}
