/*
 * Process-wide manager for local notebooks and notes, built on NoteBookDao and NoteStore and
 * shared through getInstance. Its search methods read from these stores, then either add up note
 * counts per notebook or filter notes by whether the keyword appears in the title or in the
 * plain-text body. Its upload methods delegate to NoteUploader2 or NoteUploader and, on
 * completion, post EventBus events before calling the caller's callback. startSync and syncAll
 * start the various sync loaders; syncAll also queues a delayed editor check and a draft fetch.
 */
package app.note.sync;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import app.base2.BaseManager;
import app.core.task.TaskCallback;
import app.editor.html.EditorUpdateManager;
import app.editor.html.NoteImageLogger;
import app.attachment.popup.NoteDraftSync;
import app.note.event.NoteListChangedEvent;
import app.note.event.NoteSyncResultEvent;
import app.note.event.NoteSyncedEvent;
import app.note.store.NoteBookDao;
import app.note.store.NoteStore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 笔记管理对象
 */
public class NoteManager extends BaseManager {
    public static NoteManager instance;
    public NoteBookDao bookDao;
    public NoteStore noteDao;

    public NoteManager(Context context) {
        super(context);
        bookDao = NoteBookDao.getInstance(context);
        noteDao = NoteStore.getInstance(context);
    }

    /**
     * The single instance keeps the application context, not the passed context, so a short-lived
     * caller's context is not held by the singleton.
     */
    public static synchronized NoteManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoteManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 根据关键字查询本地笔记本，并统计笔记数量
     *
     * @param key 关键字
     */
    public List<NoteBook> findBooks(String key) {
        return findBooksWithCount(key, null);
    }

    /**
     * 根据关键字在父笔记本下查询本地笔记本，并统计笔记数量（含子笔记本中的笔记）
     *
     * @param key    关键字
     * @param parent 父笔记本
     */
    public List<NoteBook> findBooksWithCount(String key, NoteBook parent) {
        // A null list from the DAO is returned as null, while an empty list is returned as it is.
        List<NoteBook> books = bookDao.searchInParent(key, parent);

        if (books == null)
            return null;

        if (books != null && !books.isEmpty()) {
            int count = 0;
            // Each book's count is its own note count plus the count stored on each entry from
            // listChildrenWithCounts. For example, 3 own notes plus children holding 2 and 4 give
            // 9.
            for (NoteBook book : books) {
                count = bookDao.countNotesInBook(book.getCid());
                // 子笔记本中笔记个数
                List<NoteBook> children = bookDao.listChildrenWithCounts(book.getCid());
                if (children != null && !children.isEmpty()) {
                    for (NoteBook child : children) {
                        count += child.getNumCount();
                    }
                }
                book.setNumCount(count);
            }
        }
        return books;
    }
    
    /**
     * 根据关键字查询父笔记本下的本地笔记本
     */
    public List<NoteBook> searchBooks(String key, NoteBook parent) {
        // With no parent, this falls back to findBooksWithCount, so counts are filled in. With a
        // parent, descendants are matched by name and their counts are left as the DAO returns
        // them.
        if (parent == null) {
            return findBooksWithCount(key, parent);
        }
        return bookDao.searchDescendantsByName(parent.getCid(), key);
    }

    /**
     * 从本地查询笔记，包括子笔记本中的笔记
     *
     * @param parent 所在笔记本
     * @param key    关键字
     * @return 匹配的笔记
     */
    public List<Note> searchNotesInBooks(String key, NoteBook parent) {
        // An empty key returns null instead of every note.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // With no usable parent cid, the search covers all notes rather than a single notebook.
        if (parent == null || TextUtils.isEmpty(parent.getCid())) {
            return searchNotes(key, null);
        }
        List<NoteBook> descendants = bookDao.listDescendants(parent.getCid());
        if (descendants != null && !descendants.isEmpty()) {
            // The parent is inserted into the DAO's list at index 0, so the parent's matches come
            // first, followed by each descendant's matches in list order.
            descendants.add(0, parent);
            List<Note> result = new ArrayList<>();
            List<Note> notes;
            for (NoteBook book : descendants) {
                notes = searchNotes(key, book);
                if (notes != null && !notes.isEmpty()) {
                    result.addAll(notes);
                }
            }
            return result;
        }
        // When the parent has no descendants, only the parent itself is searched.
        return searchNotes(key, parent);
    }

