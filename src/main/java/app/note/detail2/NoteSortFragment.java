/*
 * Reorders list rows by dragging, and lets the user select notes and notebooks to move or delete
 * them, on a DragSortListView screen. onActivityCreated connects the adapter to sortList and the
 * two selection lists, then loadNotes fills sortList on a background task, optionally limited to
 * one parent notebook and one opened state. Each drop gives the dragged item a sort value midway
 * between its new neighbours and re-sorts the list in memory. Only the finish button writes
 * sortList through NoteSorter.saveAll and starts a sync. Every selection change calls
 * updateActionColors, so the move and delete labels show which actions apply.
 */
package app.note.detail2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.MoveFolderActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;
import com.mobeta.android.dslv.DragSortListView;

import app.base.BaseFragment;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.widget.ToastUtils2;
import app.attachment.popup.NoteSorter;
import app.note.store.NoteBookDao;
import app.note.store.NoteStore;
import app.note.sync.NoteManager;

import java.util.ArrayList;
import java.util.List;

public class NoteSortFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DragSortListView.DropListener {
    /**
     * Request code for the move-folder screen; onActivityResult reloads the list only when this
     * request comes back with RESULT_OK.
     */
    public final static int REQUEST_MOVE_FOLDER = 662;
    private DragSortListView listView;
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private View waitView;
    private NoteListAdapter adapter;
    /**
     * Notes picked by tapping a row; shared with the adapter, sent as trimmed copies to the move
     * screen, and deleted in deleteSelected.
     */
    private ArrayList<Note> selectedNotes = new ArrayList<>();
    /**
     * Notebooks picked through the adapter callback; while this is non-empty, moving is refused.
     */
    private ArrayList<NoteBook> selectedNoteBooks = new ArrayList<>();
    /**
     * Rows shown and reordered: filled by loadNotes, given new sort values in drop, and persisted
     * by the finish button.
     */
    private ArrayList<Parcelable> sortList;
    private NoteSorter orderHelper;
    private NoteBookDao noteBookManager;
    private NoteStore noteManager;
    private NoteBook parentNoteBook;
    /**
     * -1 means no opened-state filter; 0 or 1 keeps only matching notebooks, as applied in
     * loadNotes.
     */
    private int openedState = -1;
    private View loadingView;
    private View contentView;
    private View editContainer;
    private TextView moveView;
    private TextView deleteView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_note_sort, null);
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The helpers are built before loadNotes runs below, because its background task reads
        // them; the views already exist because onCreateView ran initViews.
        orderHelper = new NoteSorter(activity);
        noteBookManager = NoteBookDao.getInstance(activity);
        noteManager = NoteStore.getInstance(activity);
        Bundle argument = getArguments();
        if (argument != null) {
            parentNoteBook = argument.getParcelable("pNoteBook");
            // Without arguments, parentNoteBook stays null, so every notebook is listed, and
            // openedState stays -1.
            openedState = argument.getInt("openedState", -1);
        }
        sortList = new ArrayList<>();
        adapter = new NoteListAdapter(activity);
        adapter.setDisplayItems(sortList);
        adapter.setNotes(selectedNotes);
        adapter.setNoteBooks(selectedNoteBooks);
        // The adapter's share callback on a notebook row serves as the notebook selection toggle;
        // onItemClick ignores taps on notebook rows.
        adapter.setNoteItemListener(new NoteListAdapter.NoOpNoteItemListener() {
            @Override
            public void onNoteBookShare(NoteBook data) {
                toggleNoteBookSelection(data);
            }
        });
        listView.setAdapter(adapter);
        loadNotes();
        updateActionColors();
    }

    private void initViews(View root) {
        listView = (DragSortListView) root.findViewById(com.elnoren.mobile.R.id.listView);
        titleView = (TextView) root.findViewById(com.elnoren.mobile.R.id.tvTitle);
        leftButton = (Button) root.findViewById(com.elnoren.mobile.R.id.btnLeft);
        rightButton = (Button) root.findViewById(com.elnoren.mobile.R.id.btnRight);
        rightButton.setText(getString(com.elnoren.mobile.R.string.grouplist_PresstoMoveFinish));
        rightButton.setTextColor(Color.parseColor("#0099FF"));
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        waitView = root.findViewById(R.id.vsWait);
        editContainer = root.findViewById(R.id.edit_container);
        moveView = (TextView) root.findViewById(R.id.tvMove);
        deleteView = (TextView) root.findViewById(com.elnoren.mobile.R.id.tvDelete);
        loadingView = root.findViewById(R.id.vsWait);

        titleView.setText(getString(com.elnoren.mobile.R.string.grouplist_PresstoMove));
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        moveView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setDropListener(this);
    }

    private void loadNotes() {
        // Guests get no load at all, so the list stays empty and the spinner is never shown.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        // The spinner appears only while the list is empty; reloads after a delete or a move keep
        // the old rows visible until the result arrives.
        if (sortList.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        TaskExecutor.getInstance().submit(new BackgroundTask<List<Parcelable>>() {
            @Override
            public List<Parcelable> doInBackground() {
                List<NoteBook> allNoteBooks;
                if (parentNoteBook != null) {
                    allNoteBooks = noteBookManager.listChildrenWithCounts(parentNoteBook.getCid());
                } else {
                    allNoteBooks = noteBookManager.listAllWithCounts();
                }
                //查询公开/加密本的
                if (openedState != -1 && allNoteBooks != null) {
                    // Walking from the end lets remove(i) drop entries without shifting the
                    // indices still to visit. Any positive state counts as 1, so openedState 1
                    // keeps states 1, 2, 3 and so on, while openedState 0 keeps only state 0.
                    for (int i = allNoteBooks.size() - 1; i >= 0; i--) {
                        int openstate = allNoteBooks.get(i).getOpenedState();
                        if (openstate > 0) {
                            openstate = 1;
                        }
                        if (openstate != openedState) {
                            allNoteBooks.remove(i);
                        }
                    }
                }
                // Notebooks with a positive top value are left out of the sortable list. This loop
                // is skipped when the lookup returned null.
                for (int i = allNoteBooks == null ? -1 : allNoteBooks.size() - 1; i >= 0; i--) {
                    NoteBook book = allNoteBooks.get(i);
                    if (book.getTop() > 0) {
                        allNoteBooks.remove(i);
                    }
                }
                List<Parcelable> result = new ArrayList<>();
                if (allNoteBooks != null) {
                    result.addAll(allNoteBooks);
                }

                // Uses the same ordering call as drop, so freshly loaded rows follow their stored
                // sort values.
                orderHelper.sortAndCheck(result);

                return result;
            }
        }).observe(this, new TaskCallback<List<Parcelable>>() {
            @Override
            public void onComplete(List<Parcelable> result) {
                loadingView.setVisibility(View.GONE);
                // sortList is cleared and refilled rather than reassigned, because this same
                // object was given to the adapter and is read by drop and the finish button.
                sortList.clear();
                sortList.addAll(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex) {
                // On failure the spinner is hidden and any rows from an earlier load stay as they
                // were.
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showText(activity, "加载失败");
            }
        });
    }

    private void toggleNoteBookSelection(NoteBook noteBook) {
        if (selectedNoteBooks.contains(noteBook)) {
            selectedNoteBooks.remove(noteBook);
        } else {
            selectedNoteBooks.add(noteBook);
        }
        updateActionColors();
        adapter.notifyDataSetChanged();
    }

    private void updateActionColors() {
        // The checks run in order: any selected notebook greys out move but keeps delete blue.
        // With nothing selected, both are grey. With only notes selected, both are blue.
        if (!selectedNoteBooks.isEmpty()) {
            moveView.setTextColor(0xFF999999);
            deleteView.setTextColor(0xFF0099FF);
        } else if (selectedNotes.isEmpty()) {
            moveView.setTextColor(0xFF999999);
            deleteView.setTextColor(0xFF999999);
        } else {
            moveView.setTextColor(0xFF0099FF);
            deleteView.setTextColor(0xFF0099FF);
        }
    }

    private void moveSelected() {
        // A selected notebook blocks the move even when notes are selected too, matching the grey
        // move label.
        if (!selectedNoteBooks.isEmpty()) {
            ToastUtils2.showText(activity, "文件夹不能移动");
        } else if (selectedNotes.isEmpty()) {
            ToastUtils2.showText(activity, "请选择要移动的笔记");
        } else {
            Intent intent = new Intent(activity, MoveFolderActivity.class);
            intent.putExtra("selNoteList", cloneNotes(selectedNotes));
            startActivityForResult(intent, REQUEST_MOVE_FOLDER);
        }
    }

    /**
     * Builds new Note objects carrying only cid, notebook cid and edit status, so the intent extra
     * holds just those three fields. A null or empty input yields an empty list.
     */
    private ArrayList<Note> cloneNotes(List<Note> notes) {
        ArrayList<Note> result = new ArrayList<>();
        if (notes == null || notes.isEmpty()) {
            return result;
        }
        for (Note note : notes) {
            Note cloned = new Note();
            cloned.setCid(note.getCid());
            cloned.setNotebookCid(note.getNotebookCid());
            cloned.setEditStatus(note.getEditStatus());
            result.add(cloned);
        }
        return result;
    }

    private void confirmDelete() {
        // Deleting needs at least one note or notebook selected; otherwise a toast asks for a
        // selection and no dialog opens.
        if (selectedNotes.isEmpty() && selectedNoteBooks.isEmpty()) {
            ToastUtils2.showText(activity, "请选择要删除的笔记或文件夹");
        } else {
            showDeleteDialog();
        }
    }

    public void showDeleteDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessageText("删除笔记或笔记本后将无法恢复！\n确认删除？")
                .setCancelButton("取消", null)
                .setConfirmButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelected();
                    }
                }).show();
    }

    /**
     * Notes go through saveOrDelete one by one and notebooks through removeBook. The selections
     * are cleared before the reload so no removed item stays marked, and a sync starts afterwards.
     */
    private void deleteSelected() {
        for (Note note : selectedNotes) {
            noteManager.saveOrDelete(note);
        }
        for (NoteBook noteBook : selectedNoteBooks) {
            noteBookManager.removeBook(noteBook);
        }
        selectedNotes.clear();
        selectedNoteBooks.clear();
        updateActionColors();
        loadNotes();
        NoteManager.getInstance(getActivity()).startSync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MOVE_FOLDER && resultCode == Activity.RESULT_OK) {
            loadNotes();
        }
    }

    @Override
    public void onClick(View v) {
        // The back button finishes without saveAll, so order changes made by drop are not written
        // through NoteSorter.
        if (v == leftButton) {
            activity.finish();
        } else if (v == rightButton) {
            // Persists the current order of sortList, including values set by drop, then syncs
            // before closing.
            orderHelper.saveAll(sortList);
            NoteManager.getInstance(activity).startSync();
            activity.finish();
        }else if (v == moveView){
            moveSelected();
        }else if (v == deleteView){
            confirmDelete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Notebook taps do nothing here; any other row is cast to Note and toggled in
        // selectedNotes.
        if (item instanceof NoteBook) {
            return;
        }
        Note note = (Note) item;
        if (selectedNotes.contains(note)) {
            selectedNotes.remove(note);
        } else {
            selectedNotes.add(note);
        }
        updateActionColors();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void drop(int from, int to) {
        // A drop onto the same position leaves every sort value unchanged.
        if (from == to){
            return;
        }
        // sortList still holds the item at from, so the neighbours are read around to in the
        // unmoved list.
        Parcelable item = sortList.get(from);
        Parcelable another = sortList.get(to);
        double anotherSortValue = NoteSorter.getSortValue(another);
        // Moving up places the item between to-1 and to. With values [1.5, 2.0, 3.0, 4.0] and a
        // move from 3 to 1: pre is 1.5, another is 2.0, and the new value is 1.75. At to 0, 1.0
        // stands for the value before the first row.
        if (from > to) {
            double preSortValue = to > 0 ? NoteSorter.getSortValue(sortList.get(to - 1)) : 1.0;
            NoteSorter.setSortValue(item, (preSortValue + anotherSortValue) / 2);
        } else {
            // Moving down places the item between to and to+1. With [1.5, 2.0, 3.0, 4.0] and a
            // move from 0 to 2: another is 3.0, next is 4.0, and the new value is 3.5. At the last
            // row, next is another + 2.0, so 4.0 gives 5.0.
            double nextSortValue = to < sortList.size() - 1 ? NoteSorter.getSortValue(sortList.get(to + 1)) : anotherSortValue + 2.0;
            NoteSorter.setSortValue(item, (anotherSortValue + nextSortValue) / 2);
        }
        // The list is re-sorted in memory only; nothing is stored until the finish button calls
        // saveAll.
        orderHelper.sortAndCheck(sortList);
        adapter.notifyDataSetChanged();
    }
}
