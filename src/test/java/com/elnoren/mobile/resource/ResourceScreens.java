package com.elnoren.mobile.resource;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.arch.core.internal.SafeIterableMap;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.util.ReflectionHelpers;

import app.home.channelfilter.MainPageFragment;
import app.home.channelfilter.RecommendFragment;

/** What the resource part's job tests share: a wait that lets the screens lay out, and a laid-out row by its text. */
public final class ResourceScreens {

    private ResourceScreens() {
    }

    /** Runs the main looper (layout frames included) until done holds, at most 10 s, and asserts that it does. */
    public static void awaitShown(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.call());
    }

    /** The child of the list whose views show the text, if it is laid out with a height; else null. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.getHeight() > 0 && child.getVisibility() == View.VISIBLE && shows(child, text)) {
                return child;
            }
        }
        return null;
    }

    /** Whether a visible TextView with a height under the view shows the text. */
    public static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            return view.getHeight() > 0 && text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the home page's channel loads have all answered (the start and the hub's first onStart each ask), so
     * that the pages it built are the ones kept; a later answer builds new pages in their place.
     */
    public static boolean channelsLoaded(MainPageFragment page) {
        return page != null && page.pagerAdapter.getCount() > 0 && page.viewModel.channelLiveData.getValue() != null
                && ((SafeIterableMap<?, ?>) ReflectionHelpers.getField(page.viewModel.channelLiveData, "mSources")).size() == 0;
    }

    /**
     * Whether the server's recommendations have replaced the list the page kept, and no other load is on its way (an
     * answer that lands after a tap draws the list as it was before the tap).
     */
    public static boolean recommendationsLoaded(RecommendFragment page) {
        return page.viewModel.totalPages > 0
                && ((SafeIterableMap<?, ?>) ReflectionHelpers.getField(page.viewModel.responseLiveData, "mSources")).size() == 0;
    }
}
