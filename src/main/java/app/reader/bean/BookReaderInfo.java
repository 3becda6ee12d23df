/*
 * Holds the state of one open book for the reader: the file path and id taken from the launching
 * activity's intent, page numbers, the pages around the one on screen, screen size, reading
 * settings and bookmarks. The constructor reads the intent, sets the shared EPUB parser and
 * measures the screen. Settings wraps a private preferences file, so its values outlive the
 * process. BookmarkManager keeps bookmarks in a plain in-memory list, matched by ssid, page type
 * and page number. The outer bookmark methods pass this book's ssid through to it.
 */
package app.reader.bean;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.elnoren.reader.document.PageInfo;
import com.elnoren.util.EpubParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.elnoren.dao.BookDao;
import http.async.provider.HttpAsyncClientProvider;
import reader.bitmap.BitmapManager;

/**
 * The book open in the legacy reader (ReaderEx4Phone): which file, its pages and the page on
 * screen, the reading settings and the bookmarks. Reading-finished jobs get it through JobBookEvent.
 */
public class BookReaderInfo {

    /** The process-wide native EPUB parser. */
    public static EpubParser epubParser;

    public final Settings settings;
    public final BookmarkManager bookmarkManager = new BookmarkManager();
    public BitmapManager bitmapManager;
    public BookDao bookDao;
    public HttpAsyncClientProvider httpClientProvider;
    public String uniqueId;
    public String ssid;
    public String bookId;
    public String bookPath;
    public File homeFolder;
    public int screenWidth;
    public int screenHeight;
    public int startPageNum = 1;
    public int totalPageNum;
    /** The last page of the book; a reading job is done when the page on screen reaches it. */
    public int pageNo;
    /** 0 = not parsed, 1 = fully parsed, 2 = partly parsed. */
    public int epubParseState;
    public PageInfo currentPage = new PageInfo(6, 1);
    public PageInfo previousPage;
    /** The page on screen, as reading jobs read it. */
    public PageInfo pageInfo;

    private final Context context;

    public BookReaderInfo(Context context) {
        this.context = context;
        this.settings = new Settings(context);
        // Every new instance reassigns this static field, so all instances share the parser of the
        // most recently built one.
        epubParser = EpubParser.getInstance(context);
        // Only an Activity context carries an intent; with any other context, bookPath and ssid
        // stay null and bookId is never set.
        if (context instanceof Activity) {
            Uri data = ((Activity) context).getIntent().getData();
            bookPath = data == null ? null : data.getPath();
            ssid = ((Activity) context).getIntent().getStringExtra("ssid");
        }
        if (bookPath != null) {
            // The ssid wins when present; otherwise the file name is the id. For example,
            // /sdcard/books/a.pdf with no ssid gives a.pdf.
            bookId = ssid != null ? ssid : new File(bookPath).getName();
        }
        // Width and height are a snapshot of the display metrics, so updateScreenSize must be
        // called again after the display changes, such as on a rotation.
        updateScreenSize();
    }

    public void setHomeFolder(File homeFolder) {
        this.homeFolder = homeFolder;
    }

    public void updateScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public boolean isEpub() {
        // The suffix check is case-insensitive, so a file named A.EPUB counts as an EPUB too.
        return bookPath != null && bookPath.toLowerCase().endsWith(".epub");
    }

    public boolean isPdf() {
        return bookPath != null && bookPath.toLowerCase().endsWith(".pdf");
    }

    /** A readable file of a kind this reader opens. */
    public boolean isValidBook() {
        // The path must name an existing regular file; a folder or missing file fails before any
        // suffix is checked.
        if (bookPath == null || !new File(bookPath).isFile()) {
            return false;
        }
        String path = bookPath.toLowerCase();
        return path.endsWith(".epub") || path.endsWith(".pdf") || path.endsWith(".pdz") || path.endsWith(".pdg");
    }

    public boolean isBookmarked(PageInfo page) {
        // Bookmarks are matched by ssid, not bookId, so a book opened without an ssid matches none
        // of them.
        return bookmarkManager.hasBookmark(ssid, page.pageType, page.pageNo);
    }

    public void removeBookmark(PageInfo page) {
        bookmarkManager.deleteBookmark(ssid, page.pageType, page.pageNo);
    }

    public void addBookmark(String name, PageInfo page) {
        bookmarkManager.insertBookmark(ssid, name, page.pageType, page.pageNo, "", null);
    }

    /** The reading settings, kept in preferences. */
    public static class Settings {
        private final SharedPreferences prefs;

