package app.exam.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.elnoren.facedetection.CollectResult;
import com.elnoren.facedetection.FaceCollector;
import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.bean.CollectConfig;
import com.elnoren.facedetection.bean.CollectFile;
import com.elnoren.facedetection.rw.activity.FaceDetectorActivity3;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import app.base.AppContext;
import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * An exam page's face calls (CLIENT_FACE_RECOGNITION_BLINK). funTag 1 reads the face the person has
 * collected (none yet: the face screen opens for enrolment); funTag 4 uploads the face the screen took to the
 * page's recognition address, which compares it with the collected face, and the page hears the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionJobTest {

    private static final byte[] FACE = {(byte) 0xFF, (byte) 0xD8, 42, 7, 42, 7, (byte) 0xFF, (byte) 0xD9};

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Test
    public void collectedFaceIsReadAndTheRecognitionUploadIsComparedWithIt() throws Exception {
        StandinServer.store().clear();
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSession.initAccounts();
        TestSession.signIn("13800000059");
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://mooc1-api.coursehub.example/exam/face.html");
        params.setUseClientTool(1);
        opener.startActivity(new Intent(opener, WebAppViewerActivity.class).putExtra("webViewerParams", params));
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
                shadowOf(opener).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = viewer.fragment.getRootView().findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        WebAppViewerFragment.JsInterfaceBridge bridge =
                (WebAppViewerFragment.JsInterfaceBridge) page.getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);

        // funTag 1: no face collected yet, so the face screen opens for enrolment (upload allowed)
        bridge.postNotification("CLIENT_FACE_RECOGNITION_BLINK", "{\"funTag\":1}");
        await(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent enrol = shadowOf(viewer).getNextStartedActivity();
        assertEquals(FaceDetectorActivity3.class.getName(), enrol.getComponent().getClassName());
        assertTrue(((CollectConfig) enrol.getParcelableExtra(CollectConfig.TAG)).isSupportOpenUpload());

        // the person's collected face, then funTag 4 with the page's recognition address
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String collected = StandinServer.store().putBlob(FACE, "face.jpg", "image/jpeg");
        StandinServer.store().table("faces").insert(Json.obj("puid", puid, "objectId", collected));
        bridge.postNotification("CLIENT_FACE_RECOGNITION_BLINK",
                "{\"funTag\":4,\"recInterface\":\"https://passport-api.example/api/face/recognize\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent recognize = shadowOf(viewer).getNextStartedActivity();
        assertEquals(FaceDetectorActivity3.class.getName(), recognize.getComponent().getClassName());

        // what the face screen does with the picture it took (FaceDetectorActivity3.startUpload)
        File shot = File.createTempFile("face", ".jpg");
        Files.write(shot.toPath(), FACE);
        CollectFile file = new CollectFile();
        file.setPath(shot.getAbsolutePath());
        file.setCollectState(1);
        LiveData<UploadResult> upload = FaceCollector.getInstance().getFailureListener().upload(file);
        await(() -> upload.getValue() != null);
        assertEquals(1, upload.getValue().getStatus());
        CollectResult result = new CollectResult();
        result.setUploadResult(upload.getValue());
        FaceCollector.getInstance().notifyResult(result);

        String call = page.getLastLoadedUrl();
        assertTrue(call, call.contains("CLIENT_FACE_RECOGNITION_BLINK") && call.contains("\"collectedObjectId\":\"" + collected + "\""));
        Map<String, Object> compared = StandinServer.store().table("faceRecognitions").all().get(0);
        assertEquals(true, compared.get("matched"));
        assertFalse(String.valueOf(compared.get("objectId")).isEmpty());
    }

    /** An exam page's upload parameters may hold a number (the exam's id): the face taken is uploaded all the same. */
    @Test
    public void aFaceIsUploadedWithUploadParamsHoldingANumber() throws Exception {
        StandinServer.store().clear();
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSession.initAccounts();
        TestSession.signIn("13800000059");
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String collected = StandinServer.store().putBlob(FACE, "face.jpg", "image/jpeg");
        StandinServer.store().table("faces").insert(Json.obj("puid", puid, "objectId", collected));

        FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://mooc1-api.coursehub.example/exam/face.html");
        params.setUseClientTool(1);
        opener.startActivity(new Intent(opener, WebAppViewerActivity.class).putExtra("webViewerParams", params));
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
                shadowOf(opener).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = viewer.fragment.getRootView().findViewById(R.id.webView);
        WebAppViewerFragment.JsInterfaceBridge bridge = (WebAppViewerFragment.JsInterfaceBridge)
                shadowOf(webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);

        bridge.postNotification("CLIENT_FACE_RECOGNITION_BLINK",
                "{\"funTag\":1,\"uploadParams\":{\"uploadtype\":\"examkeeper\",\"examId\":2024}}");
        await(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        assertEquals(FaceDetectorActivity3.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());

        File shot = File.createTempFile("face", ".jpg");
        Files.write(shot.toPath(), FACE);
        CollectFile file = new CollectFile();
        file.setPath(shot.getAbsolutePath());
        LiveData<UploadResult> upload = FaceCollector.getInstance().getFailureListener().upload(file);
        await(() -> upload.getValue() != null);
        assertEquals(1, upload.getValue().getStatus());
    }
}
