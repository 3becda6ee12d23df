/*
 * Checks the footer's load-more gate: loadMore calls the listener only while loading is enabled
 * and the footer is neither already loading nor showing that no pages remain.
 */
package com.fanzhou.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/** Paged lists load the next page only while the footer is ready, once per page. */
@RunWith(RobolectricTestRunner.class)
public class ListFooterTest {

    @Test
    public void loadsOncePerPageAndNotWhenDisabled() {
        ListFooter footer = new ListFooter(RuntimeEnvironment.getApplication());
        AtomicInteger loads = new AtomicInteger();
        footer.setOnLoadMoreListener(loads::incrementAndGet);

        footer.loadMore();
        // Loading starts disabled, so this first call does nothing.
        assertEquals(0, loads.get());

        footer.setLoadEnable(true);
        footer.loadMore();
        footer.loadMore();
        // The first call moves the footer to STATUS_LOADING, which swallows the second.
        assertEquals(1, loads.get());
        assertEquals(ListFooter.STATUS_LOADING, footer.getStatus());

        footer.showError();
        footer.loadMore();
        // showError reopens the gate, so a retry loads again.
        assertEquals(2, loads.get());

        footer.showNoMore();
        footer.loadMore();
        // After showNoMore the count stays at 2.
        assertEquals(2, loads.get());
    }
}
