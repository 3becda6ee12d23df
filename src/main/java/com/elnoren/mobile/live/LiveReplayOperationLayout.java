/*
 * Inflates the replay overlay and caches each child view in a public field. Button taps reach
 * onClick, which maps the tapped view to one LiveOperationListener callback. Gestures from the
 * embedded LiveVideoControlView pass through an adapter to the same listener. The listener can be
 * set at any time, so every route checks it for null first and drops the event while it is unset.
 * Most setters return this, so visibility and text can be set in one chained call.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;

import app.live.player.DanmakuController;
import app.live.player.LiveOperationAdapter;
import app.live.player.LiveOperationListener;
import app.util2.ImageLoader2;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * Overlay of the replay window: top bar (back, anchor, forward, share, screenshot share, more),
 * bottom bar (play/pause, times and seek bar, chat, danmaku, praise, reward, full screen), the
 * gesture area and the danmaku layer. Clicks and gestures go to one operation listener; the
 * setters chain.
 */
public class LiveReplayOperationLayout extends RelativeLayout implements View.OnClickListener {

    public View topBar;
    public View bottomBar;
    public TextView backButton;
    public RoundedImageView anchorAvatar;
    public TextView anchorName;
    public TextView forwardButton;
    public TextView shareButton;
    public TextView screenshotShareButton;
    public TextView moreButton;
    public ImageView playButton;
    public TextView currentTimeView;
    public SeekBar seekBar;
    public TextView totalTimeView;
    public TextView chatButton;
    public TextView danmakuButton;
    public ImageView praiseButton;
    public TextView praiseCountView;
    public ImageView rewardButton;
    public TextView rewardCountView;
    public ImageView fullScreenButton;
    public LiveVideoControlView controlView;
    public DanmakuController danmakuController;
    public LiveOperationListener operationListener;

    public LiveReplayOperationLayout(Context context) {
        super(context);
        setup();
    }

