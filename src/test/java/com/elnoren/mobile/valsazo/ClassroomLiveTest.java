package com.elnoren.mobile.valsazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.study.account.AccountManager;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.attachment.AttachmentOpener;
import app.live.player.LivePlayerManager;
import app.live.player.LiveStatusCache;
import app.live.player.LiveStatusFetcher;
import app.live.player.ReplayPlayerManager;
import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A classroom live shown in a course: the course list learns its status from the server, and a tap opens the
 * classroom player, which plays the live's stream.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomLiveTest {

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
        RoboGuice.setUseAnnotationDatabases(false);
        StandinServer.store().clear();
        LivePlayerManager.getInstance().release();
        TestSession.initAccounts();
        AccountManager.getInstance().getCurrentAccount().setUid("38");
        AccountManager.getInstance().getCurrentAccount().setPuid("38");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void aCourseLiveOpensInTheClassroomPlayer() throws Exception {
        StandinServer.store().table("lives").insert(Json.obj("streamName", "rk38", "vdoid", "v38", "liveId", "38",
                "livestatus", 1, "description", Json.write(Json.obj("deleteInfo", 0))));
        HashMap<String, Object> description = new HashMap<>(Json.obj("streamName", "rk38", "vdoid", "v38", "liveId", "38",
                "puid", 900, "isYunShi", 1, "pullUrl", Json.obj("rtmpPullUrl", "rtmp://pull.example/live/rk38")));
        AttChatCourse live = new AttChatCourse();
        live.setType(4);
        live.setSubTitle("Physics live");
        live.setDescription(description);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(15);
        attachment.setAtt_chat_course(live);

        FragmentActivity course = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveStatusFetcher fetcher = new LiveStatusFetcher(course, null);
        fetcher.addAttachments(Collections.singletonList(attachment));
        LiveStatusCache.getInstance().refreshAll();
        await(() -> live.getLiveStatus(LiveStatus.class) != null);
        assertEquals(1, live.getLiveStatus(LiveStatus.class).getLivestatus());

        AttachmentOpener.openChatCourseAttachment(course, attachment);
        Intent opened = shadowOf(course).getNextStartedActivity();
        assertEquals(ValsaZoPlayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Physics live", opened.getStringExtra("title"));

        ActivityController<ValsaZoPlayActivity> player = Robolectric.buildActivity(ValsaZoPlayActivity.class, opened).setup();
        await(() -> LivePlayerManager.getInstance().isPrepared());
        assertEquals("rtmp://pull.example/live/rk38", LivePlayerManager.getInstance().getPlayer().getDataSource());

        player.pause().stop().destroy();
        assertFalse(LivePlayerManager.getInstance().hasPlayer());
    }

    /** Watching on Wi-Fi, the live pauses with the mobile-data notice when the phone moves to mobile data; Continue plays it. */
    @Test
    public void aClassroomLivePausesOnMobileDataUntilContinued() throws Exception {
        StandinServer.store().table("lives").insert(Json.obj("streamName", "rk39", "vdoid", "v39", "liveId", "39",
                "livestatus", 1, "description", Json.write(Json.obj("deleteInfo", 0))));
        AttChatCourse live = new AttChatCourse();
        live.setType(4);
        live.setSubTitle("Maths live");
        live.setDescription(new HashMap<>(Json.obj("streamName", "rk39", "vdoid", "v39", "liveId", "39", "puid", 900,
                "isYunShi", 1, "pullUrl", Json.obj("rtmpPullUrl", "rtmp://pull.example/live/rk39"))));
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(15);
        attachment.setAtt_chat_course(live);
        FragmentActivity course = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new LiveStatusFetcher(course, null).addAttachments(Collections.singletonList(attachment));
        LiveStatusCache.getInstance().refreshAll();
        await(() -> live.getLiveStatus(LiveStatus.class) != null);
        AttachmentOpener.openChatCourseAttachment(course, attachment);
        ActivityController<ValsaZoPlayActivity> player = Robolectric.buildActivity(ValsaZoPlayActivity.class,
                shadowOf(course).getNextStartedActivity()).setup().visible();
        await(() -> LivePlayerManager.getInstance().isPrepared() && LivePlayerManager.getInstance().getPlayer().isPlaying());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        RkToastLayout notice = player.get().toastLayout;
        assertTrue(notice.isShown());
        assertEquals(RkToastLayout.ACTION_GO_ON, notice.getAction());
        assertFalse(LivePlayerManager.getInstance().getPlayer().isPlaying());

        notice.getChildAt(1).performClick(); // Continue
        assertFalse(notice.isShown());
        assertTrue(LivePlayerManager.getInstance().getPlayer().isPlaying());
        player.pause().stop().destroy();
    }

    /**
     * A classroom live that ended, set as a task, replays in the classroom player: its viewer's pages, the replay's start
     * in the stream, and where the student is, kept every 30 s.
     */
    @Test
    public void anEndedCourseLiveReplaysAndKeepsWhereTheTaskWasLeft() throws Exception {
        StandinServer.store().table("lives").insert(Json.obj("streamName", "rk40", "vdoid", "v40", "liveId", "40",
                "livestatus", 4, "reviewCount", 1, "viewerUrl", "https://yunshi.example/view/40", "videoStartTime", 90,
                "description", Json.write(Json.obj("deleteInfo", 0))));
        HashMap<String, Object> description = new HashMap<>(Json.obj("streamName", "rk40", "vdoid", "v40", "liveId", "40",
                "puid", 900, "isYunShi", 1, "funconfig", Json.write(Json.obj("isjob", "true")),
                "downUrl", Json.obj("m3u8Url", "https://pull.example/replay/rk40.m3u8")));
        AttChatCourse live = new AttChatCourse();
        live.setType(4);
        live.setSubTitle("Physics replay");
        live.setDescription(description);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(15);
        attachment.setAtt_chat_course(live);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        FragmentActivity course = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new LiveStatusFetcher(course, null).addAttachments(Collections.singletonList(attachment));
        LiveStatusCache.getInstance().refreshAll();
        await(() -> live.getLiveStatus(LiveStatus.class) != null);

        AttachmentOpener.openChatCourseAttachment(course, attachment);
        Intent opened = shadowOf(course).getNextStartedActivity();
        assertEquals(ValsaZoReplayActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<ValsaZoReplayActivity> replay = Robolectric.buildActivity(ValsaZoReplayActivity.class, opened).setup();
        await(() -> ReplayPlayerManager.getInstance().isPrepared()
                && ReplayPlayerManager.getInstance().getPlayer().getCurrentPosition() >= 90_000);
        // the viewer's page holds the replay's documents, shown from the page's own share page
        await(() -> "https://yunshi.example/js/share.html".equals(shadowOf(replay.get().docWebView).getLastLoadedUrl()));

        // 30 s pass from the first report's answer (which may come after the page's), so the clock moves on until it is kept
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            return ((Number) Json.parseObject((String) StandinServer.store().table("lives")
                    .findOne("streamName", "rk40").get("description")).getOrDefault("watchMoment", 0)).longValue() >= 90;
        });
        replay.pause().stop().destroy();
    }
}
