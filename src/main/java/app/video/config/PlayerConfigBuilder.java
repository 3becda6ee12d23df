/*
 * Holds a video player's settings as public fields and pushes them onto player widgets. Callers
 * chain the setters, each of which stores one value and returns the same builder, and then call
 * the apply method that matches the player type. applyListPlayer and applyAttachmentPlayer each do
 * their own settings and then call applyExtendPlayer, which in turn ends by calling
 * applyBasePlayer, so every path ends with the shared base settings. A builder holds no player
 * reference, so it can be applied to several players, and changes made after an apply call reach
 * only players applied later.
 */
package app.video.config;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.danmu.DanmuSetting;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.AttachmentVideoPlayer;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;
import com.elnoren.videoplayer.player.ListVideoPlayer;

import app.core.video.player.listener.ClarityChangeListener;
import app.core.video.player.listener.VideoAllCallBack;
import app.core.video.player.listener.VideoProgressListener;
import app.core.video.player.listener.VisibilityListener;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The fields are public, so callers may also assign them directly and skip the setter checks, such
 * as the negative-value guard in setSeekRatio.
 */
@SuppressWarnings("all")
public class PlayerConfigBuilder {

    /**
     * Read only by applyExtendPlayer, so it has no effect on a player that is configured through
     * applyBasePlayer alone.
     */
    public boolean savePlayRecord;

    public boolean showPauseCover = true;
    public boolean showCenterPlayButton;
    public boolean showBottomProgress;
    public boolean topbarVisible = true;
    public boolean bottombarVisible = true;

    /**
     * Read only by applyAttachmentPlayer; the list and extend paths ignore it.
     */
    public boolean showMoreButton; // 更多入口
    public boolean speedButtonVisible = true;     // 速度 入口
    /**
     * Defaults to false, and applyBasePlayer sets the fullscreen button visibility on every apply,
     * so the button ends up GONE unless this is set to true.
     */
    public boolean fullscreenButtonVisible;
    public boolean backButtonVisible = true;
    /**
     * Read only by applyListPlayer.
     */
    public boolean collectionButtonVisible = true;

    public boolean shotscreenEnable;
    public boolean shareButtonVisible;
    public boolean danmuEnabled;
    public boolean danmuSwitch;
    /**
     * Written both by setLockControl and by setDanmu, so whichever call comes last wins;
     * applyExtendPlayer passes it to setDanmuOn.
     */
    public boolean lockControl;
    public View.OnClickListener backListener;
    public View.OnClickListener shareListener;
    public View.OnClickListener shotListener;
    public View.OnClickListener fullscreenListener;
    public VisibilityListener lockListener;
    /**
     * A value of -1 keeps the player's own icon, because applyBasePlayer forwards these resource
     * ids only when they are greater than zero.
     */
    public int shrinkRes = -1;
    public int enlargeRes = -1;
    public boolean clarityVisible = true;

    public boolean fullHideActionBar;
    public boolean fullHideStatusBar;
    public View clarityView;
    public View upperView;
    public View thumbView;
    /**
     * Both tags are forwarded on every apply, so the empty tag and -22 reach the player even when
     * they were never set.
     */
    public String playTag = "";
    public int playPositionTag = -22;
    public boolean thumbPlay;
    /**
     * Forwarded to setDismissControlTime without any range check.
     */
    public int dismissTime = 3500;
    /**
     * Forwarded only when it is greater than zero, so both the default -1 and an explicit 0 leave
     * the player's start position alone.
     */
    public long seekOnStart = -1;
    /**
     * setSeekRatio drops negative values, so this stays at its last non-negative value; zero is
     * accepted.
     */
    public float seekRatio = 5;
    public float playSpeed = 1;
    public boolean keepAspect;
    public boolean hideKey = true;
    public boolean showFullAnimation = true;
    public boolean autoFullscreen = false;
    public boolean needWifiTip = true;
    public boolean rotateAuto = true;
    public boolean rotateWithSystem = true;
    public boolean lockLand = false;
    public boolean looping = false;
    public boolean touchEnabled = true;
    public boolean touchFullEnabled = true;// 可控制进行全屏状态固定模式下，是否还能触摸改变进度
    public boolean startAfterPrepared = true;
    public boolean releaseOnLossAudio = true;
    /**
     * Always forwarded to setDefaultClarity, so a null value set here reaches the player as null.
     */
    public String defaultClarity = "HD";

