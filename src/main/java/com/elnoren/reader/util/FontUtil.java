package com.elnoren.reader.util;

import android.content.Context;

import java.io.File;

/**
 * Text sizes and font files of the EPUB reader. The zoom slider shows the seven {@link #zoomLevels}
 * (percent of the default size); the reader's settings keep the text level, an index into them.
 */
public final class FontUtil {

    public static final int[] zoomLevels = {70, 85, 100, 115, 130, 150, 170};
    /** Index of the 100 % level. */
    public static final int DEFAULT_TEXT_LEVEL = 2;
    public static final String FONT_DIR = "fonts";

    private FontUtil() {
    }

    public static int getDefaultTextLevel() {
        return DEFAULT_TEXT_LEVEL;
    }

    /** Text level the slider starts from before the book's settings are known. */
    public static int getTextSize() {
        return DEFAULT_TEXT_LEVEL;
    }

    /** Text level of a slider zoom level; a value that is no level gives the default. */
    public static int zoomLevelToTextSize(int zoomLevel) {
        for (int i = 0; i < zoomLevels.length; i++) {
            if (zoomLevels[i] == zoomLevel) {
                return i;
            }
        }
        return DEFAULT_TEXT_LEVEL;
    }

    /** Slider zoom level of a text level, clamped to the slider's range. */
    public static int textSizeToZoomLevel(int textSize) {
        int index = Math.max(0, Math.min(zoomLevels.length - 1, textSize));
        return zoomLevels[index];
    }

    /** File of a downloaded font in the app's font folder (made when missing). */
    public static File getFontFile(Context context, String fileName) {
        File dir = context.getExternalFilesDir(FONT_DIR);
        if (dir == null) {
            dir = new File(context.getFilesDir(), FONT_DIR);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, fileName);
    }
}
