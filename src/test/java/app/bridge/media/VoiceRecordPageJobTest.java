package app.bridge.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.graphicwork.RecorderActivity;
import com.elnoren.mobile.graphicwork.UploadRecorderInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import app.base.AppContext;
import app.lifecycle.AppInfo2;
import app.lifecycle.AppManager;

/**
 * A page asks for a voice recording (CLIENT_VOICE_RECORD); the recorder opens, and the recording it
 * hands back reaches the page under the protocol's own event name.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordPageJobTest {

    @Test
    public void theRecordingReachesThePageUnderTheProtocolsName() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppManager.initialize(RuntimeEnvironment.getApplication(), new AppInfo2.Builder().build());
        FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://mooc1-api.coursehub.example/work/answer.html");
        params.setUseClientTool(1);
        opener.startActivity(new Intent(opener, WebAppViewerActivity.class).putExtra("webViewerParams", params));
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
                shadowOf(opener).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = viewer.fragment.getRootView().findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        WebAppViewerFragment.JsInterfaceBridge bridge =
                (WebAppViewerFragment.JsInterfaceBridge) page.getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);

        bridge.postNotification("CLIENT_VOICE_RECORD", "");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult toRecorder = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(RecorderActivity.class.getName(), toRecorder.intent.getComponent().getClassName());

        File audio = File.createTempFile("answer", ".amr");
        audio.deleteOnExit();
        Files.write(audio.toPath(), new byte[]{1, 2, 3, 4});
        UploadRecorderInfo info = new UploadRecorderInfo();
        info.setAudioPath(audio.getAbsolutePath());
        info.setAudioName(audio.getName());
        info.setAudioLegth(4);
        Bundle args = new Bundle();
        args.putSerializable("recorder", info);
        shadowOf(viewer).receiveResult(toRecorder.intent, Activity.RESULT_OK, new Intent().putExtra("args", args));

        await(() -> String.valueOf(page.getLastLoadedUrl()).contains(audio.getName()));
        String call = page.getLastLoadedUrl();
        assertTrue(call, call.matches("javascript:jsBridge\\.trigger\\(['\"]CLIENT_VOICE_RECORD['\"], \\{.*"));
        assertTrue(call, call.contains("\"data\":\"AQIDBA"));
    }
}
