/*
 * Backs a list that mixes notebooks and notes. getView reads displayItems and draws each NoteBook
 * as a NoteBookItem and each Note as a NewNoteItem, reusing convertView only when it is already
 * the right view type. Selection state is not stored on the rows. In choice mode each row is
 * marked checked by looking up its cid in mixedItems when mixed mode is on, or in the notes or
 * noteBooks lists otherwise. Display flags such as viewMode, choiceMode, hideCheckbox and showFlag
 * are plain fields read during binding, so callers set them and then call notifyDataSetChanged. Of
 * the setters, only setContentListener refreshes by itself.
 */
package app.note.detail2;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.NewNoteItem;
import com.elnoren.mobile.note.widget.NoteBookItem;
import com.elnoren.mobile.resource.flower.UserFlower;

import app.attachment.popup.DynamicEventListener;
import app.base2.Codes;
import lib.app.ui.note.adapter.NoteBookListAdapter;

import java.util.ArrayList;
import java.util.List;

public class NoteListAdapter extends BaseAdapter {

    public Context context;
    /**
     * These two selection lists are used outside mixed mode. Setters may replace them, including
     * with null, and the lookups treat null as nothing selected.
     */
    public List<Note> notes = new ArrayList<>();
    public List<NoteBook> noteBooks = new ArrayList<>();
    /**
     * Selection list for mixed mode, holding both notebooks and notes.
     */
    public List<Parcelable> mixedItems = new ArrayList<>();
    /**
     * The rows actually shown. The adapter reads this list directly and does not rebuild it from
     * notes or noteBooks.
     */
    public List<Parcelable> displayItems;
    public UserFlower friendFlower;
    public NoteItemListener deleteListener;
    public DynamicEventListener friendListener;
    public NewNoteItem.ContentItemListener contentListener;
    public boolean choiceMode;
    public boolean hideCheckbox;
    public boolean mixedMode = false;
    public NoteBook currentNoteBook;
    public boolean showFlag = false;
    public boolean showEditable = true;
    public boolean showOperable = false;

    public LayoutInflater inflater;

    /**
     * Compared with Codes.CODE_56 and Codes.CODE_32 to decide which controls a row shows.
     */
    public int viewMode;

    public NoteListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        displayItems = new ArrayList<>();
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setHideCheckbox(boolean hideCheckbox) {
        this.hideCheckbox = hideCheckbox;
    }

    public void setMixedMode(boolean mixedMode) {
        this.mixedMode = mixedMode;
    }

