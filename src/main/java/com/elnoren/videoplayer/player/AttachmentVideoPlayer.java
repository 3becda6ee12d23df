/*
 * A video player view built on ExtendVideoPlayer that adds a "more" button, which opens a settings
 * dialog for choosing clarity, speed or a related video. For fullscreen it builds a second
 * AttachmentVideoPlayer and copies its state in with restoreFromPlayer(this, player). It also
 * moves the video manager's listener to that new player and keeps this instance as the last
 * listener. restoreFromPlayer(player) later undoes that swap and restores the saved state here.
 * The settings dialog is created once, on first open, and reused after that.
 */
package com.elnoren.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.base.ABSVideoPlayer;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.SpeedItem;
import com.elnoren.videoplayer.model.VideoItem;

import video.ui.adapter.SettingDialog;
import lib.media.player.engine.manager.MediaPlayerListener;
import lib.media.player.engine.manager.VideoModel;

import java.util.ArrayList;
import java.util.List;

public class AttachmentVideoPlayer extends ExtendVideoPlayer {

    public ImageView moreButton;
    public SettingDialog settingDialog;
    /**
     * Kept in a field so attachTo can apply it again, and so it still counts when set before
     * moreButton exists.
     */
    public boolean showMoreButton = true;

    /**
     * 更多按钮被点击的点击监听
     */
    public class MoreButtonClickListener implements OnClickListener {

