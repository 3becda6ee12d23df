/*
 * Finds and opens a locally stored book described by attachment metadata. The metadata is copied
 * into a Book, its type is mapped to a file extension, and the file is looked up under
 * AppConstants.baseDir by ssid plus that extension. Existence checks and opening both build the
 * path the same way, so a book is found only if it was saved under that ssid and extension.
 */
package app.welvatix;

import android.content.Context;

import com.elnoren.document.Book;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.BookFormat;
import com.elnoren.router.reader.bean.CBook;

import app.net.http2.StringUtils3;
import app.reader.net.ActivityUtils;
import app.misavio.AppConstants;
import app.reader.format.BookFormatResolver;

import java.io.File;

public class BookFileUtils {

    /**
     * Copies fields one to one into a fresh Book; the detail URL becomes the page URL and the
     * introduction becomes the description.
     */
    public static Book convertToBook(AttBook attBook) {
        Book book = new Book();
        book.setSsid(attBook.getBookSSId());
        book.setAuthor(attBook.getBookAuthor());
        book.setBookType(attBook.getBookType());
        book.setTitle(attBook.getBookTitle());
        book.setPageUrl(attBook.getBookDetailUrl());
        book.setCover(attBook.getBookCoverUrl());
        book.setPublishdate(attBook.getBookPublishDate());
        book.setPublisher(attBook.getBookPublisher());
        book.setDescription(attBook.getBookIntroduce());
        book.setBookMark(attBook.getBookMark());
        return book;
    }

    public static boolean existsLocally(AttBook attBook) {
        Book book = convertToBook(attBook);
        // A book with no ssid is reported as absent without touching the file system.
        if (!StringUtils3.isEmpty(attBook.getBookSSId())) {
            return ActivityUtils.getBookFile(AppConstants.baseDir, book.getSsid(), BookFileUtils.getBookExtension(book)).exists();
        }
        return false;
    }

    public static String getBookExtension(Book book) {
        BookFormat bookFormat = BookFormatResolver.resolve(book.getBookType());
        // Defaults to .epub, so a type that matches none of the formats below is still looked up
        // as an epub file.
        String extension = ".epub";
        if (bookFormat.isEpub()) {
            extension = ".epub";
        } else if (bookFormat.isPdf()) {
            extension = ".pdf";
        } else if (bookFormat.isPdg()) {
            extension = ".pdg";
        } else if (bookFormat.isPdz()) {
            extension = ".pdz";
        } else if (bookFormat.isPdzx()) {
            extension = ".pdzx";
        } else if (bookFormat.isTxt()) {
            extension = ".txt";
        }
        return extension;
    }

    public static void openBook(Context context, AttBook attBook) {
        Book book = convertToBook(attBook);
        File bookFile = ActivityUtils.getBookFile(AppConstants.baseDir, book.getSsid(), BookFileUtils.getBookExtension(book));
        // Nothing happens when the file is missing or cannot be turned into a reader book.
        if (bookFile.exists()) {
            CBook openBook = ActivityUtils.toCBook(book, bookFile);
            if (openBook != null) {
                context.startActivity(CReader.getOpenBookIntent(context, openBook));
            }
        }
    }
}
