package app.webapp.protocol.voicelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import app.iclass.sync.ClassLogSync;
import app.live.player.PuidFlagStore;
import app.live.player2.VoiceFloatWindow;
import app.util2.Md5Utils;
import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A class's logs kept on the device from a voice live (the page's CLIENT_CONTROL_VOICE_LIVE with class logging, and
 * its CLIENT_ICLASS_OPT_LOG lines) reach the server as a micro course (createVClass) when, the app started again, a
 * page's CLIENT_VOICE_LIVE_CHECK asks to go on with the unfinished live and the check of it fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassLogUploadJobTest {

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
        ClassLogSync.instance = null; // its log table belongs to this test's application
        TestSession.initAccounts();
        TestSession.signIn("13800000366");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** A page in the web viewer, and the bridge its script posts to. */
    private static WebAppViewerFragment.JsInterfaceBridge openPage() {
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://apps.example/classroom.html");
        params.setUseClientTool(1);
        opener.startActivity(new Intent(opener, WebAppViewerActivity.class).putExtra("webViewerParams", params));
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
                shadowOf(opener).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (WebAppViewerFragment.JsInterfaceBridge) shadowOf((WebView) viewer.fragment.getRootView()
                .findViewById(R.id.webView)).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
    }

    @Test
    public void aVoiceLivesKeptLogsAreSentWhenItsCheckFails() throws Exception {
        WebAppViewerFragment.JsInterfaceBridge page = openPage();
        String funConfig = Json.write(Json.obj("funTag", 1, "iclassuid", "ic366", "pptName", "Unit 3"));
        page.postNotification("CLIENT_CONTROL_VOICE_LIVE", Json.write(Json.obj("status", "1", "audioLiveType", 1,
                "liveId", "VL366", "streamName", "vs366", "vdoid", "vv366", "pushUrl", "rtmp://push.example/live/vs366",
                "funConfig", funConfig, "funConfigs", Json.parseObject(funConfig))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        page.postNotification("CLIENT_ICLASS_OPT_LOG", Json.write(Json.obj("type", 1, "data", "{\"page\":1}")));
        page.postNotification("CLIENT_ICLASS_OPT_LOG", Json.write(Json.obj("type", 1, "data", "{\"page\":2}")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ClassLogSync.getInstance().hasPendingLogs(RuntimeEnvironment.getApplication()));

        // the app is started again (a new process): no live in the floating window, nothing in memory
        ReflectionHelpers.setStaticField(VoiceFloatWindow.class, "INSTANCE", null);
        ClassLogSync.instance = null;
        page = openPage();
        page.postNotification("CLIENT_VOICE_LIVE_CHECK", Json.write(Json.obj("liveId", "VL366", "synClassroomId", "sc366")));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btnOk).performClick();

        String puid = AccountManager.getInstance().getAccount().getPuid();
        await(() -> !StandinServer.store().table("vclasses").find("puid", puid).isEmpty()
                && !ClassLogSync.getInstance().hasPendingLogs(RuntimeEnvironment.getApplication()));
        Map<String, Object> kept = StandinServer.store().table("vclasses").find("puid", puid).get(0);
        assertEquals(Md5Utils.md5("ic366"), kept.get("uuid"));
        assertEquals("速课", kept.get("title"));
        List<?> logs = (List<?>) Json.parse(String.valueOf(kept.get("infoData")));
        // the live's data log first, then the floating ball's start and the page's lines, in their order
        assertEquals(funConfig, ((Map<?, ?>) logs.get(0)).get("data"));
        assertEquals("{\"page\":1}", ((Map<?, ?>) logs.get(logs.size() - 2)).get("data"));
        assertEquals("{\"page\":2}", ((Map<?, ?>) logs.get(logs.size() - 1)).get("data"));
        assertFalse(ClassLogSync.getInstance().hasPendingLogs(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aLaterLivesLogsAreSentAfterAnEarlierLiveWithNothingToSend() throws Exception {
        // a first live ended (the app was stopped) before the page logged anything, then a second live with lines
        for (String uid : new String[]{"ic367a", "ic367b", null}) {
            // the app is started again: no live running, nothing in memory
            ReflectionHelpers.setStaticField(VoiceFloatWindow.class, "INSTANCE", null);
            PuidFlagStore.enabledFlags.clear();
            ClassLogSync.instance = null;
            WebAppViewerFragment.JsInterfaceBridge page = openPage();
            if (uid == null) {
                page.postNotification("CLIENT_VOICE_LIVE_CHECK", Json.write(Json.obj("liveId", "VLic367b", "synClassroomId", "sc367")));
                shadowOf(Looper.getMainLooper()).idle();
                ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
                break;
            }
            String funConfig = Json.write(Json.obj("funTag", 1, "iclassuid", uid, "pptName", "Unit 4"));
            page.postNotification("CLIENT_CONTROL_VOICE_LIVE", Json.write(Json.obj("status", "1", "audioLiveType", 1,
                    "liveId", "VL" + uid, "streamName", "vs" + uid, "vdoid", "vv" + uid, "pushUrl", "rtmp://push.example/live/" + uid,
                    "funConfig", funConfig, "funConfigs", Json.parseObject(funConfig))));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (uid.endsWith("b")) {
                page.postNotification("CLIENT_ICLASS_OPT_LOG", Json.write(Json.obj("type", 1, "data", "{\"page\":1}")));
                page.postNotification("CLIENT_ICLASS_OPT_LOG", Json.write(Json.obj("type", 1, "data", "{\"page\":2}")));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        String puid = AccountManager.getInstance().getAccount().getPuid();
        await(() -> !ClassLogSync.getInstance().hasPendingLogs(RuntimeEnvironment.getApplication()));
        List<Map<String, Object>> kept = StandinServer.store().table("vclasses").find("puid", puid);
        assertEquals(1, kept.size());
        assertEquals(Md5Utils.md5("ic367b"), kept.get(0).get("uuid"));
    }
}
