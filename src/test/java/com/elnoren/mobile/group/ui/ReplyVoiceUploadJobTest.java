package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.chat.adapter.VoiceInputFragment;
import app.group.GroupJobs;
import app.group.classid.ReplyEditorFragment2;
import app.voice.AudioRecordManager;
import standin.server.Json;
import standin.server.StandinServer;
import topic.body.ReplyImageAdapter;

/**
 * A voice reply to a comment, recorded in the topic reply editor (a web page's CLIENT_WRITE_COMMENT), is
 * uploaded to the cloud (pan.example /api/panUservalidToken, /api/crcStorageStatus, /api/uploadFile) and sent with the
 * comment, which the page's data keeps with the uploaded voice.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyVoiceUploadJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void fresh() {
        GroupJobs.freshProgramWithAccount7();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true); // the recorder's floating window allowed, as the user did once
    }

    @After
    public void release() {
        AudioRecordManager.releaseInstance();
    }

    @Test
    public void aRecordedVoiceReplyIsUploadedAndKeptWithTheComment() throws Exception {
        StandinServer.store().table("dataComments").insert(Json.obj("uuid", "c-64", "dataUuid", "d-65", "bbsid", "b-voice",
                "content", "Which key is it in?", "creater_id", "8", "creater_name", "Wang"));
        FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://forum.example/data/d-65.html");
        params.setUseClientTool(1);
        opener.startActivity(new Intent(opener, WebAppViewerActivity.class).putExtra("webViewerParams", params));
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, shadowOf(opener).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = viewer.fragment.getRootView().findViewById(R.id.webView);
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME))
                .postNotification("CLIENT_WRITE_COMMENT", Json.write(Json.obj("bbsid", "b-voice", "dataUuid", "d-65",
                        "replyUuid", "c-64", "inputType", 1))); // the page's reply to that comment
        shadowOf(Looper.getMainLooper()).idle();
        TopicVideoEditorActivity editor = Robolectric.buildActivity(TopicVideoEditorActivity.class,
                shadowOf(viewer).getNextStartedActivityForResult().intent).setup().get();
        ReplyEditorFragment2 replyEditor = editor.editorFragment.replyFragment;

        RecyclerView tiles = replyEditor.attachmentFragment.recyclerView; // a reply's picture panel: gallery, camera, voice
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the editor opens its panel 100 ms after it shows
        await(() -> tiles.getAdapter() != null && tiles.findViewHolderForAdapterPosition(2) != null);
        ((ReplyImageAdapter.VoiceInputViewHolder) tiles.findViewHolderForAdapterPosition(2)).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VoiceInputFragment voice = (VoiceInputFragment) replyEditor.getChildFragmentManager().findFragmentByTag(replyEditor.TAG_VOICE);
        voice.recordIcon.performClick();
        await(() -> AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == 1);
        voice.sendButton.performClick(); // the first tap ends the recording, the second sends it
        await(() -> AudioRecordManager.getInstance().getRecordState() == 4);
        voice.sendButton.performClick();
        await(() -> !StandinServer.store().table("dataComments").find("replyUuid", "c-64").isEmpty());

        List<Map<String, Object>> uploaded = StandinServer.store().table("cloudFiles").find("puid", "7");
        assertEquals(1, uploaded.size());
        Map<String, Object> file = uploaded.get(0);
        assertEquals("7", file.get("puid"));
        assertTrue(String.valueOf(file.get("name")).endsWith(".amr"));
        String attachment = String.valueOf(StandinServer.store().table("dataComments").findOne("replyUuid", "c-64").get("attachment"));
        assertTrue(attachment, attachment.contains("\"objectId2\":\"" + file.get("objectId") + "\""));
    }
}
