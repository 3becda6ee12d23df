/*
 * Extends the standard player with a clarity switcher, a danmu overlay and saved playback
 * progress. A clarity switch runs a second, temporary manager (playerHelper) through
 * playerCallback. switchClarity prepares it on the new URL, onPrepared starts it and seeks to the
 * main player's position, and onSeekComplete swaps it in as the active manager; onError instead
 * restores the earlier clarity held in pendingClarity. Danmu visibility follows separate portrait
 * and landscape flags, and the DanmuPlayer is handed to the fullscreen copy in createCopy and
 * taken back in attachTo. Lifecycle hooks pause or resume danmu, drop a pending switch and save
 * progress through RecordManager, which loadPlayRecord reads back as the start position.
 */
package com.elnoren.videoplayer.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.base.ABSVideoPlayer;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.view.CXClarityView;

import app.widget.ToastUtils2;
import app.util2.CommonUtils2;

import app.core.video.danmu.DanmuListener;
import app.danmu.DanmuPlayer;
import app.core.video.manager.IjkVideoManager;
import app.core.video.manager.VideoManager;
import app.core.video.player.listener.ClarityChangeListener;
import app.core.video.player.listener.SimpleVideoPlayerListener;
import app.core.video.player.listener.VideoPlayerListener;
import app.video.player.record.RecordManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

public class ExtendVideoPlayer extends StandardVideoPlayer {
    public TextView clarityText;
    public ImageView writeNoteButton;
    public ImageView shareButton;
    public DanmakuView danmuView;
    public View rightButton;
    public ImageView danmuButton;
    public TextView danmuWriteText;
    public TextView landDanmuWriteText;

    /**
     * Clarity type that resolveClarityUrl looks for first; switchClarity and the switch-failure
     * path both overwrite it, so the next item set up prefers the last clarity the user chose.
     */
    public String defaultClarity = "";
    public boolean portDanmuEnabled = false; // 竖屏状态是否允许弹幕
    public boolean landDanmuEnabled = false; // 横屏状态是否允许弹幕
    public boolean danmuOn = false;
    public VideoItem videoItem;
    /**
     * Temporary manager used only for clarity switches: switchClarity creates it, and
     * applyCurrentClarity or releasePlayerHelper sets it back to null.
     */
    public IjkVideoManager playerHelper;
    public boolean savePlayRecord = false;
    /**
     * Set equal to currentClarity when a URL is resolved, and to the old value at the start of a
     * switch, so onError can roll back to it.
     */
    public ClarityItem pendingClarity;  // 切换前的清晰度
    public ClarityItem currentClarity;  // 当前的清晰度
    public DanmuPlayer danmuManager;

    public ClarityChangeListener clarityChangeListener;  // 清晰度改变监听
    public DanmuListener danmuListener;
    public View.OnClickListener shareClickListener;
    public View clarityView;

    public ExtendVideoPlayer(Context context) {
        super(context);
    }

