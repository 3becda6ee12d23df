/*
 * Declares the callbacks a floating live-player window receives: three ways to open it, a style
 * update, a state update with four playback flags, and close and minimize. All but the state
 * update carry LiveParams.
 */
package app.live.player;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.WindowStyle;

public interface FloatViewListener {
    void openFloatView(LiveParams params);

    void openFloatViewWithSubtitle(LiveParams params, String subTitle);

    void openFloatViewWithStyle(LiveParams params, WindowStyle windowStyle,
                                int windowStyleLength, int windowMarginRight);

    void updateFloatViewStyle(LiveParams params, WindowStyle windowStyle,
                              int windowStyleHorizontalLength, int windowStyleLength);

    void updateFloatState(boolean isPlaying, boolean isMuted, boolean isSyncWithLive, boolean allowControl);

    void closeFloatView(LiveParams params);

    void minimizeFloatView(LiveParams params);
}
