package reader.model;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;

import java.util.List;

import app.network.Resource2;
import reader.model.font.FontDatabase;

/**
 * Reads the marks of an EPUB book from the reader's database in the background: its bookmarks,
 * its highlights and notes, and the marks of one spine file.
 */
public class BookRepository {

    /** Marks of one file: keys are {book id, file id}. */
    public LiveData<Resource2<PageData>> loadFileData(final Context context, String[] keys) {
        return new LiveDataLoader<String[], PageData>() {
            @NonNull
            @Override
            public Resource2<PageData> compute(String[] params) {
                PageData data = new PageData();
                data.setPageMarks(FontDatabase.getInstance(context).getMarks(params[0], Integer.valueOf(params[1])));
                return Resource2.success(data);
            }
        }.load(keys);
    }

    public LiveData<Resource2<PageData>> loadBookmarks(final Context context, String bookId) {
        return new LiveDataLoader<String, PageData>() {
            @NonNull
            @Override
            public Resource2<PageData> compute(String params) {
                PageData data = new PageData();
                data.setBookMarks(FontDatabase.getInstance(context).getBookMarks(params));
                return Resource2.success(data);
            }
        }.load(bookId);
    }

    public LiveData<Resource2<PageData>> loadHighlights(final Context context, String bookId) {
        return new LiveDataLoader<String, PageData>() {
            @NonNull
            @Override
            public Resource2<PageData> compute(String params) {
                PageData data = new PageData();
                data.setPageMarks(FontDatabase.getInstance(context).getMarks(params, null));
                return Resource2.success(data);
            }
        }.load(bookId);
    }

    /** All marks of the book, bookmarks and page marks. */
    public LiveData<Resource2<PageData>> loadChapterPages(final Context context, String bookId) {
        return new LiveDataLoader<String, PageData>() {
            @NonNull
            @Override
            public Resource2<PageData> compute(String params) {
                return Resource2.success(allMarks(context, params));
            }
        }.load(bookId);
    }

    /** All marks of the book, bookmarks and page marks (their counts per page). */
    public LiveData<Resource2<PageData>> loadPageCount(final Context context, String bookId) {
        return loadChapterPages(context, bookId);
    }

    private static PageData allMarks(Context context, String bookId) {
        FontDatabase database = FontDatabase.getInstance(context);
        List<BookMarks> bookMarks = database.getBookMarks(bookId);
        List<PageMark> pageMarks = database.getMarks(bookId, null);
        PageData data = new PageData();
        data.setBookMarks(bookMarks);
        data.setPageMarks(pageMarks);
        return data;
    }
}
