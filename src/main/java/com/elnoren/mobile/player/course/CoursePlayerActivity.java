package com.elnoren.mobile.player.course;

import android.os.Bundle;
import android.view.ViewGroup;

import com.elnoren.mobile.player.course.model.CoursePlayerData;
import com.elnoren.mobile.player.course.model.CourseVideo;
import com.elnoren.videoplayer.player.StandardVideoPlayer;

import app.iclass.sync.TempDataCache;
import app.lifecycle.BaseActivity;
import app.video.cache.VideoParser;

/**
 * Plays a chapter's course video: the knowledge card hands the video JSON over through TempDataCache "CoursePlayer".
 */
public class CoursePlayerActivity extends BaseActivity {

    public StandardVideoPlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = new StandardVideoPlayer(this);
        setContentView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        CoursePlayerData data = (CoursePlayerData) TempDataCache.getInstance().remove("CoursePlayer");
        if (data == null) {
            finish();
            return;
        }
        CourseVideo video = VideoParser.parseVideo(data.getVideoJson(), data.getVideoTitle());
        player.setUp(video.getUrl(), false, video.getTitle());
        player.startPlayLogic();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
