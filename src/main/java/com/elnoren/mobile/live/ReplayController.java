/*
 * Wraps a LiveReplay child view that every constructor creates and adds, and forwards playback
 * commands to it. It relays the replay's four LiveStateListener events to one LiveStateCallback,
 * each renamed from a Changed method to the matching Ready method. Events that arrive before
 * setOnReplayCallback are dropped, because each relay checks for a null callback.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.live.player.LiveStateCallback;
import app.live.player.LiveStateListener;

public class ReplayController extends RelativeLayout implements LiveStateListener {

    /**
     * Set in every constructor through initReplayView, so getReplay returns it from construction
     * on.
     */
    public LiveReplay replay;

    public LiveStateCallback replayCallback;

    public ReplayController(Context context) {
        super(context);
        initReplayView();
    }

    public ReplayController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReplayView();
    }

    public ReplayController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initReplayView();
    }

    private void initReplayView() {
        replay = new LiveReplay(getContext());
        // Registering this view as the replay's listener routes replay events into the four
        // overrides below.
        replay.setOnPullListener(this);
        addView(replay);
    }

    public void startReplay(LiveParams liveParams, String subTitle, boolean fromFloatView) throws LiveException {
        // Null parameters are rejected with a LiveException before the replay sees them, so
        // callers must catch it.
        if (liveParams == null) throw new LiveException("liveParams is null");
        replay.load(liveParams, subTitle, fromFloatView);
    }

    public void destroyReplay() {
        replay.release();
    }

    public void pauseReplay() {
        replay.pausePlayback();
    }

    public void resumeReplay() {
        replay.resumePlayback();
    }

    public LiveReplay getReplay() {
        return replay;
    }

    public void setOnReplayCallback(LiveStateCallback replayCallback) {
        this.replayCallback = replayCallback;
    }

    /**
     * Returns the replay's own answer; true tells the activity that the press was consumed.
     */
    public boolean handleBackPress() {
        return replay.handleBackPressed();
    }

    @Override
    public void onLiveStateChanged(LiveParams params) {
        if (replayCallback != null)
            replayCallback.onLiveReady(params);
    }

    @Override
    public void onWindowChanged(LiveParams liveParams, WindowStyle windowStyle, int availableWidth, int liveHeight) {
        if (replayCallback != null)
            replayCallback.onWindowReady(liveParams, windowStyle, availableWidth, liveHeight);
    }

    @Override
    public void onLiveTitleChanged(LiveParams params, String title) {
        if (replayCallback != null)
            replayCallback.onLiveTitleReady(params, title);
    }

    @Override
    public void onControlsChanged(boolean isPortrait, boolean isPortraitLocked, boolean isLandscapeLocked, boolean isHiddenByRotation) {
        if (replayCallback != null) {
            replayCallback.onControlsReady(isPortrait, isPortraitLocked, isLandscapeLocked, isHiddenByRotation);
        }
    }
}
