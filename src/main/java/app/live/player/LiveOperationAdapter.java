package app.live.player;

/**
 * A LiveOperationListener that does nothing, so a caller overrides only what it handles.
 */
public class LiveOperationAdapter implements LiveOperationListener {
    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
    }

    @Override
    public void onForwardClick() {
    }

    @Override
    public void onSingleTap() {
    }

    @Override
    public void onDoubleTap() {
    }

    /** The live player's zoom button (LivePlayerOperationLayout) is the replay's full-screen button. */
    @Override
    public void onZoomClick() {
        onFullScreenClick();
    }

    @Override
    public void onScreenShotClick() {
    }

    @Override
    public void onWriteNoteClick() {
    }

    @Override
    public void onBrightnessChange(float percentage) {
    }

    @Override
    public void onVolumeChange(float percentage) {
    }

    @Override
    public void onVolumeGestureStart() {
    }

    @Override
    public void onGestureEnd() {
    }

    @Override
    public void onTouchStart() {
    }

    @Override
    public void onTouchEnd() {
    }

    @Override
    public void onHorizontalSeek(float progress) {
    }

    @Override
    public void onMoreClick() {
    }

    @Override
    public void onRewardCountClick() {
    }

    @Override
    public void onBackClick() {
    }

    @Override
    public void onBrightnessChanged(float percent) {
    }

    @Override
    public void onBrightnessSlide(float verticalOffset) {
    }

    @Override
    public void onChatClick() {
    }

    @Override
    public void onFullScreenClick() {
    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onPlayPauseClick() {
    }

    @Override
    public void onPraiseClick() {
    }

    @Override
    public void onProgressChanged(float percent) {
    }

    @Override
    public void onRewardButtonClick() {
    }

    @Override
    public void onRewardListClick() {
    }

    @Override
    public void onShareClick() {
    }

    @Override
    public void onShareWithScreenshot() {
    }

    @Override
    public void onToggleControls() {
    }

    @Override
    public void onVolumeChanged(float percent) {
    }

    @Override
    public void onVolumeSlide(float verticalOffset) {
    }
}