    public ExtendVideoPlayer(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ExtendVideoPlayer(Context context, Boolean isLooping) {
        super(context, isLooping);
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        // Runs after super.initViews, so the inflated layouts already hold these ids and
        // findViewById can find them.
        bindViews();
    }

    /**
     * Each control is optional in the layout and is wired only if present; the DanmuPlayer is
     * always created, even when danmuView is null.
     */
    private void bindViews() {
        clarityText = findViewById(R.id.clarity);
        if (clarityText != null) {
            clarityText.setVisibility(View.VISIBLE);
            // Each view gets its own ControlClickListener instance, which dispatches on the
            // identity of the clicked view.
            clarityText.setOnClickListener(new ControlClickListener());
        }
        rightButton = findViewById(R.id.right_button);
        writeNoteButton = findViewById(R.id.write_note);
        shareButton = findViewById(R.id.ivShare);
        danmuButton = findViewById(R.id.ivDanmu);
        danmuWriteText = findViewById(R.id.danmu_write);
        landDanmuWriteText = findViewById(R.id.land_danmu_write);
        danmuView = findViewById(R.id.danmu);
        if (danmuButton != null) {
            danmuButton.setOnClickListener(new ControlClickListener());
        }
        if (danmuWriteText != null) {
            danmuWriteText.setOnClickListener(new ControlClickListener());
        }
        if (landDanmuWriteText != null) {
            landDanmuWriteText.setOnClickListener(new ControlClickListener());
        }
        danmuManager = new DanmuPlayer();
        danmuManager.setView(danmuView);
    }

    @Override
    public int getTopViewId() {
        return R.layout.view_video_extend_top;
    }

    @Override
    public int getControlContainerId() {
        return R.layout.view_video_extend_control;
    }

    @Override
    public int getBottomPortViewId() {
        return R.layout.view_video_extend_port_bottom;
    }

    @Override
    public int getBottomLandViewId() {
        return R.layout.view_video_land_extend_bottom;
    }

    public DanmuPlayer getDanmuManager() {
        return danmuManager;
    }

    /**
     * Rebinds the given manager to this player's own danmuView, so a manager shared with another
     * player draws into this player's overlay.
     */
    public void setDanmuManager(DanmuPlayer danmuManager) {
        this.danmuManager = danmuManager;
        this.danmuManager.setView(danmuView);
    }

    public void setClarityChangeListener(ClarityChangeListener changeListener) {
        clarityChangeListener = changeListener;
    }

    public void setDanmuListener(DanmuListener danmuListener) {
        this.danmuListener = danmuListener;
    }

    public void setDefaultClarity(String clarity) {
        defaultClarity = clarity;
    }


    @Override
    public void onPrepared() {
        // Runs before super.onPrepared, so seekOnStart already holds the saved position when the
        // base class handles the prepared event.
        loadPlayRecord();
        super.onPrepared();
    }

    @Override
    public void onStartShown() {
        super.onStartShown();
        // The right-side button group follows the main controls: it is shown with the start,
        // pause, error and completion states and hidden with the controls.
        changeViewVisibility(rightButton, VISIBLE);
    }

    @Override
    public void onControlsHidden() {
        super.onControlsHidden();
        changeViewVisibility(rightButton, GONE);
    }

    @Override
    public void onPauseShown() {
        super.onPauseShown();
        changeViewVisibility(rightButton, VISIBLE);
    }

    @Override
    public void onRightButtonHide() {
        super.onRightButtonHide();
        changeViewVisibility(rightButton, GONE);
    }

    @Override
    public void onRightButtonHidden() {
        super.onRightButtonHidden();
        changeViewVisibility(rightButton, GONE);
    }

    @Override
    public void onInteractionDisabled() {
        super.onInteractionDisabled();
        if (clarityText != null) {
            clarityText.setEnabled(false);
        }
        changeViewVisibility(rightButton, VISIBLE);
    }

    @Override
    public void onInteractionEnabled() {
        super.onInteractionEnabled();
        if (clarityText != null) {
            clarityText.setEnabled(true);
        }
        changeViewVisibility(rightButton, VISIBLE);
    }

    @Override
    public void onErrorShown() {
        super.onErrorShown();
        changeViewVisibility(rightButton, VISIBLE);
    }

    @Override
    public void onCompletionShown() {
        super.onCompletionShown();
        changeViewVisibility(rightButton, VISIBLE);
    }

    @Override
    public void onDanmuStateChange() {
        super.onDanmuStateChange();
        // 2：播放中，5：暂停
        if (currentState == 2) {
            danmuManager.resume();
        } else if (currentState == 5) {
            danmuManager.pause();
        }
    }

    @Override
    public void onPlayerPaused() {
        super.onPlayerPaused();
        // Pausing or stopping drops any clarity switch still in flight, so the temporary manager
        // cannot take over a paused player later.
        releasePlayerHelper();
        danmuManager.pause();
        recordPlayProgress();
    }

    @Override
    public void onPlayerStopped() {
        super.onPlayerStopped();
        releasePlayerHelper();
        danmuManager.pause();
    }

    @Override
    public void onPlayerResumed() {
        super.onPlayerResumed();
        // The current player may be the fullscreen copy, so its danmu is resumed; the cast needs
        // that player to be an ExtendVideoPlayer too.
        ExtendVideoPlayer ex = (ExtendVideoPlayer) getCurrentPlayer();
        ex.danmuManager.resume();
    }

    @Override
    public void onPlayerReset() {
        super.onPlayerReset();
        ExtendVideoPlayer ex = (ExtendVideoPlayer) getCurrentPlayer();
        ex.danmuManager.pause();
        recordPlayProgress();
    }

    @Override
    public void onPlayerReleased() {
        // Only saves progress here; danmu and the temporary manager are left as they are.
        recordPlayProgress();
    }

    public void switchClarity(final ClarityItem clarity) {
        // A switch is only possible while playing (2) or paused (5); in any other state the call
        // just closes the clarity panel.
        if (currentState == 2 || currentState == 5) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            cancelDismissTimer();
            onControlsHidden();
            // Keeps the old clarity so onError can restore it if the new stream fails.
            pendingClarity = currentClarity;
            currentClarity = clarity;
            // Recording the new type in defaultClarity makes later setups via resolveClarityUrl
            // pick the same clarity.
            defaultClarity = currentClarity.getType();
            clarityText.setText(currentClarity.getClarityString());

            // A switch already in flight is released, so only the newest request can finish.
            if (playerHelper != null) {
                playerHelper.release();
            }

            // 用新的播放器加载所选清晰度
            playerHelper = IjkVideoManager.createTempManager(playerCallback);
            playerHelper.init(getContext().getApplicationContext());
            // Called after playerHelper is assigned, because prepareSource only writes the fields
            // when playerHelper is non-null; this sets url, which the next line passes to prepare.
            prepareSource(cacheWithPlay, cachePath, clarity.getUrl());
            playerHelper.prepare(url, headers, looping, speed, cacheWithPlay, cachePath, null);

            // Keeps the manager's recorded state equal to this view's state (still 2 or 5) while
            // the new stream loads.
            getVideoManager().setPlayState(currentState);
            onErrorShown();
        }
        clarityContainer.setVisibility(GONE);
    }

