package com.elnoren.facedetection;

import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.elnoren.facedetection.bean.CollectConfig;
import com.elnoren.facedetection.rw.activity.FaceDetectorActivity3;
import com.elnoren.facedetection.rw.activity.FaceUploadActivity;
import com.elnoren.facedetection.rw.view.FaceDetectStepLayout;
import com.elnoren.facedetection.widget.CameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import app.lifecycle.AppInfo2;
import app.lifecycle.AppManager;
import face.detect.camera.CameraFaceDetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exam face check: a page's collection request opens the face screen with its config; the
 * screen sets up the front camera, the liveness detector and one step mark per liveness step, and
 * shows the camera. A face it takes goes to the upload page, whose Upload button reports it. (The
 * camera itself starts in onResume, which reports to the analytics SDK; that SDK's bytecode does not
 * pass the JVM's verifier under the test runner, so the screen is taken up to onStart.)
 */
@RunWith(RobolectricTestRunner.class)
public class FaceCollectJobTest {

    @Test
    public void collectionOpensTheFaceScreenWithTheFrontCamera() {
        // as at the app's start
        AppManager.initialize(RuntimeEnvironment.getApplication(), new AppInfo2.Builder().build());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CollectConfig config = new CollectConfig();
        config.collectType = 1;
        config.collectStep = 3;
        config.isForceOpenUpload = true;
        CollectResult[] reported = new CollectResult[1];
        FaceCollector.getInstance().startCollectWithConfig(page, page, null, config, result -> reported[0] = result, null);

        Intent started = shadowOf(page).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(FaceDetectorActivity3.class.getName(), started.getComponent().getClassName());

        FaceDetectorActivity3 screen = Robolectric.buildActivity(FaceDetectorActivity3.class, started).create().start().visible().get();
        assertTrue(screen.collector instanceof CameraFaceDetector);
        CameraView cameraView = screen.findViewById(com.elnoren.mobile.R.id.camera_view);
        assertEquals(CameraView.FACING_FRONT, cameraView.getFacing());
        assertTrue(cameraView.getHeight() > 0);
        FaceDetectStepLayout steps = screen.findViewById(com.elnoren.mobile.R.id.view_step_layout);
        assertEquals(3, steps.getMaxStep());

        // the face the screen took (FaceDetectorActivity3.uploadObserver) opens the upload page
        screen.uploadObserver.onChanged("/sdcard/face.jpg");
        Intent uploadPage = shadowOf(screen).getNextStartedActivity();
        assertEquals(FaceUploadActivity.class.getName(), uploadPage.getComponent().getClassName());
        FaceUploadActivity upload = Robolectric.buildActivity(FaceUploadActivity.class, uploadPage).create().start().visible().get();
        TextView uploadButton = upload.findViewById(com.elnoren.mobile.R.id.tv_upload);
        assertTrue(uploadButton.isShown() && uploadButton.getWidth() > 0);
        assertFalse(uploadButton.getText().toString().isEmpty());
        uploadButton.performClick();
        assertEquals(1, reported[0].getCollectType());
        assertTrue(upload.isFinishing());
    }
}
