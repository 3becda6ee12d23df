package com.elnoren.mobile.graphicwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.elnoren.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import roboguice.RoboGuice;

/** J57: recording a voice answer for a web page (CLIENT_VOICE_RECORD opens the recorder). */
@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

    @Before
    public void appStart() {
        // as the application does before the first screen
        RoboGuice.setUseAnnotationDatabases(false);
    }

    /** Created and started; not resumed: the analytics SDK the base screen reports to on resume does not load on a JVM. */
    private static RecorderActivity open() {
        return Robolectric.buildActivity(RecorderActivity.class).create().start().get();
    }

    private static void release(Button button) {
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0);
        button.dispatchTouchEvent(up);
        up.recycle();
    }

    @Test
    public void holdingTheButtonRecordsAndReleasingHandsTheRecordingBack() {
        RecorderActivity activity = open();
        Button start = activity.findViewById(R.id.btnStartSpeech);
        assertTrue(start.performLongClick());
        assertTrue(activity.recording);

        release(start);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Bundle args = shadow.getResultIntent().getBundleExtra("args");
        UploadRecorderInfo info = (UploadRecorderInfo) args.getSerializable("recorder");
        assertEquals(activity.audioFile.getAbsolutePath(), info.getAudioPath());
        assertEquals(activity.fileName + ".mp3", info.getAudioName());
        assertTrue(activity.isFinishing());
        assertFalse(activity.recording);
    }

    @Test
    public void releasingWithoutAHoldHandsNothingBack() {
        RecorderActivity activity = open();
        release((Button) activity.findViewById(R.id.btnStartSpeech));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(activity.isFinishing());
    }
}
