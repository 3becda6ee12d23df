/*
 * Drives a LoadMoreFooter through clicks and onLoadFinish calls and counts how often the callback
 * given to onWaitToLoadMore fires.
 */
package com.elnoren.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/** A tap on the list footer loads the next page once, and never past the last page. */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreFooterTest {

    @Test
    public void tapLoadsOnceAndStopsAtTheEnd() {
        LoadMoreFooter footer = new LoadMoreFooter(RuntimeEnvironment.getApplication());
        AtomicInteger loads = new AtomicInteger();
        footer.onWaitToLoadMore(loads::incrementAndGet);

        // The second click comes while the first load is still running, so the count stays at 1.
        footer.performClick();
        footer.performClick();
        assertEquals(1, loads.get());
        assertTrue(footer.isLoading());

        // After onLoadFinish(false, true) a click loads again, which takes the count to 2.
        footer.onLoadFinish(false, true);
        footer.performClick();
        assertEquals(2, loads.get());

        // After onLoadFinish(false, false) a click is ignored and the footer stops loading.
        footer.onLoadFinish(false, false);
        footer.performClick();
        assertEquals(2, loads.get());
        assertFalse(footer.isLoading());

        // onLoadFinish(true, false) hides the footer.
        footer.onLoadFinish(true, false);
        assertEquals(View.GONE, footer.getVisibility());
    }
}