    public ClarityChangeListener clarityListener;
    /**
     * With a playlist it is the start index for loadList; without one it is passed on alone
     * through setPlayingPosition.
     */
    public int playlistPosition = 0;
    public VideoAllCallBack allCallBack;
    public VideoProgressListener progressListener;

    public List<VideoItem> playlist;
    public VideoItem videoItem;
    public File cacheFile;
    /**
     * cacheFile and cacheKey are used only when videoItem is set, as extra arguments to
     * playDownloadedItem.
     */
    public String cacheKey = null;
    /**
     * The map is stored and later handed to the player by reference, so changes the caller makes
     * to it afterwards are visible to both.
     */
    public Map<String, String> headers;
    public boolean needLockFull = false;//播放时是否直接进行全屏和取消全屏旋转
    /**
     * Used in two places: loadList on the list path and playDownloadedItem on the extend path.
     */
    public boolean useCache = false;

    public DanmuSetting danmuSetting;


    public PlayerConfigBuilder setShowPauseCover(boolean showPauseCover) {
        this.showPauseCover = showPauseCover;
        return this;
    }

    public PlayerConfigBuilder setShareButtonVisible(boolean shareButtonVisible) {
        this.shareButtonVisible = shareButtonVisible;
        return this;
    }

    public PlayerConfigBuilder setSpeedButtonVisible(boolean speedButtonVisible) {
        this.speedButtonVisible = speedButtonVisible;
        return this;
    }

    public PlayerConfigBuilder setTopbarVisible(boolean topbarVisible) {
        this.topbarVisible = topbarVisible;
        return this;
    }

    public PlayerConfigBuilder setKeepAspect(boolean keepAspect) {
        this.keepAspect = keepAspect;
        return this;
    }

    // 是否自动播放
    public PlayerConfigBuilder setStartAfterPrepared(boolean play) {
        this.startAfterPrepared = play;
        return this;
    }

    //是否点击封面可播放
    public PlayerConfigBuilder setThumbPlay(boolean thumbPlay) {
        this.thumbPlay = thumbPlay;
        return this;
    }

    // 是否竖屏全屏
    public PlayerConfigBuilder setAutoFullscreen(boolean autoFullWithSize) {
        this.autoFullscreen = autoFullWithSize;
        return this;
    }

    //播放速度
    public PlayerConfigBuilder setPlaySpeed(float playSpeed) {
        this.playSpeed = playSpeed;
        return this;
    }

    public PlayerConfigBuilder setPlayPositionTag(int position) {
        this.playPositionTag = position;
        return this;
    }

    //设置退出全屏按钮图标
    public PlayerConfigBuilder setShrinkRes(int shrinkRes) {
        this.shrinkRes = shrinkRes;
        return this;
    }

    //是否需要隐藏虚拟按键
    public PlayerConfigBuilder setHideKey(boolean hideKey) {
        this.hideKey = hideKey;
        return this;
    }