    public LiveReplayOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public LiveReplayOperationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * inflate with this as the root attaches the layout's children to this view. That is why the
     * findViewById calls after it can find them; moving a lookup above the inflate would return
     * null.
     */
    private void setup() {
        inflate(getContext(), R.layout.view_replay_operation, this);
        topBar = findViewById(R.id.top_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        backButton = findViewById(R.id.ibtn_left);
        anchorAvatar = findViewById(R.id.iv_anchor);
        anchorName = findViewById(R.id.tv_anchor);
        forwardButton = findViewById(R.id.ibtn_forward);
        shareButton = findViewById(R.id.ibtn_share);
        screenshotShareButton = findViewById(R.id.ibtn_screenshot_share);
        moreButton = findViewById(R.id.ibtn_more);
        playButton = findViewById(R.id.iv_play);
        currentTimeView = findViewById(R.id.tv_current_time);
        seekBar = findViewById(R.id.seek_bar);
        totalTimeView = findViewById(R.id.tv_total_time);
        chatButton = findViewById(R.id.tv_chat);
        danmakuButton = findViewById(R.id.tv_danmaku);
        praiseButton = findViewById(R.id.iv_praise);
        praiseCountView = findViewById(R.id.praise_count);
        rewardButton = findViewById(R.id.iv_reward);
        rewardCountView = findViewById(R.id.reward_count);
        fullScreenButton = findViewById(R.id.ibtn_zoom);
        controlView = findViewById(R.id.control_view);
        // The cast needs the view with id danmaku_view in the layout to be a DanmakuView, or setup
        // throws ClassCastException. The controller is created once here and reused for the whole
        // life of this layout.
        danmakuController = DanmakuController.create((DanmakuView) findViewById(R.id.danmaku_view));
        // One shared listener covers these eleven views, and onClick tells them apart by identity.
        // danmakuButton and praiseCountView are not in this array, so their taps never reach
        // onClick.
        for (View v : new View[]{backButton, forwardButton, shareButton, screenshotShareButton, moreButton, playButton,
                chatButton, praiseButton, rewardButton, rewardCountView, fullScreenButton}) {
            v.setOnClickListener(this);
        }
        // Each gesture callback is renamed to its listener counterpart. For example, onTouchStart
        // becomes onVolumeGestureStart and onHorizontalSeek becomes onProgressChanged. Percentages
        // and progress are passed on unchanged.
        controlView.setOnLiveOperationListener(new LiveOperationAdapter() {
            @Override
            public void onSingleTap() {
                if (operationListener != null) operationListener.onToggleControls();
            }

            @Override
            public void onTouchStart() {
                if (operationListener != null) operationListener.onVolumeGestureStart();
            }

            @Override
            public void onBrightnessChange(float percentage) {
                if (operationListener != null) operationListener.onBrightnessChanged(percentage);
            }

            @Override
            public void onVolumeChange(float percentage) {
                if (operationListener != null) operationListener.onVolumeChanged(percentage);
            }

            @Override
            public void onHorizontalSeek(float progress) {
                if (operationListener != null) operationListener.onProgressChanged(progress);
            }

            @Override
            public void onGestureEnd() {
                if (operationListener != null) operationListener.onGestureEnd();
            }
        });
    }

    /**
     * Compares the tapped view against the cached fields by reference. A view that matches none of
     * them does nothing. The reward icon and the reward count text lead to different callbacks:
     * onRewardButtonClick and onRewardListClick.
     */
    @Override
    public void onClick(View v) {
        if (operationListener == null) {
            return;
        }
        if (v == backButton) {
            operationListener.onBackClick();
        } else if (v == forwardButton) {
            operationListener.onForwardClick();
        } else if (v == shareButton) {
            operationListener.onShareClick();
        } else if (v == screenshotShareButton) {
            operationListener.onShareWithScreenshot();
        } else if (v == moreButton) {
            operationListener.onMoreClick();
        } else if (v == playButton) {
            operationListener.onPlayPauseClick();
        } else if (v == chatButton) {
            operationListener.onChatClick();
        } else if (v == praiseButton) {
            operationListener.onPraiseClick();
        } else if (v == rewardButton) {
            operationListener.onRewardButtonClick();
        } else if (v == rewardCountView) {
            operationListener.onRewardListClick();
        } else if (v == fullScreenButton) {
            operationListener.onFullScreenClick();
        }
    }

    public void setOperationListener(LiveOperationListener listener) {
        this.operationListener = listener;
    }

    /**
     * Despite its name, this returns the DanmakuController that wraps the view, not the
     * DanmakuView.
     */
    public DanmakuController getDanmakuView() {
        return danmakuController;
    }

    /**
     * SeekBar runs an OnTouchListener before its own touch handling. A listener that returns true
     * consumes the event, so the bar neither moves nor reports changes.
     */
    public void setSeekBarTouchListener(OnTouchListener listener) {
        seekBar.setOnTouchListener(listener);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * The avatar and the name each take their own click listener, so a tap on the picture and a
     * tap on the name can lead to different actions.
     */
    public void setAnchorInfo(String url, OnClickListener avatarListener, CharSequence name, OnClickListener nameListener) {
        ImageLoader2.load(getContext(), url, anchorAvatar, R.drawable.icon_user_head_portrait);
        anchorAvatar.setOnClickListener(avatarListener);
        anchorName.setText(name);
        anchorName.setOnClickListener(nameListener);
    }

    public void setPlayIcon(int resId) {
        playButton.setImageResource(resId);
    }

    /**
     * The duration becomes the seek bar's max, so progress uses the same unit. Call this before
     * setProgress, because SeekBar clamps progress to its max. For example, with max 100,
     * setProgress(250) shows 100.
     */
    public LiveReplayOperationLayout setDuration(int duration) {
        seekBar.setMax(duration);
        return this;
    }

    public LiveReplayOperationLayout setProgress(int progress) {
        seekBar.setProgress(progress);
        return this;
    }

    public LiveReplayOperationLayout setCurrentTimeText(String text) {
        currentTimeView.setText(text);
        return this;
    }

    public LiveReplayOperationLayout setTotalTimeText(String text) {
        totalTimeView.setText(text);
        return this;
    }

    public LiveReplayOperationLayout setRewardCount(CharSequence count) {
        rewardCountView.setText(count);
        return this;
    }

    /**
     * Returns what the count view shows now, so a caller can read the last value set and update
     * it.
     */
    public CharSequence getRewardCountText() {
        return rewardCountView.getText();
    }

    public LiveReplayOperationLayout setPraiseCount(CharSequence count) {
        praiseCountView.setText(count);
        return this;
    }

    public void startPraiseAnimation(Animation animation) {
        praiseButton.startAnimation(animation);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE, like every visibility setter here.
     */
    public LiveReplayOperationLayout setTopBarVisibility(int visibility) {
        topBar.setVisibility(visibility);
        return this;
    }

    public LiveReplayOperationLayout setBottomBarVisibility(int visibility) {
        bottomBar.setVisibility(visibility);
        return this;
    }

    public LiveReplayOperationLayout setForwardVisibility(int visibility) {
        forwardButton.setVisibility(visibility);
        return this;
    }

    public LiveReplayOperationLayout setShareVisibility(int visibility) {
        shareButton.setVisibility(visibility);
        return this;
    }

    public LiveReplayOperationLayout setScreenshotShareVisibility(int visibility) {
        screenshotShareButton.setVisibility(visibility);
        return this;
    }

    public LiveReplayOperationLayout setMoreVisibility(int visibility) {
        moreButton.setVisibility(visibility);
        return this;
    }

    public LiveReplayOperationLayout setPlayVisibility(int visibility) {
        playButton.setVisibility(visibility);
        return this;
    }

    /**
     * One call sets both time labels, so the current and total times always share the same
     * visibility.
     */
    public LiveReplayOperationLayout setTimeVisibility(int visibility) {
        currentTimeView.setVisibility(visibility);
        totalTimeView.setVisibility(visibility);
        return this;
    }

    public LiveReplayOperationLayout setSeekBarVisibility(int visibility) {
        seekBar.setVisibility(visibility);
        return this;
    }

    public LiveReplayOperationLayout setChatVisibility(int visibility) {
        chatButton.setVisibility(visibility);
        return this;
    }

    public LiveReplayOperationLayout setDanmakuVisibility(int visibility) {
        danmakuButton.setVisibility(visibility);
        return this;
    }

    /**
     * Sets both the praise icon and its count. The reward icon and reward count have separate
     * setters.
     */
    public LiveReplayOperationLayout setPraiseVisibility(int visibility) {
        praiseButton.setVisibility(visibility);
        praiseCountView.setVisibility(visibility);
        return this;
    }

    public LiveReplayOperationLayout setPraiseIcon(int resId) {
        praiseButton.setImageResource(resId);
        return this;
    }

    /**
     * A disabled view does not call its click listener, so onPraiseClick stops while this is
     * false. The same holds for setRewardEnabled.
     */
    public LiveReplayOperationLayout setPraiseEnabled(boolean enabled) {
        praiseButton.setEnabled(enabled);
        return this;
    }

    public LiveReplayOperationLayout setRewardVisibility(int visibility) {
        rewardButton.setVisibility(visibility);
        return this;
    }

    public LiveReplayOperationLayout setRewardIcon(int resId) {
        rewardButton.setImageResource(resId);
        return this;
    }

    public LiveReplayOperationLayout setRewardEnabled(boolean enabled) {
        rewardButton.setEnabled(enabled);
        return this;
    }

    public LiveReplayOperationLayout setRewardCountVisibility(int visibility) {
        rewardCountView.setVisibility(visibility);
        return this;
    }

    public LiveReplayOperationLayout setFullScreenVisibility(int visibility) {
        fullScreenButton.setVisibility(visibility);
        return this;
    }
}
