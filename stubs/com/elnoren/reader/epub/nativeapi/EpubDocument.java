/*
 * Stand-in for the EPUB layout engine's Java bridge (a native library that is not available).
 * It checks that the book file can be opened but lays nothing out: the book has no chapters or
 * contents (so pagination starts and completes at once on opening), a requested page is a blank
 * page of the display size in its background colour, and no paragraph ranges are reported.
 */
package com.elnoren.reader.epub.nativeapi;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import base.lib.reader.engine.EpubEventListener;
import base.lib.reader.engine.ProgressEvent;
import reader.model.DisplaySettings;

public class EpubDocument {

    private static final EpubDocument INSTANCE = new EpubDocument();

    private String path;
    private DisplaySettings displaySettings;
    private EpubEventListener eventListener;

    public static EpubDocument get() {
        return INSTANCE;
    }

    /** Opens the book file; false when it cannot be read. */
    public boolean openDocument(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.canRead()) {
            this.path = null;
            return false;
        }
        this.path = path;
        if (eventListener != null) {
            eventListener.onEvent(ProgressEvent.TYPE_START, null);
            eventListener.onEvent(ProgressEvent.TYPE_COMPLETE, null);
        }
        return true;
    }

    /** Listener of pagination events (null to stop hearing them). */
    public void setOnEventListener(EpubEventListener listener) {
        this.eventListener = listener;
    }

    /** Closes the open document; true when nothing is left open. */
    public boolean closeDocument() {
        path = null;
        return true;
    }

    public boolean isOpened() {
        return path != null;
    }

    /** Settings the next layouts and renderings use. */
    public void setDisplaySettings(DisplaySettings displaySettings) {
        this.displaySettings = displaySettings;
    }

    /** Number of spine files (chapters) of the open book. */
    public int getFileCount() {
        return 0;
    }

    public List<Catalog> getCatalogs() {
        return new ArrayList<>();
    }

    /** Lays a file out; the number of its pages. */
    public int layoutFile(int fileId) {
        return 0;
    }

    /** Position of a contents entry, or null when it cannot be found. */
    public Bookmark locateCatalog(Catalog catalog) {
        return catalog == null ? null : catalog.bookmark;
    }

    /** The position with the page number it falls on, or null when it is outside the book. */
    public Bookmark locateBookmark(Bookmark bookmark) {
        return bookmark == null || bookmark.fileId >= getFileCount() ? null : bookmark.copy();
    }

    /** Layout of a page: where it starts (no text is known). */
    public PageInfo loadPageInfo(int fileId, int pageNumber) {
        PageInfo info = new PageInfo();
        info.bookmark = new Bookmark();
        info.bookmark.fileId = fileId;
        info.bookmark.pageNumber = pageNumber;
        return info;
    }

    /** Image of a page: blank, in the page background colour. */
    public Bitmap renderPage(int fileId, int pageNumber) {
        int width = displaySettings != null && displaySettings.getWidth() > 0 ? displaySettings.getWidth() : 1;
        int height = displaySettings != null && displaySettings.getHeight() > 0 ? displaySettings.getHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (displaySettings != null) {
            bitmap.eraseColor(displaySettings.getBackgroundColor());
        }
        return bitmap;
    }

    /** Paragraphs between two positions; none without a layout. */
    public ParagrahFlagInfo[] nativeGetParagrahByBookmark(Bookmark start, Bookmark end) {
        return new ParagrahFlagInfo[0];
    }
}
