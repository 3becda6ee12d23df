package com.elnoren.mobile.live;

import static app.course.list.CourseJobs.awaitShown;
import static app.course.list.CourseJobs.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.JumpActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.live.voicelive.VoiceActivity;
import com.elnoren.mobile.torvilin.TorviLinListActivity;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.torvilin.ViewReward;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;
import com.google.gson.Gson;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.attachment.AttachmentOpener;
import app.bridge.media.OpenLiveHandler;
import app.bridge.media.OpenLiveNativeUiHandler;
import app.bridge.media.VoiceLiveControlAction;
import app.bridge.media.VoiceLiveHandler;
import app.group.ui.AttachmentRouter;
import app.live.player.LiveLauncher;
import app.live.player.LivePlayerManager;
import app.live.player.ReplayPlayerManager;
import app.live.player2.VoiceFloatWindow;
import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/** A live opened from a course (LiveLauncher) plays its stream; a live that has ended opens as a replay. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobTest {
    private FragmentActivity course;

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
        AccountManager.getInstance().getCurrentAccount().setUid("37");
        AccountManager.getInstance().getCurrentAccount().setPuid("37");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
        course = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** What a course's live attachment hands the launcher: another teacher's live. */
    private static String liveOf(String stream, String replayUrl) {
        return Json.write(Json.obj("streamName", stream, "vdoid", "v-" + stream, "liveId", "L-" + stream, "puid", 900,
                "liveState", 1, "pullUrl", Json.obj("rtmpPullUrl", "rtmp://pull.example/live/" + stream),
                "downUrl", Json.obj("m3u8Url", replayUrl)));
    }

    private Intent launch(String live) {
        LiveLauncher.launchLive(course, live, "Lesson live");
        Intent launch = shadowOf(course).getNextStartedActivity();
        LaunchLiveActivity launcher = Robolectric.buildActivity(LaunchLiveActivity.class, launch).setup().get();
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void aRunningLivePlaysItsStream() throws Exception {
        StandinServer.store().table("lives").insert(Json.obj("streamName", "s37", "vdoid", "v-s37", "livestatus", 1,
                "description", Json.write(Json.obj("reward", 0))));
        Intent opened = launch(liveOf("s37", ""));
        assertEquals(LiveActivity.class.getName(), opened.getComponent().getClassName());

        ActivityController<LiveActivity> screen = Robolectric.buildActivity(LiveActivity.class, opened).setup();
        await(() -> LivePlayerManager.getInstance().isPrepared());
        assertEquals("rtmp://pull.example/live/s37", LivePlayerManager.getInstance().getPlayer().getDataSource());
        await(() -> !StandinServer.store().table("liveWatches").find("liveId", "L-s37").isEmpty());
        // the zoom button turns a landscape stream's screen to landscape (after the 200 ms it leaves for the sign-in event)
        screen.get().findViewById(R.id.ibtn_zoom).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.get().getRequestedOrientation());

        // leaving the live lets the player go
        screen.pause().stop().destroy();
        assertFalse(LivePlayerManager.getInstance().isPrepared());
    }

    /** A live shared as a link (its stream and vdoid only) opens through JumpActivity and plays the address its detail gives. */
    @Test
    public void aLiveOpenedFromItsLinkPlays() throws Exception {
        StandinServer.store().table("lives").insert(Json.obj("streamName", "s40", "vdoid", "v-s40", "livestatus", 1,
                "description", Json.write(Json.obj("reward", 0, "pullUrl", Json.obj("rtmpPullUrl", "rtmp://pull.example/live/s40")))));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(JumpActivity.shareBackScheme + "://live?sharebacktype=8&streamName=s40&vdoid=v-s40"));
        JumpActivity jump = Robolectric.buildActivity(JumpActivity.class, link).setup().get();
        Intent opened;
        do {
            opened = shadowOf(jump).getNextStartedActivity();
        } while (opened != null && !RequestLiveParamsActivity.class.getName().equals(opened.getComponent().getClassName()));
        RequestLiveParamsActivity request = Robolectric.buildActivity(RequestLiveParamsActivity.class, opened).setup().get();
        LaunchLiveActivity launcher = Robolectric.buildActivity(LaunchLiveActivity.class, shadowOf(request).getNextStartedActivity()).setup().get();
        ActivityController<LiveActivity> screen = Robolectric.buildActivity(LiveActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        // the status is polled every 5 s; the one after the detail's answer plays
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return LivePlayerManager.getInstance().isPrepared();
        });
        assertEquals("rtmp://pull.example/live/s40", LivePlayerManager.getInstance().getPlayer().getDataSource());
        screen.pause().stop().destroy();
    }

    /** A live whose detail carries no description still plays, with its chat. */
    @Test
    public void aLiveWithoutADescriptionPlaysWithItsChat() throws Exception {
        StandinServer.store().table("lives").insert(Json.obj("streamName", "s41", "vdoid", "v-s41", "livestatus", 1));
        ActivityController<LiveActivity> screen = Robolectric.buildActivity(LiveActivity.class,
                launch(liveOf("s41", "").replaceFirst("\\{", "{\"chatRoomId\":41,"))).setup();
        await(() -> LivePlayerManager.getInstance().isPrepared());
        await(() -> ((ViewPager) screen.get().findViewById(R.id.live_viewpager)).getAdapter() != null);
        screen.pause().stop().destroy();
    }

    /** A live that has ended opens as its replay, and only when it has a replay address. */
    @Test
    public void anEndedLiveOpensItsReplayWhenItHasOne() throws Exception {
        StandinServer.store().table("lives").insert(Json.obj("streamName", "s38", "vdoid", "v-s38", "livestatus", 4,
                "description", Json.write(Json.obj("reward", 0))));
        Intent opened = launch(liveOf("s38", "https://pull.example/replay/s38.m3u8"));
        assertEquals(ReplayActivity.class.getName(), opened.getComponent().getClassName());
        LiveParams params = opened.getParcelableExtra("liveParams");
        assertEquals("https://pull.example/replay/s38.m3u8", params.getDownUrl().getM3u8Url());
        // the replay screen plays the replay's address (its danmaku service bound as on a phone)
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LiveDanmakuService.class),
                Robolectric.setupService(LiveDanmakuService.class).onBind(null));
        ActivityController<ReplayActivity> replay = Robolectric.buildActivity(ReplayActivity.class, opened).setup();
        await(() -> ReplayPlayerManager.getInstance().hasPlayer()
                && "https://pull.example/replay/s38.m3u8".equals(ReplayPlayerManager.getInstance().getPlayer().getDataSource()));
        replay.pause().stop().destroy();

        assertNull(launch(liveOf("s38", "")));
        assertTrue(ShadowToast.showedCustomToast(course.getString(R.string.live_no_address), R.id.message));
    }

    /** A running live a page opens (CLIENT_OPEN_LIVE with its description) plays as the live, not as a replay. */
    @Test
    public void aRunningLiveOpenedFromAPagePlaysAsTheLive() throws Exception {
        new OpenLiveHandler(course, null).onCall(Json.write(Json.obj("description", liveOf("s42", ""))));
        LaunchLiveActivity launcher = Robolectric.buildActivity(LaunchLiveActivity.class, shadowOf(course).getNextStartedActivity()).setup().get();
        assertEquals(LiveActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /** A running live sent as an activity attachment (type 30), opened outside a chat, plays as the live, not as a replay. */
    @Test
    public void aRunningLiveAttachmentOpensTheLive() throws Exception {
        AttMission mission = new AttMission();
        mission.setAtype(AttachmentRouter.TYPE_LIVE);
        AttChatCourse live = new AttChatCourse();
        live.setDescription(new Gson().fromJson(liveOf("s43", ""), HashMap.class));
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(30);
        attachment.setAtt_mission(mission);
        attachment.setAtt_chat_course(live);
        AttachmentOpener.openAttachment(course, attachment);
        LaunchLiveActivity launcher = Robolectric.buildActivity(LaunchLiveActivity.class, shadowOf(course).getNextStartedActivity()).setup().get();
        assertEquals(LiveActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A teacher's voice live from a web page: the page starts it (the float ball pushes the voice), opens its page from
     * the ball's live, and ending it there tells the server the live is over.
     */
    @Test
    public void aVoiceLiveStartsInItsBallAndEndsFromItsPage() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        WebClient client = new WebClient(new WebView(course));
        new VoiceLiveHandler(course, client).invoke(Json.write(Json.obj("status", "1", "audioLiveType", 1, "liveId", "VL1",
                "streamName", "vs1", "vdoid", "vv1", "pushUrl", "rtmp://push.example/live/vs1")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(VoiceFloatWindow.getInstance(course).isSameFloatLive("VL1"));

        new VoiceLiveControlAction(course, client).invoke(Json.write(Json.obj("liveId", "VL1",
                "controlConfig", Json.obj("audioLiveType", 1))));
        Intent opened = shadowOf(course).getNextStartedActivity();
        assertEquals(VoiceActivity.class.getName(), opened.getComponent().getClassName());
        VoiceActivity page = Robolectric.buildActivity(VoiceActivity.class, opened).setup().get();
        page.findViewById(R.id.btnEnd).performClick();
        assertTrue(page.isFinishing());
        await(() -> !StandinServer.store().table("lives").find("livestatus", 4).isEmpty());
        assertEquals("vs1", StandinServer.store().table("lives").find("livestatus", 4).get(0).get("streamName"));
    }

    /** A live's rewards: turned to its large (landscape) window, a running live shows its reward count; a tap lists who rewarded. */
    @Test
    public void aLivesRewardCountOpensWhoRewarded() throws Exception {
        StandinServer.store().table("lives").insert(Json.obj("streamName", "s39", "vdoid", "v-s39", "livestatus", 1,
                "description", Json.write(Json.obj("reward", 1))));
        StandinServer.store().table("rewards").insert(Json.obj("category", 12, "targetId", "s39", "uid", "41",
                "puid", "41", "name", "Amy Wu", "fee", "5.00", "dstime", "2026-12-01 10:00"));
        StandinServer.store().table("rewards").insert(Json.obj("category", 12, "targetId", "other", "uid", "42",
                "puid", "42", "name", "Bo Li", "fee", "1.00", "dstime", "2026-12-01 10:05"));
        ActivityController<LiveActivity> screen = Robolectric.buildActivity(LiveActivity.class, launch(liveOf("s39", ""))).setup();
        await(() -> LivePlayerManager.getInstance().isPrepared());
        Configuration land = new Configuration(screen.get().getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(land);
        TextView count = screen.get().findViewById(R.id.reward_count);
        await(() -> count.isShown() && "1人".equals(count.getText().toString()));

        count.performClick();
        TorviLinListActivity list = Robolectric.buildActivity(TorviLinListActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        awaitShown(list, "Amy Wu");
        assertFalse(shownTexts(list).toString().contains("Bo Li"));
        screen.pause().stop().destroy();
    }

    /** The live window's reward row, bound again when the window starts a live again, shows one reward button. */
    @Test
    public void aRewardRowBoundAgainShowsOneButton() {
        ViewReward reward = new ViewReward(course);
        reward.bindRewardData(ViewReward.TYPE_RED_PAPER, null, "900", 12, new TorviLinParam());
        reward.bindRewardData(ViewReward.TYPE_RED_PAPER, null, "900", 12, new TorviLinParam());
        assertEquals(1, reward.getChildCount());
    }

    /**
     * A page starts the account's own live: its terms, shown the first time, agreed to; after the count-down the live is
     * created on the server, and its broadcaster sees how many watch it.
     */
    @Test
    public void aLiveStartedFromAPageIsCreatedAndCountsItsWatchers() throws Exception {
        // a broadcaster who has passed the real-name check, as the sign-in's answer tells
        StandinServer.store().table("accounts").insert(Json.obj("puid", "37", "uid", "37", "name", "Zhou", "phone",
                "13800000037", "isCertify", 1));
        TestSession.signIn("13800000037");
        new OpenLiveNativeUiHandler(course, null).onCall(Json.write(Json.obj("showInvite", "0", "source", "c37", "sourceKey", "k37")));
        LaunchLiveActivity launcher = Robolectric.buildActivity(LaunchLiveActivity.class, shadowOf(course).getNextStartedActivity()).setup().get();
        Intent terms = shadowOf(launcher).getNextStartedActivityForResult().intent;
        LiveProtocolActivity protocol = Robolectric.buildActivity(LiveProtocolActivity.class, terms).setup().get();
        protocol.findViewById(R.id.btnAgree).performClick();
        shadowOf(launcher).receiveResult(terms, shadowOf(protocol).getResultCode(), shadowOf(protocol).getResultIntent());
        ActivityController<LiveActivity> screen = Robolectric.buildActivity(LiveActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        ((TextView) screen.get().findViewById(R.id.live_title)).setText("Evening revision");
        screen.get().findViewById(R.id.start_live).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        await(() -> StandinServer.store().table("lives").findOne("source", "c37") != null);
        String stream = (String) StandinServer.store().table("lives").findOne("source", "c37").get("streamName");
        StandinServer.store().table("liveWatchers").insert(Json.obj("streamName", stream, "puid", "41"));
        StandinServer.store().table("liveWatchers").insert(Json.obj("streamName", stream, "puid", "42"));
        TextView online = screen.get().findViewById(R.id.online_count);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "在线: 2".equals(online.getText().toString());
        });
        assertTrue(StandinServer.store().table("lives").findOne("source", "c37").get("description").toString().contains("Evening revision"));
        screen.pause().stop().destroy();
    }
}
