/*
 * Stores and removes a book's annotations by running each request as a background task on the
 * inherited loader. Each task calls initStore first, which builds the shared note store once and
 * loads the book's annotation file, and then passes the work to that store. Add, delete and save
 * requests turn a drawn shape into note data stamped with the current page's position and size.
 * Page notes are read back as drawable shapes, and book-wide summaries are read back as one entry
 * per page. Results come back through LiveData or, for save calls, only through debug logs.
 */
package note.core;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.reader.CReader;
import com.elnoren.reader.pdz.bean.BookNote;

import app.core.reader.book.loader.BasePageLoader;
import app.bookpage.loader.LoadResult;
import app.core.reader.book.loader.PageLoader;
import app.net.http2.FileUtils2;
import app.log.Logger;
import app.reader.model.PageState;
import app.reader.model.ReaderState;
import app.bookpage.note.core.notes.data.NoteData;
import notes.shape.BaseNoteShape;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoteManager extends BasePageLoader {
    public static final String TAG = "b";

    /**
     * Shared by every task in this class and null until the first initStore call creates it.
     */
    public BookNoteXmlParser noteStore;

    public NoteManager(ReaderState state) {
        super(state);
    }

    // Creates the note store on first use and loads the book's annotation file.
    private synchronized void initStore() {
        // A local book without an ssId is keyed by its file's base name; every other book is keyed
        // by its ssId.
        String bookId;
        if (!state.isOnlineBook() && state.getSsId() == null) {
            bookId = FileUtils2.baseName(state.getBook().getBookPath());
        } else {
            bookId = state.getSsId();
        }

        // The store is built once, and later calls reuse it with its loaded document.
        if (noteStore == null) {
            String bookName = state.isOnlineBook() ? state.getOnlineBook().getBookName() : state.getBook().getTitle();
            noteStore = new BookNoteXmlParser(bookId, bookName);
            noteStore.setRootDir(state.getBookDir());
            noteStore.setNoteDir(CReader.get().getCallback().getCReaderPublicDir());
        }

        // For a user root of "/r", the path is "/r/note/<bookId>.ann", with the directory created
        // first if it is absent.
        if (!noteStore.isLoaded()) {
            String noteDir = CReader.get().getCallback().getCReaderCurUserRootDir() + File.separator + 'n' + 'o' + 't' + 'e';
            File fDir = new File(noteDir);
            if (!fDir.exists())
                fDir.mkdirs();
            String path = noteDir + File.separator + bookId + ".ann";
            noteStore.initDocument(path);
        }
    }

    /**
     * Returns at once; the LiveData later receives true only if the store accepted the note, and
     * false otherwise.
     */
    public LiveData<Boolean> addNote(BaseNoteShape noteObj) {
        MutableLiveData<Boolean> resultLiveData = new MutableLiveData<>();
        loader.submit(new PageLoader.Callback2<Boolean>() {
            @Override
            public Boolean compute() throws Exception {
                // With no current page or a null shape, nothing is stored and the result is false.
                if (state.getPageState() != null && noteObj != null) {
                    initStore();
                    NoteData noteData = noteObj.toData();
                    // The same mapping, line count into pageNo and page number into pageType, is
                    // used by deleteNote, saveNote and getPageNotes, so a note is only found again
                    // when these match.
                    noteData.pageNo = String.valueOf(state.getPageState().lineCount);
                    noteData.pageType = String.valueOf(state.getPageState().pageNumber);
                    // The page size is passed in so the record is built for this page's dimensions
                    // before it is stored.
                    noteData.toRecord(state.getPageState().getSize());
                    boolean success = noteStore.appendNote(noteData);
                    if (success) {
                        // After success, the shape carries the record's datetime as its tag.
                        noteObj.setTag(noteData.datetime);
                    }
                    return success;
                }
                return false;
            }

            @Override
            public void onSuccess(Boolean result) {
                resultLiveData.setValue(result);
                Logger.debug(TAG, "add note " + (result ? "success" : "fail"));
            }

            @Override
            public void onError(Throwable error) {
                // Errors reach observers as false, the same value as a refused note.
                resultLiveData.setValue(false);
                Logger.debug(TAG, "add note error: " + error.getMessage());
            }
        });

        return resultLiveData;
    }

    /**
     * Looks up notes for the given page state rather than the current one, and uses its width and
     * height in the lookup.
     */
    public LiveData<LoadResult> getPageNotes(PageState pageState) {
        MutableLiveData<LoadResult> result = new MutableLiveData<>();
        loader.submit(new PageLoader.Callback2<LoadResult>() {
            @Override
            public LoadResult compute() throws Exception {
                initStore();
                List<NoteData> notes = noteStore.getPageNotes(pageState.lineCount + "", pageState.pageNumber + "", pageState.getSize().x, pageState.getSize().y);
                // A null list from the store becomes an error result, while an empty list gives a
                // success with no shapes.
                if (notes == null) {
                    return LoadResult.error(String.format("get page:%d note null", pageState.getLineCount()));
                }

                List<BaseNoteShape> list = new ArrayList<>();
                for (NoteData noteData : notes) {
                    BaseNoteShape shape = noteData.toShape();
                    // Notes that cannot be turned into a shape are skipped, not reported.
                    if (shape != null) {
                        list.add(shape);
                    }
                }

                return LoadResult.success(list);
            }

            @Override
            public void onSuccess(LoadResult noteLoadResult) {
                result.setValue(noteLoadResult);
            }

            @Override
            public void onError(Throwable error) {
                result.setValue(LoadResult.error(error.getMessage()));
            }
        });

        return result;
    }

    /**
     * Builds one BookNote per page entry that the store reports, filling only the fields whose
     * keys are present.
     */
    public LiveData<LoadResult> loadBookNotes() {
        MutableLiveData<LoadResult> result = new MutableLiveData<>();
        loader.submit(new PageLoader.Callback2<LoadResult>() {
            @Override
            public LoadResult compute() throws Exception {
                initStore();

                List<Map<String, Object>> pages = noteStore.getPages();
                if (pages == null) {
                    return LoadResult.error("get book note null");
                }

                List<BookNote> notes = new ArrayList<>();
                for (Map<String, Object> page : pages) {
                    BookNote note = new BookNote();
                    // pageNum must be a decimal string, so "12" gives 12; pageType must be an
                    // Integer and datetime a Long. Any other type throws inside compute.
                    if (page.containsKey("pageNum")) {
                        note.setPageNo(Integer.parseInt((String) page.get("pageNum")));
                    }

                    if (page.containsKey("pageType")) {
                        note.setPageType((int) page.get("pageType"));
                    }

                    if (page.containsKey("datetime")) {
                        note.setTime((long) page.get("datetime"));
                    }

                    notes.add(note);
                }

                return LoadResult.success(notes);
            }

            @Override
            public void onSuccess(LoadResult o) {
                // postValue is used here, which LiveData allows from any thread.
                result.postValue(o);
            }

            @Override
            public void onError(Throwable error) {
                result.postValue(LoadResult.error(error.getMessage()));
            }
        });

        return result;
    }

    /**
     * Writes the whole store without returning a result; success or failure shows only in the
     * debug log.
     */
    public void saveAllNotes() {
        loader.submit(new PageLoader.Callback2<Boolean>() {
            @Override
            public Boolean compute() throws Exception {
                initStore();
                return noteStore.save();
            }

            @Override
            public void onSuccess(Boolean result) {
                Logger.debug(TAG, "save all note " + (result ? "success" : "fail"));
            }

            @Override
            public void onError(Throwable error) {
                Logger.debug(TAG, "save all note error: " + error.getMessage());
            }
        });
    }

    /**
     * Removes every note on one page, found by page number and page type as strings; page 5 of
     * type 0 becomes "5" and "0".
     */
    public LiveData<Boolean> deletePageNotes(BookNote note) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();

        loader.submit(new PageLoader.Callback2<Boolean>() {
            @Override
            public Boolean compute() throws Exception {
                if (note != null) {
                    initStore();
                    // Removal happens only for a non-null note, and a null note yields false.
                    return noteStore.removePage(note.getPageNo() + "", note.getPageType() + "");
                }

                return false;
            }

            @Override
            public void onSuccess(Boolean success) {
                result.setValue(success);
                Logger.debug(TAG, "delete page notes " + (success ? "success" : "fail"));
            }

            @Override
            public void onError(Throwable error) {
                result.setValue(false);
                Logger.debug(TAG, "delete page notes error: " + error.getMessage());
            }
        });

        return result;
    }

    /**
     * Rebuilds the note data exactly as addNote does so that the store can match the stored
     * record.
     */
    public LiveData<Boolean> deleteNote(BaseNoteShape shape) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        loader.submit(new PageLoader.Callback2<Boolean>() {
            @Override
            public Boolean compute() throws Exception {
                if (state.getPageState() != null && shape != null) {
                    initStore();
                    NoteData noteData = shape.toData();
                    noteData.pageNo = String.valueOf(state.getPageState().lineCount);
                    noteData.pageType = String.valueOf(state.getPageState().pageNumber);
                    noteData.toRecord(state.getPageState().getSize());
                    return noteStore.removeNote(noteData);
                }
                return false;
            }

            @Override
            public void onSuccess(Boolean success) {
                result.setValue(success);
                Logger.debug(TAG, "delete note " + (success ? "success" : "fail"));
            }

            @Override
            public void onError(Throwable error) {
                result.setValue(false);
                Logger.debug(TAG, "delete note error: " + error.getMessage());
            }
        });

        return result;
    }

    /**
     * Writes changes to an existing note in the background; the caller gets no result, only a log
     * line.
     */
    public void saveNote(BaseNoteShape shape) {
        loader.submit(new PageLoader.Callback2<Boolean>() {
            @Override
            public Boolean compute() throws Exception {
                if (state.getPageState() != null && shape != null) {
                    initStore();
                    NoteData noteData = shape.toData();
                    noteData.pageNo = String.valueOf(state.getPageState().lineCount);
                    noteData.pageType = String.valueOf(state.getPageState().pageNumber);
                    noteData.toRecord(state.getPageState().getSize());
                    boolean success = noteStore.updateNote(noteData);
                    if (success) {
                        // On success the tag is refreshed with the note's datetime, as in addNote.
                        shape.setTag(noteData.datetime);
                    }
                    return success;
                }
                return false;
            }

            @Override
            public void onSuccess(Boolean result) {
                Logger.debug(TAG, "save note " + (result ? "success" : "fail"));
            }

            @Override
            public void onError(Throwable error) {
                Logger.debug(TAG, "save note error: " + error.getMessage());
            }
        });
    }
}
