/*
 * Shows the notebooks and notes of one folder, or of the top level when no parent notebook is
 * given, as a multi-select list. The user can move, delete or restore the selected rows, and can
 * reorder notebooks by dragging them. onAttach keeps the Activity, onCreateView inflates the
 * layout and binds views in initViews, and onActivityCreated reads the arguments and any selection
 * stashed in TempDataCache, builds the adapter and starts loadNotes. The displayed rows in
 * noteList and the two selection lists are fields shared by the adapter, the click handlers and
 * the result callbacks. The modified flag is turned into RESULT_OK for the host Activity on
 * leaving.
 */
package app.note.detail2;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.MoveFolderActivity;
import com.elnoren.mobile.note.ui.NoteBatchEditSearchActivity;
import com.elnoren.mobile.note.viewmodel.NoteRubbishViewModel;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.mobeta.android.dslv.DragSortListView;

import app.lifecycle.BackNavigable;
import app.core.task.BackgroundTask;
import app.choice.ChoiceController;
import app.choice.BackHandler;
import app.base2.Codes;
import app.core.mobile.theme.ThemeManager;
import app.note.event.NoteDeleteEvent;
import app.note.sync.NoteManager;
import app.attachment.popup.NoteOrderManager;
import app.note.store.NoteBookDao;
import app.note.store.NoteStore;
import app.iclass.sync.TempDataCache;
import app.base.BaseFragment;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NoteBatchEditFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, DragSortListView.DropListener, BackNavigable,
        BackHandler {
    /**
     * Request code used when MoveFolderActivity is opened from moveSelected; onActivityResult
     * matches it and removes the moved rows locally instead of reloading.
     */
    public static final int REQUEST_MOVE_FOLDER = 0x296;
    /**
     * Request code used for NoteBatchEditSearchActivity; a RESULT_OK answer reloads the whole list
     * through loadNotes.
     */
    public static final int REQUEST_SEARCH = 0x297;
    /**
     * Set in onAttach from the attaching Context, and used for toasts, dialogs and DAO lookups,
     * and to set the result and finish.
     */
    public Activity activity;

    /**
     * Created in onCreateView with this fragment as scope; restoreSelected and deleteSelected
     * observe the LiveData returned by its restoreNotes and deleteNotes.
     */
    public NoteRubbishViewModel viewModel;

    public View toolbarView;
    public View loadingView;
    public DragSortListView listView;
    public TextView titleView;
    public Button leftButton;
    public CheckBox selectAllBox;
    public View divider;
    public Button rightButton;
    public SearchBar searchBar;

    public View editContainer;
    public TextView moveView;
    public TextView deleteView;

    public View progressView;
    public View emptyView;
    public NoteListAdapter adapter;
    public View waitView;

    /**
     * Null until setKeyword is called, and passed unchanged to listChildrenByName and
     * searchNotesInBooks in loadNotes.
     */
    public String searchKeyword;
    /**
     * Mixed list of NoteBook and Note rows, shown by the adapter and indexed directly by drop.
     * loadNotes refills it in place, with notebooks added before notes and then sortAll applied
     * when there is no filter.
     */
    public ArrayList<Parcelable> noteList;
    /**
     * Read from the "pNoteBook" argument. When it is null, loadNotes lists the top-level notebooks
     * and the uncategorized notes instead of one folder's children.
     */
    public NoteBook parentBook;
    public NoteOrderManager orderManager;
    public NoteBookDao noteBookManager;
    public NoteStore noteManager;
    /**
     * Set through setCallback. When it is non-null, the toolbar is hidden, no search header is
     * added, rows are not operable, notes come from a keyword search, and sortAll is skipped.
     */
    public ChoiceController filter;

    /**
     * Read from the Codes.EXTRA_FROM argument, and 0 if that argument is missing. With
     * Codes.CODE_56 the move button restores and delete goes through the view model. That mode
     * also has no drag, no search header and no initial load.
     */
    public int mode;
    /**
     * Set after any move, delete, restore, reorder or successful search; onBackPressed converts it
     * into RESULT_OK.
     */
    public boolean modified = false;
    /**
     * A value of -1 disables filtering. Otherwise loadNotes keeps only notebooks whose opened
     * state, clamped to 0 or 1, equals this value.
     */
    public int openedFilter = -1;
    /**
     * Number of notebooks in the last loaded list, reduced by removeSelectedItems. At 1 or below
     * the drag controls and the confirm button are hidden, since one notebook cannot be reordered.
     */
    public int itemCount = 0;
    /**
     * Holds the LiveData of the latest restore or delete request, and is replaced on each new
     * request.
     */
    public LiveData<TData<String>> resultLiveData;

    /**
     * Both selection lists are given to the adapter through setNotes and setNoteBooks. Every
     * change to them is followed by updateBottomBar and notifyDataSetChanged so the checks and
     * buttons stay in step.
     */
    public ArrayList<Note> selectedNotes = new ArrayList<>();
    public ArrayList<NoteBook> selectedNoteBooks = new ArrayList<>();

    /**
     * Picks the warning text by mode. The positive button deletes on the server through
     * deleteSelected in CODE_56 mode, and otherwise deletes locally through deletePermanently. The
     * negative button has no action attached.
     */
    public void showDeleteConfirm() {
        String notice;
        if (mode != Codes.CODE_56) {
            notice = getString(R.string.note_batch_edit_delete_notice);
        } else {
            notice = getString(R.string.notebook_without_recyclebin_delete_notice);
        }
        new CustomerDialog(getActivity()).setMessage(notice)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mode == Codes.CODE_56) {
                            deleteSelected();
                        } else {
                            deletePermanently();
                        }
                    }
                })
                .show();
    }

    /**
     * Clickability of the move and delete buttons is only ever set here, so every selection change
     * must call this method. For example, selecting one note turns the divider blue, the texts
     * white and both buttons clickable, and clearing the selection turns them grey again.
     */
    private void updateBottomBar() {
        if (selectedNoteBooks.isEmpty() && selectedNotes.isEmpty()) {
            String grayColor = "#cccccc";
            divider.setBackgroundColor(Color.parseColor(grayColor));

            moveView.setClickable(false);
            deleteView.setClickable(false);

            String textGrayColor = "#999999";
            moveView.setTextColor(Color.parseColor(textGrayColor));
            deleteView.setTextColor(Color.parseColor(textGrayColor));

            String backGrayColor = "#f5f6f8";
            moveView.setBackgroundColor(Color.parseColor(backGrayColor));
            deleteView.setBackgroundColor(Color.parseColor(backGrayColor));

        } else {
            String lightBlue = "#65a5e5";
            divider.setBackgroundColor(Color.parseColor(lightBlue));

            moveView.setClickable(true);
            deleteView.setClickable(true);

            moveView.setTextColor(Color.WHITE);
            deleteView.setTextColor(Color.WHITE);

            moveView.setBackgroundColor(getResources().getColor(R.color.download_subscript_text));
            deleteView.setBackgroundColor(getResources().getColor(com.fanzhou.R.color.color_commen_del));

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The DAOs must exist before loadNotes runs, because its background task reads them.
        noteBookManager = NoteBookDao.getInstance(activity);
        noteManager = NoteStore.getInstance(activity);

        Bundle args = getArguments();
        //增加一次被选中的笔记及文件夹的选择记录
        @SuppressWarnings("unchecked")
        ArrayList<Note> selNoteList = (ArrayList<Note>) TempDataCache.getInstance().get("selNoteList");
        // 若 selNoteList为空，没有赋值操作
        if (selNoteList != null && !selNoteList.isEmpty())
            selectedNotes.addAll(selNoteList);

        // These cache entries are written by onClick just before the search screen opens, so a
        // selection made before searching comes back here.
        @SuppressWarnings("unchecked")
        ArrayList<NoteBook> selNoteBookList = (ArrayList<NoteBook>) TempDataCache.getInstance().get("selNoteBookList");
        if (selNoteBookList != null && !selNoteBookList.isEmpty())
            selectedNoteBooks.addAll(selNoteBookList);

        // Both keys are removed right after reading, so a later creation of this fragment starts
        // without that earlier selection.
        TempDataCache.getInstance().remove("selNoteBookList");
        TempDataCache.getInstance().remove("selNoteList");

        // The argument's notebook name replaces the default title set in initViews.
        if (args != null) {
            parentBook = args.getParcelable("pNoteBook");
            if (parentBook != null) {
                titleView.setText(parentBook.getName());
            }
            openedFilter = args.getInt("openedState", -1);
            mode = args.getInt(Codes.EXTRA_FROM);
            //获取arguments携带的Parcelable
            noteList = args.getParcelableArrayList("pNoteList");
        }

        // The search bar header is added only when there is no filter. Drag sorting is enabled in
        // every mode except CODE_56.
        if (mode != Codes.CODE_56) {
            //搜索searchline，加入头listview
            if (filter == null) {
                listView.addHeaderView(searchBar);
            }

            listView.setDragEnabled(true);
            listView.setDropListener(this);
        } else {
            // In CODE_56 mode the move button is relabelled because onClick sends it to
            // restoreSelected instead.
            moveView.setText(R.string.common_reback);
        }

        // A missing "pNoteList" argument leaves the list null. An empty list keeps the later
        // clear, addAll and size comparisons valid.
        if (noteList == null) {
            noteList = new ArrayList<>();
        }

        // The order manager gets the same list object; drop calls move on it and the confirm
        // button saves the order of noteList.
        orderManager = new NoteOrderManager(activity, noteList);

        //适配器 adapter
        adapter = new NoteListAdapter(activity);
        adapter.setShowEditable(false);
        adapter.setViewMode(mode);
        // Operable controls appear only in normal mode without a filter, which matches the cases
        // where dragging and reordering are used.
        if (mode != Codes.CODE_56 && filter == null) {
            adapter.setShowOperable(true);
        } else {
            adapter.setShowOperable(false);
        }
        adapter.setHideCheckbox(true);
        adapter.setDisplayItems(noteList);
        adapter.setNotes(selectedNotes);
        adapter.setNoteBooks(selectedNoteBooks);
        // Notebook selection made inside the adapter goes through toggleNoteBook. A notebook with
        // operable 0 is ignored, exactly as in onItemClick.
        adapter.setNoteItemListener(new NoteListAdapter.NoOpNoteItemListener() {
            @Override
            public void onNoteBookSelected(NoteBook noteBook) {
                if (noteBook.getOperable() == 0) {
                    return;
                }
                toggleNoteBook(noteBook);
            }
        });
        adapter.setChoiceModel(true);
        listView.setAdapter(adapter);

        // 笔记查询
        if (mode != Codes.CODE_56) {
            loadNotes(false);
        }

        // 拖动排序模块及底部bar显示
        if (parentBook != null) {
            int operable = parentBook.getOperable();
            // A parent notebook with operable 0 hides the bottom bar, the divider and select-all,
            // so nothing inside it can be moved or deleted.
            if (operable == 0) {
                editContainer.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                selectAllBox.setVisibility(View.GONE);
            }
        }

        // Draws the bottom bar for any selection restored from the cache. With no selection it
        // starts disabled.
        updateBottomBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful move only drops the moved rows locally, while a successful search triggers
        // a full reload from storage.
        if (requestCode == REQUEST_MOVE_FOLDER) {
            if (Activity.RESULT_OK == resultCode) {
                modified = true;
                removeSelectedItems();
            }
        } else if (requestCode == REQUEST_SEARCH) {
            if (Activity.RESULT_OK == resultCode) {
                modified = true;
                loadNotes(false);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public boolean onBackPressed() {
        // The host Activity is always finished here; RESULT_OK is set first only when something
        // changed.
        if (modified) {
            activity.setResult(Activity.RESULT_OK);
        }
        activity.finish();

        return super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == leftButton) {
            onBackPressed();
        } else if (view == rightButton) {
            orderManager.saveOrder(noteList);
            NoteManager.getInstance(activity).refreshBooks();

            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else if (view == moveView) {
            if (mode != Codes.CODE_56) {
                moveSelected();
            } else {
                restoreSelected();
            }
        } else if (view == deleteView) {
            tryDeleteSelected();
        } else if (view == selectAllBox) {
            toggleSelectAll();
        } else if (view == searchBar) {
            Bundle bundle = getArguments();
            Intent intent = new Intent(activity, NoteBatchEditSearchActivity.class);
            intent.putExtras(bundle);
            TempDataCache.getInstance().put("selNoteBookList", selectedNoteBooks);
            TempDataCache.getInstance().put("selNoteList", selectedNotes);

            startActivityForResult(intent, REQUEST_SEARCH);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The search bar is inflated on its own because onActivityCreated adds it to the list as a
        // header view.
        View view = inflater.inflate(R.layout.fragment_note_batch_edit, null);

        viewModel = ViewModelProviders.of(this).get(NoteRubbishViewModel.class);

        searchBar = (SearchBar) inflater.inflate(R.layout.search_bar_normal, null);
        searchBar.setMode(ThemeManager.getMode());

        initViews(view);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A header view added without data gives null at its position, so a tap on the search bar
        // row does nothing here.
        Object item = parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        if (item instanceof NoteBook) {
            NoteBook noteBook = (NoteBook) item;
            if (noteBook.getOperable() == 0) {
                return;
            }

            toggleNoteBook(noteBook);
        } else if (item instanceof Note) {
            Note note = (Note) item;

            // Taps toggle membership. When the selected count equals the row count, the box
            // switches to the cancel state. For example, with 3 rows and 2 selected, tapping the
            // third gives 3 == 3 and updateSelectAllState(false).
            if (selectedNotes.contains(note)) {
                selectedNotes.remove(note);
            } else {
                selectedNotes.add(note);
            }

            updateBottomBar();
            if (selectedNotes.size() + selectedNoteBooks.size() == noteList.size()) {
                updateSelectAllState(false);
            } else {
                updateSelectAllState(true);
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setKeyword(String keyword) {
        searchKeyword = keyword;

        // Clearing the list first makes loadNotes show the progress view, because it only shows
        // progress for an empty list.
        noteList.clear();
        loadNotes(false);
    }

    private void initViews(View view) {
        toolbarView = view.findViewById(com.fanzhou.R.id.viewToolbar);
        loadingView = view.findViewById(R.id.viewLoading);
        listView = (DragSortListView) view.findViewById(R.id.listView);

        titleView = (TextView) view.findViewById(R.id.tvTitle);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        //全选选择框
        selectAllBox = (CheckBox) view.findViewById(R.id.btnAllSel);
        // Per the inverted convention below, the box starts checked with the "select all" label.
        updateSelectAllState(true);
        selectAllBox.setVisibility(View.VISIBLE);
        selectAllBox.setOnClickListener(this);

        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setText(getString(R.string.topiclist_code_Sure));
        String textGrayColor = "#999999";
        rightButton.setTextColor(Color.parseColor(textGrayColor));
        rightButton.setOnClickListener(this);
        // The confirm button stays hidden and unclickable until drop makes a real reorder.
        rightButton.setVisibility(View.GONE);
        rightButton.setClickable(false);

        waitView = view.findViewById(com.fanzhou.R.id.vsWait);

        editContainer = view.findViewById(com.fanzhou.R.id.edit_container);
        moveView = (TextView) view.findViewById(com.fanzhou.R.id.tvMove);
        deleteView = (TextView) view.findViewById(R.id.tvDelete);
        // This view is looked up with the same id as waitView; loadNotes toggles it as the
        // progress indicator.
        progressView = view.findViewById(com.fanzhou.R.id.vsWait);
        divider = view.findViewById(R.id.viewDivider);

        if (parentBook == null) {
            titleView.setText(getString(com.fanzhou.R.string.common_batch_edit));
        } else {
            titleView.setText(parentBook.getName());
        }

        //移动到，搜索在filter状况下为false
        if (filter != null) {
            toolbarView.setVisibility(View.GONE);
        } else {
            toolbarView.setVisibility(View.VISIBLE);
        }
        leftButton.setVisibility(View.VISIBLE);

        searchBar.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        moveView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        listView.setOnItemClickListener(this);
    }

    private void toggleNoteBook(NoteBook noteBook) {
        // Toggles the notebook and then keeps the bottom bar and select-all label in step, the
        // same way onItemClick does for notes.
        if (selectedNoteBooks.contains(noteBook)) {
            selectedNoteBooks.remove(noteBook);
        } else {
            selectedNoteBooks.add(noteBook);
        }
        updateBottomBar();
        if (selectedNotes.size() + selectedNoteBooks.size() == noteList.size()) {
            updateSelectAllState(false);
        } else {
            updateSelectAllState(true);
        }

        adapter.notifyDataSetChanged();
    }

    private void loadNotes(final boolean shouldFinishOnEmpty) {
        // Guests get no load at all, so the list keeps its current rows and no progress is shown.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }

        if (noteList.isEmpty()) {
            progressView.setVisibility(View.VISIBLE);
        }

        TaskExecutor.getInstance().execute(new BackgroundTask<List<Parcelable>>() {
            @Override
            public List<Parcelable> doInBackground() {
                // Inside doInBackground, the local named noteList hides the field of the same
                // name; the field is only touched later in onComplete on the callback.
                List<NoteBook> noteBookList = null;
                List<Note> noteList = null;
                //展示此文件夹下的文件与笔记
                if (parentBook != null) {
                    noteBookList = noteBookManager.listChildrenByName(parentBook.getCid(), searchKeyword);
                    // Inside a notebook with operable 0, only child notebooks are listed and notes
                    // stay null.
                    if (parentBook.getOperable() != 0) {
                        if (filter == null) {
                            noteList = noteManager.listByNotebook(parentBook.getCid());
                        } else {
                            noteList = NoteManager.getInstance(activity).searchNotesInBooks(searchKeyword, parentBook);
                            if (noteList != null && !noteList.isEmpty()) {
                                new NoteOrderManager(activity, noteList).sortNotes();
                            }
                        }
                    }
                } else {
                    noteBookList = noteBookManager.listChildrenByName((String) null, searchKeyword);
                    if (filter == null) {
                        noteList = noteManager.listUncategorized();
                    } else {
                        noteList = NoteManager.getInstance(activity).searchNotesInBooks(searchKeyword, (NoteBook) null);
                        if (noteList != null && !noteList.isEmpty()) {
                            new NoteOrderManager(activity, noteList).sortNotes();
                        }
                    }
                }

                // The loop walks backwards so that removing an item does not shift indexes not yet
                // visited. For example, with openedFilter 1, a state of 3 becomes 1 and is kept,
                // and a state of 0 is removed.
                if (openedFilter != -1 && noteBookList != null) {
                    for (int i = noteBookList.size() - 1; i >= 0; i--) {
                        NoteBook noteBook = noteBookList.get(i);
                        int openedState = noteBook.getOpenedState();
                        if (openedState > 0) {
                            openedState = 1;
                        }
                        if (openedState != openedFilter) {
                            noteBookList.remove(i);
                        }
                    }
                }

                List<Parcelable> list = new ArrayList<>();
                // itemCount counts only notebooks after filtering. For example, 2 notebooks and 5
                // notes give itemCount 2 and a list of 7 rows.
                if (noteBookList != null && !noteBookList.isEmpty()) {
                    itemCount = noteBookList.size();
                    list.addAll(noteBookList);
                } else {
                    itemCount = 0;
                }
                if (noteList != null && !noteList.isEmpty()) {
                    list.addAll(noteList);
                }

                // The combined order is applied only without a filter; filtered search results
                // keep the order sortNotes gave them.
                if (filter == null) {
                    new NoteOrderManager(getContext(), list).sortAll();
                }

                return list;
            }
        }).observe(this, new TaskCallback<List<Parcelable>>() {
            @Override
            public void onComplete(List<Parcelable> list) {
                // Nothing is touched once the Activity is destroyed, because the views below
                // belong to it.
                if (ImageLoader2.isDestroyed(activity)) {
                    return;
                }

                progressView.setVisibility(View.GONE);

                // With at most one notebook there is nothing to reorder, so the operable controls
                // and the confirm button are hidden.
                if (itemCount <= 1 && listView.isDragEnabled()) {
                    adapter.setShowOperable(false);
                    rightButton.setVisibility(View.GONE);
                }

                // The field list is refilled in place rather than replaced, so the references held
                // by the adapter and orderManager keep seeing the rows.
                noteList.clear();
                noteList.addAll(list);
                if (shouldFinishOnEmpty && noteList.isEmpty()) {
                    activity.finish();
                }

                // An empty list makes select-all unclickable and grey; otherwise it is clickable
                // and blue.
                if (noteList.isEmpty()) {
                    selectAllBox.setClickable(false);
                    selectAllBox.setTextColor(0xff999999);
                } else {
                    selectAllBox.setClickable(true);
                    selectAllBox.setTextColor(0xff0099ff);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }

    private void moveSelected() {
        if (selectedNoteBooks.isEmpty() && selectedNotes.isEmpty()) {
            ToastUtils2.showText(activity, "请选择要移动的笔记或文件夹");
            return;
        }

        // Notebooks are passed as they are, while notes are passed as stripped copies from
        // copyNotes carrying only the cid, notebook cid and edit status.
        Intent intent = new Intent(activity, MoveFolderActivity.class);
        intent.putExtra("selNoteBookList", selectedNoteBooks);
        intent.putExtra("selNoteList", copyNotes(selectedNotes));
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    private void tryDeleteSelected() {
        // An empty selection shows a toast and never opens the confirm dialog.
        if (selectedNotes.isEmpty() && selectedNoteBooks.isEmpty()) {
            ToastUtils2.showText(activity, "请选择要删除的笔记或文件夹");
            return;
        }

        showDeleteConfirm();
    }

    private void restoreSelected() {
        loadingView.setVisibility(View.VISIBLE);

        // The selected cids are joined with commas and the trailing comma is cut off. Example:
        // notes "a" and "b" become "a,b," and then "a,b". The rows leave the list once the
        // server reports success.
        String cids = "";

        for (Note note : selectedNotes) {
            cids += note.getCid() + ",";
        }
        for (NoteBook noteBook : selectedNoteBooks) {
            cids += noteBook.getCid() + ",";
        }
        if (!TextUtils.isEmpty(cids))
            cids = cids.substring(0, cids.length() - 1);

        // The LiveData is observed with this fragment as owner. The loading view is hidden on
        // every callback, even a null one.
        resultLiveData = viewModel.restoreNotes(activity, cids);
        resultLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> result) {
                if (result != null) {
                    if (result.getResult() == 1) {
                        modified = true;
                        noteList.removeAll(selectedNotes);
                        noteList.removeAll(selectedNoteBooks);
                        selectedNotes.clear();
                        selectedNoteBooks.clear();
                        updateBottomBar();
                        adapter.notifyDataSetChanged();
                        // Once nothing is left, onBackPressed finishes with RESULT_OK, because
                        // modified was just set.
                        if (noteList == null || noteList.isEmpty()) {
                            onBackPressed();
                        }
                    } else {
                        // On failure the rows stay in noteList. The
                        // selection is kept.
                        ToastUtils2.showText(activity, "还原失败");
                    }
                }
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void deleteSelected() {
        loadingView.setVisibility(View.VISIBLE);

        // "Delete all" is detected from the select-all box label when every row is selected. In
        // that case no cids are sent and the whole list is cleared on success.
        boolean isDeleteAll = false;
        // Both the label and the count must agree. A select-all that skipped notebooks with
        // operable 0 leaves the count short, so cids are sent instead.
        if (selectAllBox.getText().equals(getString(R.string.bookCollections_canselSelectAll))
                && selectedNotes.size() + selectedNoteBooks.size() == noteList.size()) {
            isDeleteAll = true;
        }

        String cids = "";

        if (!isDeleteAll) {
            for (Note note : selectedNotes) {
                cids += note.getCid() + ",";
            }
            for (NoteBook noteBook : selectedNoteBooks) {
                cids += noteBook.getCid() + ",";
            }
            if (!TextUtils.isEmpty(cids)) {
                cids = cids.substring(0, cids.length() - 1);
            }
        }
        // When isDeleteAll is true, cids stays empty and the flag alone tells the view model what
        // to delete.
        resultLiveData = viewModel.deleteNotes(activity, cids, isDeleteAll);
        resultLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> result) {
                if (result != null) {
                    // Success removes the selected rows and clears the selection. Failure keeps
                    // both and only shows a toast.
                    if (result.getResult() == 1) {
                        modified = true;
                        noteList.removeAll(selectedNotes);
                        noteList.removeAll(selectedNoteBooks);
                        selectedNotes.clear();
                        selectedNoteBooks.clear();
                        updateBottomBar();
                        adapter.notifyDataSetChanged();
                        if (noteList == null || noteList.isEmpty()) {
                            onBackPressed();
                        }
                    } else {
                        ToastUtils2.showText(activity, "删除失败");
                    }
                }
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void removeSelectedItems() {
        // Rows are removed by equals through List.remove(Object), so each selected item drops its
        // first matching row.
        for (Note note : selectedNotes) {
            noteList.remove(note);
        }
        for (NoteBook noteBook : selectedNoteBooks) {
            noteList.remove(noteBook);
        }
        // Only notebooks lower the count. For example, with itemCount 3 and two notebooks moved,
        // the count becomes 1 and the drag controls are hidden.
        itemCount -= selectedNoteBooks.size();
        if (itemCount <= 1 && listView.isDragEnabled()) {
            adapter.setShowOperable(false);
            rightButton.setVisibility(View.GONE);
        }

        selectedNotes.clear();
        selectedNoteBooks.clear();
        updateBottomBar();
        adapter.notifyDataSetChanged();

        if (noteList.isEmpty()) {
            selectAllBox.setClickable(false);
            selectAllBox.setTextColor(0xff999999);
        } else {
            selectAllBox.setClickable(true);
            selectAllBox.setTextColor(0xff0099ff);
        }

        // An emptied list ends the screen with RESULT_OK.
        if (noteList.isEmpty()) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private void deletePermanently() {
        // Each note is handed to saveOrDelete and announced with a NoteDeleteEvent, and each
        // notebook is deleted by id.
        for (Note note : selectedNotes) {
            noteManager.saveOrDelete(note);
            EventBus.getDefault().post(new NoteDeleteEvent(note));
        }
        for (NoteBook noteBook : selectedNoteBooks) {
            noteBookManager.deleteById(noteBook);
        }

        modified = true;

        // A sync runs only if notes were deleted, and a notebook refresh only if notebooks were.
        if (selectedNotes != null && !selectedNotes.isEmpty()) {
            NoteManager.getInstance(activity).startSync();
        }
        if (selectedNoteBooks != null && !selectedNoteBooks.isEmpty()) {
            NoteManager.getInstance(getActivity()).refreshBooks();
        }

        // This must come last, because it clears the selection lists that the loops above read.
        removeSelectedItems();
    }

    private void toggleSelectAll() {
        // A CheckBox toggles before its click listener runs, so being unchecked here means the box
        // was in the "select all" state. Notebooks with operable 0 are left out of the selection.
        if (!selectAllBox.isChecked()) {
            selectedNoteBooks.clear();
            selectedNotes.clear();
            updateSelectAllState(false);

            for (Object item : noteList) {
                if (item instanceof Note) {
                    Note note = (Note) item;
                    selectedNotes.add(note);
                } else if (item instanceof NoteBook) {
                    NoteBook noteBook = (NoteBook) item;
                    if (noteBook.getOperable() != 0) {
                        selectedNoteBooks.add(noteBook);
                    }
                }
            }
        } else {
            // Otherwise everything is deselected and the box returns to its checked "select all"
            // state.
            selectedNoteBooks.clear();
            selectedNotes.clear();
            updateSelectAllState(true);
        }

        updateBottomBar();
        adapter.notifyDataSetChanged();
    }

    /*
    * 此处flag指checkBox的状态，true为取消全选状态，false为全选状态（相反）
    * */
    private void updateSelectAllState(boolean flag) {
        if (flag) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.bookCollections_SelectAll));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.bookCollections_canselSelectAll));
        }
    }

    /**
     * A null or empty input gives an empty list. Only three fields are carried over into each new
     * Note.
     */
    private ArrayList<Note> copyNotes(List<Note> noteList) {
        ArrayList<Note> copyNoteList = new ArrayList<Note>();
        if (noteList != null && !noteList.isEmpty()) {
            for (Note note : noteList) {
                Note copy = new Note();
                copy.setCid(note.getCid());
                copy.setNotebookCid(note.getNotebookCid());
                copy.setEditStatus(note.getEditStatus());
                copyNoteList.add(copy);
            }
        }

        return copyNoteList;
    }

    /**
     * Builds a fresh NoteBook per input that carries the cid, parent cid, opened state, creator
     * and displayable flag; a null or empty input gives an empty list.
     */
    private ArrayList<NoteBook> copyNoteBooks(List<NoteBook> noteBookList) {
        ArrayList<NoteBook> copyNoteBookList = new ArrayList<NoteBook>();
        if (noteBookList != null && !noteBookList.isEmpty()) {
            for (NoteBook noteBook : noteBookList) {
                NoteBook copy = new NoteBook();
                copy.setCid(noteBook.getCid());
                copy.setPcid(noteBook.getPcid());
                copy.setOpenedState(noteBook.getOpenedState());
                copy.setCreaterPuid(noteBook.getCreaterPuid());
                copy.setDisplayable(noteBook.getDisplayable());
                copyNoteBookList.add(copy);
            }
        }

        return copyNoteBookList;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void drop(int from, int to) {
        // Dropping onto the same position changes nothing and leaves the confirm button as it was.
        if (from == to) {
            return;
        }

        Parcelable fromParcelable = noteList.get(from);
        Parcelable toParcelable = noteList.get(to);
        // Notes cannot be a drag source, and notebooks cannot be dropped onto a note position;
        // each case shows a toast and moves nothing.
        if (fromParcelable instanceof Note) {
            ToastUtils2.showText(activity, "笔记不可手动排序哦");
            return;
        } else if (toParcelable instanceof Note) {
            ToastUtils2.showText(activity, "笔记本不可与笔记混排哦");
            return;
        }

        // The new order is not saved yet; only the confirm button in onClick persists it through
        // saveOrder.
        rightButton.setTextColor(Color.parseColor("#0099ff"));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setClickable(true);

        modified = true;
        // For example, dragging the notebook at 0 to 2 moves it when row 2 is also a notebook,
        // while a drop onto a note row is rejected above.
        orderManager.move(from, to);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setCallback(ChoiceController filter) {
        // initViews, onActivityCreated and loadNotes all read this field, so it must be set before
        // onCreateView to affect the toolbar.
        this.filter = filter;
    }

    @Override
    public boolean canGoBack() {
        // Always allows going back; the actual exit work is done in onBackPressed.
        return true;
    }
}