    /**
     * Updates the source fields only while a temporary manager exists. Otherwise it leaves them as
     * they are.
     */
    private void prepareSource(boolean cacheWithPlay, File cachePath, String url) {
        if (playerHelper != null) {
            this.cacheWithPlay = cacheWithPlay;
            this.cachePath = cachePath;
            originUrl = url;
            this.url = url;
        }
    }

    /**
     * Finishes a switch, successful or rolled back: shows currentClarity's label, points url at
     * its stream and hides the loading view. prepareSource runs before playerHelper is set to
     * null, because it writes nothing once the helper is null.
     */
    private void applyCurrentClarity() {
        clarityText.setText(currentClarity.getClarityString());
        prepareSource(cacheWithPlay, cachePath, currentClarity.getUrl());
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        playerHelper = null;
    }

    public CXClarityView.ClarityListener getClarityListener() {
        // Each call returns a new listener bound to this player; null selections are ignored.
        return new CXClarityView.ClarityListener() {
            @Override
            public void onClarityChanged(ClarityItem clarityItem) {
                if (clarityItem == null) {
                    return;
                }
                switchClarity(clarityItem);
            }
        };
    }

    /**
     * Resolves the URL from the item's clarity list, which also sets currentClarity and the
     * clarity label, then hands it to the base setUp.
     */
    public boolean playVideoItem(VideoItem videoItem, boolean prepareExo, String title) {
        this.videoItem = videoItem;
        String url = resolveClarityUrl(videoItem);
        return setUp(url, prepareExo, title);
    }

