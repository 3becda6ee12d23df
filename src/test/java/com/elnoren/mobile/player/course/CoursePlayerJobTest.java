package com.elnoren.mobile.player.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.elnoren.mobile.player.course.db.CoursePlayRecord;
import com.elnoren.mobile.player.course.model.CoursePlayerData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.videoplayer.db.PlayerDatabase;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.base.AppContext;
import app.core.video.manager.IjkVideoManager;
import app.iclass.sync.TempDataCache;
import standin.TestSession;
import standin.server.StandinServer;

/**
 * Course video: a chapter's knowledge card opens the course player with the page's video JSON (as
 * KnowledgeCardFragment.startCoursePlayer does); it resumes from the play record, reports the position to the video's
 * reportUrl and keeps the student within what was watched.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursePlayerJobTest {

    private static final String VIDEO = "{\"http\":\"http://mooc1-api.coursehub.example/video/v1.mp4\",\"duration\":600,"
            + "\"objectid\":\"v1\",\"jobid\":\"j1\",\"knowledgeid\":\"k1\",\"courseid\":\"co1\",\"clazzId\":\"c1\","
            + "\"reportUrl\":\"https://mooc1-api.coursehub.example/video/report\",\"reportTimeInterval\":60,"
            + "\"fastforward\":false,\"doublespeed\":\"0\",\"otherInfo\":\"o1\"}";

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signIn() {
        StandinServer.store().clear();
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSession.initAccounts();
        AccountManager.getInstance().getCurrentAccount().setPuid("29");
        PlayerDatabase.INSTANCE = null;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    private static ActivityController<CoursePlayerActivity> open() throws Exception {
        CoursePlayerData data = new CoursePlayerData();
        data.setVideoJson(VIDEO);
        data.setVideoTitle("Chapter 1");
        data.setComeFrom("student");
        TempDataCache.getInstance().put("CoursePlayer", data);
        ActivityController<CoursePlayerActivity> controller = Robolectric.buildActivity(CoursePlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CoursePlayerActivity.class)).setup();
        CourseVideoPlayer player = controller.get().player;
        await(() -> player.getCurrentState() == CourseVideoPlayer.CURRENT_STATE_PLAYING);
        return controller;
    }

    private static CoursePlayRecord record() {
        return PlayerDatabase.getInstance(RuntimeEnvironment.getApplication()).coursePlayRecordDao().query("k1", "29", "v1");
    }

    @Test
    public void resumesFromThePlayRecordAndReportsTheSecond() throws Exception {
        CoursePlayRecord saved = new CoursePlayRecord();
        saved.setVideoId("v1");
        saved.setChapterId("k1");
        saved.setPuid("29");
        saved.setPlayingTime(120000);
        saved.setMaxPlayedTime(200000);
        PlayerDatabase.getInstance(RuntimeEnvironment.getApplication()).coursePlayRecordDao().insert(saved);

        ActivityController<CoursePlayerActivity> controller = open();
        CourseVideoPlayer player = controller.get().player;
        assertEquals("Chapter 1", player.getTitleTextView().getText().toString());
        await(() -> IjkVideoManager.instance().getCurrentPosition() == 120000);
        assertEquals(200000, player.getLastPlayedProgressMax());
        await(() -> !StandinServer.store().table("videoReports").all().isEmpty());
        List<Map<String, Object>> reports = StandinServer.store().table("videoReports").all();
        assertEquals("120", reports.get(0).get("playingTime"));
        assertEquals("0", reports.get(0).get("isdrag"));
        assertEquals("29", reports.get(0).get("userid"));
        assertEquals("0_600", reports.get(0).get("clipTime"));

        controller.pause();
        await(() -> record() != null && record().getPlayingTime() == 120000 && record().getMaxPlayedTime() == 200000);
        controller.stop().destroy();
    }

    /** Without fast-forward, a seek past the furthest watched point lands on it, and the seek is reported as a drag. */
    @Test
    public void seekPastTheWatchedPartStopsAtIt() throws Exception {
        ActivityController<CoursePlayerActivity> controller = open();
        CourseVideoPlayer player = controller.get().player;
        player.setLastPlayedProgressMax(30000);
        SeekBar bar = player.progressBar;
        player.onStartTrackingTouch(bar);
        bar.setProgress(300000);
        player.onProgressChanged(bar, 300000, true);
        assertEquals(30000, bar.getProgress());
        bar.setProgress(300000);
        player.onStopTrackingTouch(bar);
        await(() -> Math.abs(IjkVideoManager.instance().getCurrentPosition() - 30000) < 1000);
        await(() -> StandinServer.store().table("videoReports").find("isdrag", "1").size() == 1);
        assertEquals("0-30", StandinServer.store().table("videoReports").find("isdrag", "1").get(0).get("playingTime"));
        assertNotNull(player.speedView);
        controller.pause().stop().destroy();
    }

    /** A drag on the picture past the watched part also stops at it, and the screen reports that seek. */
    @Test
    public void dragOnThePictureStopsAtTheWatchedPart() throws Exception {
        ActivityController<CoursePlayerActivity> controller = open();
        CourseVideoPlayer player = controller.get().player;
        player.setLastPlayedProgressMax(30000);
        long t = SystemClock.uptimeMillis();
        float y = player.getHeight() / 2f;
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, player.getWidth() / 2f, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, player.getWidth() - 10, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, player.getWidth() - 10, y, 0));
        await(() -> Math.abs(IjkVideoManager.instance().getCurrentPosition() - 30000) < 1000);
        await(() -> StandinServer.store().table("videoReports").find("isdrag", "1").size() == 1);
        assertEquals("0-30", StandinServer.store().table("videoReports").find("isdrag", "1").get(0).get("playingTime"));
        controller.pause().stop().destroy();
    }

    /** A drag that turns forward into the unwatched part is refused, and the bar follows the playback again. */
    @Test
    public void refusedDragLetsTheBarFollowThePlayback() throws Exception {
        ActivityController<CoursePlayerActivity> controller = open();
        CourseVideoPlayer player = controller.get().player;
        player.setLastPlayedProgressMax(player.getCurrentPositionWhenPlaying());
        long t = SystemClock.uptimeMillis();
        float y = player.getHeight() / 2f;
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, player.getWidth() - 10, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, player.getWidth() - 10, y, 0));
        assertFalse(player.touchingProgressBar);
        controller.pause().stop().destroy();
    }
}
