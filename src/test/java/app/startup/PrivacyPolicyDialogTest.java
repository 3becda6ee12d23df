package app.startup;

import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.activity.PrivacyPolicyHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.policy.PrivacyPolicyListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The privacy gate of the launch: the first start shows the policy; accepting records it and
 * lets the waiting start go on, refusing stops it and records nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyDialogTest {

    private FragmentActivity activity;
    private final List<String> events = new ArrayList<>();
    private final PrivacyPolicyListener listener = new PrivacyPolicyListener() {
        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onStop() {
            events.add("stop");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PrivacyPolicyHelper.clearAccepted(activity);
        PrivacyPolicyHelper.addListener(activity, listener);
    }

    @After
    public void tearDown() {
        PrivacyPolicyHelper.removeListener(listener);
    }

    private PrivacyPolicyDialog show() {
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog();
        dialog.show(activity.getSupportFragmentManager(), "policy");
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void acceptingRecordsAndStarts() {
        PrivacyPolicyDialog dialog = show();
        assertTrue(dialog.policyText.getText().length() > 0);
        dialog.acceptButton.performClick();
        assertTrue(PrivacyPolicyHelper.isAccepted(activity));
        assertEquals("[start]", events.toString());
    }

    @Test
    public void refusingStopsWithoutRecording() {
        PrivacyPolicyDialog dialog = show();
        dialog.rejectButton.performClick();
        assertFalse(PrivacyPolicyHelper.isAccepted(activity));
        assertEquals("[stop]", events.toString());
    }

}
