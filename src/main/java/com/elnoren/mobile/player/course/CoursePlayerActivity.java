package com.elnoren.mobile.player.course;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.ViewGroup;

import com.elnoren.mobile.player.course.db.CoursePlayRecord;
import com.elnoren.mobile.player.course.model.CoursePlayerData;
import com.elnoren.mobile.player.course.model.CourseVideo;
import com.elnoren.mobile.player.course.viewmodel.CourseViewModel;

import app.core.mobile.media.course.OnTouchSurfaceListener;
import app.core.video.player.listener.VideoAllCallBack;
import app.core.video.player.listener.VideoProgressListener;
import app.iclass.sync.TempDataCache;
import app.lifecycle.BaseActivity;

/**
 * Plays a chapter's course video: the knowledge card hands the video JSON over through TempDataCache "CoursePlayer".
 * It starts where the play record (or the server's playTime) left it, keeps seeking within what was watched unless
 * the video allows fast-forward, reports the position to the video's reportUrl every report interval and after each
 * seek (a student's), and saves the play record when the screen goes to the background.
 */
public class CoursePlayerActivity extends BaseActivity {

    public CourseVideoPlayer player;
    public CourseViewModel viewModel;
    public String role;
    public int lastReportPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = new CourseVideoPlayer(this);
        player.setNeedShowWifiTip(false); // the knowledge card asked before opening the player off Wi-Fi
        setContentView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        CoursePlayerData data = (CoursePlayerData) TempDataCache.getInstance().remove("CoursePlayer");
        if (data == null) {
            finish();
            return;
        }
        role = data.getComeFrom();
        viewModel = ViewModelProviders.of(this).get(CourseViewModel.class);
        viewModel.loadVideoInfo(data.getVideoJson(), data.getVideoTitle()).observe(this, this::play);
    }

    public void play(CourseVideo video) {
        CoursePlayRecord record = viewModel.queryPlayRecord(this);
        player.setCanTraceAfter(video.isFastforward());
        player.setCanSpeed(viewModel.hasDoubleSpeed());
        player.setLastPlayedProgressMax(viewModel.computeStartPosition(this, record));
        player.setSeekOnStart(viewModel.computeResumePosition(this, record, 0));
        player.setVideoProgressListener(new VideoProgressListener() {
            @Override
            public void onProgress(int buffered, int position, int duration) {
                if (lastReportPosition < 0 || Math.abs(position - lastReportPosition) >= viewModel.getReportIntervalMs()) {
                    report(position, 0, duration);
                }
            }
        });
        player.setOnTouchSurfaceListener(new OnTouchSurfaceListener() {
            @Override
            public void onTouchDown() {
            }

            @Override
            public void onTouchUp(boolean needSeek, int seekTimePosition) {
                if (needSeek) {
                    report(seekTimePosition, 1, lastReportPosition);
                }
            }
        });
        player.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onClickSeekbar(String url, int position, boolean needSeek) {
                if (needSeek) { // the bar gives where it was let go; the player stops at the watched part
                    report(player.canTraceAfter ? position : Math.min(position, player.getLastPlayedProgressMax()), 1, lastReportPosition);
                }
            }

            @Override
            public void onClickSeekbarFullscreen(String url, int position, boolean needSeek) {
                onClickSeekbar(url, position, needSeek);
            }
        });
        player.setUp(video.getUrl(), false, video.getTitle());
        player.startPlayLogic();
    }

    /** dragState 1: a seek from the position "from" (ms) to "position". */
    public void report(int position, int dragState, int from) {
        lastReportPosition = position;
        viewModel.reportProgress(this, position, dragState, Math.max(from, 0), role, this, null);
    }

    @Override
    public void onPause() {
        if (viewModel != null && viewModel.getVideo() != null) {
            viewModel.savePlayRecord(this, player.getCurrentPositionWhenPlaying(), player.getLastPlayedProgressMax());
        }
        player.onVideoPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