        Settings(Context context) {
            // One private preferences file shared by every reader instance; its values persist
            // across launches.
            prefs = context.getSharedPreferences("reader_settings", Context.MODE_PRIVATE);
        }

        private int get(String key, int def) {
            return prefs.getInt(key, def);
        }

        private void put(String key, int value) {
            // apply updates the in-memory values at once and writes the file in the background, so
            // a get right after sees the new value.
            prefs.edit().putInt(key, value).apply();
        }

        public int getOrientation() {
            return get("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        public void setOrientation(int orientation) {
            put("orientation", orientation);
        }

        /** 0 = scroll, 1 = slide, 2 = curl. */
        public int getPageMode() {
            return get("pageMode", 0);
        }

        public void setPageMode(int pageMode) {
            put("pageMode", pageMode);
        }

        /** Whether the user may pick the page mode (else pages curl). */
        public boolean isPageModeAllowed() {
            // There is no setter here; the flag reads true until false is stored under this key.
            return prefs.getBoolean("pageModeAllowed", true);
        }

        public int getReadMode() {
            return get("readMode", 0);
        }

        public void setReadMode(int readMode) {
            put("readMode", readMode);
        }

        public int getEpubReadMode() {
            return get("epubReadMode", 0);
        }

        public int getEpubBgColor() {
            // This default color is returned until setEpubReadMode stores one.
            return get("epubBgColor", 0xf5f6f8);
        }

        public void setEpubReadMode(int readMode, int color) {
            // Mode and color go in one edit, so they are always saved together.
            prefs.edit().putInt("epubReadMode", readMode).putInt("epubBgColor", color).apply();
        }

        public int getBrightness() {
            // Returns -1 until a brightness has been stored.
            return get("brightness", -1);
        }

        public void setBrightness(int brightness) {
            put("brightness", brightness);
        }

        public int getScreenCloseMode() {
            return get("screenCloseMode", 0);
        }

        public void setScreenCloseMode(int mode) {
            put("screenCloseMode", mode);
        }
    }

    /** The bookmarks of the books read in this process. */
    public static class BookmarkManager {
        public static class Bookmark {
            public String ssid;
            public String name;
            public int pageType;
            public int pageNo;
            public String record;
            public String tag;
        }

        /**
         * Held only in this instance's memory; nothing here writes it to storage.
         */
        private final List<Bookmark> bookmarks = new ArrayList<>();

        public boolean hasBookmark(String ssid, int pageType, int pageNo) {
            return find(ssid, pageType, pageNo) != null;
        }

        public boolean deleteBookmark(String ssid, int pageType, int pageNo) {
            Bookmark found = find(ssid, pageType, pageNo);
            // Only the first match is removed; insertBookmark keeps a second entry with the same
            // non-null ssid, type and page from being added.
            return found != null && bookmarks.remove(found);
        }

        /** Adds a bookmark; the number of bookmarks of the book afterwards (0 when it was there already). */
        public int insertBookmark(String ssid, String name, int pageType, int pageNo, String record, String tag) {
            // A bookmark already on this page adds nothing and returns 0.
            if (hasBookmark(ssid, pageType, pageNo)) {
                return 0;
            }
            Bookmark b = new Bookmark();
            b.ssid = ssid;
            b.name = name;
            b.pageType = pageType;
            b.pageNo = pageNo;
            b.record = record;
            b.tag = tag;
            bookmarks.add(b);
            // Counts this book's bookmarks including the new one, for example 3 after adding to a
            // book that had 2. With a null ssid, the entry is still added, but 0 is returned
            // because no entry matches a null ssid.
            return getBookmarks(ssid).size();
        }

        public List<Bookmark> getBookmarks(String ssid) {
            List<Bookmark> list = new ArrayList<>();
            for (Bookmark b : bookmarks) {
                // Entries whose ssid is null are never returned, even when the requested ssid is
                // null.
                if (b.ssid != null && b.ssid.equals(ssid)) {
                    list.add(b);
                }
            }
            return list;
        }

        /**
         * A linear scan that returns the first entry matching all three keys, or null when none
         * does.
         */
        private Bookmark find(String ssid, int pageType, int pageNo) {
            for (Iterator<Bookmark> it = bookmarks.iterator(); it.hasNext(); ) {
                Bookmark b = it.next();
                if (b.ssid != null && b.ssid.equals(ssid) && b.pageType == pageType && b.pageNo == pageNo) {
                    return b;
                }
            }
            return null;
        }
    }
}
