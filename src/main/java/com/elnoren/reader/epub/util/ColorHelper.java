package com.elnoren.reader.epub.util;

import com.elnoren.reader.R;

/**
 * The four mark (highlight) colours of the EPUB reader, by reading style: style 3 is the night style.
 */
public final class ColorHelper {

    public enum COLOR {
        ZERO, ONE, TWO, THREE
    }

    public static final int STYLE_NIGHT = 3;

    private static final int[] DAY_COLORS = {
            R.color.lib_reader_mark_color_zero, R.color.lib_reader_mark_color_one,
            R.color.lib_reader_mark_color_two, R.color.lib_reader_mark_color_three};
    private static final int[] NIGHT_COLORS = {
            R.color.lib_reader_mark_color_zero_night, R.color.lib_reader_mark_color_one_night,
            R.color.lib_reader_mark_color_two_night, R.color.lib_reader_mark_color_three_night};

    private ColorHelper() {
    }

    /** Colour resource of a mark colour index in the given reading style; an unknown index gives colour ZERO. */
    public static int getThemeColor(int theme, int colorIndex) {
        int[] colors = theme == STYLE_NIGHT ? NIGHT_COLORS : DAY_COLORS;
        if (colorIndex < 0 || colorIndex >= colors.length) {
            colorIndex = COLOR.ZERO.ordinal();
        }
        return colors[colorIndex];
    }
}
