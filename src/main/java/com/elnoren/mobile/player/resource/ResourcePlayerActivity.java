/*
 * Plays a series of videos from one of several sources, chosen by the "from" intent extra, with a
 * side tab that lists the series. After the player and tab are built, a loader fills the tab
 * through setPlaylist. setPlaylist picks a start item and calls playItem, which plays a local file
 * when one exists and otherwise streams a network item, with a stored seek position set first.
 * Progress is saved through the view model on large progress jumps and on pause, and the player's
 * callback moves the tab to the next item. playItem sets the encrypted flag for each item, and it
 * is reported to the view model after preparation and on destroy.
 */
package com.elnoren.mobile.player.resource;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.player.resource.model.PlayerViewModel;
import com.elnoren.mobile.player.resource.model.VideoData;
import com.elnoren.videoplayer.view.CXVideoRightTab;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;
import com.elnoren.videoplayer.model.VideoItem;

import app.meeting.ui.LessonMeetingState;
import app.lifecycle.BaseActivity;
import app.util2.CommonUtils2;
import app.video.config.PlayerConfigBuilder;
import app.core.player.utils.OrientationHelper;
import app.core.video.player.listener.VideoAllCallBack;
import app.core.video.player.listener.VideoProgressListener;
import app.core.video.player.listener.VisibilityListener;
import app.net.http2.QueryStrings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResourcePlayerActivity extends BaseActivity {

    public ResourceVideoPlayer playerView;

    public PlayerViewModel viewModel;

    public CXVideoRightTab rightTab;

    /**
     * Progress value at the last save made by ProgressListener. It starts at 0 and is not reset
     * when the item changes, so the first save on a new item waits for a jump of SEEK_THRESHOLD
     * from the old item's value.
     */
    public int lastPosition = 0;

    public OrientationHelper playerController;

    /**
     * Set in playItem: false for network items, and taken from the local video map's isEncrypt
     * entry for local files.
     */
    public boolean encrypted;

    /**
     * Smallest change in reported progress, in either direction, before ProgressListener saves a
     * record.
     */
    public static final int SEEK_THRESHOLD = 2000;

    /**
     * Values of the from extra. initData tests only three of them, so "webapp" and any other value
     * fall through to loadSeriesLive.
     */
    public static final String FROM_WEBAPP = "webapp";
    public static final String FROM_SUBSCRIPTION = "subscription";
    public static final String FROM_TITTLE_VIDEO = "tittlevideo";
    public static final String FROM_OPEN_COURCE = "opencource";

    public Bundle intentExtras = null;

    /**
     * Parcelable seriesInfo extra. The series loaders need it with a non-blank series id, and the
     * save and seek paths read its module id and title.
     */
    public VideoSeriesInfo seriesInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_resource_player);
        // initPlayer must run before initData, because every loader ends in setPlaylist, which
        // uses rightTab and playerView.
        initPlayer();
        initData();
    }

    @Override
    public void onDestroy() {
        // The player is released before the last encrypted value is passed to the view model.
        playerView.releasePlayer();
        viewModel.updateEncrypted(encrypted);
        super.onDestroy();
    }

    private CXVideoRightTab createRightTab() {
        CXVideoRightTab rightTab = new CXVideoRightTab(getApplicationContext());
        rightTab.setChangedListener(new CXVideoRightTab.OnChangedListener() {
            @Override
            public void onChanged(VideoSeriesItem data, int position) {
                // Series info is bound again before a tapped item plays, the same step playNext
                // takes.
                viewModel.bindSeriesInfo(seriesInfo);
                playItem(data);
            }
        });
        return rightTab;
    }

    private void initPlayer() {
        playerView = findViewById(R.id.lvPlayer);
        rightTab = createRightTab();

        new PlayerConfigBuilder()
                .setDismissControlTime(4000)
                .setIsTouchWidget(true)
                .setBackClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                })
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setShowFullAnimation(false)
                .setNeedLockFull(false)
                .setVisibilityListener(new VisibilityListener() {
                    @Override
                    public void onVisibilityChanged(View visibility, boolean isVisible) {

                    }
                })
                .setShowPauseCover(true)
                .setLooping(false)
                .setCacheWithPlay(true)
                .setStartAfterPrepared(true)
                .setVideoAllCallBack(new VideoEventListener())
                .setProgressListener(new ProgressListener())
                .build(playerView);

        // The tab is only stored here; the player shows it when its collection button is clicked.
        playerView.setRightMenu(rightTab);
        playerView.setPlayerLisener(new PlaybackListener());

    }

    public class PlaybackListener implements ResourceVideoPlayer.PlayerCallback {

        @Override
        public boolean isLastVideo() {
            // Selected position is 0-based, so this is true once the position has reached the
            // last index.
            return rightTab.getSelectedPosition() >= rightTab.getVideoCount() - 1;
        }


        @Override
        public boolean playNext() {
            viewModel.bindSeriesInfo(seriesInfo);
            int position = rightTab.getSelectedPosition();
            int videoCount = rightTab.getVideoCount();

            // The selection advances only while a next index exists. At the last index nothing
            // changes and false is returned, so the player falls back to its own stop handling.
            if (position + 1 < videoCount) {
                rightTab.setSelectedPosition(position + 1);
                VideoSeriesItem videoSeriesItem = rightTab.getItem(position + 1);

                playItem(videoSeriesItem);
                return true;
            }
            return false;
        }
    }

    public class VideoEventListener extends VideoAllCallBack {
        @Override
        public void onPrepared(String url, Object... objects) {
            super.onPrepared(url, objects);

            // Reports the encrypted value set by the latest playItem call, once the new source is
            // prepared.
            viewModel.updateEncrypted(encrypted);
        }
    }

    private void initData() {
        viewModel = ViewModelProviders.of(this).get(PlayerViewModel.class);
        intentExtras = getIntent().getExtras();
        seriesInfo = intentExtras.getParcelable("seriesInfo");
        String from = intentExtras.getString("from");

        if (QueryStrings.isEqual(FROM_SUBSCRIPTION, from)) {
            loadSubscriptionSeries();

        } else if (QueryStrings.isEqual(FROM_OPEN_COURCE, from)) {
            loadSeriesFromUrl();

        } else if (QueryStrings.isEqual(FROM_TITTLE_VIDEO, from)) {
            loadSingleItem();
        } else {
            loadSeriesLive();
        }

    }

    public class ProgressListener extends VideoProgressListener {
        @Override
        public void onProgress(int totalTime, int progress, int playTime) {
            // Saves only on large jumps. For example, with lastPosition 0, progress 1500 is
            // skipped and 2100 is saved, after which lastPosition becomes 2100.
            if (Math.abs(progress - lastPosition) >= SEEK_THRESHOLD) {
                int videoCount = rightTab.getVideoCount();
                // i is the 1-based index of the selected item, the form saveRecord receives here
                // and in onPause.
                int i = rightTab.getSelectedPosition() + 1;

                VideoSeriesItem item = rightTab.getItem(i - 1);
                item.setModuleId(seriesInfo.getModuleId());

                viewModel.saveRecord(item, progress, playTime, videoCount, i);
                lastPosition = progress;
            }
        }
    }

    private void loadSeriesLive() {

        // Without series info or a series id nothing is loaded, and the tab stays empty.
        if (seriesInfo == null || CommonUtils2.isBlank(seriesInfo.getSeriesid())) {
            return;
        }

        LiveData<List<VideoSeriesItem>> observable = viewModel.observeSeriesLive(seriesInfo.getSeriesid());

        // Each emitted list goes to setPlaylist, which rebuilds the tab and restarts playback at
        // the resolved start item.
        observable.observe(this, new Observer<List<VideoSeriesItem>>() {
            @Override
            public void onChanged(@Nullable List<VideoSeriesItem> videoData) {
                setPlaylist(videoData);
            }
        });
    }

    private void loadSeriesFromUrl() {

        if (seriesInfo == null || CommonUtils2.isBlank(seriesInfo.getSeriesid())) {
            return;
        }
        String seriesUrl = intentExtras.getString("videoListUrl");
        // Both the series id and a non-blank videoListUrl extra are needed.
        if (CommonUtils2.isBlank(seriesUrl)) return;

        viewModel.loadSeries(seriesUrl, this, new Observer<LessonMeetingState<VideoData>>() {
            @Override
            public void onChanged(@Nullable LessonMeetingState<VideoData> data) {
                // Only a successful state whose data has result 1 yields a playlist; any other
                // response leaves the player idle.
                if (data.isSuccess()) {
                    VideoData netData = data.data;
                    if (netData == null) return;
                    if (netData.getResult() == 1) {
                        List<VideoSeriesItem> playlist = netData.getItemList();
                        setPlaylist(playlist);
                    }
                }
            }
        });
    }

    private void loadSubscriptionSeries() {
        if (seriesInfo == null || CommonUtils2.isBlank(seriesInfo.getSeriesid())) {
            return;
        }

        viewModel.fetchSubscription(seriesInfo.getSeriesid(), this, new Observer<LessonMeetingState<List<VideoSeriesItem>>>() {
            @Override
            public void onChanged(@Nullable LessonMeetingState<List<VideoSeriesItem>> listLessonMeetingState) {
                // Failed states are ignored, so no playlist is set.
                if (listLessonMeetingState.isSuccess()) {
                    List<VideoSeriesItem> seriesItemList = listLessonMeetingState.data;
                    setPlaylist(seriesItemList);
                }
            }
        });

    }

    private void loadSingleItem() {
        // The tab holds just this one item, and seriesInfo is not checked on this path.
        VideoSeriesItem item = intentExtras.getParcelable("playItem");
        List<VideoSeriesItem> list = new ArrayList<>();
        list.add(item);
        setPlaylist(list);
    }

    private void setPlaylist(List<VideoSeriesItem> seriesItemList) {
        // Null or empty lists are ignored, so a failed or empty load leaves the current tab and
        // playback as they are.
        if (seriesItemList == null || seriesItemList.isEmpty()) {
            return;
        }
        VideoData videoData = new VideoData();
        videoData.setItemList(seriesItemList);
        videoData.setVideo(seriesInfo);

        // The start position is treated as 1-based and capped at the list size. For example, with
        // 5 items a resolved 7 becomes 5 and then index 4, and a resolved 3 becomes index 2.
        int position = getIntent().getIntExtra("position", 0);
        position = viewModel.resolveStartIndex(position, seriesInfo);

        if (position > seriesItemList.size()) position = seriesItemList.size();
        position--;

        rightTab.setDataList(videoData);
        rightTab.setSelectedPosition(position);

        playItem(seriesItemList.get(position));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is read before playback is reset, so the saved values come from the player
        // as it was playing.
        boolean wasPlaying = playerView.isInPlayingState();

        int videoCount = rightTab.getVideoCount();
        int position = rightTab.getSelectedPosition();

        // The selected item's record gets the module id from seriesInfo before it is saved.
        VideoSeriesItem seriesItem = rightTab.getItem(position);
        seriesItem.setModuleId(seriesInfo.getModuleId());
        int currentPosition = playerView.getCurrentPositionWhenPlaying();

        int duration = playerView.getDuration();

        // 播放结束设置播放进度为视频时长
        if (playerView.getCurrentState() == 6) {
            currentPosition = playerView.getDuration();
        }

        // position + 1 makes the index 1-based, matching ProgressListener.
        viewModel.saveRecord(seriesItem, currentPosition, duration, videoCount, position + 1);
        // The reset happens only if something was playing; onResume later calls onPlayerResumed.
        if (wasPlaying) playerView.onPlayerReset();
    }

    @Override
    public void onResume() {
        super.onResume();
        playerView.onPlayerResumed();
    }

    private void playItem(final VideoSeriesItem item) {
        // Cleared first, so a network item never keeps the flag of an earlier local one.
        encrypted = false;
        String localPath = viewModel.getLocalPath(item);


        // A blank path, or a path whose file does not exist, falls back to streaming through a
        // VideoItem.
        if (QueryStrings.isBlank(localPath) ||
                !(new File(localPath).exists())) {
            VideoItem videoItem = viewModel.toVideoItem(item);
            playerView.playVideoItem(videoItem, false, item.getVideoName());
            // The seek position is set before startPlayLogic so that playback begins at the stored
            // position.
            applySeekOnStart(item);
            playerView.startPlayLogic();

        } else {
            File localVideo = new File(localPath);


            // For a local file the view model supplies a map holding videoPath and isEncrypt, and
            // playback waits for it.
            LiveData<Map<String, Object>> observable = viewModel.observeLocalVideo(localVideo.getAbsolutePath());
            observable.observe(this, new Observer<Map<String, Object>>() {
                @Override
                public void onChanged(@Nullable Map<String, Object> videoMap) {

                    if (playerView.getTvClarity() != null) {
                        // The clarity selector is hidden while a local file plays.
                        playerView.getTvClarity().setVisibility(View.GONE);
                    }

                    String videoPath = (String) videoMap.get("videoPath");

                    encrypted = (boolean) videoMap.get("isEncrypt");

                    String url = "file://" + videoPath;


                    playerView.playUrl(url, false, item.getVideoName());
                    applySeekOnStart(item);
                    playerView.startPlayLogic();
                }
            });
        }
    }

    private void applySeekOnStart(VideoSeriesItem item) {
        int rightPosition = rightTab.getSelectedPosition();
        // The seek time comes from the view model, given this item, its 1-based tab index and the
        // series title.
        int identifyTime = viewModel.getSeekPosition(item, rightPosition + 1, seriesInfo.getTitle());
        playerView.setSeekOnStart(identifyTime);
    }
}