    /**
     * Same as playVideoItem but sets up through setUpWithCache with the given cache file; attachTo
     * calls it again with the saved cache settings.
     */
    public boolean playDownloadedItem(VideoItem videoItem, boolean prepareExo, File attachments, String title) {
        this.videoItem = videoItem;
        String url = resolveClarityUrl(videoItem);
        return setUpWithCache(url, prepareExo, attachments, title);
    }

    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Returns an empty URL when the item has no address or an empty clarity list; currentClarity
     * is then left unchanged. Example: defaultClarity "hd" with list [sd, hd] picks hd; if no type
     * matches, the first entry (sd) is used. clarityText must be bound whenever the list has
     * entries.
     */
    private String resolveClarityUrl(VideoItem item) {
        VideoAddress videoAddress = item.getAddress();
        if (videoAddress == null) {
            return "";
        }
        String url = "";
        final List<ClarityItem> carityList = videoAddress.getCarityList();
        if (carityList != null && !carityList.isEmpty()) {
            currentClarity = findClarityByType(defaultClarity, carityList);
            if (currentClarity == null) {
                currentClarity = carityList.get(0);
            }
            if (currentClarity != null) {
                // Makes the roll-back target the same as the current clarity until a switch
                // replaces it.
                pendingClarity = currentClarity;
                if (currentClarity.getClarityString() != null) {
                    clarityText.setText(currentClarity.getClarityString());
                }
                url = currentClarity.getUrl();
            }
        }
        return url;
    }

    /**
     * Linear scan for the first item whose type equals the given one; TextUtils.equals treats two
     * nulls as equal.
     */
    private ClarityItem findClarityByType(String type, List<ClarityItem> clarities) {
        for (ClarityItem clarity : clarities) {
            if (TextUtils.equals(type, clarity.getType())) {
                return clarity;
            }
        }
        return null;
    }

    private void loadPlayRecord() {
        // Needs videoItem to be non-null whenever savePlayRecord is true, and both id and puid to
        // be non-blank.
        if (savePlayRecord && !CommonUtils2.isBlank(videoItem.getId()) && !CommonUtils2.isBlank(videoItem.getPuid())) {
            seekOnStart = (int) RecordManager.getInstance().getPlayingPosition(getContext(), videoItem);
        }
    }

    public void recordPlayProgress() {
        if (savePlayRecord && !CommonUtils2.isBlank(videoItem.getId()) && !CommonUtils2.isBlank(videoItem.getPuid())) {
            int duration = getDuration();
            int curPosition = getCurrentPositionWhenPlaying();
            // 6：播放完成
            if (getCurrentState() == 6) {
                curPosition = duration;
            }
            RecordManager.getInstance().saveProgress(getContext(), videoItem, curPosition, duration);
        }
    }

    private void releasePlayerHelper() {
        if (playerHelper != null) {
            playerHelper.release();
            playerHelper = null;
        }
    }

    /**
     * Builds the fullscreen copy and carries clarity, controls, danmu flags and the record setting
     * over to it. Here currentClarity must be non-null, and the copy must have clarityText,
     * topView, shareButton and danmuButton bound.
     */
    @Override
    public ABSBaseVideoPlayer createCopy(Context context, boolean isFull, boolean keepProgress) {
        ExtendVideoPlayer player = (ExtendVideoPlayer) super.createCopy(context, isFull, keepProgress);
        if (player != null) {
            player.currentClarity = currentClarity;
            player.lockFullscreen = lockFullscreen;
            player.rotateAuto = rotateAuto;
            player.videoItem = videoItem;
            player.clarityText.setText(currentClarity.getClarityString());
            player.clarityText.setEnabled(clarityText.isEnabled());
            player.topView.setVisibility(topView.getVisibility());
            player.shareButton.setVisibility(shareButton.getVisibility());
            player.shareButton.setOnClickListener(shareClickListener);
            // The copy is the landscape view, so its danmu button follows the landscape flag
            // alone.
            player.danmuButton.setVisibility(landDanmuEnabled ? VISIBLE : GONE);
            player.portDanmuEnabled = portDanmuEnabled;
            player.landDanmuEnabled = landDanmuEnabled;
            player.danmuOn = danmuOn;
            player.setSavePlayRecord(savePlayRecord);
            // With landscape danmu the copy takes this player's own DanmuPlayer object, bound to
            // the copy's view. It is then re-initialised with the same settings and seeked to the
            // current play position, so the comments carry on where they were.
            if (landDanmuEnabled) { // 创建全屏的时候，需要弹幕
                player.setDanmuManager(getDanmuManager());
                player.getDanmuManager().setView(player.danmuView);
                player.setDanmuListener(danmuListener);
                player.setDanmuAvailability(portDanmuEnabled, landDanmuEnabled);
                player.setDanmuOn(danmuOn);
                int curPosition = getCurrentPositionWhenPlaying();
                if (player.danmuManager.getSetting() != null) {
                    // The show position is set in the settings before init, and seekTo then moves
                    // the manager to the same position.
                    player.danmuManager.getSetting().setShowPosition(curPosition);
                }
                player.danmuManager.init(getContext(), danmuManager.getSetting());
                player.danmuManager.seekTo(curPosition);
            }
        }
        return player;
    }

