package com.elnoren.mobile.graphicwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.AudioRecordActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import app.voice.AudioRecordManager;
import roboguice.RoboGuice;

/** Recording a voice answer for a web page (CLIENT_VOICE_RECORD opens the recorder). */
@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

    @Before
    public void appStart() {
        // as the application does before the first screen
        RoboGuice.setUseAnnotationDatabases(false);
    }

    private static RecorderActivity opened;

    /** The rings' tick threads run until stop(), which the screen never calls; left running they flood later tests' looper. */
    @After
    public void stopTheRings() throws Exception {
        if (opened != null && opened.heartBeatView != null) {
            opened.heartBeatView.stop();
            for (Thread tick : new Thread[]{opened.heartBeatView.growThread, opened.heartBeatView.volumeThread}) {
                if (tick != null) {
                    tick.join(2000);
                }
            }
        }
        opened = null;
    }

    /** Created and started; not resumed: the analytics SDK the base screen reports to on resume does not load on a JVM. */
    private static RecorderActivity open() {
        return opened = Robolectric.buildActivity(RecorderActivity.class).create().start().get();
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

    /** After End, a second hold hands back its own length, not the first recording's seconds as well. */
    @Test
    public void aSecondHoldAfterEndHandsBackItsOwnLength() throws Exception {
        RecorderActivity activity = open();
        Button start = activity.findViewById(R.id.btnStartSpeech);
        start.performLongClick();
        stopTheRings();  // their threads tick on without end; the seconds then pass on the main looper alone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.btnEndSpeech).performClick();
        start.performLongClick();
        release(start);

        Bundle args = shadowOf(activity).getResultIntent().getBundleExtra("args");
        assertEquals(0, ((UploadRecorderInfo) args.getSerializable("recorder")).getAudioLegth());
    }

    @Test
    public void releasingWithoutAHoldHandsNothingBack() {
        RecorderActivity activity = open();
        release((Button) activity.findViewById(R.id.btnStartSpeech));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(activity.isFinishing());
    }

    /** The record screen of the attach bar (AudioRecordActivity): the overlay refused before anything was recorded closes it. */
    @Test
    public void refusingTheOverlayBeforeRecordingClosesTheRecordScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioRecordActivity.class);
        intent.putExtra("from", 0);
        intent.putExtra("record_uuid", "session57");
        AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class, intent).create().start().get();
        try {
            activity.findViewById(R.id.vPlayProgressView).performClick();
            Dialog overlayAsk = ShadowDialog.getLatestDialog();
            overlayAsk.findViewById(R.id.btnCancel).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            AudioRecordManager.releaseInstance();
        }
    }
}
