/*
 * Extends the player view with two controls: a collection button that shows a stored side menu,
 * and a play-next button. Stop and pause events are routed through a PlayerCallback so the host
 * can move on to the next item. The host sets the menu with setRightMenu and the callback with
 * setPlayerLisener. Without a callback, stop and pause fall back to the base behaviour and
 * play-next does nothing.
 */
package com.elnoren.mobile.player.resource;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;

public class ResourceVideoPlayer extends ExtendVideoPlayer {


    /**
     * Null until setPlayerLisener is called; bindViews returns false while it is null.
     */
    public PlayerCallback mPlayerCallback2;

    public ResourceVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ResourceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResourceVideoPlayer(Context context) {
        super(context);
    }

    public TextView collectionButton;

    public ImageView playNextButton;

    public View rightMenuView;

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        // After base setup the thumbnail layout is shown and the top bar hidden. Both controls use
        // the same listener type, which tells them apart by identity.
        if (thumbImageViewLayout != null) {
            thumbImageViewLayout.setVisibility(VISIBLE);
        }
        if (topContainer != null) {
            topContainer.setVisibility(GONE);
        }
        collectionButton = findViewById(R.id.collection);
        playNextButton = findViewById(R.id.play_next);
        collectionButton.setOnClickListener(new ControlClickListener());
        playNextButton.setOnClickListener(new ControlClickListener());
    }


    public void setCollectionButtonVisibility(boolean shouldVisible) {
        if (collectionButton != null) {
            collectionButton.setVisibility(shouldVisible ? VISIBLE : GONE);
        }
    }

    @Override
    public int getBottomLandViewId() {
        return R.layout.view_video_land_list_bottom;
    }

    @Override
    public void onPlayerStopped() {
        // Progress is recorded before any attempt to advance, so it still refers to the current
        // item.
        recordPlayProgress();
        // The base stop handling runs when no callback is set, the current item is the last one,
        // or the callback could not start the next item.
        if (mPlayerCallback2 == null || mPlayerCallback2.isLastVideo() || !bindViews()) {
            super.onPlayerStopped();
        }
    }

    private boolean bindViews() {
        if (mPlayerCallback2 == null) return false;
        // Returns whether the callback started another item.
        return mPlayerCallback2.playNext();
    }

    @Override
    public void onPlayerPaused() {
        // When the callback starts the next item, base pause handling is skipped.
        if (bindViews()) return;
        super.onPlayerPaused();
    }

    public class ControlClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            if (view == collectionButton) {
                releasePlayerHelper();
            } else if (view == playNextButton) {
                // The result is ignored, so at the last item the click has no effect.
                bindViews();
            }
        }
    }

    private void releasePlayerHelper() {
        // Needs both the menu view and the container. Controls are hidden, and the container is
        // cleared before adding, so the menu view becomes its only child.
        if (rightMenuView != null && rightMenuContainer != null) {
            onControlsHidden();
            rightMenuContainer.removeAllViews();
            rightMenuContainer.addView(rightMenuView);
            rightMenuContainer.setVisibility(VISIBLE);
        }
    }

    public void setPlayerLisener(PlayerCallback callback) {
        mPlayerCallback2 = callback;
    }

    public void setRightMenu(View rightMenuView) {
        this.rightMenuView = rightMenuView;
    }

    public interface PlayerCallback {

        boolean playNext();

        boolean isLastVideo();

    }


}
