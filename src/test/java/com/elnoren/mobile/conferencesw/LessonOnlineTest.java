package com.elnoren.mobile.conferencesw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.chat.mediapick.BaseProtocol;
import app.study.mobile.webapp.ProtocolRegistry;
import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * An online lesson opened from a web page (CLIENT_CXMEETING with the RTC tokens): the lesson screen joins the
 * room, loads the lesson from the server, and leaving it tells the page.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonOnlineTest {
    private FragmentActivity page;
    private WebView webView;
    private String puid;

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signIn() throws Exception {
        RoboGuice.setUseAnnotationDatabases(false);
        StandinServer.store().clear();
        Application app = RuntimeEnvironment.application;
        TestSession.initAccounts();
        page = TestSession.signIn("13800000036");
        puid = AccountManager.getInstance().getAccount().getPuid();
        webView = new WebView(page);
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @After
    public void leave() {
        LessonOnlineManager manager = LessonOnlineManager.getInstance(page);
        if (manager.mainSession != null) {
            manager.leaveMeeting();
        }
    }

    /** What the page hands CLIENT_CXMEETING for a lesson with its RTC tokens. */
    private static String lessonOf(String room) {
        return Json.write(Json.obj("meetingRoomId", room, "meetData", Json.write(Json.obj(
                "rtc_appid", "app36", "rtc_video_token", "video-token", "rtm_video_token", "rtm-token",
                "courseid", "k36", "classId", "c36", "uuid", "u36"))));
    }

    private LesssonOnlineActivitySw openLesson(BaseProtocol protocol, String room) {
        protocol.invoke(lessonOf(room));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(LesssonOnlineActivitySw.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(LesssonOnlineActivitySw.class, opened).setup().get();
    }

    @Test
    public void theLessonJoinsItsRoomAndLeavingTellsThePage() throws Exception {
        StandinServer.store().table("meetings").insert(Json.obj("qrcode", "room36", "puid", "teacher36", "uuid", "u36",
                "qrcode_url", "https://k.classroom.example/qr/room36", "meetClass",
                Json.obj("chatId", "chat36", "classId", "c36", "className", "Class 36", "courseId", "k36")));
        // the page's CLIENT_CXMEETING handler, from its protocol table
        BaseProtocol protocol = new ProtocolRegistry().getProtocol("CLIENT_CXMEETING", page, new WebClient(webView));
        LesssonOnlineActivitySw lesson = openLesson(protocol, "room36");
        LessonOnlineManager manager = LessonOnlineManager.getInstance(lesson);
        assertNotNull(manager.mainSession);
        assertEquals("room36", manager.getChannel());
        assertEquals("c36", manager.classId);
        // the lesson's clock runs from the join
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:00:01", ((TextView) lesson.findViewById(R.id.tv_time)).getText().toString());
        // the lesson's details come from the server: its class chat and its owner
        await(() -> "chat36".equals(manager.chatId));

        lesson.findViewById(R.id.tv_right).performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lesson.isFinishing());
        assertNull(manager.mainSession);
        assertEquals("javascript:jsBridge.trigger('CLIENT_CXMEETING', {\"status\":1})", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * One lesson at a time: the same room brings the running one back, another room is refused, and leaving the
     * running one still tells the page.
     */
    @Test
    public void aRunningLessonKeepsOthersOut() {
        BaseProtocol protocol = new ProtocolRegistry().getProtocol("CLIENT_CXMEETING", page, new WebClient(webView));
        LesssonOnlineActivitySw lesson = openLesson(protocol, "room36");
        assertNotNull(LessonOnlineManager.getInstance(page).mainSession);

        protocol.invoke(lessonOf("room36"));
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(LesssonOnlineActivitySw.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("fromPop", false));

        protocol.invoke(lessonOf("room99"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(ShadowToast.showedCustomToast(page.getString(R.string.course_online_conflict), R.id.message));
        assertEquals("room36", LessonOnlineManager.getInstance(page).getChannel());

        lesson.findViewById(R.id.tv_right).performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:jsBridge.trigger('CLIENT_CXMEETING', {\"status\":1})", shadowOf(webView).getLastLoadedUrl());
    }

    /** The members are listed by their last video change, the latest first, one who never changed it last. */
    @Test
    public void theLatestVideoChangeIsListedFirst() {
        LesssonOnlineActivitySw lesson = openLesson(
                new ProtocolRegistry().getProtocol("CLIENT_CXMEETING", page, new WebClient(webView)), "room36");
        UserStatusData never = new UserStatusData();
        UserStatusData recent = new UserStatusData();
        never.setUid(1);
        recent.setUid(2);
        recent.mStatusChangeTime.put(1 << 1, 1700000000000L);
        List<UserStatusData> members = new ArrayList<>(Arrays.asList(never, recent));
        Collections.sort(members, lesson.memberComparator);
        assertEquals(Arrays.asList(recent, never), members);
    }
}
