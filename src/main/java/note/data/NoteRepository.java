/*
 * Reads, saves, inserts, deletes and looks up bookmark rows for the current reader state, holding
 * each row in a DownloadRecord. loadNotes submits a cursor query to the inherited loader and
 * reports either a success or an error LoadResult through the LiveData it returns. addNote is
 * queued on the same loader and reports nothing back. insertNote, deleteNote, updateNote and
 * findNotesByBook call the DAO directly on the caller's thread, and every method shares the one
 * DAO field.
 */
package note.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;
import android.text.TextUtils;

import app.core.reader.book.loader.BasePageLoader;
import app.bookpage.loader.LoadResult;
import app.core.reader.book.loader.PageLoader;
import app.book.store.dao.BookmarkDao;
import app.reader.model.DownloadRecord;
import app.reader.model.ReaderState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoteRepository extends BasePageLoader {
    /**
     * Each repository creates its own DAO, and every method below goes through it.
     */
    public final BookmarkDao noteDao = new BookmarkDao();

    public NoteRepository(ReaderState state) {
        super(state);
    }

    /**
     * The LiveData is returned at once and stays empty until the submitted callback posts either a
     * success or an error result.
     */
    public LiveData<LoadResult> loadNotes() {
        MutableLiveData<LoadResult> result = new MutableLiveData<>();
        loader.submit(new PageLoader.Callback2<List<DownloadRecord>>() {
            @Override
            public List<DownloadRecord> compute() throws Exception {
                List<DownloadRecord> list = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = noteDao.queryBookmarks(state.getSsId());
                    // Columns are read by position, so the query must return url, checksum,
                    // progress, status, name, mimeType, length and timestamp in that order. An
                    // empty cursor leaves the list empty, and that empty list still reaches
                    // onSuccess.
                    while (cursor.moveToNext()) {
                        DownloadRecord note = new DownloadRecord();
                        note.url = cursor.getString(0);
                        note.checksum = cursor.getString(1);
                        note.progress = cursor.getInt(2);
                        note.status = cursor.getInt(3);
                        note.name = cursor.getString(4);
                        note.mimeType = cursor.getString(5);
                        note.length = cursor.getLong(6);
                        note.timestamp = cursor.getLong(7);

                        list.add(note);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception is logged and then rethrown, so the loader reports the failure
                    // through onError instead of returning a partial list.
                    throw e;
                } finally {
                    // The cursor is still null if the query itself throws. A failure while closing
                    // is only logged.
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                return list;
            }

            @Override
            public void onSuccess(List<DownloadRecord> rectList) {
                // postValue can be called from any thread. If several values are posted before the
                // main thread runs, observers may see only the last one.
                result.postValue(LoadResult.success(rectList));
            }

            @Override
            public void onError(Throwable error) {
                // Only the message is kept, and it is null for exceptions created without one.
                result.postValue(LoadResult.error(error.getMessage()));
            }

        });

        return result;
    }

    public void addNote(DownloadRecord record) {
        loader.submit(new PageLoader.Task() {
            @Override
            public void execute() throws Exception {
                // The record supplies only url, progress and status, and the remaining three
                // arguments are fixed.
                noteDao.saveBookmark(record.url, record.progress, record.status, 0, "", "");
            }
        });
    }

    public boolean insertNote(DownloadRecord note) {
        // A null or empty url skips the DAO and returns false.
        if (!TextUtils.isEmpty(note.url)) {
            long noteId = noteDao.insertBookmark(note.url, note.path, note.progress, note.status, null, 0, null, null);
            // The insert counts as successful only when the returned row id is positive.
            return noteId > 0;
        }
        return false;
    }

    public boolean deleteNote(DownloadRecord note) {
        if (!TextUtils.isEmpty(note.url)) {
            // A row is matched for deletion on url, progress and status together.
            return noteDao.deletePageBookmark(note.url, note.progress, note.status);
        }

        return false;
    }

    public boolean updateNote(DownloadRecord note) {
        if (!TextUtils.isEmpty(note.url)) {
            return noteDao.existsPageBookmark(note.url, note.progress, note.status);
        }

        return false;
    }

    public Map<String, Object> findNotesByBook(String bookid) {
        return noteDao.getBookmarkInfo(bookid);
    }

}