    // 是否可以滑动界面改变进度，音量，亮度
    public PlayerConfigBuilder setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        return this;
    }

    public PlayerConfigBuilder setTouchFullEnabled(boolean touchEnabled) {
        this.touchFullEnabled = touchEnabled;
        return this;
    }

    public PlayerConfigBuilder setLockLand(boolean lockLand) {
        this.lockLand = lockLand;
        return this;
    }

    //是否循环播放
    public PlayerConfigBuilder setLooping(boolean looping) {
        this.looping = looping;
        return this;
    }

    // 在播放时是否锁定全屏及id否取消全屏后的旋转
    public PlayerConfigBuilder setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
        return this;
    }

    // 在非wifi情况下弹出提示
    public PlayerConfigBuilder setNeedWifiTip(boolean showTip) {
        this.needWifiTip = showTip;
        return this;
    }

    // 是否弹幕默认显示并可锁定控制展示状态
    public PlayerConfigBuilder setLockControl(boolean lockControl) {
        this.lockControl = lockControl;
        return this;
    }

    //临时焦点丢失后是否释放
    public PlayerConfigBuilder setReleaseOnLossAudio(boolean releaseOnLossAudio) {
        this.releaseOnLossAudio = releaseOnLossAudio;
        return this;
    }

    //横竖屏切换
    public PlayerConfigBuilder setRotateAuto(boolean rotateAuto) {
        this.rotateAuto = rotateAuto;
        return this;
    }

    public PlayerConfigBuilder setRotateWithSystem(boolean rotateWithSystem) {
        this.rotateWithSystem = rotateWithSystem;
        return this;
    }

    public PlayerConfigBuilder setSavePlayRecord(boolean savePlayRecord) {
        this.savePlayRecord = savePlayRecord;
        return this;
    }

    //是否允许截图
    public PlayerConfigBuilder setShotscreenEnable(boolean shotable) {
        this.shotscreenEnable = shotable;
        return this;
    }

    public PlayerConfigBuilder setBackButtonVisible(boolean visible) {
        this.backButtonVisible = visible;
        return this;
    }

    public PlayerConfigBuilder setShowBottomProgress(boolean showBottomProgress) {
        this.showBottomProgress = showBottomProgress;
        return this;
    }

    public PlayerConfigBuilder setBottombarVisible(boolean bottombarVisible) {
        this.bottombarVisible = bottombarVisible;
        return this;
    }

    public PlayerConfigBuilder setShowCenterPlayButton(boolean showCenterPlayButton) {
        this.showCenterPlayButton = showCenterPlayButton;
        return this;
    }

    public PlayerConfigBuilder setClarityVisible(boolean clarityVisible) {
        this.clarityVisible = clarityVisible;
        return this;
    }

    public PlayerConfigBuilder setCollectionButtonVisible(boolean visible) {
        this.collectionButtonVisible = visible;
        return this;
    }

    //是否显示图标动画
    public PlayerConfigBuilder setShowFullAnimation(boolean show) {
        this.showFullAnimation = show;
        return this;
    }

    public PlayerConfigBuilder setFullscreenButtonVisible(boolean fullscreenButtonVisible) {
        this.fullscreenButtonVisible = fullscreenButtonVisible;
        return this;
    }

    public PlayerConfigBuilder setShowMoreButton(boolean showMoreButton) {
        this.showMoreButton = showMoreButton;
        return this;
    }

    public PlayerConfigBuilder setAllCallBack(VideoAllCallBack allCallBack) {
        this.allCallBack = allCallBack;
        return this;
    }

    public PlayerConfigBuilder setEnlargeRes(int enlargeRes) {
        this.enlargeRes = enlargeRes;
        return this;
    }

    public PlayerConfigBuilder setFullHideActionBar(boolean fullHideActionBar) {
        this.fullHideActionBar = fullHideActionBar;
        return this;
    }

    public PlayerConfigBuilder setFullHideStatusBar(boolean fullHideStatusBar) {
        this.fullHideStatusBar = fullHideStatusBar;
        return this;
    }

    public PlayerConfigBuilder setPlaylistPosition(int index) {
        this.playlistPosition = index;
        return this;
    }

    /**
     * A negative ratio is ignored and the builder is still returned, so a chain keeps going. For
     * example, setSeekRatio(-2) keeps 5, while setSeekRatio(0) stores 0.
     */
    public PlayerConfigBuilder setSeekRatio(float ratio) {
        if (ratio < 0) {
            return this;
        } else {
            this.seekRatio = ratio;
            return this;
        }
    }

    public PlayerConfigBuilder setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    //设置默认清晰度
    public PlayerConfigBuilder setDefaultClarity(String priority) {
        this.defaultClarity = priority;
        return this;
    }

    public PlayerConfigBuilder setShotListener(View.OnClickListener listener) {
        this.shotListener = listener;
        return this;
    }

    public PlayerConfigBuilder setPlayTag(String playTag) {
        this.playTag = playTag;
        return this;
    }

    public PlayerConfigBuilder setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    public PlayerConfigBuilder setUpperView(View upperView) {
        this.upperView = upperView;
        return this;
    }

    //设置起始播放拖动播放时间            时间为0时秒播功能无效
    public PlayerConfigBuilder setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
        return this;
    }

    //封面视图设置
    public PlayerConfigBuilder setThumbView(View thumbView) {
        this.thumbView = thumbView;
        return this;
    }

    public PlayerConfigBuilder setShareListener(View.OnClickListener listener) {
        this.shareListener = listener;
        return this;
    }

    public PlayerConfigBuilder setCacheFile(File cacheFile) {
        this.cacheFile = cacheFile;
        return this;
    }

    public PlayerConfigBuilder setFullscreenListener(View.OnClickListener listener) {
        this.fullscreenListener = listener;
        return this;
    }

    //设置Header
    public PlayerConfigBuilder setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    //播放进度控制器
    public PlayerConfigBuilder setProgressListener(VideoProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public PlayerConfigBuilder setLockListener(VisibilityListener btnListener) {
        this.lockListener = btnListener;
        return this;
    }

    public PlayerConfigBuilder setDismissTime(int dismissTime) {
        this.dismissTime = dismissTime;
        return this;
    }

    public PlayerConfigBuilder setVideoItem(VideoItem item) {
        this.videoItem = item;
        return this;
    }

    public PlayerConfigBuilder setPlaylist(List<VideoItem> playlist) {
        this.playlist = playlist;
        return this;
    }

    public PlayerConfigBuilder setClarityView(View clarityView) {
        this.clarityView = clarityView;
        return this;
    }

    public PlayerConfigBuilder setBackListener(View.OnClickListener backListener) {
        this.backListener = backListener;
        return this;
    }

    public PlayerConfigBuilder setClarityListener(ClarityChangeListener listener) {
        this.clarityListener = listener;
        return this;
    }

    /**
     * Sets three danmu flags and the setting in one call, and overwrites any earlier
     * setLockControl value.
     */
    public PlayerConfigBuilder setDanmu(boolean enabled, boolean switchboard, boolean lockControl, DanmuSetting danmuSetting) {
        this.danmuEnabled = enabled;
        this.danmuSwitch = switchboard;
        this.lockControl = lockControl;
        this.danmuSetting = danmuSetting;
        return this;
    }

    /**
     * List-specific settings run first and then the extend and base settings follow, so one call
     * fully configures a list player.
     */
    public void applyListPlayer(ListVideoPlayer videoPlayer) {
        // With a playlist the whole list is loaded starting at playlistPosition; without one only
        // the index is passed, and nothing is loaded here.
        if (playlist != null) {
            videoPlayer.loadList(playlist, useCache, playlistPosition);
        } else {
            videoPlayer.setPlayingPosition(playlistPosition);
        }
        videoPlayer.setCollectionButtonVisibility(collectionButtonVisible);
        // Delegates after the list settings, so videoItem, if set, is played by applyExtendPlayer
        // after any loadList call.
        applyExtendPlayer(videoPlayer);
    }

    /**
     * Only the more button is specific to this type; everything else comes from the shared extend
     * and base steps.
     */
    public void applyAttachmentPlayer(AttachmentVideoPlayer videoPlayer) {
        videoPlayer.setShowMoreButton(showMoreButton);
        applyExtendPlayer(videoPlayer);
    }

    /**
     * Starts playback of videoItem first when one is set, then applies clarity, share, danmu and
     * play-record settings, and ends with the base settings.
     */
    public void applyExtendPlayer(ExtendVideoPlayer videoPlayer) {
        if (videoItem != null) {
            // The cache arguments are passed as stored, so a null cacheFile or cacheKey is passed
            // as null.
            videoPlayer.playDownloadedItem(videoItem, useCache, cacheFile, cacheKey);
        }

        // The clarity text view is updated only when the player provides one; if it doesn't,
        // clarityVisible has no effect.
        if (videoPlayer.getTvClarity() != null) {
            videoPlayer.getTvClarity().setVisibility(clarityVisible ? View.VISIBLE : View.GONE);
        }
        videoPlayer.setDefaultClarity(defaultClarity);

        if (clarityView != null) {
            // A null clarityView or upperView leaves whatever the player already has in place.
            videoPlayer.setClarityView(clarityView);
        }

        if (upperView != null) {
            videoPlayer.setUpperView(upperView);
        }

        if (videoPlayer.getShareButton() != null) {
            videoPlayer.getShareButton().setVisibility(shareButtonVisible ? View.VISIBLE : View.GONE);
            // Unlike the other listeners, this one is forwarded even when null, so applying
            // without a share listener passes null to the share button.
            videoPlayer.setShareButtonClickListener(shareListener);
        }

        if (clarityListener != null) {
            // A null listener is skipped, so applying again cannot clear a listener set by an
            // earlier apply.
            videoPlayer.setClarityChangeListener(clarityListener);
        }

        // danmuSwitch and lockControl are passed in separate calls, so the availability flags and
        // the on state can differ.
        videoPlayer.setDanmuAvailability(danmuEnabled, danmuSwitch);
        videoPlayer.setDanmuOn(lockControl);

        videoPlayer.setSavePlayRecord(savePlayRecord);

        // Runs last, so the base settings are applied after any video item has been set up.
        applyBasePlayer(videoPlayer);
    }

    /**
     * Shared by every apply path, and also usable alone for any ABSBaseVideoPlayer. Optional views
     * are changed only when their getters return non-null, and optional listeners only when they
     * are set.
     */
    public void applyBasePlayer(ABSBaseVideoPlayer videoPlayer) {
        if (videoPlayer.getBackButton() != null) {
            videoPlayer.getBackButton().setVisibility(backButtonVisible ? View.VISIBLE : View.GONE);
            if (backListener != null) {
                // The back visibility is set whenever the button exists, but the listener is
                // replaced only when one was given.
                videoPlayer.getBackButton().setOnClickListener(backListener);
            }
        }

        if (headers != null) {
            // Writes the player's public field directly; a null map leaves the player's existing
            // headers as they are.
            videoPlayer.headers = headers;
        }
        videoPlayer.setPlayTag(playTag);
        videoPlayer.setPlayPositionTag(playPositionTag);
        videoPlayer.setThumbPlay(thumbPlay);

        if (thumbView != null) {
            videoPlayer.setThumbImageView(thumbView);
        }
        videoPlayer.setNeedLockFull(needLockFull);
        if (lockListener != null) {
            videoPlayer.setLockClickListener(lockListener);
        }
        videoPlayer.setDismissControlTime(dismissTime);
        // A positive check, so only a real offset is sent. For example, 15000 is forwarded, while
        // 0 and -1 are not.
        if (seekOnStart > 0) {
            videoPlayer.setSeekOnStart(seekOnStart);
        }
        videoPlayer.setShowFullAnimation(showFullAnimation);
        videoPlayer.setLooping(looping);
        if (allCallBack != null) {
            videoPlayer.setVideoAllCallBack(allCallBack);
        }
        if (progressListener != null) {
            videoPlayer.setVideoProgressListener(progressListener);
        }
        videoPlayer.setAutoFullWithSize(autoFullscreen);
        videoPlayer.setRotateViewAuto(rotateAuto);
        videoPlayer.setLockLand(lockLand);
        // Speed and keepAspect go together in one call, so keepAspect is applied even when
        // playSpeed stays at 1.
        videoPlayer.setSpeed(playSpeed, keepAspect);
        videoPlayer.setHideKey(hideKey);
        videoPlayer.setIsTouchWiget(touchEnabled);
        videoPlayer.setIsTouchWigetFull(touchFullEnabled);
        // The wifi tip, start-after-prepared and audio-loss release flags are all sent
        // unconditionally with their defaults of true.
        videoPlayer.setNeedShowWifiTip(needWifiTip);
        videoPlayer.setStartAfterPrepared(startAfterPrepared);
        videoPlayer.setReleaseWhenLossAudio(releaseOnLossAudio);
        videoPlayer.setFullHideActionBar(fullHideActionBar);
        videoPlayer.setFullHideStatusBar(fullHideStatusBar);
        videoPlayer.setShotscreenEnable(shotscreenEnable);

        // Resource ids of zero or below are skipped, which is how the -1 default keeps the
        // player's stock enlarge and shrink icons.
        if (enlargeRes > 0) {
            videoPlayer.setEnlargeImageRes(enlargeRes);
        }

        if (shrinkRes > 0) {
            videoPlayer.setShrinkImageRes(shrinkRes);
        }

        videoPlayer.setShowPauseCover(showPauseCover);

        // Forwards the stored ratio, which setSeekRatio has kept non-negative unless the field was
        // assigned directly.
        videoPlayer.setSeekRatio(seekRatio);
        videoPlayer.setRotateWithSystem(rotateWithSystem);

        // The speed button is shown or hidden only when the player exposes one.
        if (videoPlayer.getSpeedButton() != null) {
            videoPlayer.getSpeedButton().setVisibility(speedButtonVisible ? View.VISIBLE : View.GONE);
        }
        // This visibility is set whether or not the fullscreen listener below is present.
        videoPlayer.setFullscreenButtonVisibility(fullscreenButtonVisible ? View.VISIBLE : View.GONE);
        if (fullscreenListener != null) {
            videoPlayer.setFullscreenButtonListener(fullscreenListener);
        }
        videoPlayer.setShowCenterPlayButton(showCenterPlayButton);
        videoPlayer.setShowBottomProgressBar(showBottomProgress);
        // The top and bottom bar flags are forwarded as plain booleans, while the buttons above
        // are turned into VISIBLE or GONE before being passed.
        videoPlayer.setTopbarVisibility(topbarVisible);
        videoPlayer.setBottombarVisibility(bottombarVisible);

        // The screenshot listener is attached only when set, separately from shotscreenEnable,
        // which is always forwarded above.
        if (shotListener != null) {
            videoPlayer.setShotScreenButtonListener(shotListener);
        }
    }

}
