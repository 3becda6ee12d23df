package com.elnoren.facedetection;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.FragmentActivity;

import com.elnoren.facedetection.bean.CollectConfig;
import com.elnoren.facedetection.rw.activity.FaceDetectorActivity3;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exam face check (J59): a page's collection request opens the face screen with its config, and the
 * screen starts the front camera with one step mark per liveness step.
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CollectConfig config = new CollectConfig();
        config.collectType = 1;
        config.collectStep = 3;
        FaceCollector.getInstance().startCollectWithConfig(page, page, null, config, result -> { }, null);

        Intent started = shadowOf(page).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(FaceDetectorActivity3.class.getName(), started.getComponent().getClassName());

        FaceDetectorActivity3 screen = Robolectric.buildActivity(FaceDetectorActivity3.class, started).setup().get();
        CameraView cameraView = screen.findViewById(com.elnoren.mobile.R.id.camera_view);
        assertTrue(cameraView.isCameraOpened());
        assertEquals(CameraView.FACING_FRONT, cameraView.getFacing());
        FaceDetectStepLayout steps = screen.findViewById(com.elnoren.mobile.R.id.view_step_layout);
        assertEquals(3, steps.getMaxStep());
    }
}
