/*
 * Shows each NoteBook as a NoteBookItem row, marks as selected the one whose cid equals the
 * current cid, and passes a tap on a row to NoteBookActionListener.onNoteBookOpened. The notebook
 * list is held by reference, so changes the caller makes to it appear after notifyDataSetChanged.
 * OnItemActionListener gathers the row actions, including pinning, editing, moving, deleting and
 * restoring from the recycle bin.
 */
package lib.app.ui.note.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.widget.NoteBookItem;

import java.util.List;

/**
 * Lists notebooks as {@link NoteBookItem} rows; the current notebook is marked, and a tapped row
 * opens its notebook through the action listener.
 */
public class NoteBookListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held, not copied; getCount treats null as empty, while getItem and getView expect a list.
     */
    private final List<NoteBook> noteBooks;
    private String currentCid;
    private NoteBookActionListener actionListener;

    public NoteBookListAdapter(Context context, List<NoteBook> noteBooks) {
        this.context = context;
        this.noteBooks = noteBooks;
    }

    public void setActionListener(NoteBookActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Takes effect for rows bound after it is set, so the caller must notify the adapter to update
     * rows already shown.
     */
    public void setCurrentCid(String currentCid) {
        this.currentCid = currentCid;
    }

    @Override
    public int getCount() {
        return noteBooks == null ? 0 : noteBooks.size();
    }

    @Override
    public Object getItem(int position) {
        return noteBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a NoteBookItem; any other view is dropped and
        // a new row made.
        NoteBookItem item = convertView instanceof NoteBookItem ? (NoteBookItem) convertView : new NoteBookItem(context);
        final NoteBook noteBook = noteBooks.get(position);
        item.setNoteBook(noteBook);
        // An empty or null current cid selects no row, even a notebook whose own cid is also
        // empty.
        item.setSelected(!TextUtils.isEmpty(currentCid) && TextUtils.equals(currentCid, noteBook.getCid()));
        // A new listener is set on every bind and captures this position's notebook, so a recycled
        // row never opens the notebook it showed before.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no action listener set does nothing.
                if (actionListener != null) {
                    actionListener.onNoteBookOpened(noteBook);
                }
            }
        });
        return item;
    }

    /** Opens a notebook of the list. */
    public interface NoteBookActionListener {
        void onNoteBookOpened(NoteBook notebook);
    }

    /** What is done to a notebook row from its actions. */
    public interface OnItemActionListener {
        void togglePinNoteBook(NoteBook noteBook);

        void onNoteBookEdit(NoteBook noteBook);

        void onNoteBookDelete(NoteBook noteBook);

        void onNoteBookMove(NoteBook noteBook);

        /** Puts a notebook back from the recycle bin. */
        void onReBack(NoteBook noteBook);

        void onNoteBookSelected(NoteBook noteBook);
    }
}
