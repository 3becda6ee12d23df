/*
 * Checks how TimeFormatter turns millisecond lengths into clock text and how it passes text times
 * through.
 */
package com.elnoren.library.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Lengths of videos and audio in the lists, and times that come as text. */
public class TimeFormatterTest {

    @Test
    public void lengthsShowHoursOnlyWhenThereAreAny() {
        // 65000 ms is 65 s, which is 1 min 5 s, so "01:05". 3725000 ms is 1 h 2 min 5 s, so
        // "01:02:05". A field count of 3 forces the hours, "00:00:07", and a negative length shows
        // as "00:00".
        assertEquals("01:05", TimeFormatter.format(65_000L, TimeFormatter.Format.TT, 2));
        assertEquals("01:02:05", TimeFormatter.format(3_725_000L, TimeFormatter.Format.TT, 2));
        assertEquals("00:00:07", TimeFormatter.format(7_000L, TimeFormatter.Format.TT, 3));
        assertEquals("00:00", TimeFormatter.format(-5_000L, TimeFormatter.Format.TT, 2));
        // 42999 ms gives 42 whole seconds, so the seconds are cut off, not rounded.
        assertEquals("00:42", TimeFormatter.formatTime(42_999));
    }

    @Test
    public void textThatIsNoTimestampIsShownAsItIs() {
        assertEquals("2019-03-18 14:30", TimeFormatter.format("2019-03-18 14:30"));
        // A null text gives an empty string, not an exception.
        assertEquals("", TimeFormatter.format((String) null));
    }
}
