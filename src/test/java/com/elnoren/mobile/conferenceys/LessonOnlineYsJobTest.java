package com.elnoren.mobile.conferenceys;

import static app.course.list.CourseJobs.awaitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.calvodor.multiVoice.meeting.MeetingManagerImpl;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMemberActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import org.junit.After;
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

import java.time.Duration;

import app.study.mobile.webapp.ProtocolRegistry;
import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/** An online lesson opened from a page by its room alone (CLIENT_CXMEETING -> LesssonOnlineActivityYS). */
@RunWith(RobolectricTestRunner.class)
public class LessonOnlineYsJobTest {
    private FragmentActivity page;
    private ActivityController<LesssonOnlineActivityYS> lesson;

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
        TestSession.initAccounts();
        AccountManager.getInstance().getCurrentAccount().setUid("37");
        AccountManager.getInstance().getCurrentAccount().setPuid("37");
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // a page's bridge drops a call within its fast-click interval
    }

    /** Leaves the room and ends the screen, which drops its listener from the shared ConferenceManager. */
    @After
    public void leave() throws Exception {
        if (lesson != null && MeetingManagerImpl.getInstance().callInfo.callState != 0) {
            lesson.get().findViewById(R.id.tv_right).performClick();
            await(() -> MeetingManagerImpl.getInstance().callInfo.callState == 0);
        }
        if (lesson != null) {
            lesson.pause().stop().destroy();
        }
    }

    private LesssonOnlineActivityYS open(String room) {
        new ProtocolRegistry().getProtocol("CLIENT_CXMEETING", page, new WebClient(new WebView(page)))
                .invoke(Json.write(Json.obj("meetingRoomId", room, "chatRoomId", "chat" + room)));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(LesssonOnlineActivityYS.class.getName(), opened.getComponent().getClassName());
        lesson = Robolectric.buildActivity(LesssonOnlineActivityYS.class, opened).setup();
        return lesson.get();
    }

    /** The lesson joins its room through the meeting SDK's host. */
    @Test
    public void theLessonJoinsItsRoom() throws Exception {
        StandinServer.store().table("rkRooms").insert(Json.obj("room", "3701", "rs", "media.meeting.example",
                "prefix", "m", "tcp", 3046, "owner", "900"));
        LesssonOnlineActivityYS lesson = open("3701");
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the SDK's steps are posted on the looper's clock
            return MeetingManagerImpl.getInstance().callInfo.callState == 3;
        });
        await(() -> !StandinServer.store().table("rkMembers").find("un", "37").isEmpty());
        assertFalse(lesson.isFinishing());
    }

    /** The lesson's member list (tv_members) lists its members by name. */
    @Test
    public void theLessonsMembersAreListed() throws Exception {
        StandinServer.store().table("accounts").insert(Json.obj("puid", "900", "uid", "900", "name", "Teacher Gao",
                "schoolname", "East School"));
        StandinServer.store().table("accounts").insert(Json.obj("puid", "37", "uid", "37", "name", "Student Lu",
                "schoolname", "East School"));
        StandinServer.store().table("rkRooms").insert(Json.obj("room", "3702", "rs", "media.meeting.example",
                "prefix", "m", "tcp", 3046, "owner", "900"));
        StandinServer.store().table("rkMembers").insert(Json.obj("room", "3702", "un", "900", "role", 1));
        LesssonOnlineActivityYS lesson = open("3702");
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the member sync is posted 0.5 s later
            return MeetingManagerImpl.getInstance().callInfo.callState == 3
                    && MeetingManagerImpl.getInstance().getAttendeeInfos() != null
                    && MeetingManagerImpl.getInstance().getAttendeeInfos().size() == 2;
        });
        lesson.findViewById(R.id.tv_members).performClick();
        Intent members = shadowOf(lesson).getNextStartedActivity();
        assertEquals(LessonMemberActivity.class.getName(), members.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(LessonMemberActivity.class, members).setup().get();
        awaitShown(list, "Teacher Gao");
        awaitShown(list, "Student Lu");
    }
}