    /**
     * Runs when returning from the copy in surfaceContainer: the clarity picked there is adopted,
     * and portrait danmu is rebound to this player's view and set up again from the cached item
     * and params.
     */
    @Override
    public void attachTo(View container, ViewGroup videoLayout, ABSVideoPlayer surfaceContainer) {
        super.attachTo(container, videoLayout, surfaceContainer);
        if (surfaceContainer != null) {
            ExtendVideoPlayer ex = (ExtendVideoPlayer) surfaceContainer;
            currentClarity = ex.currentClarity;
            clarityText.setText(currentClarity.getClarityString());
            danmuButton.setVisibility(portDanmuEnabled ? VISIBLE : GONE);
            if (portDanmuEnabled) {
                getDanmuManager().setView(danmuView);
                playDownloadedItem(videoItem, cacheWithPlay, cachePath, title);
                // The danmu on/off choice made in the copy is adopted only when portrait danmu is
                // enabled.
                danmuOn = ex.danmuOn;
                setDanmuOn(danmuOn);
            }
            if (ex.landDanmuEnabled) {
                // Clears the copy's danmu manager; when landscape danmu was on at copy time,
                // createCopy had set it to this player's manager.
                ex.danmuManager.clear();
            }
        }
    }

    @Override
    public void copyParams(ABSBaseVideoPlayer from, ABSBaseVideoPlayer to) {
        super.copyParams(from, to);
        ExtendVideoPlayer source = (ExtendVideoPlayer) from;
        ExtendVideoPlayer target = (ExtendVideoPlayer) to;
        // Copies the record flag and the item, so progress saved by either player applies to the
        // same video.
        target.setSavePlayRecord(source.savePlayRecord);
        target.videoItem = source.videoItem;
    }

    public void setShareButtonClickListener(View.OnClickListener listener) {
        // The listener is stored so that createCopy can pass it on to the copy's share button.
        shareClickListener = listener;
        if (shareButton != null) {
            shareButton.setOnClickListener(listener);
        }
    }

    public TextView getTvClarity() {
        return clarityText;
    }

    public ImageView getShareButton() {
        return shareButton;
    }

    public ImageView getWriteNoteButton() {
        return this.writeNoteButton;
    }

    public void setDanmuOn(boolean on) {
        // A no-op when danmu is disabled in both orientations. The portrait flag wins over the
        // landscape flag in choosing which send field to show, whatever the current orientation.
        if (!portDanmuEnabled && !landDanmuEnabled) {
            return;
        }
        danmuOn = on;
        if (on) {
            danmuButton.setImageResource(R.drawable.video_danmu_open);
            if (portDanmuEnabled) {
                setViewVisibility(danmuWriteText, View.VISIBLE);
                setViewVisibility(landDanmuWriteText, View.GONE);
            } else if (landDanmuEnabled) {
                setViewVisibility(danmuWriteText, View.GONE);
                setViewVisibility(landDanmuWriteText, View.VISIBLE);
            }
            danmuManager.show();
        } else {
            if (danmuButton != null) danmuButton.setImageResource(R.drawable.video_danmu_close);
            setViewVisibility(danmuWriteText, View.GONE);
            setViewVisibility(landDanmuWriteText, View.GONE);
            danmuManager.hide();
        }
    }