    public void setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
    }

    public void setShowEditable(boolean showEditable) {
        this.showEditable = showEditable;
    }

    public void setShowOperable(boolean showOperable) {
        this.showOperable = showOperable;
    }

    @Override
    public int getCount() {
        return displayItems.size();
    }

    @Override
    public Object getItem(int position) {
        return displayItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when displayItems changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof NoteBook) {
            // A recycled view is reused only if it is a NoteBookItem; otherwise a new one is
            // built, so a note view is never rebound as a notebook.
            NoteBookItem noteBookItem = convertView == null || !(convertView instanceof NoteBookItem) ?
                    new NoteBookItem(context) : (NoteBookItem) convertView;
            bindNoteBook(noteBookItem, (NoteBook) item);
            // The count and sort controls follow showEditable and showOperable, and are set after
            // binding.
            noteBookItem.setCountVisible(showEditable);
            noteBookItem.setSortVisible(showOperable);
            return noteBookItem;
        } else if (item instanceof Note) {
            if (convertView == null || !(convertView instanceof NewNoteItem)) {
                convertView = new NewNoteItem(context);
            }
            NewNoteItem newNoteItem = (NewNoteItem) convertView;
            Note note = (Note) item;
            newNoteItem.setFriendFlowerData(friendFlower);
            // In CODE_56 mode the bottom bar is hidden, and after binding the notebook label is
            // set from the note. Every other mode shows the bottom bar.
            if (viewMode == Codes.CODE_56) {
                newNoteItem.setShowBottomBar(false);
            } else {
                newNoteItem.setShowBottomBar(true);
            }
            bindNote(newNoteItem, note);
            if (viewMode == Codes.CODE_56) {
                newNoteItem.setTvNoteBookVisible(note);
            }
            // With hideCheckbox set, the read count is also hidden on note rows.
            if (hideCheckbox) {
                newNoteItem.readCountText.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setContentListener(NewNoteItem.ContentItemListener contentListener) {
        this.contentListener = contentListener;
        // Unlike the other setters, this one redraws at once, since bindNote attaches the listener
        // only outside choice mode.
        notifyDataSetChanged();
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    public void setNoteBooks(List<NoteBook> noteBooks) {
        this.noteBooks = noteBooks;
    }

    public void setDisplayItems(List<Parcelable> displayItems) {
        this.displayItems = displayItems;
    }

    /**
     * Checkbox rules are applied in two passes. The first decides visibility and checked state
     * from choiceMode; the second runs after the actions are set and can override them for
     * non-operable books. For example, take choice mode with viewMode not CODE_32, operable 0,
     * hideCheckbox true and an empty pcid. The box is first shown and checked from the selection,
     * then made unclickable, unchecked and INVISIBLE, which keeps its space in the layout. With a
     * non-empty pcid it becomes GONE instead.
     */
    private void bindNoteBook(NoteBookItem noteBookItem, NoteBook noteBook) {
        if (noteBook == null) return;
        if (choiceMode && viewMode != Codes.CODE_32) {
            noteBookItem.checkBox.setVisibility(View.VISIBLE);
            noteBookItem.checkBox.setChecked(isNoteBookChecked(noteBook));
        } else {
            noteBookItem.checkBox.setVisibility(View.GONE);
        }
        noteBookItem.setNoteBook(noteBook);
        noteBookItem.setDeleteItemListener(deleteListener);
        // CODE_56 mode shows the recycle actions. Otherwise operable 0 resets the actions, and any
        // other value shows edit and delete.
        if (viewMode == Codes.CODE_56) {
            noteBookItem.showRecycleActions();
        } else {
            if (noteBook.getOperable() == 0) {
                noteBookItem.resetActions();
            } else {
                noteBookItem.setShowEditAndDelete( true );
            }
        }
        if (choiceMode && viewMode != Codes.CODE_32) {
            if (noteBook.getOperable() == 0 && hideCheckbox) {
                noteBookItem.checkBox.setClickable(false);
                noteBookItem.checkBox.setChecked(false);
                if (TextUtils.isEmpty(noteBook.getPcid())) {
                    noteBookItem.checkBox.setVisibility(View.INVISIBLE);
                } else {
                    noteBookItem.checkBox.setVisibility(View.GONE);
                }
            } else {
                noteBookItem.checkBox.setClickable(true);
                noteBookItem.checkBox.setVisibility(View.VISIBLE);
            }
        }
        // The cids "-2", "-3" and "-4" hide all actions. This check runs last, so it overrides
        // whatever action setup came before.
        if (TextUtils.equals(noteBook.getCid(), "-2")
                || TextUtils.equals(noteBook.getCid(), "-3")
                || TextUtils.equals(noteBook.getCid(), "-4")) {
            noteBookItem.hideActions();
        }
    }

    private void bindNote(NewNoteItem newNoteItem, Note note) {
        newNoteItem.setChoiceModel(choiceMode);
        newNoteItem.bindNote(note, showFlag);
        // The checkbox is set explicitly both ways because a recycled NewNoteItem can still carry
        // the previous row's state. Outside choice mode the content listener is attached instead.
        if (choiceMode) {
            if (isNoteChecked(note)) {
                newNoteItem.selectCheckBox.setChecked(true);
            } else {
                newNoteItem.selectCheckBox.setChecked(false);
            }
        } else {
            newNoteItem.setContentItemListener(contentListener);
        }
    }

    /**
     * Looks up the book by cid equality, not identity: in mixedItems when mixedMode is on, and in
     * noteBooks otherwise. A null list means not checked. The row's cid must be non-null, since
     * equals is called on it.
     */
    private boolean isNoteBookChecked(NoteBook noteBook) {
        if (mixedMode) {
            if (mixedItems == null) {
                return false;
            }
            for (Parcelable obj : mixedItems) {
                if (obj instanceof NoteBook) {
                    NoteBook book = (NoteBook) obj;
                    if (noteBook.getCid().equals(book.getCid())) {
                        return true;
                    }
                }
            }
        } else {
            if (noteBooks == null) {
                return false;
            }
            for (NoteBook book : noteBooks) {
                if (noteBook.getCid().equals(book.getCid())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isNoteChecked(Note note) {
        if (mixedMode) {
            if (mixedItems == null) {
                return false;
            }
            for (Parcelable obj : mixedItems) {
                // NoteInfo entries are cast to Note and compared by cid like notes; notebooks in
                // the same mixed list are skipped.
                if (obj instanceof Note || obj instanceof NoteInfo) {
                    Note book = (Note) obj;
                    if (note.getCid().equals(book.getCid())) {
                        return true;
                    }
                }
            }
        } else {
            if (notes == null) {
                return false;
            }
            for (Note book : notes) {
                if (note.getCid().equals(book.getCid())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setFriendFlower(UserFlower friendFlower) {
        this.friendFlower = friendFlower;
    }

    public void setNoteItemListener(NoteItemListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setFriendListener(DynamicEventListener friendListener) {
        this.friendListener = friendListener;
    }

    public void setCurrentNoteBook(NoteBook currentNoteBook) {
        this.currentNoteBook = currentNoteBook;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceMode = choiceModel;
    }

    public void setMixedItems(List<Parcelable> items) {
        this.mixedItems = items;
    }

    /**
     * Callbacks for note and notebook actions, added to those inherited from
     * NoteBookListAdapter.OnItemActionListener. The adapter hands an instance to each NoteBookItem
     * as its delete listener.
     */
    public interface NoteItemListener extends NoteBookListAdapter.OnItemActionListener {
        void onNoteBookClicked();

        void onNoteSelected(Note noteBook);

        void onNoteBookSelected(NoteBook noteBook);

        void onNoteEdit(Note note);

        void onNoteBookEdit(NoteBook noteBook);

        void onNoteShare(Note noteBook);

        void onNoteBookShare(NoteBook noteBook);

        void onNoteDelete(Note note);

        void onNoteBookDelete(NoteBook noteBook);

        void onNoteInfoClicked(NoteInfo noteInfo);

        void onNoteMove(Note note);

        void onNoteBookMove(NoteBook noteBook);

        void onNoteBookOpen(NoteBook noteBook);
    }

    /**
     * Gives every callback an empty body, including togglePinNoteBook and onReBack from the parent
     * interface, so a caller can extend it and override only the events it handles.
     */
    public static class NoOpNoteItemListener implements NoteItemListener {

        @Override
        public void togglePinNoteBook(NoteBook noteBook) {

        }

        @Override
        public void onReBack(NoteBook noteBook) {

        }


        @Override
        public void onNoteBookClicked() {

        }

        @Override
        public void onNoteSelected(Note note) {

        }

        @Override
        public void onNoteBookSelected(NoteBook noteBook) {

        }

        @Override
        public void onNoteEdit(Note note) {

        }

        @Override
        public void onNoteBookEdit(NoteBook noteBook) {

        }

        @Override
        public void onNoteShare(Note note) {

        }

        @Override
        public void onNoteBookShare(NoteBook noteBook) {

        }

        @Override
        public void onNoteDelete(Note note) {

        }

        @Override
        public void onNoteBookDelete(NoteBook noteBook) {

        }

        @Override
        public void onNoteInfoClicked(NoteInfo noteInfo) {

        }

        @Override
        public void onNoteMove(Note note) {

        }

        @Override
        public void onNoteBookMove(NoteBook noteBook) {

        }

        @Override
        public void onNoteBookOpen(NoteBook noteBook) {
        }
    }
}
