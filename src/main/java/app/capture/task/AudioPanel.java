package app.capture.task;

/**
 * What the page protocols may change on the web viewer that hosts them (WebAppViewerFragment): its
 * toolbar (title, colour, type, back behaviour), full-screen and orientation, back blocking and the
 * state of the page's audio.
 */
public interface AudioPanel {

    boolean isAdded();

    boolean isToolbarCollapsed();

    boolean canScrollToolbar();

    void setFullScreenMode(int fullScreenMode);

    void setAudioPlaying(boolean audioPlaying);

    void setBlockBack(boolean blockBack);

    void setFullPage(boolean fullPage);

    void setToolbarTitle(String title);

    void setScreenOrientation(int screenOrientation);

    void setTopbarType(int topbarType);

    void setTitleColor(int textColor);

    void setUseHomeBack(boolean useHomeBack);

    /** The page forbids (or allows again) leaving the viewer with the swipe-back gesture. */
    void setSwipeExitForbidden(boolean forbidden);

    /** The page took over the toolbar's left button: page loads no longer reset it. */
    void setLeftButtonCustomized(boolean customized);

    /** The device's screen is on (the page asks with CLIENT_SCREEN_STATE). */
    boolean isScreenStateOn();
}