    /**
     * The flags are always stored; the views are updated only when all four danmu views exist. The
     * button starts with the closed icon, and when the current orientation has no danmu, all danmu
     * views are hidden.
     */
    public void setDanmuAvailability(boolean port, boolean land) {
        portDanmuEnabled = port;
        landDanmuEnabled = land;
        if (danmuView == null || danmuButton == null || danmuWriteText == null || landDanmuWriteText == null) {
            return;
        }
        if (portDanmuEnabled && !fullscreen) { // 竖屏，只处理竖屏配置
            danmuButton.setImageResource(R.drawable.video_danmu_close);
            danmuButton.setVisibility(View.VISIBLE);
        } else if (landDanmuEnabled && fullscreen) { // 横屏，只处理横屏配置
            danmuButton.setImageResource(R.drawable.video_danmu_close);
            danmuButton.setVisibility(View.VISIBLE);
        } else {
            setViewVisibility(danmuButton, View.GONE);
            setViewVisibility(danmuWriteText, View.GONE);
            setViewVisibility(landDanmuWriteText, View.GONE);
            setViewVisibility(danmuView, View.GONE);
        }
    }

    public View getDefaultClarityView() {
        CXClarityView clarityView = new CXClarityView(getContext());
        clarityView.setClarityListener(getClarityListener());
        return clarityView;
    }

    public void setClarityView(View clarityView) {
        this.clarityView = clarityView;
    }

    /**
     * Unlike setDanmuOn, this picks the visible send field from the fullscreen flag, and it needs
     * all the danmu views to be bound.
     */
    public void toggleDanmu() {
        danmuOn = !danmuOn;
        if (danmuOn) {
            danmuButton.setImageResource(R.drawable.video_danmu_open);
            danmuWriteText.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
            landDanmuWriteText.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
            danmuManager.show();
        } else {
            danmuButton.setImageResource(R.drawable.video_danmu_close);
            danmuWriteText.setVisibility(View.GONE);
            landDanmuWriteText.setVisibility(View.GONE);
            danmuManager.hide();
        }
    }