    /**
     * 从本地查询笔记
     *
     * @param parent 所在笔记本
     * @param key    关键字
     * @return 标题或正文包含关键字的笔记
     */
    public List<Note> searchNotes(String key, NoteBook parent) {
        List<Note> notes = noteDao.findNotesInBook(key, parent);
        if (notes == null) {
            return null;
        }
        Note note;
        // The loop walks from the end so that remove(i) only shifts entries that have already been
        // checked.
        int i = notes.size() - 1;
        while (i >= 0) {
            note = notes.get(i);
            // Matching uses case-sensitive contains. A title match keeps the note without parsing
            // its body; otherwise the stored content is converted to plain text and checked for
            // the key.
            if (!TextUtils.isEmpty(note.getTitle())
                    && note.getTitle().contains(key)) {
                // 标题中已包含关键字
            } else {
                ContentItems content = new ContentItems(context);
                content.setContentText(note.getContent());
                String plainText = content.getTxtContentText();
                if (TextUtils.isEmpty(plainText) || !plainText.contains(key)) {
                    notes.remove(i);
                }
            }
            i--;
        }
        return notes;
    }

    /**
     * 增加延时检测任务
     */
    private void scheduleRefresh() {
        // Asks the editor update manager to run its check after 1000 ms.
        EditorUpdateManager
                .getInstance(context)
                .scheduleCheck(1000L);
    }

    /**
     * 刷新笔记本数据
     */
    public void refreshBooks() {
        NotebookSyncLoader.getInstance(context).startSync(null);
    }

    /**
     * 从本地查询笔记
     *
     * @param key 关键字
     * @return 匹配的笔记
     */
    public List<Note> searchAllNotes(String key) {
        return searchNotes(key, null);
    }

    public void requestBookInfo(String notebookId,
                                TaskCallback<TData<String>> callback) {
        new NotebookSyncer(context).pushNotebooks(callback, notebookId);
    }

    /**
     * Uploads the notes for cid. The sync and list-change events are posted
     * only when the result is 1.
     */
    public void uploadNotes(final String cid, final TaskCallback<TData<String>> callback) {
        // A null result is forwarded to the callback without posting any event.
        NoteUploader2 uploader = new NoteUploader2(context);
        uploader.uploadNotesAsync(new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> data) {
                if (data == null) {
                    if (callback != null) {
                        callback.onComplete(data);
                    }
                    return;
                }
                // Only a result of 1 posts NoteSyncedEvent followed by NoteListChangedEvent.
                // NoteSyncResultEvent is posted for every non-null result, always before the
                // caller's callback runs.
                if (data.getResult() == 1) {
                    NoteSyncedEvent event = new NoteSyncedEvent();
                    event.setCid(cid);
                    EventBus.getDefault().post(event);

                    NoteListChangedEvent listEvent = new NoteListChangedEvent();
                    listEvent.setCid(cid);
                    EventBus.getDefault().post(listEvent);
                }
                EventBus.getDefault().post(new NoteSyncResultEvent(cid, data));
                if (callback != null) {
                    callback.onComplete(data);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors go straight to the callback, and no event is posted.
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }, cid);
    }

    /**
     * Follows the same event order as uploadNotes, keyed by the note's cid.
     */
    public void updateNote(final Note note,
                           final TaskCallback<TData<String>> callback) {
        NoteUploader uploader = new NoteUploader(context);
        uploader.uploadNote(new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> data) {
                // As in uploadNotes, a null result skips every event; the cid is read from the
                // note when the upload completes.
                if (data == null) {
                    if (callback != null) {
                        callback.onComplete(data);
                    }
                    return;
                }
                if (data.getResult() == 1) {
                    NoteSyncedEvent event = new NoteSyncedEvent();
                    event.setCid(note.getCid());
                    EventBus.getDefault().post(event);

                    NoteListChangedEvent listEvent = new NoteListChangedEvent();
                    listEvent.setCid(note.getCid());
                    EventBus.getDefault().post(listEvent);
                }
                EventBus.getDefault().post(new NoteSyncResultEvent(note.getCid(), data));
                if (callback != null) {
                    callback.onComplete(data);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }, note);
    }

    public void startSync() {
        // The current account's uid is logged before the check, so an empty uid is recorded even
        // though the sync is then skipped.
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        NoteImageLogger.writeNoteImageLog("---NoteManager----startSync---uid====" + uid);
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        syncNotes();
    }

    private void syncNotes() {
        NoteSyncLoader2.getInstance(context).syncNotes(null);
    }

    /**
     * Runs three steps in order: the delayed editor check, the draft fetch, then the note sync
     * check. Only the last step receives the callback.
     */
    public void syncAll(TaskCallback<Integer> callback) {
        scheduleRefresh();
        NoteDraftSync.getInstance(context).fetchDrafts();
        NoteSyncLoader.getInstance(context).checkNoteSync(callback);
    }

}
