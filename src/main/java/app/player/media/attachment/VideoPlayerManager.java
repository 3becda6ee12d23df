/*
 * Keeps one shared ExtendVideoPlayer behind a lazily created manager. play adds IJK options for
 * quick stream probing and accurate seeking. It then builds a VideoItem whose clarity list has HD
 * and, when present, SD, names it from the attachment, shows the title, back, speed and fullscreen
 * controls, and starts playback. A repeated play call for the same activity while a player exists
 * does nothing. release clears the player, the activity and the shared instance, so the next
 * getInstance builds a fresh manager.
 */
package app.player.media.attachment;

import android.app.Activity;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;

import app.core.video.manager.VideoManager;
import app.core.video.manager.IjkVideoManager;
import app.video.config.PlayerOption;
import app.net.http2.QueryStrings;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerManager {

    public ExtendVideoPlayer player;
    /**
     * Set by getInstance on first use and cleared by release.
     */
    public static VideoPlayerManager instance;

    public Activity activity = null;

    /**
     * Returns the same manager until release nulls the instance, after which a new one is created.
     */
    public static VideoPlayerManager getInstance(){
        if (instance == null){
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    public void play(Activity activity, String hdAddress, String mdAddress, String sdAddress, String url, Attachment att) {
        // this.activity is only read when player is non-null, and play sets both together, so the
        // null activity of a fresh manager is never dereferenced.
        if (player != null && this.activity.equals(activity))
            return;
        player = new ExtendVideoPlayer(activity);

        // The cast requires the player's video manager to be an IjkVideoManager.
        VideoManager ijkVideoManager = (IjkVideoManager) player.getVideoManager();

        List<PlayerOption> list = ijkVideoManager.getOptionList();

        // A null option list is replaced, and the six options below are appended after any options
        // already present.
        if (null == list) {
            list = new ArrayList<>();
        }

        // 视频流分析
        PlayerOption playerOption0 = new PlayerOption(1, "analyzeduration", 100);
        PlayerOption playerOption1 = new PlayerOption(4, "packet-buffering", 0);
        // 优先保证 seek 的精确性
        PlayerOption playerOption2 = new PlayerOption(4, "enable-accurate-seek", 1);
        // 限制流最大分析为10K
        PlayerOption playerOption3 = new PlayerOption(1, "probesize", 10 * 1024);

        PlayerOption playerOption4 = new PlayerOption(1, "fflags", "fastseek");

        PlayerOption playerOption5 = new PlayerOption(4, "framedrop", 1);
        list.add(playerOption0);
        list.add(playerOption1);
        list.add(playerOption2);
        list.add(playerOption3);
        list.add(playerOption4);
        list.add(playerOption5);

        ijkVideoManager.setOptionList(list);
        // Setup runs before this.activity is recorded, so the guard above only takes effect once
        // playback has been started.
        setupPlayer(activity, hdAddress, mdAddress, sdAddress, url, att);

        this.activity = activity;
    }

    public ExtendVideoPlayer getPlayer(){
        return player;
    }

    /**
     * The title comes from the first non-null attachment kind, in the order video, dalnetia,
     * noteVideo, and stays empty if none is set. The subtitle is loaded only when the item has a
     * subtitle URL.
     */
    private void setupPlayer(Activity activity, String hdAddress, String mdAddress, String sdAddress, String ldAddress, Attachment att) {

        String name = "";

        if (null != att.getAtt_video()) {
            name = att.getAtt_video().getFileTitle();
        } else if (null != att.getAtt_dalnetia()) {
            name = att.getAtt_dalnetia().getName();
        } else if (null != att.getAtt_noteVideo()) {
            name = att.getAtt_noteVideo().getFileTitle();
        }

        VideoItem item = createVideoItem(activity, hdAddress, name, mdAddress, sdAddress);
        player.playVideoItem(item, false, item.getName());
        if (!QueryStrings.isEmpty(item.getSubtitleUrl())) {
            player.loadSubtitle(item.getSubtitleUrl());
        }
        // Sets how long the controls stay visible before they hide.
        player.setDismissControlTime(4000);
        // 设置顶部标题显示
        player.getTitleTextView().setVisibility(View.VISIBLE);
        // 设置返回按键的显示
        player.getBackButton().setVisibility(View.VISIBLE);
        // 显示速度播放按钮
        player.getSpeedButton().setVisibility(View.VISIBLE);

        player.setFullscreenButtonVisibility(View.VISIBLE);

        // Settings are applied after all visibility changes and before startPlay, so the player
        // starts with the configured controls.
        player.applySettings();
        player.startPlay();
    }

    /**
     * HD is always added, even if hdAddress is empty; SD is added only when it is non-empty. For
     * example, hd "h" and sd "" give a single HD entry.
     */
    private VideoItem createVideoItem(Activity activity, String hdAddress, String name, String mdAddress, String sdAddress) {
        VideoItem item = new VideoItem();

        VideoAddress address_HD = new VideoAddress();
        List<ClarityItem> carityList = new ArrayList<>();

        ClarityItem clarityItem0 = new ClarityItem();
        clarityItem0.setType("HD");
        clarityItem0.setUrl(hdAddress);
        clarityItem0.setClarityString(activity.getString(R.string.clarity_HD));
        carityList.add(clarityItem0);

        if (!QueryStrings.isEmpty(sdAddress)) {
            ClarityItem clarityItem1 = new ClarityItem();
            clarityItem1.setType("SD");
            clarityItem1.setUrl(sdAddress);
            clarityItem1.setClarityString(activity.getString(R.string.clarity_SD));
            carityList.add(clarityItem1);
        }

        address_HD.setCarityList(carityList);
        item.setAddress(address_HD);

        item.setName(name);
        return item;
    }

    /**
     * Clears the shared instance as well, so a later getInstance call starts clean.
     */
    public void release() {
        this.player = null;
        this.activity = null;
        this.instance = null;
    }
}
