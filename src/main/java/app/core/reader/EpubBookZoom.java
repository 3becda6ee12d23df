package app.core.reader;

import android.content.Context;

import com.elnoren.util.EpubParser;

/**
 * The font zoom of an EPUB: a size step the parser lays the book out with. While a change is being
 * laid out {@link #zoomState} is not 0; the reader clears it when the parser reports the new layout.
 */
public class EpubBookZoom {

    public static final int MIN_SIZE = 0;
    public static final int MAX_SIZE = 6;

    public int zoomState;
    private final Context context;
    private int zoomSize = 2;

    public EpubBookZoom(Context context) {
        this.context = context;
    }

    public int getZoomSize() {
        return zoomSize;
    }

    /** Lays the book out again with the given size step (runs the parser; call off the main thread). */
    public void setZoomSize(int size) {
        size = Math.max(MIN_SIZE, Math.min(MAX_SIZE, size));
        if (size == zoomSize) {
            return;
        }
        zoomState = size > zoomSize ? 1 : -1;
        zoomSize = size;
        EpubParser parser = EpubParser.getInstance(context);
        parser.setFontSize(size);
        parser.setZoomRatio(size);
    }

    /** Forgets a pending change. */
    public void reset() {
        zoomState = 0;
    }
}
