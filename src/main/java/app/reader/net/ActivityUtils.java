package app.reader.net;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.elnoren.document.Book;
import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.BookFormat;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.router.reader.bean.CBookOnline;
import com.elnoren.pathserver.PathResponse;

import java.io.File;

import app.lifecycle.AppManager;
import app.misavio.AppConstants;
import app.reader.format.BookFormatResolver;

/**
 * Activity state checks and the book helpers between the shelf's Book files and the reader
 * (file locations, CBook, reader intents, other apps for office and text files).
 */
public class ActivityUtils {

    /** True when the context is no live activity any more (null, finishing or destroyed). */
    public static boolean isDestroyed(Context context) {
        Activity activity = toActivity(context);
        if (activity == null) {
            return context == null;
        }
        return activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isDestroyed(FragmentActivity activity) {
        return isDestroyed((Activity) activity);
    }

    public static boolean isActivityDestroyed(Context context) {
        return isDestroyed(context);
    }

    public static boolean isActivityDestroyed(FragmentActivity activity) {
        return isDestroyed((Activity) activity);
    }

    public static boolean isInvalid(FragmentActivity activity) {
        return isDestroyed((Activity) activity);
    }

    public static boolean isFinished(Activity activity) {
        return isDestroyed(activity);
    }

    /** True while one of the app's activities is started. */
    public static boolean isForeground(Context context) {
        AppManager manager = AppManager.getInstance();
        return manager != null && manager.isInForeground();
    }

    /** True when the app's top activity is of the given class name. */
    public static boolean isTopActivity(Context context, String className) {
        AppManager manager = AppManager.getInstance();
        Activity top = manager == null ? null : manager.getTopActivity();
        return top != null && top.getClass().getName().equals(className);
    }

    public static void hideInput(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static Activity toActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The file of a book in its ssid folder: dir/ssid/ssid + ext. */
    public static File getBookFile(File dir, String ssid, String ext) {
        return new File(BookFiles.namedDirIn(dir, ssid), ssid + (ext == null ? "" : ext));
    }

    /** Where the book is: its own path, else its ssid folder under the app's folder. */
    public static File getBookFile(Book book) {
        return BookFiles.bookFileOf(book);
    }

    /** The place a book of this ssid and type is kept in the app's folder. */
    public static File getDefaultBookFile(Book book) {
        return BookFiles.bookFile(AppConstants.baseDir, book.ssid, book.bookType);
    }

    /** The copy a finished download left in the app's folder. */
    public static File getCachedBookFile(Book book) {
        return getBookFile(AppConstants.baseDir, book.ssid, book.getBookExt());
    }

    /** The book as the reader takes it, or null when the reader can't open its type. */
    public static CBook toCBook(Book book, File file) {
        BookFormat format = BookFormatResolver.find(book.bookType);
        if (format == null || file == null) {
            return null;
        }
        CBook cBook = new CBook();
        cBook.setId(book.uniqueId != null && !book.uniqueId.isEmpty() ? book.uniqueId : book.ssid);
        cBook.setSsid(book.ssid);
        cBook.setTitle(book.getTitleWithoutExt());
        cBook.setAuthor(book.author);
        cBook.setPublisher(book.publisher);
        cBook.setPublishDate(book.publishdate);
        cBook.setCoverUrl(book.cover);
        cBook.setPageUrl(book.pageUrl);
        cBook.setDownloadUrl(book.pdzUrl);
        cBook.setPath(file.getAbsolutePath());
        cBook.setFormat(format);
        cBook.setSource(book.source);
        cBook.setReadFrom(book.readFrom);
        cBook.setAnalysisExt(book.analysisExt);
        return cBook;
    }

    public static CBook convertToCBook(Book book, File file) {
        return toCBook(book, file);
    }

    /** The reader's intent for a downloaded book, or null when it has no file the reader opens. */
    public static Intent createReaderIntent(boolean newTask, Context context, Book book) {
        File file = getBookFile(book);
        if (!file.exists()) {
            return null;
        }
        CBook cBook = toCBook(book, file);
        if (cBook == null) {
            return null;
        }
        Intent intent = CReader.getOpenBookIntent(context, cBook);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** The extension of a book type another app opens (6 txt to 11 xls), or null. */
    public static String getExtension(int bookType) {
        if (bookType >= 6 && bookType < Book.exts.length) {
            return Book.exts[bookType];
        }
        return null;
    }

    public static String getReaderName(int bookType) {
        return getExtension(bookType);
    }

    /** Opens the file in another app that views files of this extension. */
    public static void openFile(Activity activity, File file, String ext) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.startsWith(".") ? ext.substring(1) : ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void openWithReader(Activity activity, File file, String readerName) {
        openFile(activity, file, readerName);
    }

    /** The online book that a path server answer names: its ssid and title. */
    public static CBookOnline toCBookOnline(PathResponse rsp) {
        CBookOnline book = new CBookOnline();
        book.setSsId(rsp.getSSId());
        book.setBookName(rsp.getBookName());
        return book;
    }
}
