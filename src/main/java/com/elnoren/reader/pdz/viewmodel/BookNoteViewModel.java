/*
 * Manages a book's note shapes at two levels: the sorted notes list holds one BookNote per page
 * that has notes, while each PageState keeps its own shapes in lines. Adds, deletes, selections
 * and page loads go through NoteManager calls that answer with a LiveData; each method attaches it
 * as a one-shot source to one of the MediatorLiveData fields, drops it on the first emission, then
 * updates local state and emits a result. A page is keyed by the pair BookNote calls pageNo and
 * pageType, taken from PageState.getLineCount and getPageNumber respectively.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.reader.pdz.bean.BookNote;

import app.log.Logger;
import app.bookpage.loader.LoadResult;
import app.reader.model.PageState;
import app.reader.model.ReaderState;
import note.core.NoteManager;
import notes.shape.BaseNoteShape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookNoteViewModel extends BaseBookViewModel {
    public static final String TAG = "BookNoteViewModel";

    /**
     * notesLiveData carries the sorted list, selectedNoteLiveData the note picked by selectNote,
     * and positionLiveData the position whose page shapes finished loading, or -1.
     */
    public MediatorLiveData<List<BookNote>> notesLiveData = new MediatorLiveData<>();
    public MediatorLiveData<BookNote> selectedNoteLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Integer> positionLiveData = new MediatorLiveData<>();

    /**
     * These carry true or false for each addNote and removeNote call.
     */
    public MediatorLiveData<Boolean> addResultLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> deleteResultLiveData = new MediatorLiveData<>();

    public List<BookNote> notes;
    public NoteManager noteManager;

    /**
     * Sorts by page type, then page number: (type 1, no 9) precedes (type 2, no 1), and (type 2,
     * no 3) precedes (type 2, no 7).
     */
    public Comparator<BookNote> noteComparator = new Comparator<BookNote>() {
        @Override
        public int compare(BookNote n1, BookNote n2) {
            int x = n1.getPageType(), y = n2.getPageType();
            if (x > y) {
                return 1;
            } else if (x < y) {
                return -1;
            } else {
                return Integer.compare(n1.getPageNo(), n2.getPageNo());
            }
        }
    };

    public BookNoteViewModel(@NonNull Application application, ReaderState state) {
        super(application, state);
        noteManager = new NoteManager(bookInfo);
        notes = new ArrayList<>();
    }

    public static MediatorLiveData<List<BookNote>> getNotesLiveData(BookNoteViewModel viewModel) {
        return viewModel.notesLiveData;
    }

    public static List<BookNote> getNotes(BookNoteViewModel viewModel) {
        return viewModel.notes;
    }

    public static Comparator<BookNote> getComparator(BookNoteViewModel viewModel) {
        return viewModel.noteComparator;
    }

    public static MediatorLiveData<BookNote> getSelectedNoteLiveData(BookNoteViewModel viewModel) {
        return viewModel.selectedNoteLiveData;
    }

    public static MediatorLiveData<Integer> getPositionLiveData(BookNoteViewModel viewModel) {
        return viewModel.positionLiveData;
    }

    public static MediatorLiveData<Boolean> getAddResultLiveData(BookNoteViewModel viewModel) {
        return viewModel.addResultLiveData;
    }

    public static MediatorLiveData<Boolean> getDeleteResultLiveData(BookNoteViewModel viewModel) {
        return viewModel.deleteResultLiveData;
    }

    public void syncNotes() {
        // Asks NoteManager to persist every note it holds; unlike the other writes, no result is
        // reported back.
        noteManager.saveAllNotes();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // NoteManager is destroyed here, so no method should be called on this view model
        // afterwards.
        noteManager.destroy();
    }

    /**
     * 删除笔记
     */
    public void removeNote(final BaseNoteShape doodle) {
        final LiveData<Boolean> liveData = noteManager.deleteNote(doodle);

        deleteResultLiveData.addSource(liveData, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean result) {
                deleteResultLiveData.removeSource(liveData);
                // A null result counts as failure, since only Boolean.TRUE passes.
                if (Boolean.TRUE == result) {
                    //从页面对象中删除
                    PageState page = bookInfo.getPageState();
                    if (page != null) {
                        List<BaseNoteShape> lines = page.lines;
                        if (lines != null && lines.remove(doodle)) {
                            // The page's BookNote is dropped only when its last shape is gone, and
                            // only then is true emitted; a delete that leaves shapes on the page,
                            // a page with no shape list, or a shape not in that list all end in
                            // false.
                            if (lines.isEmpty()) {
                                // Arguments go in as (lineCount, pageNumber) to match the (pageNo,
                                // pageType) order of indexOfNote.
                                int index = indexOfNote(BookNoteViewModel.this, page.getLineCount(), page.getPageNumber());
                                if (0 <= index && index < getNotes(BookNoteViewModel.this).size()) {
                                    getNotes(BookNoteViewModel.this).remove(index);
                                }
                                getDeleteResultLiveData(BookNoteViewModel.this).setValue(true);
                                return;
                            }

                        }
                    }
                }
                getDeleteResultLiveData(BookNoteViewModel.this).setValue(false);
            }
        });
    }


    /**
     * 更新笔记
     */
    public void updateNote(final BaseNoteShape doodle) {
        // Persists an edited shape without touching the notes list or emitting a result.
        noteManager.saveNote(doodle);
    }

    /**
     * 添加笔记结果
     */
    public LiveData<Boolean> observeAddResult() {
        return addResultLiveData;
    }

    /**
     * 删除笔记结果
     */
    public LiveData<Boolean> observeDeleteResult() {
        return deleteResultLiveData;
    }


    /**
     * Static wrapper so the anonymous observers can reach the private findNoteIndex.
     */
    public static int indexOfNote(BookNoteViewModel viewModel, int pageNo, int pageType) {
        return viewModel.findNoteIndex(pageNo, pageType);
    }


    /**
     * 页面笔记加载结果
     */
    public LiveData<Integer> observePosition() {
        return positionLiveData;
    }


    public void loadNotes() {
        final LiveData<LoadResult> liveData = noteManager.loadBookNotes();
        notesLiveData.addSource(liveData, new Observer<LoadResult>() {

            @Override
            public void onChanged(@Nullable LoadResult loadResult) {
                notesLiveData.removeSource(liveData);
                // The list is replaced only on success; otherwise the existing list is posted as
                // is, so observers get an answer for each loadNotes call.
                if (loadResult != null && loadResult.isSuccess()) {
                    List<BookNote> noteList = (List<BookNote>) loadResult.getData();

                    getNotes(BookNoteViewModel.this).clear();
                    getNotes(BookNoteViewModel.this).addAll(noteList);

                    Collections.sort(getNotes(BookNoteViewModel.this), getComparator(BookNoteViewModel.this));
                }
                getNotesLiveData(BookNoteViewModel.this).postValue(getNotes(BookNoteViewModel.this));

            }
        });
    }

    /**
     * 选择笔记
     */
    public void selectNote(final BookNote note) {
        // The note is published as selected only after NoteManager.deletePageNotes reports TRUE
        // for it; false or null publishes nothing.
        final LiveData<Boolean> liveData = noteManager.deletePageNotes(note);
        selectedNoteLiveData.addSource(liveData, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean result) {
                selectedNoteLiveData.removeSource(liveData);
                if (Boolean.TRUE == result) {
                    getSelectedNoteLiveData(BookNoteViewModel.this).setValue(note);
                }

            }
        });
    }

    /**
     * 笔记列表
     */
    public LiveData<List<BookNote>> observeNotes() {
        return notesLiveData;
    }

    /**
     * 选中笔记项
     */
    public LiveData<BookNote> observeSelectedNote() {
        return selectedNoteLiveData;
    }

    /**
     * 查找笔记在列表中的位置
     */
    public int getNoteIndex(final BookNote bookNote) {
        if (bookNote != null) {
            // A null note gives -1, the same value as a note not in the list.
            return findNoteIndex(bookNote.getPageNo(), bookNote.getPageType());
        }
        return -1;
    }


    private int findNoteIndex(int pageNo, int pageType) {
        // Linear scan returning the first entry with both the same page number and page type, or
        // -1.
        for (int index = 0; index < notes.size(); index++) {
            BookNote note = notes.get(index);
            if (note.getPageNo() == pageNo && note.getPageType() == pageType) {
                return index;
            }
        }
        return -1;
    }


    public void loadPageNotes(final LoadResult<PageState> pageResult, final int position) {
        if (pageResult != null && pageResult.getData() != null) {
            final PageState page = pageResult.getData();
            // Shapes are fetched only when the page has none loaded yet; a page whose lines are
            // already set, or a null result or page, emits nothing.
            if (page.lines == null) {
                final LiveData<LoadResult> liveData = noteManager.getPageNotes(page);
                positionLiveData.addSource(liveData, new Observer<LoadResult>() {
                    @Override
                    public void onChanged(@Nullable LoadResult loadResult) {
                        positionLiveData.removeSource(liveData);
                        // On success the shapes are stored on the page before the position is
                        // emitted, so observers redraw a page that already holds them; on failure
                        // -1 is emitted instead.
                        if (loadResult.isSuccess()) {
                            List<BaseNoteShape> lines = (List<BaseNoteShape>) loadResult.getData();
                            page.lines = lines;
                            getPositionLiveData(BookNoteViewModel.this).setValue(position);
                            Logger.debug(TAG, "get page:+" + page.getLineCount() + "+ note " + lines.size());
                        } else {
                            Logger.debug(TAG, loadResult.getMessage());
                            getPositionLiveData(BookNoteViewModel.this).setValue(-1);
                        }

                    }
                });
            }

        }
    }

    /**
     * 获取所有的note
     */
    public List<BookNote> getNoteList() {
        return notes;
    }


    /**
     * 添加笔记
     */
    public void addNote(final BaseNoteShape doodle) {
        final LiveData<Boolean> liveData = noteManager.addNote(doodle);
        addResultLiveData.addSource(liveData, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean result) {
                addResultLiveData.removeSource(liveData);
                // Null or false from NoteManager emits false without touching the page.
                if (result != null && result) {
                    //先把笔记对象存入当前页面对象
                    PageState page = bookInfo.getPageState();
                    if (page == null) {
                        getAddResultLiveData(BookNoteViewModel.this).setValue(false);
                        return;
                    }
                    // The shape joins the current page even when a BookNote for that page already
                    // exists; only the list entry is conditional.
                    if (page.lines == null) {
                        page.lines = new ArrayList<>();
                    }
                    page.lines.add(doodle);
                    int index = indexOfNote(BookNoteViewModel.this, page.getLineCount(), page.getPageNumber());
                    // 只有笔记原先不存在是要创建一个新的笔记对象
                    if (index == -1) {
                        BookNote note = new BookNote();
                        note.setPageNo(page.lineCount);
                        note.setPageType(page.getPageNumber());
                        note.setSsid(bookInfo.getSsId());
                        note.setTime(System.currentTimeMillis());
                        getNotes(BookNoteViewModel.this).add(note);
                        // Sorting after the add keeps the list in the same comparator order that
                        // loadNotes produces.
                        Collections.sort(getNotes(BookNoteViewModel.this), getComparator(BookNoteViewModel.this));
                        getAddResultLiveData(BookNoteViewModel.this).setValue(true);
                    } else {
                        getAddResultLiveData(BookNoteViewModel.this).setValue(false);
                    }
                } else {
                    getAddResultLiveData(BookNoteViewModel.this).setValue(false);
                }
            }
        });
    }
}
