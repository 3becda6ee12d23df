package com.elnoren.facedetection.widget;

import android.app.Activity;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The face camera of the exam check: the view opens the front camera and tells its callbacks,
 * and starting without any camera fails instead of crashing.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {

    @Test
    public void opensTheFrontCameraAndReportsIt() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraView view = new CameraView(activity);
        view.setFacing(CameraView.FACING_FRONT);
        final int[] opened = {0};
        view.addCallback(new CameraView.Callback() {
            @Override
            public void onCameraOpened(CameraView cameraView) {
                opened[0]++;
            }
        });
        view.start();
        assertTrue(view.isCameraOpened());
        assertEquals(1, opened[0]);
        assertEquals(CameraView.FACING_FRONT, view.getFacing());
        view.stop();
        assertFalse(view.isCameraOpened());
    }

    @Test
    public void noCameraMeansNotOpened() {
        ShadowCamera.clearCameraInfo();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraView view = new CameraView(activity);
        view.start();
        assertFalse(view.isCameraOpened());
    }
}
