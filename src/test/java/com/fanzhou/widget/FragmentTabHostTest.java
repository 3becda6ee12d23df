/*
 * Checks that FragmentTabHost calls both listener kinds a tab fragment may implement:
 * OnTabSelectedListener on select and unselect, and TabListener on show and hide. Every tab
 * fragment appends to the shared EVENTS list. The test reads that list in order after each switch,
 * so the expected strings also require the tab being left to hear of it before the tab being
 * chosen does.
 */
package com.fanzhou.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The hub's tabs hear when they are selected and left, whichever listener they implement. */
@RunWith(RobolectricTestRunner.class)
public class FragmentTabHostTest {

    /**
     * Static and shared by every tab instance; the test clears it after each check, because events
     * pile up across switches.
     */
    static final List<String> EVENTS = new ArrayList<>();

    public static class SelectTab extends Fragment implements FragmentTabHost.OnTabSelectedListener {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // An empty view is all the test needs from a tab's content.
            return new View(getContext());
        }

        @Override
        public void onTabSelected() {
            EVENTS.add("select+");
        }

        @Override
        public void onTabUnselected() {
            EVENTS.add("select-");
        }
    }

    public static class ShowTab extends Fragment implements FragmentTabHost.TabListener {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new View(getContext());
        }

        @Override
        public void onTabShown() {
            EVENTS.add("show+");
        }

        @Override
        public void onTabHidden() {
            EVENTS.add("show-");
        }
    }

    @Test
    public void switchingTabsTellsBothTabs() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        FrameLayout content = new FrameLayout(activity);
        // The content frame needs an id, because setup takes the container by id.
        content.setId(View.generateViewId());
        FragmentTabHost host = new FragmentTabHost(activity);
        host.setId(android.R.id.tabhost);
        root.addView(content);
        root.addView(host);
        // setup runs before the tabs are added and hands the host the fragment manager and the
        // container id the tabs' fragments go into.
        host.setup(activity, activity.getSupportFragmentManager(), content.getId());
        host.addTab(host.newTabSpec("a").setIndicator("A"), SelectTab.class, null);
        host.addTab(host.newTabSpec("b").setIndicator("B"), ShowTab.class, null);
        activity.setContentView(root);
        // Fragment work is posted to the main looper; idling it lets the first tab attach and
        // report its selection before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[select+]", EVENTS.toString());
        EVENTS.clear();

        host.setCurrentTabByTag("b");
        assertEquals("b", host.getCurrentTabTag());
        // Leaving a for b: the old tab's unselect is expected first, then the new tab's show.
        assertEquals("[select-, show+]", EVENTS.toString());

        EVENTS.clear();
        host.setCurrentTabByTag("a");
        // Going back to a gives the mirror order, hide before select.
        assertEquals("[show-, select+]", EVENTS.toString());
    }
}
