/*
 * Checks CommonUtils.isFastClick. A first call returns false and a repeat within 200 ms returns
 * true. Tagged calls are tracked apart from untagged ones and from other tags, and a call after
 * 250 ms is no longer fast.
 */
package com.android.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The double-tap guard that every button handler checks. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void aSecondTapWithinTheIntervalIsFastAndTagsAreApart() throws Exception {
        assertFalse(CommonUtils.isFastClick(200L));
        assertTrue(CommonUtils.isFastClick(200L));
        assertFalse(CommonUtils.isFastClick("share", 200L));
        assertTrue(CommonUtils.isFastClick("share", 200L));
        assertFalse(CommonUtils.isFastClick("other", 200L));
        Thread.sleep(250);
        assertFalse(CommonUtils.isFastClick(200L));
    }
}