        public MoreButtonClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (v == moreButton) {
                openSettingDialog();
            }
        }
    }

    public AttachmentVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public AttachmentVideoPlayer(Context context) {
        super(context);
    }

    public AttachmentVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ABSBaseVideoPlayer createCopy(Context context, boolean isControlsVisible, boolean isSysTimeVisible) {
        // The cast means the superclass copy must be an AttachmentVideoPlayer. A null copy is
        // returned as is.
        AttachmentVideoPlayer player = (AttachmentVideoPlayer) super.createCopy(context, isControlsVisible, isSysTimeVisible);
        if (player != null) {
            player.setShotscreenEnable(true);
            player.shareButton.setVisibility(shareButton.getVisibility());
            // The copy always hides the more button and shows the screenshot button. Only the
            // share button follows this instance's visibility.
            player.moreButton.setVisibility(View.GONE);
            // In vertical fullscreen the copy shows the portrait bottom bar and hides the clarity
            // control. clarityText is hidden if present; otherwise clarityLayout is hidden.
            if (isVerticalFullscreen()) {
                player.portBottomLayout.setVisibility(View.VISIBLE);
                if (player.clarityText != null) {
                    player.clarityText.setVisibility(View.GONE);
                } else if (player.clarityLayout != null) {
                    player.clarityLayout.setVisibility(View.GONE);
                }
            } else {
                player.landBottomLayout.setVisibility(View.VISIBLE);
            }
            player.getShotScreenButton().setVisibility(View.VISIBLE);
        }
        return player;
    }

    public void bindViews() {
        startButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        coverLayout.setVisibility(View.VISIBLE);
    }

    public AttachmentVideoPlayer createFullscreenPlayer(Context context) {
        // Runs in a set order: prepare the window, empty this container so the texture view can be
        // added to the new player, then save the location before building it.
        prepareFullscreenWindow();
        if (textureViewContainer.getChildCount() > 0) {
            textureViewContainer.removeAllViews();
        }
        saveLocationStatus();
        AttachmentVideoPlayer player = new AttachmentVideoPlayer(context);
        player.setIfCurrentIsFullscreen(true);
        player.portBottomLayout.setVisibility(View.GONE);
        player.landBottomLayout.setVisibility(View.VISIBLE);
        restoreFromPlayer(this, player);
        player.setFullscreenButtonImage(getShrinkImageRes());
        player.addTextureView();
        player.initFullscreenUi();
        // This instance becomes the last listener so that restoreFromPlayer(player) can give
        // playback callbacks back to it when fullscreen ends.
        getVideoManager().setLastListener(this);
        getVideoManager().setListener(player);
        onEnterFullscreen();
        return player;
    }

    @Override
    public int getTopViewId() {
        return R.layout.view_video_attachment_top;
    }

    @Override
    public int getBottomPortViewId() {
        return R.layout.view_video_port_attachement_bottom;
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        moreButton = (ImageView) findViewById(R.id.ivMore);
        moreButton.setOnClickListener(new MoreButtonClickListener());
        // This player type never shows the danmu write box.
        danmuWriteText.setVisibility(GONE);
    }

    @Override
    public void attachTo(View alphaView, ViewGroup videoContainer, ABSVideoPlayer controlAgent) {
        super.attachTo(alphaView, videoContainer, controlAgent);
        moreButton.setVisibility(showMoreButton ? VISIBLE : GONE);
        // Screenshots are off on the attached player, while createCopy turns them on for the copy.
        setShotscreenEnable(false);
    }

    /**
     * 设置是否显示更多按钮
     *
     * @param showMoreButton 更多按钮是否可见
     */
    public void setShowMoreButton(boolean showMoreButton) {
        this.showMoreButton = showMoreButton;
        if (moreButton != null) {
            moreButton.setVisibility(showMoreButton ? VISIBLE : GONE);
        }
    }


    /**
     * 还原影片参数，这里还原了 UI 状态和影片的播放 {@link VideoModel}
     *
     * @param player 需要恢复到当前{@link AttachmentVideoPlayer}控件内的{@link AttachmentVideoPlayer}
     */
    public void restoreFromPlayer(AttachmentVideoPlayer player) {
        detachPlayer((ABSBaseVideoPlayer) player);
        etContent = getVideoManager().getLastState();
        // currentModel is saved here because restoreFromPlayer(player, this) copies state into
        // this instance; it is put back afterwards.
        VideoModel videoModel = currentModel;

        if (player.textureViewContainer.getChildCount() > 0) {
            player.textureViewContainer.removeAllViews();
        }
        if (player != null) {
            restoreFromPlayer(player, this);
        }
        currentModel = videoModel;
        addTextureView();
        // Reverses the swap made in createFullscreenPlayer: the saved last listener becomes active
        // again and the slot is cleared.
        getVideoManager().setListener(getVideoManager().getLastListener());
        getVideoManager().setLastListener((MediaPlayerListener) null);
        // Reapplies the state read from the manager's last state, so the UI matches playback after
        // leaving fullscreen.
        setStateAndUi(etContent);
    }

    /**
     * 获取播放列表
     *
     * @return 要播放的视频素材列表
     */
    public List<VideoItem> getVideoList() {
        // Always returns a list with exactly one element, the current videoItem. The dialog shows
        // this as the collection.
        List<VideoItem> videoItems = new ArrayList<>();
        videoItems.add(videoItem);
        return videoItems;
    }


    /**
     * 弹出设置对话框
     */
    private void openSettingDialog() {
        // The clarity list, collection and listener are set only when the dialog is first created.
        // A later change of videoItem does not reach a dialog that already exists.
        if (settingDialog == null) {
            settingDialog = new SettingDialog(getContext(), R.style.settingDialog);
            final List<ClarityItem> clarityItems;
            // Falls back to an empty list if videoItem, its address or its clarity list is null.
            if (videoItem != null && videoItem.getAddress() != null && videoItem.getAddress().getCarityList() != null) {
                clarityItems = videoItem.getAddress().getCarityList();
            } else {
                clarityItems = new ArrayList<>();
            }
            settingDialog.setClarityItems(clarityItems, currentClarity);
            // 设置关联视频列表
            settingDialog.setCollectionItems(getVideoList());
            settingDialog.setListener(new SettingDialog.SettingListener() {
                @Override
                public void onVideoSelected(VideoItem videoItem) {
                    if (videoItem == null) {
                        return;
                    }
                    // Plays the chosen item with this player's current cacheWithPlay and
                    // cachePath, passing the item's name.
                    playDownloadedItem(videoItem, cacheWithPlay, cachePath, videoItem.getName());
                }

                @Override
                public void onClaritySelected(ClarityItem clarityItem) {
                    if (clarityItem == null) {
                        return;
                    }
                    switchClarity(clarityItem);
                }

                @Override
                public void onSpeedSelected(SpeedItem speedItem) {
                    if (speedItem == null) {
                        return;
                    }
                    setSpeed(speedItem.getSpeed(), true);
                }
            });
        }

        // Opening again while the dialog is already visible does nothing.
        if (!settingDialog.isShowing()) {
            settingDialog.show();
        }
    }

    public ImageView getMoreButton() {
        return moreButton;
    }
}