    /**
     * Closes the panel if it is open. Otherwise it hides the controls, rebuilds the container and
     * refreshes the panel with the current list and selection. The default panel is created on the
     * first open, unless setClarityView supplied one.
     */
    public void toggleClarityPanel() {
        if (clarityContainer != null) {
            if (clarityContainer.getVisibility() == View.VISIBLE) {
                clarityContainer.setVisibility(View.GONE);
            } else {
                onControlsHidden();
                clarityContainer.removeAllViews();
                if (clarityView == null) {
                    clarityView = getDefaultClarityView();
                }
                updateClarityView();
                clarityContainer.addView(clarityView);
                clarityContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 如果想控制和弹幕的关系，就需要手动处理seek时弹幕和主播放器的联动
     */
    @Override
    public void onSeekProgress() {
        super.onSeekProgress();
        // The progress bar value is passed as is to the danmu manager, and only once playback has
        // started (hadPlay).
        int position = progressBar.getProgress();
        if (hadPlay) {
            danmuManager.seekTo(position);
        }
    }

    public void setSavePlayRecord(boolean savePlayRecord) {
        this.savePlayRecord = savePlayRecord;
    }

    /**
     * Only the built-in CXClarityView panel is refreshed; a custom view set via setClarityView is
     * left untouched. A missing list shows as an empty panel.
     */
    public void updateClarityView() {
        if (clarityView instanceof CXClarityView) {
            CXClarityView clarityPanel = (CXClarityView) clarityView;
            List<ClarityItem> clarityItems;
            if (videoItem != null && videoItem.getAddress() != null && videoItem.getAddress().getCarityList() != null) {
                clarityItems = videoItem.getAddress().getCarityList();
            } else {
                clarityItems = new ArrayList<>();
            }
            clarityPanel.setClarityData(clarityItems);
            clarityPanel.setSelectedClarity(currentClarity);
        }
    }

    public class ControlClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // One class serves all the controls: the clarity label toggles the panel, the danmu
            // button toggles danmu and reports the new state, and either send field reports a send
            // click.
            if (v == clarityText) {
                toggleClarityPanel();
            } else if (v == danmuButton) {
                toggleDanmu();
                if (danmuListener != null) {
                    danmuListener.onDanmuSwitch(danmuOn);
                }
            } else if (v == danmuWriteText || v == landDanmuWriteText) {
                if (danmuListener != null) {
                    danmuListener.onSendClick();
                }
            }
        }
    }

    /**
     * Callbacks of the temporary clarity manager: a successful prepare leads to onSeekComplete,
     * which makes it the active manager; onError rolls back.
     */
    public VideoPlayerListener playerCallback = new SimpleVideoPlayerListener() {
        @Override
        public void onPrepared() {
            if (playerHelper != null) {
                playerHelper.start();
                // 切换清晰度的时候，切换到指定的位置
                playerHelper.seekTo(getCurrentPositionWhenPlaying());
            }
        }

        @Override
        public void onError(int switchResult, int reason) {
            // pendingClarity is non-null once any clarity was resolved or switched; only then is
            // the old clarity restored and playback forced back to the playing state.
            if (pendingClarity != null) {
                // 切换失败，恢复切换前的清晰度
                currentClarity = pendingClarity;
                defaultClarity = currentClarity.getType();

                if (playerHelper != null) {
                    // The helper is released before applyCurrentClarity, but is still non-null
                    // there, so prepareSource can write the restored URL back before the helper is
                    // set to null.
                    playerHelper.release();
                }
                applyCurrentClarity();

                // 5：暂停
                if (getVideoManager().getPlayState() == 5) {
                    getVideoManager().start();
                }
                currentState = 2;
                getVideoManager().setPlayState(currentState);
                syncPlayback();
                updateControlState();
            } else if (playerHelper != null) {
                playerHelper.release();
            }
            if (clarityChangeListener != null) {
                // Listeners receive the clarity that was restored, or null if none was recorded.
                clarityChangeListener.onClarityChangeFailed(pendingClarity);
            }
            ToastUtils2.showToast(mContext, "", Toast.LENGTH_LONG);
        }

        @Override
        public void onSeekComplete() {
            if (playerHelper != null) {
                // 新的播放器就绪，替换当前的播放器
                VideoManager manager = IjkVideoManager.instance();
                IjkVideoManager.changeManager(playerHelper);
                playerHelper.setLastListener(manager.lastListener());
                playerHelper.setListener(manager.listener());
                // With no valid Surface, a Surface is built from the TextureView shown by
                // renderProxy. If that texture is not ready, the method returns before the swap
                // finishes: playerHelper stays set and the loading view stays visible.
                if (surface == null || !surface.isValid()) {
                    // 当前存在的是TextureView
                    TextureView textureView = (TextureView) renderProxy.getShowView();
                    if (textureView != null && textureView.getSurfaceTexture() != null) {
                        surface = new Surface(textureView.getSurfaceTexture());
                        playerHelper.setDisplay(surface);
                    } else {
                        return;
                    }
                } else {
                    playerHelper.setDisplay(surface);
                }
                // The swapped-in stream is already started by onPrepared, so the state is set to
                // playing on both the view and the new manager.
                currentState = 2;
                playerHelper.setPlayState(currentState);
                updateControlState();
                applyCurrentClarity();
                // The old manager is released only after the new one has its display and
                // listeners, so playback moves between them without a gap.
                manager.release();
                syncPlayback();
                if (clarityChangeListener != null) {
                    clarityChangeListener.onClarityChanged(currentClarity);
                }
            }
        }
    };

}
