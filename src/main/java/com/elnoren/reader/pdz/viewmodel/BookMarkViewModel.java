/*
 * Keeps the current book's bookmarks as DownloadRecord objects in a list sorted by
 * bookmarkComparator, and mirrors each add and delete into a NoteRepository built from the book's
 * ReaderState. loadBookmarks replaces the list with the stored records and posts it through
 * bookmarkLiveData; addBookmark and removeBookmarkAt change list and repository together without
 * posting. Each record holds the page type in progress and the page number in status, as
 * buildCurrentBookmark shows. onCleared destroys the repository, so no call should follow it.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import note.data.NoteRepository;
import app.bookpage.loader.LoadResult;
import app.reader.model.DownloadRecord;
import app.reader.model.ReaderState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BookMarkViewModel extends BaseBookViewModel {

    public MediatorLiveData<List<DownloadRecord>> bookmarkLiveData = new MediatorLiveData<>();
    public List<DownloadRecord> bookmarks;
    public NoteRepository bookmarkManager;


    /**
     * Orders by progress and falls back to status on a tie, by subtraction: records with progress
     * 2/status 5 and progress 2/status 3 give 5 - 3 = 2, so the status-3 record sorts first.
     */
    public Comparator<DownloadRecord> bookmarkComparator = new Comparator<DownloadRecord>() {
        @Override
        public int compare(DownloadRecord a, DownloadRecord b) {
            int p1, p2;
            if (a.getProgress() == b.getProgress()) {
                p1 = a.getStatus();
                p2 = b.getStatus();
            } else {
                p1 = a.getProgress();
                p2 = b.getProgress();
            }
            return p1 - p2;
        }
    };


    public BookMarkViewModel(@NonNull Application application, ReaderState state) {
        super(application, state);
        bookmarkManager = new NoteRepository(bookInfo);
        bookmarks = new ArrayList<>();
    }

    public static MediatorLiveData<List<DownloadRecord>> getLiveData(BookMarkViewModel model) {
        return model.bookmarkLiveData;
    }

    public static List<DownloadRecord> getItems(BookMarkViewModel model) {
        return model.bookmarks;
    }

    public static Comparator<DownloadRecord> getComparator(BookMarkViewModel model) {
        return model.bookmarkComparator;
    }


    public LiveData<List<DownloadRecord>> getBookmarkLiveData() {
        return bookmarkLiveData;
    }


    public void removeBookmarkAt(int position) {
        // Out-of-range positions are ignored; the repository delete runs before the list removal
        // so both act on the same record.
        if (0 <= position && position < bookmarks.size()) {

            bookmarkManager.deleteNote(bookmarks.get(position));
            bookmarks.remove(position);

        }
    }


    public List<DownloadRecord> getBookmarks() {
        return bookmarks;
    }

    public void addBookmark(DownloadRecord bookmark) {
        // The timestamp is set on the caller's object, which is then both kept in the list and
        // handed to the repository; re-sorting after each add keeps comparator order without a
        // reload.
        bookmark.setTimestamp(System.currentTimeMillis());
        bookmarks.add(bookmark);
        Collections.sort(bookmarks, bookmarkComparator);
        bookmarkManager.insertNote(bookmark);
    }


    public int indexOfBookmark(DownloadRecord toBookmark) {
        for (int i = 0; i < bookmarks.size(); i++) {
            DownloadRecord bookmark = bookmarks.get(i);
            // A match needs the same url (the ssId set by buildCurrentBookmark), progress and
            // status, so two bookmarks on the same page of one book count as equal and the first
            // index wins.
            if (bookmark.url.equals(toBookmark.url) && bookmark.progress == toBookmark.progress && bookmark.status == toBookmark.status) {

                return i;
            }
        }
        return -1;
    }

    public void deleteBookmark(DownloadRecord bookmark) {
        bookmarkManager.addNote(bookmark);
    }


    public DownloadRecord buildCurrentBookmark() {
        //返回一个收藏的模型
        String ssId = bookInfo.getSsId();
        DownloadRecord bookmark = new DownloadRecord();
        bookmark.url = ssId;
        // For an online book the extra page type and number are used when both are positive;
        // otherwise the record takes the latest note stored for the book.
        if (bookInfo.isOnlineBook()) {
            int pageType = bookInfo.getOnlineBook().getExtraPageType();
            int pageNo = bookInfo.getOnlineBook().getExtraPageNo();
            if (pageType > 0 && pageNo > 0) {
                bookmark.progress = pageType;
                bookmark.status = pageNo;
                return bookmark;
            }
        }
        // Any failure here, such as a missing entry or a value that is not an Integer, is printed
        // and the bookmark is returned with progress and status as the new DownloadRecord had
        // them.
        try {
            Map<String, Object> LatestNote = bookmarkManager.findNotesByBook(ssId);
            if (LatestNote.containsKey("pageType")) {
                bookmark.progress = (int) LatestNote.get("pageType");
            }
            if (LatestNote.containsKey("pageNo")) {
                bookmark.status = (int) LatestNote.get("pageNo");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bookmark;
    }


    public void loadBookmarks() {
        LiveData<LoadResult> liveData = bookmarkManager.loadNotes();

        bookmarkLiveData.addSource(liveData, new Observer<LoadResult>() {

            @Override
            public void onChanged(@Nullable LoadResult loadResult) {
                // The source is removed on the first emission so each loadBookmarks call handles
                // one result; on a failed or null result the old list is posted unchanged, so
                // observers still hear back.
                bookmarkLiveData.removeSource(liveData);
                if (loadResult != null && loadResult.isSuccess()) {
                    List<DownloadRecord> bookmarkList = (List<DownloadRecord>) loadResult.getData();
                    getItems(BookMarkViewModel.this).clear();
                    getItems(BookMarkViewModel.this).addAll(bookmarkList);
                    Collections.sort(getItems(BookMarkViewModel.this), getComparator(BookMarkViewModel.this));
                }
                getLiveData(BookMarkViewModel.this).postValue(getItems(BookMarkViewModel.this));

            }
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
        bookmarkManager.destroy();
    }
}
