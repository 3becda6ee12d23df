package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import app.cache.RequestTask;
import app.course.list.CourseJobs;
import app.note.editor.WebEditorController;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A class group task's editor (MissionEditFragment, as a page's CLIENT_CLASS_GROUP_TASK opens it): it shows the title
 * and text of the activity the key names, and the changed title with the editor's text is kept on that activity; a
 * blank title is refused with the server's message, the editor left open.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionEditJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Test
    public void theTasksTitleAndTextAreShownAndTheChangesKept() throws Exception {
        CourseJobs.signIn("13800000621");
        Map<String, Object> task = StandinServer.store().table("courseActives").insert(Json.obj("nameOne", "Leaf survey",
                "content", "Count the leaves"));
        FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://learn.example/class/tasks.html");
        params.setUseClientTool(1);
        opener.startActivity(new Intent(opener, WebAppViewerActivity.class).putExtra("webViewerParams", params));
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
                shadowOf(opener).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = viewer.fragment.getRootView().findViewById(R.id.webView);
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(page).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME))
                .postNotification("CLIENT_CLASS_GROUP_TASK", "{\"key\":\"" + task.get("id") + "\",\"needLoad\":1}");
        await(() -> shadowOf(viewer).peekNextStartedActivity() != null);

        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(activityOf(shadowOf(viewer).peekNextStartedActivity()),
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MissionEditFragment editor = (MissionEditFragment) host.getSupportFragmentManager().getFragments().get(0);
        WebView web = editor.editorBridge.webView;
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl()); // the editor page is loaded
        await(() -> "Leaf survey".equals(editor.titleEditText.getText().toString()));

        // A blank title is refused; the editor shows why and stays open
        editor.titleEditText.setText("  ");
        editor.rightWebAction.performClick();
        pageAnswers(editor.editorBridge, "HH.getAttachments()", "[]");
        pageAnswers(editor.editorBridge, "HH.getContent()", "<p>Count the leaves</p>");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("the title is empty",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        assertFalse(host.isFinishing());
        assertEquals("Leaf survey", StandinServer.store().table("courseActives").get(task.get("id")).get("nameOne"));

        editor.titleEditText.setText("Leaf and bark survey");
        editor.rightWebAction.performClick();
        pageAnswers(editor.editorBridge, "HH.getAttachments()", "[]");
        pageAnswers(editor.editorBridge, "HH.getContent()", "<p>Count the leaves and the bark</p>");
        await(host::isFinishing);
        Map<String, Object> kept = StandinServer.store().table("courseActives").get(task.get("id"));
        assertEquals("Leaf and bark survey", kept.get("nameOne"));
        assertEquals("<p>Count the leaves and the bark</p>", kept.get("content"));
    }

    @SuppressWarnings("unchecked")
    private static Class<FragmentActivity> activityOf(Intent intent) throws Exception {
        return (Class<FragmentActivity>) Class.forName(intent.getComponent().getClassName());
    }

    /** The editor page answers the editor's "javaJs.onResult('id', script)" call, once the editor makes it. */
    public static void pageAnswers(WebEditorController bridge, String script, String value) throws Exception {
        await(() -> String.valueOf(shadowOf(bridge.webView).getLastLoadedUrl()).contains("," + script + ")"));
        String url = shadowOf(bridge.webView).getLastLoadedUrl();
        RequestTask pending = bridge.pendingCallbacks.get(bridge.pendingCallbacks.size() - 1);
        assertTrue(url, url.contains("'" + pending.getRequestId() + "'"));
        ((WebEditorController.JsResultReceiver) shadowOf(bridge.webView).getJavascriptInterface(WebEditorController.JS_BRIDGE_NAME))
                .onResult(pending.getRequestId(), value);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the answer is posted with a delay
    }
}
