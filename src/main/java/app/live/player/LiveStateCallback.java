/*
 * Declares four callbacks that receive live parameters, a window style with width and height, a
 * title, and four flags for which bars to show.
 */
package app.live.player;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.WindowStyle;

public interface LiveStateCallback {

    void onLiveReady(LiveParams localParams);

    void onWindowReady(LiveParams params, WindowStyle style, int windowW, int windowH);

    void onLiveTitleReady(LiveParams params, String title);

    void onControlsReady(boolean showBackBar, boolean showBottomBar, boolean showChat, boolean showColorBar);
}
