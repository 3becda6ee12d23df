package com.elnoren.mobile.meeting;

import static app.course.list.CourseJobs.awaitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvodor.multiVoice.meeting.MeetingManagerImpl;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.course.list.CourseJobs;
import app.study.mobile.webapp.ProtocolRegistry;
import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/** A video meeting joined from a web page (CLIENT_JOIN_AV_MEETING): the meeting screen dials its room. */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobTest {
    private FragmentActivity page;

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
        AccountManager.getInstance().getCurrentAccount().setUid("36");
        AccountManager.getInstance().getCurrentAccount().setPuid("36");
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the page's bridge drops a second join within its fast-click interval
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private MeetingActivity join(String room) {
        new ProtocolRegistry().getProtocol("CLIENT_JOIN_AV_MEETING", page, new WebClient(new WebView(page)))
                .execute(Json.write(Json.obj("id", Integer.parseInt(room), "incode", "code " + room,
                        "transmitUrl", "https://meeting.example/m/" + room, "puid", "900")));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(MeetingActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(MeetingActivity.class, opened).setup().get();
    }

    @Test
    public void aMeetingFromAPageJoinsItsRoom() throws Exception {
        StandinServer.store().table("rkRooms").insert(Json.obj("room", "3601", "rs", "media.meeting.example",
                "prefix", "m", "tcp", 3046, "owner", "900"));
        MeetingActivity meeting = join("3601");
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the SDK's steps are posted on the looper's clock
            return MeetingManagerImpl.getInstance().callInfo.callState == 3;
        });
        await(() -> !StandinServer.store().table("rkMembers").find("un", "36").isEmpty());
        assertEquals("code 3601", ((TextView) meeting.findViewById(R.id.tv_meeting_invite_code)).getText().toString());
        // a guest's bar: mute, speaker, camera, hang up; sharing as text
        View hangUp = meeting.findViewById(R.id.switch_meeting_drop);
        assertTrue(hangUp.getHeight() > 0);
        assertTrue(meeting.findViewById(R.id.meeting_share).getHeight() > 0);

        hangUp.performClick();
        assertTrue(meeting.isFinishing());
        await(() -> MeetingManagerImpl.getInstance().callInfo.callState == 0);
    }

    /** A room the server does not know ends the call and closes the screen. */
    @Test
    public void anUnknownRoomClosesTheMeeting() throws Exception {
        MeetingActivity meeting = join("3699");
        await(meeting::isFinishing);
        assertEquals(0, MeetingManagerImpl.getInstance().callInfo.callState);
    }

    /** The room's owner opens its members (meeting_user_manage): each row shows the member's name and unit. */
    @Test
    public void membersShowTheirNames() throws Exception {
        StandinServer.store().table("accounts").insert(Json.obj("puid", "36", "uid", "36", "name", "Zhao Lei",
                "schoolname", "North School"));
        StandinServer.store().table("rkRooms").insert(Json.obj("room", "3602", "rs", "media.meeting.example",
                "prefix", "m", "tcp", 3046, "owner", "36"));
        MeetingActivity meeting = join("3602");
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the member sync is posted 0.5 s later
            return MeetingManagerImpl.getInstance().callInfo.callState == 3
                    && !MeetingManagerImpl.getInstance().getAttendeeInfos().isEmpty();
        });
        meeting.findViewById(R.id.meeting_user_manage).performClick();
        MeetingManageActivity manage = Robolectric.buildActivity(MeetingManageActivity.class,
                shadowOf(meeting).getNextStartedActivity()).setup().get();
        awaitShown(manage, "Zhao Lei");
        awaitShown(manage, "North School");
        meeting.findViewById(R.id.switch_meeting_drop).performClick();
        await(() -> MeetingManagerImpl.getInstance().callInfo.callState == 0);
    }

    /**
     * The owner removes a member from the members page: the row that showed them now shows the owner, whose name the
     * user service does not know, so it is left blank instead of keeping the removed member's name.
     */
    @Test
    public void aRemovedMembersNameLeavesTheList() throws Exception {
        StandinServer.store().table("accounts").insert(Json.obj("puid", "35", "uid", "35", "name", "Qian Yu",
                "schoolname", "East School"));
        StandinServer.store().table("rkRooms").insert(Json.obj("room", "3603", "rs", "media.meeting.example",
                "prefix", "m", "tcp", 3046, "owner", "36"));
        StandinServer.store().table("rkMembers").insert(Json.obj("room", "3603", "un", "35", "role", 0));
        MeetingActivity meeting = join("3603");
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return MeetingManagerImpl.getInstance().callInfo.callState == 3
                    && MeetingManagerImpl.getInstance().getAttendeeInfos().size() == 2;
        });
        meeting.findViewById(R.id.meeting_user_manage).performClick();
        MeetingManageActivity manage = Robolectric.buildActivity(MeetingManageActivity.class,
                shadowOf(meeting).getNextStartedActivity()).setup().get();
        awaitShown(manage, "Qian Yu");
        ListView rows = manage.findViewById(R.id.rv_meeting_userlist);
        int row = manage.userFragment.attendees.get(0).account.equals("35") ? 0 : 1;
        rows.performItemClick(rows.getChildAt(row), row, row);
        manage.userFragment.userDialog.kickOutButton.performClick();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CourseJobs.layOut(manage);
        assertEquals(1, rows.getCount());
        assertFalse(CourseJobs.shownTexts(manage).toString(), CourseJobs.shownTexts(manage).contains("Qian Yu"));
        meeting.findViewById(R.id.switch_meeting_drop).performClick();
        await(() -> MeetingManagerImpl.getInstance().callInfo.callState == 0);
    }
}
