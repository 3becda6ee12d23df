/*
 * Declares the callbacks of the live player's operation layer, one method for each tap, gesture or
 * button. An implementer must supply every method or extend LiveOperationAdapter, which gives each
 * one an empty body.
 */
package app.live.player;

/**
 * What the live player's operation layer reports: taps and gestures on the video, and its buttons.
 */
public interface LiveOperationListener {
    void onLeftClick();

    void onRightClick();

    void onForwardClick();

    void onSingleTap();

    void onDoubleTap();

    void onZoomClick();

    void onScreenShotClick();

    void onWriteNoteClick();

    /**
     * This differs from onBrightnessChanged below, and likewise onVolumeChange from
     * onVolumeChanged; each event arrives only through its own method.
     */
    void onBrightnessChange(float percentage);

    void onVolumeChange(float percentage);

    void onVolumeGestureStart();

    void onGestureEnd();

    void onTouchStart();

    void onTouchEnd();

    void onHorizontalSeek(float progress);

    void onMoreClick();

    void onRewardCountClick();

    void onBackClick();

    void onBrightnessChanged(float percent);

    void onBrightnessSlide(float verticalOffset);

    void onChatClick();

    void onFullScreenClick();

    void onPlay();

    void onPlayPauseClick();

    void onPraiseClick();

    void onProgressChanged(float percent);

    void onRewardButtonClick();

    void onRewardListClick();

    void onShareClick();

    void onShareWithScreenshot();

    void onToggleControls();

    void onVolumeChanged(float percent);

    void onVolumeSlide(float verticalOffset);
}
