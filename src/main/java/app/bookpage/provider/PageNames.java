package app.bookpage.provider;

import com.elnoren.router.reader.bean.CBook;

import java.io.File;
import java.util.Locale;

import app.reader.format.BookFormatResolver;
import reader.bitmap.Md5Utils;

/**
 * The page kinds of a scanned book (1 cover to 9 back cover, 6 the body) and the identity and
 * type of a book file.
 */
public class PageNames {

    private static final String[] NAMES = {"", "封面", "书名页", "版权页", "前言页", "目录页", "正文页", "附录页", "插页", "封底"};

    /** Formats the page reader opens from a file. */
    private static final String[] PAGE_FORMATS = {".pdz", ".pdg", ".pdf"};

    public static String nameOf(int pageType) {
        return pageType > 0 && pageType < NAMES.length ? NAMES[pageType] : "";
    }

    public static String getPageTitle(int pageType) {
        return nameOf(pageType);
    }

    /** The ssid of a local book file: the MD5 of its path, or "" for no existing file. */
    public static String getSsId(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        String md5 = Md5Utils.getStringMd5(file.getAbsolutePath());
        return md5 == null ? "" : md5;
    }

    /** True for a file the page reader opens (pdz, pdg or pdf). */
    public static boolean isSupported(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        for (String ext : PAGE_FORMATS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /** The shelf's book type of a book handed to the reader. */
    public static int getBookType(CBook book) {
        return BookFormatResolver.resolve(book.getFormat());
    }
}
