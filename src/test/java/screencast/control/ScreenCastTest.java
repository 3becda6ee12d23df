package screencast.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.controllerpanel.MediaData;
import com.elnoren.study.screencast.controllerpanel.MediaPanelController;
import com.elnoren.study.screencast.websocket.ScreenCastService;

import java.util.ArrayList;
import java.util.Collections;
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
import org.robolectric.shadows.ShadowSettings;

import app.alarm.AlarmEventListener;
import app.stomp.StompClientManager;
import classroom.session.ScreenCastServiceManager;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;
import standin.server.StompFront;

/**
 * The classroom screen-cast. Turning casting on starts the cast service, whose STOMP link carries the media panel's
 * commands to the screen and the screen's progress back to the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenCastTest {
    private FragmentActivity screen;
    private String puid;

    @BeforeClass
    public static void up() {
        // the user agent a device's VM reports (the socket sends it)
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signIn() throws Exception {
        StandinServer.store().clear();
        TestSession.initAccounts();
        screen = TestSession.signIn("13800000035");
        puid = AccountManager.getInstance().getAccount().getPuid();
        ClassCastScreenManager.getInstance().setStatus(ClassCastScreenManager.STATUS_NONE);
    }

    private void turnCastingOn() throws Exception {
        final List<Integer> reported = new ArrayList<>();
        ClassCastScreenManager.getInstance().requestScreenStatus(screen, null, false, ClassCastScreenManager.STATUS_OFF,
                new AlarmEventListener() {
                    public void onProgress(int status) { reported.add(status); }
                    public void onComplete() { }
                    public void onError(String message) { reported.add(-2); }
                });
        await(() -> !reported.isEmpty());
        assertEquals(Collections.singletonList(1), reported);
    }

    @Test
    public void castAudioReachesTheScreenAndTheScreensProgressMovesThePanel() throws Exception {
        turnCastingOn();
        Intent started = shadowOf(RuntimeEnvironment.application).getNextStartedService();
        // services the app's start runs come first
        while (started != null && !ScreenCastService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.application).getNextStartedService();
        }
        assertEquals(ScreenCastService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ScreenCastService.class, started).create().startCommand(0, 1);
        assertTrue(ScreenCastServiceManager.getInstance().isRunning());
        await(() -> StompClientManager.getInstance().client.connected.getValue());

        ShadowSettings.setCanDrawOverlays(true);
        List<MediaData> list = new ArrayList<>();
        list.add(new MediaData("https://res.example/audio/lesson1.mp3", "Lesson 1"));
        ScreenCastPlayer.getInstance().start(screen, list, 0);
        assertTrue(MediaPanelController.getInstance().isShowing());

        // the panel told the screen to play the item, through the relay to the teacher topic
        final String teacherTopic = "/topic/teacher/" + puid;
        await(() -> !StandinServer.store().table("stompMessages").find("destination", teacherTopic).isEmpty());
        Map<String, Object> sent = StandinServer.store().table("stompMessages").find("destination", teacherTopic).get(0);
        Map<String, Object> payload = Json.parseObject((String) sent.get("body"));
        assertEquals("mediaPanel", payload.get("cmd"));
        assertEquals("[https://res.example/audio/lesson1.mp3]", String.valueOf(((Map<?, ?>) payload.get("content")).get("urls")));

        // the screen reports its position (seconds, rounded up) and the panel follows
        final String progressTopic = ScreenCastSocketSync.PROGRESS_TOPIC_PREFIX + puid;
        await(() -> StompFront.subscribers(progressTopic) == 1);
        StompFront.publish(progressTopic, "{\"time\":3.2,\"duration\":10}");
        await(() -> ScreenCastSocketSync.getInstance().progress == 4000);

        // the screen closes the cast: the player lets go of the panel
        ScreenCastPlayer.getInstance().release();
        assertFalse(MediaPanelController.getInstance().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A resource cast while casting is on reaches the screen with its url in the list "urls". */
    @Test
    public void aCastResourceSendsItsUrlInAList() throws Exception {
        turnCastingOn();
        ClassCastScreenManager.getInstance().castResource("https://res.example/doc.pdf", 1);
        await(() -> !StandinServer.store().table("toScreen").all().isEmpty());
        Map<String, Object> sent = StandinServer.store().table("toScreen").all().get(0);
        Map<String, Object> jsonData = Json.parseObject((String) sent.get("jsonData"));
        assertEquals(Collections.singletonList("https://res.example/doc.pdf"), jsonData.get("urls"));
    }

    @Test
    public void aClosedScreenTurnsCastingOffAndTheCastSendsNothing() throws Exception {
        turnCastingOn();
        final List<Integer> reported = new ArrayList<>();
        ClassCastScreenManager.getInstance().requestScreenStatus(screen, null, false, ClassCastScreenManager.STATUS_ON,
                new AlarmEventListener() {
                    public void onProgress(int status) { reported.add(status); }
                    public void onComplete() { }
                    public void onError(String message) { }
                });
        await(() -> !reported.isEmpty());
        assertEquals(ClassCastScreenManager.STATUS_OFF, ClassCastScreenManager.getInstance().getStatus());

        ClassCastScreenManager.getInstance().castResource("https://res.example/doc.pdf", 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandinServer.store().table("toScreen").all().isEmpty());
    }
}
