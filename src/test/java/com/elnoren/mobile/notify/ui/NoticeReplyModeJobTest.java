package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.lifecycle.AppInfo2;
import app.lifecycle.AppManager;

/**
 * On a notice the sender picks how readers answer — comments everyone sees ("0") or letters only the sender
 * reads ("1"); the choice is handed back whichever way the screen is left.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeReplyModeJobTest {

    private static NoticeReplyModeActivity open(String mode) {
        AppManager.initialize(RuntimeEnvironment.getApplication(), new AppInfo2.Builder().build());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeReplyModeActivity.class);
        intent.putExtra("replyMode", mode);
        return Robolectric.buildActivity(NoticeReplyModeActivity.class, intent).setup().get();
    }

    @Test
    public void switchingToLettersIsHandedBack() {
        NoticeReplyModeActivity activity = open("0");
        activity.findViewById(R.id.rl_reply).performClick();
        activity.findViewById(R.id.tvBack).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("replyMode"));
    }

    @Test
    public void noModeGivenMeansComments() {
        NoticeReplyModeActivity activity = open(null);
        activity.findViewById(R.id.rl_comment).performClick();
        activity.onBackPressed();
        assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("replyMode"));
    }
}
