/*
 * Lets the user pick a destination folder for notes and/or notebooks passed in the fragment
 * arguments, then moves them on a background task and closes the host activity with a result. The
 * list shows the children of the current parent, or of the root, under a header row for that
 * level. Tapping a row moves the selection into it. Sub-folder clicks, folder creation and search
 * each start another activity, and onActivityResult relays what they return. When a
 * ChoiceController is set, the fragment runs embedded: the top bar and search header are hidden,
 * rows come from setKeyword instead of loadFolders, and touching the list hides the keyboard.
 */
package app.note.detail2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.MoveFolderActivity;
import com.elnoren.mobile.note.ui.MoveFolderSearchActivity;
import com.elnoren.mobile.note.ui.NoteBookEditActivity;

import app.choice.BackHandler;
import app.choice.ChoiceController;
import app.attachment.popup.NoteOrderManager;
import app.note.event.NoteMoveEvent;
import app.base2.ThreadPools;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.note.store.NoteBookDao;
import app.note.store.NoteStore;
import app.note.sync.NoteManager;
import app.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

public class MoveNoteFolderFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        NoteBookMoveAdapter.OnSubFolderClickListener, BackHandler {

    /**
     * These request codes tell onActivityResult which activity returned: the nested picker, the
     * notebook editor or the search screen.
     */
    public static final int REQUEST_MOVE_FOLDER = 0x103;
    public static final int REQUEST_CREATE_FOLDER = 0x65;
    public static final int REQUEST_SEARCH_FOLDER = 0xFF18;
    private static Executor EXECUTOR = ThreadPools.getExecutor();
    private ListView listView;
    /**
     * Set only when no note list was passed; whether it is null decides if the result intent
     * carries the moved note.
     */
    private Note selectedNote = null; // 选中要移动的笔记
    private NoteBook selectedNoteBook; // 选中要移动的笔记本
    private ArrayList<Note> selectedNotes;// 所选中移动的笔记列表
    private ArrayList<NoteBook> selectedNoteBooks; // 选中要移动的笔记本列表
    private NoteBookDao noteManager;
    private NoteStore notebookManager;
    /**
     * Stays null when no parent notebook was passed, meaning the root level; onItemClick compares
     * it with the target cid to choose how notebook order is saved.
     */
    private String parentCid; // 父文件夹的cid
    private NoteBook parentNoteBook; // 父文件夹
    /**
     * The same list instance is given to both adapter and bookAdapter, so it is always changed in
     * place (clear/addAll) and never replaced.
     */
    private List<NoteBook> notebooks;
    private NoteBookMoveAdapter adapter;
    private NoteOrderManager bookAdapter;
    private View topView;
    /**
     * Read by initViews and onActivityCreated, so embedded mode only applies if setCallback runs
     * before the view is created.
     */
    private ChoiceController moveCallback;
    private Activity activity;
    private Bundle args;
    private View loadingView;
    private TextView loadingText;
    private View searchHeader;
    private TextView noDataTip;

    /**
     * Builds the header row for a non-root level by reloading the parent from the DAO by
     * parentCid, with its icon hidden.
     */
    private NoteBook currentNoteBook() {
        NoteBook noteBook = noteManager.getByCid(parentCid);
        noteBook.setName(noteBook.getName());
        noteBook.setShowIcon(false);
        return noteBook;
    }

    /**
     * An empty cid marks the root; the row is shown as the header only when no parent notebook was
     * passed.
     */
    private NoteBook createRootNoteBook() {
        NoteBook noteBook = new NoteBook();
        noteBook.setCid("");
        noteBook.setName(getString(R.string.note_root));
        noteBook.setShowIcon(false);
        return noteBook;
    }

    /**
     * Maps each folder cid that currently holds a selected item to true (a null location becomes
     * "" for the root) and each selected notebook's own cid to false. Books are processed after
     * notes, so false wins: a note in book "b" plus selected book "b" (pcid "a") gives {"a": true,
     * "b": false}.
     */
    private Map<String, Boolean> buildCheckedMap() {
        Map<String, Boolean> result = new HashMap<>();
        for (Note curNote : selectedNotes) {
            String nbcid = curNote.getNotebookCid() == null ? "" : curNote.getNotebookCid();
            result.put(nbcid, true);
        }
        for (NoteBook curb : selectedNoteBooks) {
            String nbpcid = curb.getPcid() == null ? "" : curb.getPcid();
            result.put(nbpcid, true);
            result.put(curb.getCid(), false);
        }
        return result;
    }

