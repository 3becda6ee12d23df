package app.chat.mediapick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.fanzhou.ui.WebClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.webapp.bridge.StatusBarHeight;

/**
 * Rules of every page protocol: what it hands back to the page is written as a jsBridge.trigger call (JSON as
 * a literal, other text quoted, nothing once released), and it takes only the activity results it asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseProtocolRulesTest {

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final WebView webView = new WebView(activity);
    private final BaseProtocol protocol = new StatusBarHeight(activity, new WebClient(webView));

    @Test
    public void resultsReachThePageAsTriggerCalls() {
        protocol.triggerJs("E", "{\"a\":1}");
        assertEquals("javascript:jsBridge.trigger('E', {\"a\":1})", shadowOf(webView).getLastLoadedUrl());
        protocol.triggerJs("E", "12");
        assertEquals("javascript:jsBridge.trigger('E', 12)", shadowOf(webView).getLastLoadedUrl());
        protocol.triggerJs("E", "007"); // a code with leading zeros stays text
        assertEquals("javascript:jsBridge.trigger('E', \"007\")", shadowOf(webView).getLastLoadedUrl());
        protocol.triggerJs("E", "it's done");
        assertEquals("javascript:jsBridge.trigger('E', \"it's done\")", shadowOf(webView).getLastLoadedUrl());

        protocol.destory();
        protocol.triggerJs("E", "late");
        assertEquals("javascript:jsBridge.trigger('E', \"it's done\")", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void onlyItsOwnRequestsResultsAreTaken() {
        Intent pick = new Intent(activity, Activity.class);
        protocol.startActivityForResultFromActivity(pick, 301);
        assertFalse(protocol.isFinished());

        assertFalse(protocol.handleActivityResult(302, Activity.RESULT_OK, null));
        assertTrue(protocol.handleActivityResult(301, Activity.RESULT_OK, null));
        assertTrue(protocol.isFinished());
        assertFalse(protocol.handleActivityResult(301, Activity.RESULT_OK, null));
    }
}
