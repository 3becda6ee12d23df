package app.attachment.popup;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.note.NoteBook;

import app.note.store.NoteBookDao;

import java.util.Collections;
import java.util.List;

/**
 * Keeps the order of a shown list of notebooks and notes: sorts it (notebooks first, pinned
 * first, then by sort value and update time), moves items, and stores the notebooks' sort values.
 */
public class NoteOrderManager {
    private final Context context;
    private final List list;
    private final NoteSorter sorter;

    public NoteOrderManager(Context context, List<? extends Parcelable> list) {
        this.context = context.getApplicationContext();
        this.list = list;
        this.sorter = new NoteSorter(this.context);
    }

    /** Whether a list is bound to be ordered. */
    public boolean isBound() {
        return list != null;
    }

    @SuppressWarnings("unchecked")
    public void sortNotes() {
        if (list != null) {
            Collections.sort(list, NoteSorter.COMPARATOR);
        }
    }

    /** Sorts the list, renumbering the notebooks when their sort values are missing or repeated. */
    public void sortAll() {
        sorter.sortAndCheck(list);
    }

    public void sortBooks(List<NoteBook> books) {
        sorter.sortAndCheck(books);
    }

    /** Stores the sort values and pins of the list's notebooks. */
    public void saveOrder() {
        if (list != null) {
            sorter.saveAll(list);
        }
    }

    /** Stores the given order: the notebooks are numbered by their place in it. */
    public void saveOrder(List<? extends Parcelable> items) {
        if (items == null) {
            return;
        }
        int idx = 2;
        for (Parcelable item : items) {
            if (item instanceof NoteBook) {
                ((NoteBook) item).setSort(idx++);
            }
        }
        sorter.saveAll(items);
    }

    @SuppressWarnings("unchecked")
    public void move(int from, int to) {
        if (list == null || from < 0 || from >= list.size() || to < 0 || to >= list.size()) {
            return;
        }
        Object item = list.remove(from);
        list.add(to, item);
    }

    /** Appends notebooks after the last one of the list and stores their new sort values. */
    @SuppressWarnings("unchecked")
    public void addBooks(List<NoteBook> books) {
        if (books == null || list == null) {
            return;
        }
        double maxSort = 1;
        for (Object item : list) {
            if (item instanceof NoteBook) {
                maxSort = Math.max(maxSort, ((NoteBook) item).getSort());
            }
        }
        NoteBookDao dao = NoteBookDao.getInstance(context);
        for (NoteBook book : books) {
            book.setSort(++maxSort);
            dao.updateStickAndSort(book);
            list.add(book);
        }
    }

    /** Stores a changed notebook and puts it in place of its old copy in the list. */
    @SuppressWarnings("unchecked")
    public boolean updateNoteBook(NoteBook noteBook) {
        boolean updated = NoteBookDao.getInstance(context).updateStickAndSort(noteBook);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Object item = list.get(i);
                if (item instanceof NoteBook && TextUtils.equals(((NoteBook) item).getCid(), noteBook.getCid())) {
                    list.set(i, noteBook);
                }
            }
            Collections.sort(list, NoteSorter.COMPARATOR);
        }
        return updated;
    }
}
