package app.player.media.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingJobTest;
import com.elnoren.mobile.live.DanmakuModel;
import com.elnoren.mobile.resource.ResourceScreens;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;
import com.ndk.cxim.CXIMClient;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.course.list.CourseJobs;
import app.course.list.HomeCourseFragment;
import app.search.ui.FragmentIntents;
import app.video.upload.ChatConnectionManager;
import live.danmaku.chat.ChatRoomManager;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A course's video plays from the teacher's course page (its header's Statistics), and a page's video attachment
 * (CLIENT_VIDEO_PLAYER_EXTEND type 2) plays in the attachment player; a course without a video, or a page's video the
 * cloud disk does not know, plays nothing and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {

    private String puid;
    private static WebAppViewerActivity viewer;

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signedIn() throws Exception {
        ChattingJobTest.forgetContacts();
        puid = CourseJobs.signIn("13800000039");
    }

    /**
     * The page's exit timer runs until the page is left, which the test does not do; the player's danmaku room is
     * released as closing the player releases it (AttachmentVideoFragment.onDestroy), so the next player joins its own.
     */
    @After
    public void leaveThePage() {
        if (viewer != null) {
            viewer.exitTimer.cancel();
            viewer = null;
        }
        if (ChatRoomManager.instance != null) {
            ChatRoomManager.instance.release();
        }
    }

    @Test
    public void theCoursePagesStatisticsPlaysTheCoursesVideo() throws Exception {
        String video = StandinServer.store().putBlob(new byte[]{0, 0, 0, 24}, "chemistry.mp4", "video/mp4");
        CourseJobs.clazz(CourseJobs.course("Physics", "Wang", puid), "Class 1A");
        Map<String, Object> chemistry = CourseJobs.course("Chemistry", "Wang", puid);
        StandinServer.store().table("courses").update(chemistry.get("id"), Json.obj("objectid", video));
        CourseJobs.clazz(chemistry, "Class 2B");
        FragmentActivity hub = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentIntents.startFragment(hub, new Intent(hub, HomeCourseFragment.class).putExtra("toolBar", 2));
        Activity home = open(shadowOf(hub).getNextStartedActivity());

        Activity physics = openCourse(home, "Physics");
        physics.findViewById(R.id.tv_statistics).performClick(); // the Statistics beside the class list's search
        await(() -> "获取视频播放地址出错！".equals(toast()));
        assertNull(shadowOf(physics).getNextStartedActivity());

        Activity course = openCourse(home, "Chemistry");
        course.findViewById(R.id.tv_statistics).performClick();
        await(() -> shadowOf(course).peekNextStartedActivity() != null);
        Intent player = shadowOf(course).getNextStartedActivity();
        assertEquals(ExtendPlayerActivity.class.getName(), player.getComponent().getClassName());
        VideoItem item = player.getParcelableExtra("videoItem");
        assertTrue(item.getAddress().getCarityList().get(0).getUrl().endsWith("/standin/blob/" + video + "/chemistry.mp4"));
    }

    @Test
    public void aPagesVideoAttachmentPlaysFromTheCloudDisk() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String video = StandinServer.store().putBlob(new byte[]{0, 0, 0, 24}, "lab.mp4", "video/mp4");
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", puid, "name", "lab.mp4", "isfile", true,
                "objectId", video, "resid", "7001"));
        WebAppViewerFragment.JsInterfaceBridge page = openPage();

        AttachmentVideoFragment unknown = play(page, "{\"objectId2\":\"404\",\"resid\":\"\",\"fileTitle\":\"gone.mp4\"}");
        await(() -> "no such video".equals(toast()));
        assertNull(unknown.videoItem);

        AttachmentVideoFragment lab = play(page, "{\"objectId2\":\"\",\"resid\":\"7001\",\"fileTitle\":\"lab.mp4\"}");
        await(() -> lab.videoItem != null);
        assertTrue(lab.videoItem.getAddress().getCarityList().get(0).getUrl().endsWith("/standin/blob/" + video + "/lab.mp4"));
    }

    @Test
    public void aVideoAttachmentShowsTheCommentsKeptInItsRoom() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String video = StandinServer.store().putBlob(new byte[]{0, 0, 0, 24}, "match.mp4", "video/mp4");
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", puid, "name", "match.mp4", "isfile", true,
                "objectId", video, "resid", "7002"));
        StandinServer.store().table("danmakuRooms").insert(Json.obj("objectid", video, "roomid", "room-match"));
        StandinServer.store().table("accounts").insert(Json.obj("puid", "8039", "uid", "8039", "name", "Zhao Min"));
        comment("8039", "room-match", "Nice shot", "2");

        play(openPage(), "{\"objectId2\":\"" + video + "\",\"resid\":\"7002\",\"fileTitle\":\"match.mp4\"}");
        ChatRoomManager danmaku = ChatRoomManager.getInstance(RuntimeEnvironment.getApplication());
        ResourceScreens.awaitShown(() -> danmaku.getDanmakus().getValue() != null && !danmaku.getDanmakus().getValue().isEmpty());
        DanmakuModel shown = danmaku.getDanmakus().getValue().get(0);
        assertEquals("Zhao Min：Nice shot", shown.getMessage());
        assertEquals(2000, shown.getTime());
    }

    /** Turned on in full screen, the comments of the joined room show and run on with the video, not frozen, with the full-screen write box. */
    @Test
    public void turningTheCommentsOnKeepsThemRunning() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String video = StandinServer.store().putBlob(new byte[]{0, 0, 0, 24}, "match.mp4", "video/mp4");
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", puid, "name", "match.mp4", "isfile", true,
                "objectId", video, "resid", "7003"));
        StandinServer.store().table("danmakuRooms").insert(Json.obj("objectid", video, "roomid", "room-run"));
        comment("8039", "room-run", "Nice shot", "2");

        AttachmentVideoFragment player = play(openPage(),
                "{\"objectId2\":\"" + video + "\",\"resid\":\"7003\",\"fileTitle\":\"match.mp4\"}");
        ChatRoomManager danmaku = ChatRoomManager.getInstance(RuntimeEnvironment.getApplication());
        ResourceScreens.awaitShown(() -> danmaku.getDanmakus().getValue() != null && !danmaku.getDanmakus().getValue().isEmpty());
        player.player.fullscreenButton.performClick();  // the comments button shows in full screen
        shadowOf(Looper.getMainLooper()).idle();
        ExtendVideoPlayer full = (ExtendVideoPlayer) player.player.getCurrentPlayer();
        assertTrue(full.danmuButton.isShown());
        full.danmuButton.performClick();  // comments on
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(danmaku.danmuPlayer.getDanmakuView().isPaused());
        assertTrue(danmaku.danmuPlayer.getDanmakuView().isShown());
        assertTrue(full.landDanmuWriteText.isShown());
        assertFalse(full.danmuWriteText.isShown());
    }

    /** Someone's comment on the video, sent into its chat room as that person's player sends it (ChatRoomManager.sendDanmu). */
    private static void comment(String uid, String room, String text, String delay) {
        ChatConnectionManager.getInstance(RuntimeEnvironment.getApplication()); // the IM set up as the program sets it
        CXIMClient im = CXIMClient.getInstance();
        im.login(uid);
        im.chatRoomManager.JoinChatRoom(room);
        CXIMMessage message = new CXIMMessage();
        message.setRecvUid(room);
        message.setAttribute("BarrageDelay", delay);
        message.setConversationType(CXIMDefines.CXIMConversationType.CT_CHATROOM);
        message.setMessageType(CXIMDefines.CXMessagetype.MT_Chat);
        CXIMTextMessageBody body = new CXIMTextMessageBody();
        body.setTextContent(text);
        message.addBody(body);
        assertTrue(im.chatManager.sendMessage(message));
        im.chatRoomManager.LeaveChatRoom(room);
        im.logout();
    }

    /** Opens the course from the teacher's course list; the page of a course of one class is shown once it shows that class's activities. */
    private static Activity openCourse(Activity home, String name) throws Exception {
        Thread.sleep(600); // the list takes no second tap within half a second of the wall clock (CommonUtils.isFastClick)
        CourseJobs.clickable(CourseJobs.awaitShown(home, name)).performClick();
        Activity page = open(shadowOf(home).getNextStartedActivity());
        CourseJobs.awaitShown(page, page.getString(R.string.course_teacher_class_activity));
        return page;
    }

    private static WebAppViewerFragment.JsInterfaceBridge openPage() throws Exception {
        FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://mooc1-api.coursehub.example/ananas/video.html");
        params.setUseClientTool(1);
        opener.startActivity(new Intent(opener, WebAppViewerActivity.class).putExtra("webViewerParams", params));
        viewer = (WebAppViewerActivity) open(shadowOf(opener).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = viewer.fragment.getRootView().findViewById(R.id.webView);
        return (WebAppViewerFragment.JsInterfaceBridge) shadowOf(webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
    }

    /** The page asks to play the video attachment; returns the attachment player it opens. */
    private static AttachmentVideoFragment play(WebAppViewerFragment.JsInterfaceBridge page, String video) throws Exception {
        String attachment = "{\"attachmentType\":29,\"att_video\":" + video + "}";
        page.postNotification("CLIENT_VIDEO_PLAYER_EXTEND", Json.write(Json.obj("type", 2,
                "videolist", Json.list(Json.obj("attachment", attachment)))));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AttachmentVideoActivity.class.getName(), intent.getComponent().getClassName());
        Activity player = open(intent);
        return (AttachmentVideoFragment) ((FragmentActivity) player).getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }
}