    /**
     * The window token comes from the focused view, so with no focus there is nothing to hide.
     */
    private void hideSoftInput() {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * Inserts the header at index 0, so callers must fill notebooks with the child folders first;
     * then refreshes the checked flags and the list.
     */
    private void refreshList() {
        if (parentNoteBook == null) {
            notebooks.add(0, createRootNoteBook());
        } else {
            notebooks.add(0, currentNoteBook());
        }
        adapter.setCidChecked(buildCheckedMap());
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs at startup outside embedded mode and after a folder is created; the sorted order is
     * saved before the rows are shown.
     */
    private void loadFolders() {
        List<NoteBook> list = noteManager.listByParent(parentCid);
        bookAdapter.sortBooks(list);
        bookAdapter.saveOrder();
        notebooks.clear();
        notebooks.addAll(list); // add notebook children list
        refreshList();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set up here rather than in onAttach because listView only exists after onCreateView.
        noteManager = NoteBookDao.getInstance(activity);
        notebookManager = NoteStore.getInstance(activity);
        notebooks = new ArrayList<>();
        bookAdapter = new NoteOrderManager(activity, notebooks);
        adapter = new NoteBookMoveAdapter(activity, notebooks);
        listView.setAdapter(adapter);
        adapter.setSubFolderListener(this);

        args = getArguments();
        if (args == null) {
            args = new Bundle();
        }

        // A note list takes precedence; "selNote" is used only when the list is absent or empty,
        // whereas "selNoteBook" is always added to any notebook list.
        selectedNotes = args.getParcelableArrayList("selNoteList");
        if (selectedNotes == null) {
            selectedNotes = new ArrayList<Note>();
        }
        if (selectedNotes.isEmpty()) { // 移动单个笔记
            selectedNote = args.getParcelable("selNote");
            if (selectedNote != null) {
                selectedNotes.add(selectedNote);
            }
        }

        parentNoteBook = args.getParcelable("pNoteBook");

        selectedNoteBooks = args.getParcelableArrayList("selNoteBookList");
        if (selectedNoteBooks == null) {
            selectedNoteBooks = new ArrayList<NoteBook>();
        }
        selectedNoteBook = args.getParcelable("selNoteBook");
        if (selectedNoteBook != null) {
            selectedNoteBooks.add(selectedNoteBook);
        }
        // With nothing to move the host closes and the rest is skipped, so no folders are loaded.
        if (selectedNotes.isEmpty() && selectedNoteBooks.isEmpty()) { // 未选择要移动的笔记或笔记本
            activity.finish();
            return;
        }

        if (parentNoteBook != null)
            parentCid = parentNoteBook.getCid();

        // In embedded mode there is no initial load, because rows arrive through setKeyword. The
        // touch listener returns false so list scrolling and clicks still work.
        if (moveCallback != null) {
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftInput();
                    return false;
                }
            });
        } else {
            loadFolders();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new folder may have been created, so the list is reloaded whatever the result code.
        if (requestCode == REQUEST_CREATE_FOLDER) {
            loadFolders();
        } else if (requestCode == REQUEST_MOVE_FOLDER) {
            // A deeper picker finished the move. For a single note its returned data is forwarded
            // when present, otherwise the local note is sent back.
            if (resultCode == Activity.RESULT_OK) {
                if (selectedNote != null) {
                    Intent intent = new Intent();
                    intent.putExtra("note", selectedNote);
                    activity.setResult(Activity.RESULT_OK, data != null ? data : intent);
                } else {
                    activity.setResult(Activity.RESULT_OK);
                }
                activity.finish();
            }
        }

        // The search screen's result is passed through unchanged.
        if (requestCode == REQUEST_SEARCH_FOLDER && resultCode == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host for finish/setResult; the cast requires the fragment to be hosted by an
        // Activity.
        this.activity = (Activity) context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            activity.finish();
        } else if (v.getId() == R.id.ivCreateFolder) {
            // The current parent, if any, goes to the editor as "pNoteBook".
            Intent intent = new Intent(activity, NoteBookEditActivity.class);
            if (parentNoteBook != null) {
                intent.putExtra("pNoteBook", parentNoteBook);
            }
            startActivityForResult(intent, REQUEST_CREATE_FOLDER);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.move_note_folder_layout, null);
        initViews(layout);
        return layout;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        NoteBook notebook = (NoteBook) adapterView.getItemAtPosition(position);
        // A row with an empty cid is replaced by parentNoteBook when one is set, so the move
        // targets that notebook rather than the root.
        if (StringUtils3.isEmpty(notebook.getCid()) && parentNoteBook != null) {
            notebook = parentNoteBook;
        }
        // Targets the adapter rejects only show a toast; no move starts.
        if (!adapter.isBookSelectable(notebook)) {
            ToastUtils2.showToast(activity, R.string.can_not_move_to_dir);
            return;
        }
        if (moveCallback != null) {
            moveCallback.finishSearch();
        }
        loadingView.setVisibility(View.VISIBLE);
        // Copied into an effectively final local so the anonymous task can capture it.
        NoteBook target = notebook;
        TaskExecutor.getInstance().execute(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                // Only the first selected note's current notebook, re-read from the store, is
                // marked canSync = 1 before all selected notes move to the target cid.
                if (selectedNotes != null && !selectedNotes.isEmpty()) {
                    Note note = selectedNotes.get(0);
                    Note n = notebookManager.getNote(note.getCid());
                    if (n != null) {
                        String notebookCid = n.getNotebookCid();
                        if (!StringUtils3.isEmpty(notebookCid)) {
                            NoteBook book = noteManager.getByCid(notebookCid);
                            if (book != null) {
                                book.setCanSync(1);
                                noteManager.updateBook(book);
                            }
                        }
                    }
                    notebookManager.moveNotesToBook(selectedNotes, target.getCid());
                }
                // Likewise, only the first selected notebook's current parent is marked canSync =
                // 1.
                if (selectedNoteBooks != null && !selectedNoteBooks.isEmpty()) {
                    NoteBook book = selectedNoteBooks.get(0);
                    NoteBook oldbook = noteManager.getByCid(book.getCid());
                    if (oldbook != null) {
                        String pcid = oldbook.getPcid();
                        if (!StringUtils3.isEmpty(pcid)) {
                            NoteBook pbook = noteManager.getByCid(pcid);
                            if (pbook != null) {
                                pbook.setCanSync(1);
                                noteManager.updateBook(pbook);
                            }
                        }
                    }
                    // Same-folder target: the books are appended to the displayed order. Otherwise
                    // the order of the target's children is loaded and saved before appending,
                    // which keeps the stored order consistent.
                    if (StringUtils3.isEqual(target.getCid(), parentCid)) {
                        bookAdapter.addBooks(selectedNoteBooks);
                    } else {
                        List<NoteBook> sources = noteManager.listChildren(target.getCid());
                        NoteOrderManager orderManager = new NoteOrderManager(getContext(), sources);
                        orderManager.saveOrder();
                        orderManager.addBooks(selectedNoteBooks);
                    }
                    // Every selected notebook is reparented to the target. For a non-root target
                    // it also copies the target's open state, group, department and user ids,
                    // introduce, tag, operable and displayable values; root moves keep the book's
                    // own values. Each book is then saved.
                    for (int i = 0; i < selectedNoteBooks.size(); i++) {
                        NoteBook notebook = selectedNoteBooks.get(i);
                        notebook.setPcid(target.getCid());
                        if (!StringUtils3.isEmpty(target.getCid())) {
                            notebook.setOpenedState(target.getOpenedState());
                            notebook.setFriendsGroupIds(target.getFriendsGroupIds());
                            notebook.setCircleGroupIds(target.getCircleGroupIds());
                            notebook.setDeptIds(target.getDeptIds());
                            notebook.setUsersGroupId(target.getUsersGroupId());
                            notebook.setIntroduce(target.getIntroduce());
                            notebook.setTag(target.getTag());
                            notebook.setOperable(target.getOperable());
                            notebook.setDisplayable(target.getDisplayable());
                        }
                        noteManager.updateEditedBook(notebook);
                    }
                }
                return null;
            }
        }).observe(this, new TaskCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                // Refreshes books and starts a sync before finishing. For a single note it records
                // the new notebook cid, returns the note and posts NoteMoveEvent; otherwise it
                // returns RESULT_OK with no data.
                loadingView.setVisibility(View.GONE);
                NoteManager.getInstance(activity).refreshBooks();
                NoteManager.getInstance(activity).startSync();
                if (selectedNote != null) {
                    Intent intent = new Intent();
                    selectedNote.setNotebookCid(target.getCid());
                    intent.putExtra("note", selectedNote);
                    activity.setResult(Activity.RESULT_OK, intent);
                    EventBus.getDefault().post(new NoteMoveEvent(selectedNote));//刷新笔记列表
                } else {
                    activity.setResult(Activity.RESULT_OK);
                }
                activity.finish();
            }

            @Override
            public void onError(Throwable error) {
                // The activity stays open so the user can pick another folder.
                loadingView.setVisibility(View.GONE);
                Toast.makeText(activity, "移动失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onReset() {

    }

    @Override
    public void setKeyword(String text) {
        // In embedded mode the controller's keyword goes straight to searchFolders.
        searchFolders(text);
    }

    /**
     * Arguments may hold selNoteList, selNote, pNoteBook, selNoteBookList and selNoteBook;
     * onActivityCreated reads them.
     */
    public static MoveNoteFolderFragment newInstance(Bundle args) {
        MoveNoteFolderFragment fragment = new MoveNoteFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setCallback(ChoiceController moveCallback) {
        this.moveCallback = moveCallback;
    }

    @Override
    public void onSubFolderClick(NoteBook noteBook) {
        // Opens another picker one level deeper. A copy of args keeps the same selection, with
        // pNoteBook replaced by the clicked folder; the result arrives as REQUEST_MOVE_FOLDER.
        Intent intent = new Intent(activity, MoveFolderActivity.class);
        Bundle bundle = new Bundle(args);
        bundle.putParcelable("pNoteBook", noteBook);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    public void searchFolders(String filter) {
        // Blank keywords are ignored and leave the previous rows in place. Otherwise the trimmed
        // text is searched under parentNoteBook, and a null result counts as empty and shows the
        // no-data tip.
        if (StringUtils3.isBlank(filter)) return;
        filter = filter.trim();
        List<NoteBook> result = NoteManager.getInstance(activity).searchBooks(filter, parentNoteBook);
        if (result == null) {
            result = new ArrayList<>();
        }
        if (result.isEmpty()) {
            noDataTip.setText("暂无搜索结果");
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
        showFolders(result);
    }

    /**
     * Runs from onCreateView, before onActivityCreated sets up the adapters.
     */
    private void initViews(View layout) {
        listView = (ListView) layout.findViewById(R.id.listView);
        loadingView = layout.findViewById(R.id.vLoading);
        loadingText = (TextView) layout.findViewById(R.id.tvLoading);
        topView = layout.findViewById(R.id.rlMoveTop);
        noDataTip = (TextView) layout.findViewById(R.id.tvNoDataTip);
        noDataTip.setVisibility(View.GONE);
        if (moveCallback != null) {
            topView.setVisibility(View.GONE);
        }
        if (moveCallback == null) {
            searchHeader = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
            searchHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MoveFolderSearchActivity.class);
                    // The search screen gets a clone of args so it moves the same selection.
                    Bundle fragBundle = (Bundle) args.clone();//传递参数
                    intent.putExtras(fragBundle);
                    startActivityForResult(intent, REQUEST_SEARCH_FOLDER);
                }
            });
            listView.addHeaderView(searchHeader);
        }
        ImageView ivCreate = (ImageView) layout.findViewById(R.id.ivCreateFolder);
        ivCreate.setVisibility(View.VISIBLE);
        ivCreate.setOnClickListener(this);
        loadingText.setText("正在保存，请稍后...");
        layout.findViewById(R.id.btnLeft).setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Unlike refreshList, no header row is added, so search results list only matching folders;
     * their order is sorted and saved before display.
     */
    private void showFolders(List<NoteBook> result) {
        notebooks.clear();
        adapter.setCidChecked(buildCheckedMap());
        bookAdapter.sortBooks(result);
        bookAdapter.saveOrder();
        notebooks.addAll(result);
        adapter.notifyDataSetChanged();
    }
}
