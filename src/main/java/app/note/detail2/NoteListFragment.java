/*
 * Shows one level of the note tree as a mixed list of folders and notes, plus a draft-box row and
 * a recycle-bin row at the root, and can run in a selection mode that hands picked items back to
 * the caller. loadNoteList reads the local stores on a background task and returns a map of
 * folders, drafts and note infos; the main-thread callback refills the shared dataList that both
 * NoteListAdapter and NoteOrderManager read. When note infos are present, a share-list loader
 * fetches server praise, reply and read figures and merges them in. The listLoaded and
 * sharedLoaded flags gate the final adapter refresh in refreshEmptyView. Selections travel between
 * screens through TempDataCache under "listSelected", and EventBus events for sync status, synced
 * notes, deletions and folder jumps trigger reloads; registration happens in onCreateView and ends
 * in onDestroy.
 */
package app.note.detail2;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.NoteRecyclebinResouceCount;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.MoveFolderActivity;
import com.elnoren.mobile.note.ui.NoteBookEditActivity;
import com.elnoren.mobile.note.ui.NoteSearchActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.viewmodel.NoteListViewModel;
import com.elnoren.mobile.note.widget.NewNoteItem;
import com.elnoren.mobile.note.widget.NoteBookItem;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.fanzhou.widget.PullToRefreshListView;
import com.fanzhou.widget.SwipeListView;
import com.google.gson.Gson;

import app.api.ApiUrls2;
import app.base.popup.PopupManager;
import app.base2.Codes;
import app.core.lib.async.AsyncJob;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.device.DimenUtils;
import com.android.common.utils.NetworkUtils;
import app.forward.AttachmentFactory;
import app.group.PraisePresenter;
import app.iclass.sync.TempDataCache;
import app.lifecycle.FragmentLauncher;
import app.media.ParcelUtils;
import app.network.Resource2;
import app.attachment.popup.NoteBookCallback;
import app.attachment.popup.AttachmentPopupHelper;
import app.attachment.popup.NoteDraftSync;
import app.attachment.popup.NoteOrderManager;
import app.attachment.popup.DynamicEventBus;
import app.attachment.popup.ShareNoteLoader;
import app.note.event.NoteDeleteEvent;
import app.note.event.NoteSyncedEvent;
import app.note.event.SyncStatusEvent;
import app.note.event.ToNoteBookEvent;
import app.note.menu.NoteBookMenu;
import app.note.store.NoteBookDao;
import app.note.store.NoteDraftDao;
import app.note.store.NoteStore;
import app.note.sync.DraftSyncLoader;
import app.note.sync.NoteManager;
import app.note.sync.NotebookCountCache;
import app.recent.RecentManager;
import app.resource.setting.NoteBookSettings;
import app.schedule2.ChatLauncher;
import app.search.ui.SearchFragment;
import app.user.profile.UserNameChecker;
import app.util2.CommonUtils2;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.voice.AudioRecordManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoteListFragment extends SearchFragment
        implements NoteBookCallback,
        NoteListAdapter.NoteItemListener,
        View.OnClickListener,
        NewNoteItem.ContentItemListener {

    /**
     * Id of the share-list loader; loadShareList destroys it before initLoader so each load runs
     * with the new url bundle instead of handing back the previous loader's result.
     */
    public static final int LOADER_ID_SHARE_NOTES = 599;
    /**
     * Used both for moving a note and for moving a folder; onActivityResult closes the open slide
     * and reloads the list only when the result is RESULT_OK.
     */
    public static final int REQUEST_MOVE_NOTE = 662;
    public static final int REQUEST_EDIT_NOTEBOOK = 636;
    public static final int REQUEST_BATCH_EDIT = 678;
    /**
     * onActivityResult reloads the list for this request whatever the result code is, since the
     * draft editor may have saved or removed the draft.
     */
    public static final int REQUEST_SHOW_NOTE = 679;
    /**
     * Neither this code nor REQUEST_SHARE_NOTEBOOK has its own branch in onActivityResult, so both
     * fall through to refreshSelection, which only recounts the folder rows.
     */
    public static final int REQUEST_SHOW_NOTEBOOK = 680;
    public static final int REQUEST_SHARE_NOTEBOOK = 688;
    /**
     * The only message the handler below reacts to; it makes the adapter redraw.
     */
    public static final int MSG_NOTIFY_DATA = 5;
    /**
     * Shared by the search screen and by child folder screens opened from onBookSelected, so a
     * child's selection result comes back through the same search branch of onActivityResult.
     */
    public static final int REQUEST_SEARCH = 588;

    /**
     * NoteManager singleton set in onAttach; it runs full syncs, folder refreshes and the
     * pending-count query used by the update header.
     */
    public NoteManager syncController;
    public View updateHeaderView;
    public ImageView updateIcon;
    public TextView noticeText;
    public View searchContainer;
    public UserFlower myFlower;
    /**
     * Maximum number of selectable items taken from the "limitCount" argument; 0 or less turns
     * every limit check off.
     */
    public int limitCount;
    public AnimationDrawable updateAnimation;
    /**
     * Value 6 makes createNote tag the editor intent as started from a course.
     */
    public int notebookType;
    public CustomerDialog draftDialog;
    public NoteListViewModel viewModel;
    public String classId;
    public String courseId;
    public CToolbar toolbar;
    public ActionView leftAction;
    public ActionView rightAction;
    public ActionView rightAction2;
    public TextView titleView;
    public AsyncJob<Map<String, List>> loaderTask;
    public Activity activity;
    public LoaderManager loaderManager;
    public View loadingView;
    public SwipeListView listView;
    public NoteListAdapter noteAdapter;
    /**
     * Width of one item used in the share-list url, computed in onAttach as a third of the screen
     * width minus 36dp; for example a 1080 px wide screen at density 3 gives (1080 - 108) / 3 =
     * 324.
     */
    public int itemWidth;
    public View noListTip;
    public View noDataArrow;
    public TextView noDataTip;
    public Bundle arguments;
    /**
     * Comes from the Codes.EXTRA_FROM argument; FROM_SELECT_NOTE makes the limit checks count only
     * notes, and FROM_JUMP_NOTEBOOK changes how toNoteBook closes the screen.
     */
    public int listType;
    public View searchBarView;
    public SearchBar searchBar;
    public NoteStore noteManager;
    public NoteBookDao notebookManager;
    public NoteBook notebook;
    public String keyword;
    /**
     * True when the screen was opened to pick items; it switches off swiping, the draft-box row,
     * the recycle-bin row and the unsynced-count header.
     */
    public boolean choiceModel;
    /**
     * Built in onAttach over the same dataList instance; isBound decides whether checkSyncing
     * refreshes folders, and updateNoteBook persists a pin change.
     */
    public NoteOrderManager noteListAdapter;
    /**
     * Backing list of the visible rows, shared by reference with the adapter and NoteOrderManager;
     * folders always sit before notes, which loadRecycleBinCount depends on, and every change must
     * be followed by notifyDataSetChanged.
     */
    public ArrayList<Parcelable> dataList;
    /**
     * Picked items of any kind (Note, NoteInfo or NoteBook); the adapter receives this same list
     * through setMixedItems, so toggles show without passing it again.
     */
    public ArrayList<Parcelable> selectedItems = new ArrayList<>();

    /**
     * -1,合并列表；
     * 0, 普通私有笔记；
     * 1，共享笔记；
     */
    public int openedState = -1;

    /**
     * Both flags are cleared at the start of loadNoteList; the adapter is only notified from
     * refreshEmptyView once the local list and the share-list pass have each set theirs.
     */
    public boolean sharedLoaded = false;
    public boolean listLoaded = false;
    /**
     * Last share list received from the server; onLoadFinished rewrites it on the main thread
     * while mergePraiseState reads it from the background task, so both sides lock on this object.
     */
    public List<NoteInfo> shareNoteInfos = new ArrayList<>();

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment; it also runs the delayed footer, header and float-window tasks.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_NOTIFY_DATA) {
                if (noteAdapter != null) {
                    noteAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Left action goes back; right action creates a note, or in selection mode returns the
     * selection; the second right action clears the draft box when the current folder cid is "-2"
     * and opens the folder menu otherwise.
     */
    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View target) {
            if (target == NoteListFragment.this.toolbar.getLeftAction()) {
                activity.onBackPressed();
            } else if (target == NoteListFragment.this.toolbar.getRightAction()) {
                if (!choiceModel) {
                    createNote();
                } else {
                    finishWithSelection();
                }
            } else if (target == NoteListFragment.this.toolbar.getRightAction2()) {
                if (notebook != null && TextUtils.equals(notebook.getCid(), "-2")) {
                    showClearDraftDialog();
                } else {
                    showNotebookMenu(rightAction2);
                }
            }
        }
    };

    /**
     * Stops silently when UserNameChecker reports an incomplete user name; the request code 62226
     * is matched in onActivityResult only to return early without refreshing.
     */
    public void createNote() {
        if (!UserNameChecker.requireCompleteUserName(getContext(), false)) {
            return;
        }
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        intent.putExtra("noteBook", notebook);
        intent.putExtra("useNewEditor", true);
        intent.putExtra("isSaveDraft", true);
        if (notebookType == 6) {
            intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_COURSE);
        }
        intent.putExtra("classId", classId);
        intent.putExtra("courseId", courseId);
        startActivityForResult(intent, 62226);
    }

    /**
     * The new folder inherits the screen's openedState and, inside a folder, gets the current
     * folder as its parent.
     */
    public void createNoteBook() {
        Intent intent = new Intent(getActivity(), NoteBookEditActivity.class);
        intent.putExtra("openedState", openedState);
        if (notebook != null) {
            intent.putExtra("pNoteBook", notebook);
        }
        startActivityForResult(intent, REQUEST_EDIT_NOTEBOOK);
    }

    /**
     * Does nothing outside selection mode; both branches hand setActionStyle the full number of
     * selected items, folders included.
     */
    public void updateSelectionCount() {
        if (!choiceModel) {
            return;
        }
        if (listType != Codes.FROM_SELECT_NOTE) {
            int size = selectedItems.size();
            setActionStyle(rightAction, size);
        } else {
            setActionStyle(rightAction, selectedItems.size());
        }
    }

    /**
     * Opens the batch-edit screen for the current folder; a RESULT_OK reply reloads the list.
     */
    private void openBatchEdit() {
        Bundle bd = new Bundle();
        bd.putParcelable("pNoteBook", notebook);
        FragmentLauncher.startFragmentForResult(this, NoteBatchEditFragment.class, bd, REQUEST_BATCH_EDIT);
    }

    private void openBatchEditEntry() {
        openBatchEdit();
    }

    /**
     * Walks backwards so that removing an entry never shifts an index that has not been checked
     * yet; folder rows are kept.
     */
    private void removeNotesFromList() {
        for (int index = dataList.size() - 1; index >= 0; index--) {
            if (dataList.get(index) instanceof NoteInfo) {
                dataList.remove(index);
            }
        }
    }

    /**
     * Notifies the adapter only after both the local load and the share-list pass have finished,
     * then shows the search box only when at least one row exists.
     */
    private void refreshEmptyView() {
        //refresh when everything ready
        if (listLoaded && sharedLoaded) {
            noteAdapter.notifyDataSetChanged();
        }
        if (dataList.size() >= 1) { //note book 有数据
            searchContainer.setVisibility(View.VISIBLE);
        } else {
            searchContainer.setVisibility(View.GONE);
        }
    }

    private void clearDraftBox() {
        // Uses the activity as the lifecycle owner, so updates stop when the activity is
        // destroyed; the spinner shows while loading and is hidden on success or error.
        NoteDraftSync.getInstance(activity)
                .observeDrafts(activity, new Observer<Resource2<TData<String>>>() {

                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            TData<String> tData = resource.data;
                            if (tData != null) {
                                // A result of 1 means the server cleared the drafts: the local
                                // draft table is wiped, the list is emptied, the empty tip and
                                // search box update, and the footer is hidden one second later.
                                if (tData.getResult() == 1) {
                                    NoteDraftDao.getInstance(activity).clearDrafts();
                                    dataList.clear();
                                    noteAdapter.notifyDataSetChanged();
                                    updateEmptyTip();
                                    if (dataList.size() >= 1) {
                                        searchContainer.setVisibility(View.VISIBLE);
                                    } else {
                                        searchContainer.setVisibility(View.GONE);
                                    }
                                    scheduleListRefresh();
                                } else {
                                    // Any other result shows the server's message when it has one,
                                    // otherwise a fixed failure text.
                                    if (!TextUtils.isEmpty(tData.getErrorMsg())) {
                                        ToastUtils2.showToast(activity,
                                                tData.getErrorMsg());
                                    } else {
                                        ToastUtils2.showToast(activity, "清空失败!");
                                    }
                                }
                            } else {
                                ToastUtils2.showToast(activity, "清空失败!");
                            }
                        } else if (resource.isError()) {
                            // A failed request shows the error's message, or the fixed failure
                            // text when there is no error object.
                            loadingView.setVisibility(View.GONE);
                            if (resource.error != null) {
                                ToastUtils2.showToast(activity,
                                        resource.error.getMessage());
                            } else {
                                ToastUtils2.showToast(activity, "清空失败!");
                            }
                        }
                    }
                });
    }

    /**
     * 初始化UI
     *
     * @param rootView root view
     */
    private void initView(View rootView) {
        // Must run after onCreateView has inflated the search bar, because the click listener
        // below is set on searchBar.
        toolbar = rootView.findViewById(com.elnoren.mobile.R.id.toolbar);
        titleView = toolbar.getTitleView();
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.VISIBLE);
        rightAction2 = toolbar.getRightAction2();
        rightAction2.setVisibility(View.GONE);
        toolbar.setOnActionClickListener(toolbarListener);

        // Before opening the search screen the current selection goes into TempDataCache and its
        // size into the fragment's own arguments bundle, so later copies of the arguments also
        // carry "selCount".
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(), NoteSearchActivity.class);
                arguments.putInt("selCount", selectedItems.size());
                TempDataCache.getInstance().put("listSelected", selectedItems);
                it.putExtras(arguments);
                startActivityForResult(it, REQUEST_SEARCH);
            }
        });
        /**
         * 用于控制搜索框的显示或隐藏。
         */
        searchContainer = searchBar.findViewById(com.elnoren.scan.R.id.container);

        // 点击标题栏回到列表顶部
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
        // attached comes from SearchFragment; when this list is embedded as a search result the
        // toolbar is hidden.
        if (!attached) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }

        // The update header and its views must be assigned before loadUnsyncCount runs, since its
        // callback writes to them.
        updateHeaderView = rootView.findViewById(com.elnoren.mobile.R.id.rl_updateHeader);
        updateHeaderView.setOnClickListener(this);
        updateIcon = rootView.findViewById(com.fanzhou.R.id.ivImage);
        noticeText = rootView.findViewById(com.elnoren.mobile.R.id.tv_Notice);
        loadUnsyncCount();

        loadingView = rootView.findViewById(com.elnoren.mobile.R.id.viewLoading);
        /**
         * 设置列表和空列表视图
         */
        noListTip = rootView.findViewById(com.elnoren.mobile.R.id.vg_no_list_tip);
        noDataArrow = rootView.findViewById(com.elnoren.mobile.R.id.tv_no_data_arrow);
        // In selection mode this clears the right action icon, but the next line sets it again;
        // the else branch further down clears it once more for selection or embedded mode.
        hideSortIcon(rootView);

        rightAction.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.ic_new_topic, 0, 0, 0);
        if (!choiceModel && !attached) {
            // At the root the second action shows an add icon, inside a folder a menu icon; it is
            // shown only for a normal, non-embedded list.
            if (notebook == null) {
                rightAction2.setCompoundDrawablesWithIntrinsicBounds(com.fanzhou.R.drawable.icon_group_add, 0, 0, 0);
            } else {
                rightAction2.setCompoundDrawablesWithIntrinsicBounds(com.fanzhou.R.drawable.home_menu_left, 0, 0, 0);
            }
            rightAction2.setVisibility(View.VISIBLE);
        } else {
            rightAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // A folder whose getOperable() is 0 hides the create action unless the screen is picking
        // items.
        if (!choiceModel && notebook != null && notebook.getOperable() == 0) {
            rightAction.setVisibility(View.GONE);
        }

        if (notebook != null) {
            titleView.setText(notebook.getName());

            // An opened state above 0 gives the title the public icon, otherwise the plain folder
            // icon.
            if (notebook != null && notebook.getOpenedState() > 0) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.note_detail_title_public_icon, 0, 0, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.note_detail_title_icon, 0, 0, 0);
            }
            // Inside the draft box the title gets the draft icon, the create action is hidden and
            // the second action turns into a text clear button; updateEmptyTip later greys it out
            // when the box is empty.
            if (TextUtils.equals(notebook.getCid(), "-2")) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.note_draft_title_icon, 0, 0, 0);
                rightAction2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rightAction.setVisibility(View.GONE);
                rightAction2.setVisibility(View.VISIBLE);
                rightAction2.setText(com.elnoren.mobile.R.string.common_clear);
            } else if (TextUtils.equals(notebook.getCid(), "-3")) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.note_recycle_title_icon, 0, 0, 0);
            }

        } else {
            // At the root the title depends on openedState: 0 or -1 shows the "my notes" string, 1
            // shows a fixed shared title.
            titleView.setText(openedState <= 0 ? activity.getString(com.elnoren.mobile.R.string.dynamic_my_note) : "共享给好友");
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        listView = rootView.findViewById(com.elnoren.mobile.R.id.lvTopic);
        // The whole level is loaded at once, so paging is turned off and the footer is only shown
        // or hidden by scheduleListRefresh.
        listView.setHasMoreData(false);
        listView.setFooterBackground(0xfff5f6f8);
        listView.setFooterPaddingBottom(DisplayUtils.dpToPx(activity, 8.0F));
        // Swiping is set to the default mode only outside selection mode, although enableSwipe
        // runs in both cases.
        if (!choiceModel) {
            listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        }
        listView.enableSwipe();
        bindListListeners();

        // The search bar is added as a list header only in the normal screen, which is why the
        // item listeners skip positions below getHeaderViewsCount().
        if (!attached) {
            listView.addHeaderView(searchBarView);
        }

        // The adapter receives dataList and selectedItems by reference, so later changes to these
        // lists only need notifyDataSetChanged.
        noteAdapter = new NoteListAdapter(activity);
        noteAdapter.setNoteItemListener(this);
        noteAdapter.setContentListener(this);
        noteAdapter.setDisplayItems(dataList);
        noteAdapter.setCurrentNoteBook(notebook);
        noteAdapter.setChoiceModel(choiceModel);
        noteAdapter.setMixedMode(true);
        noteAdapter.setMixedItems(selectedItems);
        noteAdapter.setViewMode(listType);

        listView.setAdapter(noteAdapter);

        noDataTip = rootView.findViewById(com.elnoren.mobile.R.id.tvNoDataTip);
        // Embedded mode shows a no-search-result tip, selection mode a plain empty text, and the
        // root a hint to create a folder.
        if (attached) {
            noteAdapter.setShowFlag(true);
            noDataTip.setText(getString(com.fanzhou.R.string.common_no_search_result));
        } else if (notebook != null) {
            if (choiceModel) {
                noDataTip.setText("还没有任何笔记哦");
            } else {
                // The early return skips the rest of initView, so setOpenLongClickMod is not
                // called for the draft box.
                if (TextUtils.equals(notebook.getCid(), "-2")) {
                    noDataTip.setText("草稿箱空空如也");
                    return;
                }
                String des = getString(com.elnoren.mobile.R.string.note_nonoteandwrite);
                // Makes the three characters starting at the found index a blue clickable link
                // that calls createNote; when the phrase is missing the plain string is shown.
                int clickPos = des.indexOf("写一条");
                if (clickPos >= 0) {
                    final SpannableString ss = new SpannableString(des);
                    ClickableSpan span = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            createNote();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(0xff0099ff);
                        }
                    };
                    ss.setSpan(span, clickPos, clickPos + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    noDataTip.setText(ss);
                    // LinkMovementMethod is needed for the ClickableSpan to receive taps inside a
                    // TextView.
                    noDataTip.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    noDataTip.setText(des);
                }
            }
        } else {
            noDataTip.setText("没有笔记文件夹,新建一个吧");
        }

        listView.setOpenLongClickMod(true);

        // Refreshes the right action's count style so a selection handed over in onAttach shows at
        // once.
        if (choiceModel) {
            updateSelectionCount();
        }
    }

    /**
     * 加载列表
     */
    private void loadNoteList() {
        // Embedded search mode with an empty keyword loads nothing and keeps the current rows.
        if (attached && TextUtils.isEmpty(keyword)) {
            return;
        }
        // The spinner is shown only for a first load, so a reload keeps the old rows visible until
        // new data arrives.
        if (dataList.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Both flags are cleared before the task starts; a stale share-list result cannot then
        // trigger the final notify before this load finishes.
        sharedLoaded = false;
        listLoaded = false;
        TaskExecutor.getInstance().submit(new BackgroundTask<Map<String, List>>() {
            @Override
            public Map<String, List> doInBackground() {
                List<Note> shareNoteList = new ArrayList<>();
                List<NoteInfo> shareNoteList1 = new ArrayList<>();
                List<NoteBook> bookList = null;
                List<Note> noteList = null;
                // Any non-null keyword, even an empty one, takes the search path; keyword is only
                // set by setKeyword.
                if (keyword != null) {
                    // Searching inside the draft box uses searchNotesLocal and then drops the one
                    // draft whose cid equals the current record path, if a record path is set.
                    if (notebook != null && TextUtils.equals(notebook.getCid(), "-2")) {
                        //搜索草稿箱
                        noteList = searchNotesLocal(keyword);
                        if (!TextUtils.isEmpty(AudioRecordManager.getRecordPath())
                                && noteList != null && !noteList.isEmpty()) {
                            for (Note n : noteList) {
                                if (TextUtils.equals(n.getCid(), AudioRecordManager.getRecordPath())) {
                                    // Breaking right after the removal avoids a
                                    // ConcurrentModificationException from the for-each iterator.
                                    noteList.remove(n);
                                    break;
                                }
                            }
                        }
                    } else {
                        // Folder matches come from searchNoteBooks; note matches are collected
                        // from the current folder and every descendant folder, one search per
                        // folder.
                        bookList = searchNoteBooks(keyword);
                        if (notebook != null) {
                            List<NoteBook> booksQueue = notebookManager.listDescendants(notebook.getCid());
                            if (booksQueue == null) {
                                booksQueue = new ArrayList<>();
                            }
                            // The current folder is appended after its descendants, so its own
                            // notes come last in the merged result.
                            booksQueue.add(notebook);
                            if (booksQueue != null && !booksQueue.isEmpty()) {
                                for (NoteBook book : booksQueue) {
                                    List<Note> list = searchNotesInBook(keyword, book);
                                    if (list != null && !list.isEmpty()) {
                                        if (noteList == null) {
                                            noteList = new ArrayList<>();
                                        }
                                        noteList.addAll(list);
                                    }

                                }
                            }
                        } else {
                            // At the root, one search covers all notes with a null folder.
                            noteList = searchNotesInBook(keyword, null);
                        }
                    }
                } else if (notebook != null) {
                    // Each direct child that isChangedOpenedState reports as differing from the
                    // current folder gets the parent's sharing settings copied over and is saved
                    // back through updateBook.
                    bookList = notebookManager.listChildren(notebook.getCid());
                    for (NoteBook book : bookList) {
                        if (book.isChangedOpenedState(notebook)) {
                            book.setOpenedState(notebook.getOpenedState());
                            book.setFriendsGroupIds(notebook.getFriendsGroupIds());
                            book.setCircleGroupIds(notebook.getCircleGroupIds());
                            book.setDeptIds(notebook.getDeptIds());
                            book.setTag(notebook.getTag());
                            book.setUsersGroupId(notebook.getUsersGroupId());
                            book.setIntroduce(notebook.getIntroduce());
                            book.setOperable(notebook.getOperable());
                            book.setDisplayable(notebook.getDisplayable());
                            notebookManager.updateBook(book);
                        }
                    }
                    // In the draft box the rows are drafts with edit status 5, minus the draft
                    // bound to the current record path; other folders list their own notes.
                    if (TextUtils.equals(notebook.getCid(), "-2")) {
                        //草稿箱
                        noteList = NoteDraftDao.getInstance(activity).listByEditStatus(5);
                        if (!TextUtils.isEmpty(AudioRecordManager.getRecordPath())
                                && noteList != null && !noteList.isEmpty()) {
                            for (Note n : noteList) {
                                if (TextUtils.equals(n.getCid(), AudioRecordManager.getRecordPath())) {
                                    noteList.remove(n);
                                    break;
                                }
                            }
                        }
                    } else
                        noteList = noteManager.listByNotebook(notebook.getCid());
                } else {
                    // At the root, top-level folders are filtered by openedState; any state above
                    // 0 is treated as 1, so with openedState 1 a folder in state 2 stays and one
                    // in state 0 is removed, while -1 keeps all.
                    bookList = notebookManager.listByParent(null);
                    if (openedState != -1 && bookList != null) {
                        for (int i = bookList.size() - 1; i >= 0; i--) {
                            NoteBook book = bookList.get(i);
                            int opened = book.getOpenedState();
                            if (opened > 0) opened = 1;
                            if (opened != openedState) {
                                bookList.remove(i);
                            }
                        }
                    }
                    // Loose notes without a folder are listed only for the merged or private root;
                    // the shared root shows folders only.
                    if (openedState <= 0) {
                        noteList = noteManager.listUncategorized();
                    } else {
                        noteList = new ArrayList<>();
                    }
                }
                // The draft-box row with cid "-2" is put first in the folder list only on the
                // normal root screen.
                if (!attached && !choiceModel && notebook == null) {
                    NoteBook draftBook = new NoteBook();
                    draftBook.setName(activity.getString(com.elnoren.mobile.R.string.comment_draftbox));
                    draftBook.setOpenedState(0);
                    draftBook.setCid("-2");
                    if (bookList == null) {
                        bookList = new ArrayList<>();
                    }
                    bookList.add(0, draftBook);
                }
                // Drafts are passed on as Note objects under "list_Draft"; any other notes are
                // turned into NoteInfo with the current user as creator and go under
                // "mShareNoteList".
                if (noteList != null && !noteList.isEmpty()) {
                    shareNoteList1.clear();
                    if (notebook != null && TextUtils.equals(notebook.getCid(), "-2")) {
                        if (noteList != null) {
                            shareNoteList.addAll(noteList);
                        }
                    } else {
                        shareNoteList1.addAll(convertNotesToInfos(noteList));
                    }
                }
                // Real folders get their count from NotebookCountCache, filled by the previous
                // refreshNotebookCounts; the draft, recycle and "-4" rows are skipped here.
                if (bookList != null && !bookList.isEmpty()) {
                    for (NoteBook book : bookList) {
                        if (!TextUtils.equals(book.getCid(), "-2") &&
                                !TextUtils.equals(book.getCid(), "-3") &&
                                !TextUtils.equals(book.getCid(), "-4")) {
                            book.setNumCount(NotebookCountCache.getInstance().getCount(book.getCid()));
                        }
                    }
                }
                Map<String, List> listMap = new HashMap<>();
                listMap.put("list_notebook", bookList);
                listMap.put("list_Draft", shareNoteList);
                // Copies praise, reply and read figures from the last server share list, so rows
                // keep those values until the new loader result arrives.
                mergePraiseState(shareNoteList1);
                listMap.put("mShareNoteList", shareNoteList1);
                return listMap;
            }
        }).observe(this, new TaskCallback<Map<String, List>>() {
            @Override
            public void onComplete(Map<String, List> listMap) {
                // Stops if the activity is already gone, since the views below may no longer be
                // usable.
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }
                loadingView.setVisibility(View.GONE);//加载结束，隐藏加载进度框
                if (listMap == null) {
                    return;
                }
                List<NoteInfo> shareNoteList = listMap.get("mShareNoteList");
                List<Note> shareNoteList1 = listMap.get("list_Draft");
                List<NoteBook> bookList = listMap.get("list_notebook");
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                listView.setHasMoreData(false);

                // The list is rebuilt as all folder rows followed by either note infos or drafts;
                // the recycle-bin row is inserted after the folders by loadRecycleBinCount.
                dataList.clear();
                if (bookList != null && !bookList.isEmpty()) {
                    dataList.addAll(bookList);
                    loadRecycleBinCount();
                    refreshNotebookCounts(bookList);
                }
                // With note infos present, listLoaded stays false until NoteShareLoaderCallbacks
                // finishes; otherwise it is set here and the empty tip is updated at once.
                if (shareNoteList != null && !shareNoteList.isEmpty()) {
                    dataList.addAll(shareNoteList);
                    loadShareList(shareNoteList);
                } else {
                    if (shareNoteList1 != null && !shareNoteList1.isEmpty()) {
                        dataList.addAll(shareNoteList1);
                    }
                    listLoaded = true;
                    loadingView.setVisibility(View.GONE);
                    updateEmptyTip();

                }
                // checkSyncing runs for the root and for real folders, never inside the draft,
                // recycle or "-4" views.
                if (notebook == null || (!TextUtils.equals(notebook.getCid(), "-2") && !TextUtils.equals(notebook.getCid(), "-3") && !TextUtils.equals(notebook.getCid(), "-4"))) {
                    checkSyncing();
                }
                noteAdapter.notifyDataSetChanged();
                scheduleListRefresh();
                // Sets sharedLoaded; when a share-list load is pending, refreshEmptyView skips its
                // notify because listLoaded is still false.
                onSharedLoaded();
            }

            @Override
            public void onError(Throwable e) {
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
            }
        });


    }

    /**
     * Recounts the recycle-bin row and every folder row already in dataList without reloading the
     * list itself.
     */
    private void refreshSelection() {
        loadRecycleBinCount();
        if (dataList != null && !dataList.isEmpty()) {
            List<NoteBook> bookList = new ArrayList<>();
            for (Parcelable parcelable : dataList) {
                if (parcelable instanceof NoteBook) {
                    bookList.add((NoteBook) parcelable);
                }
            }
            refreshNotebookCounts(bookList);
        }
    }

    private void bindListListeners() {
        // Header rows, selection mode and the draft, recycle and "-4" folder rows consume the long
        // press without action; a note opens its action popup.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (choiceModel) return true;
                if (position < listView.getHeaderViewsCount()) return true;
                Object item = parent.getItemAtPosition(position);
                if (item instanceof NoteBook) {
                    NoteBook noteBook = (NoteBook) item;
                    if (TextUtils.equals(noteBook.getCid(), "-2") || TextUtils.equals(noteBook.getCid(), "-3") ||
                            TextUtils.equals(noteBook.getCid(), "-4")) {
                        return true;
                    }
                }
                if (item instanceof Note) {
                    NewNoteItem noteItemView = (NewNoteItem) view;
                    Note note = (Note) item;
                    showNotePopup(note, noteItemView, attached);
                    return true;
                }
                // Any other row (a normal folder) opens batch edit on the normal screen; in
                // embedded mode the row's slide menu is opened instead.
                if (!attached) {
                    listView.closeSlide();
                    openBatchEditEntry();
                    return true;
                }
                listView.setSlidePosition(position);
                stopListScroll();
                return true;
            }
        });
        // Pull to refresh reloads the local list at once and starts a server fetch: drafts in the
        // draft box, otherwise a full sync plus a folder refresh; onSyncFinish then ends the
        // refresh animation.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNoteList();
                if (notebook != null && TextUtils.equals(notebook.getCid(), "-2")) {
                    NoteDraftSync.getInstance(activity)
                            .fetchDrafts();
                } else {
                    syncController.startSync();
                    syncController.refreshBooks();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on header rows are ignored; in embedded mode the keyboard is hidden before
                // the item is handled.
                if (position < listView.getHeaderViewsCount()) return;
                if (attached) {
                    onSearchResultClick();
                }
                Object item = parent.getItemAtPosition(position);
                if (item instanceof NoteBook) {
                    NoteBook noteBook = (NoteBook) item;
                    NoteBookItem noteBookItem = (NoteBookItem) view;
                    onBookSelected(noteBook);
                } else if (item instanceof Note) {
                    final Note note = (Note) item;
                    // In selection mode a note tap toggles the note in selectedItems and opens
                    // nothing.
                    if (choiceModel) {
                        toggleNoteSelection(note);
                        return;
                    }
                    // A draft opens in the editor in edit mode with position -1; a non-draft note
                    // opens the viewer.
                    if (notebook != null && TextUtils.equals(notebook.getCid(), "-2")) {
                        //草稿箱
                        Intent intent = new Intent(activity, CreateNoteActivity.class);
                        intent.putExtra("editMode", true);
                        intent.putExtra("editPos", -1);
                        intent.putExtra("noteId", note.getCid());
                        intent.putExtra("isSaveDraft", true);
                        intent.putExtra("isShowSaveDraftPmt", true);
                        startActivityForResult(intent, REQUEST_SHOW_NOTE);
                    } else {
                        // A note whose edit status is not 0 is first pushed through uploadNotes by
                        // deleteNoteAsync with giveup false, which on result 1 only recounts the
                        // folder rows.
                        if (note.getEditStatus() != 0) {
                            deleteNoteAsync(note.getCid(), false);
                        }
                        final Intent intent = new Intent(activity, ShowNoteActivity.class);
                        intent.putExtra("noteId", note.getCid());
                        if (notebook != null) {
                            intent.putExtra("notebookCid", notebook.getCid());
                            intent.putExtra("notebookName", notebook.getName());
                        } else {
                            // Without a current folder the folder name comes from the note's own
                            // folder; when that folder is not found locally an empty cid and a
                            // fixed root name are sent.
                            String notebookId = note.getNotebookCid();
                            NoteBook nbook = notebookManager.getByCid(notebookId);
                            if (nbook != null) {
                                intent.putExtra("notebookCid", nbook.getCid());
                                intent.putExtra("notebookName", nbook.getName());
                            } else {
                                intent.putExtra("notebookCid", "");
                                intent.putExtra("notebookName", "根目录");
                            }
                        }
                        startActivity(intent);
                    }
                }

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 手动拖动列表时触发浮动窗口逻辑
                if (scrollState == 1) {
                    // Scroll state 1 is SCROLL_STATE_TOUCH_SCROLL, so only a finger drag activates
                    // the audio player's switch window.
                    AudioPlayerController.getInstance().activateWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
                // callback comes from SearchFragment; when it is set, any non-idle scroll hides
                // the keyboard of the focused view.
                if (null != callback) {
                    if (scrollState != 0) {
                        CommonUtils2.hideKeyboard(getActivity().getCurrentFocus());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /**
     * The clear action runs only after the user confirms; cancelling closes the dialog without a
     * listener.
     */
    private void showClearDraftDialog() {
        CustomerDialog dlg = new CustomerDialog(getActivity());
        dlg.setMessageRes(com.elnoren.mobile.R.string.note_draft_clear_notice);
        dlg.setCancelButton(com.elnoren.mobile.R.string.cancel, null);
        dlg.setConfirmButton(com.elnoren.mobile.R.string.comment_clear, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearDraftBox();
            }
        });
        dlg.show();
    }

    /*
    草稿箱提醒
     */
    private void showDraftPrompt() {
        // Any earlier prompt is dismissed first so two prompts never stack.
        if (draftDialog != null && draftDialog.isShowing()) {
            draftDialog.dismiss();
        }
        // Only the first draft of the list is offered for editing; all listed drafts are then
        // saved again with their normal-save flag set to 0.
        final List<Note> drafts = NoteDraftDao.getInstance(activity).listNormalSaved();
        if (drafts != null && !drafts.isEmpty()) {
            draftDialog = new CustomerDialog(activity);
            draftDialog.setMessageText("你有一篇未完成的笔记已保存至草稿箱，是否继续编辑？");
            draftDialog.setCancelButton("暂不编辑", null);
            draftDialog.setConfirmButton("继续编辑", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity, CreateNoteActivity.class);
                    intent.putExtra("editMode", true);
                    intent.putExtra("editPos", -1);
                    intent.putExtra("noteId", drafts.get(0).getCid());
                    intent.putExtra("isSaveDraft", true);
                    intent.putExtra("isShowSaveDraftPmt", true);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            draftDialog.show();
            saveNotesAsync(drafts);
        }
    }

    private void loadUnsyncCount() {
        // Only the normal root screen queries the unsynced count; embedded search, selection mode
        // and folder screens skip it.
        if (callback == null && !choiceModel && notebook == null) {
            syncController.syncAll(new TaskCallback<Integer>() {
                @Override
                public void onComplete(Integer count) {
                    if (ImageLoader2.isActivityDestroyed(activity)) {
                        return;
                    }
                    if (count == null) return;
                    // Above 20 unsynced notes the header asks the user to sync, showing the number
                    // or "99+" when above 99; 1 to 20 start a sync at once and hide the header.
                    // For example 150 shows "99+", 35 shows 35, and 12 syncs silently.
                    if (count > 0) {
                        if (count > 20) {
                            updateIcon.setImageResource(com.elnoren.mobile.R.drawable.icon_note_update);
                            if (count > 99) {
                                noticeText.setText("您有99+条笔记未同步，点击同步");
                            } else
                                noticeText.setText("您有" + count + "条笔记未同步，点击同步");
                            noticeText.setTextColor(activity.getResources().getColor(com.fanzhou.R.color.blue_0099ff));
                            updateHeaderView.setVisibility(View.VISIBLE);
                        } else if (count <= 20) {
                            syncController.startSync();
                            updateHeaderView.setVisibility(View.GONE);
                        }
                    } else if (count < 0) {
                        updateHeaderView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable error) {

                }
            });
        }
    }

    /**
     * The resource set first must be an AnimationDrawable, since getDrawable() is cast to one.
     */
    private void startSyncAnimation() {
        updateIcon.setImageResource(com.elnoren.mobile.R.drawable.note_update_anim);
        updateAnimation = (AnimationDrawable) updateIcon.getDrawable();
        updateAnimation.start();
    }

    /**
     * Stops the running animation if one was started and shows the static updating icon;
     * onSyncFinish then replaces it with the success or failure icon.
     */
    private void stopSyncAnimation() {
        if (updateAnimation != null) {
            updateAnimation.stop();
        }
        updateIcon.setImageResource(com.elnoren.mobile.R.drawable.icon_note_updating);
    }

    /**
     * A folder refresh is started only while NoteOrderManager reports it is bound; callers here
     * ignore the returned flag.
     */
    private boolean checkSyncing() {
        if (noteListAdapter.isBound()) {
            syncController.refreshBooks();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Nothing happens when the first row is already visible.
     */
    private void scrollToTop() {
        if (listView != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (firstVisiblePosition == 0) {
                return;
            }
            // When the last visible row is past 10, the list jumps to row 10 first and then
            // smooth-scrolls 20 ms later, so the animation covers at most about ten rows; for
            // example from row 200 it jumps to 10 and glides to 0.
            if (lastVisiblePosition > 10) {
                listView.setSelection(10);
            }
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                }
            }, 20L);
        }
    }

    private void syncDrafts() {
        // After the drafts are uploaded the draft prompt is shown; upload errors are ignored and
        // no prompt appears.
        DraftSyncLoader.getInstance(activity)
                .uploadDrafts(new TaskCallback<Void>() {
                    @Override
                    public void onComplete(Void data) {
                        showDraftPrompt();
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
    }

    /**
     * Called once at the end of each successful local load.
     */
    public void onSharedLoaded() {
        sharedLoaded = true;
        refreshEmptyView();
    }

    public void loadRecycleBinCount() {
        // The recycle-bin row is shown only on the normal root screen and only with a network
        // connection.
        if (!attached && !choiceModel && notebook == null && NetworkUtils.isConnected(activity)) {
            viewModel.getRecycleBinCount().observe(this, new Observer<NoteRecyclebinResouceCount>() {
                @Override
                public void onChanged(@Nullable NoteRecyclebinResouceCount count) {
                    if (ImageLoader2.isActivityDestroyed(activity)) {
                        return;
                    }
                    // 文件夹排在列表前部，找到最后一个文件夹的位置
                    NoteBook lastBook = null;
                    // Folders come first in dataList, so the loop stops at the first non-folder
                    // and index ends on the last folder row, or stays -1 when there is none.
                    int index = -1;
                    for (int i = 0; i < dataList.size(); i++) {
                        Parcelable parcelable = dataList.get(i);
                        if (!(parcelable instanceof NoteBook)) {
                            break;
                        }
                        lastBook = (NoteBook) parcelable;
                        index = i;
                    }
                    // An existing recycle row is removed before inserting a fresh one; for [draft,
                    // A, B, recycle, note] index goes 3, then 2, then 3, and the new row lands
                    // right after B.
                    if (lastBook != null && TextUtils.equals("-3", lastBook.getCid())) {
                        dataList.remove(index);
                        index--;
                    }
                    index++;
                    // A count of 0 or a null result leaves no recycle row; with no folders at all
                    // index becomes 0 and the row goes to the top.
                    if (count != null && count.getCount() > 0) {
                        NoteBook recycleBook = new NoteBook();
                        recycleBook.setName(activity.getString(com.elnoren.mobile.R.string.comment_rubish));
                        recycleBook.setOpenedState(0);
                        recycleBook.setCid("-3");
                        recycleBook.setNumCount(count.getCount());
                        dataList.add(index, recycleBook);
                    }
                    noteAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void onConfirmSelection() {
        finishWithSelection();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Drafts are uploaded and the draft prompt is shown only on the normal screen, not when
        // picking items or embedded in a search.
        if (!choiceModel && callback == null) {
            syncDrafts();
        }
        loadNoteList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branches are checked in order; any request that does not return early ends in
        // refreshSelection at the bottom.
        if (requestCode == REQUEST_MOVE_NOTE && resultCode == Activity.RESULT_OK) {
            listView.closeSlide();
            loadNoteList();
            return;
        }
        if (requestCode == REQUEST_SEARCH) {
            // A RESULT_OK from the search screen or a child folder is passed straight up, with its
            // data, to this screen's caller, which then closes.
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
                return;
            }
            // Result 3 closes this screen too when it is embedded or inside a folder, so the jump
            // reaches the root; at the root it falls through to refreshSelection.
            if (resultCode == 3) {
                if (attached || notebook != null) {
                    activity.setResult(resultCode);
                    activity.finish();
                    return;
                }
            } else {
                // Other results with data restore the selection the child left in TempDataCache,
                // removing the entry so it cannot be read twice.
                if (data != null) {
                    ArrayList<Parcelable> buffer = (ArrayList<Parcelable>) TempDataCache.getInstance().get("listSelected");
                    TempDataCache.getInstance().remove("listSelected");

                    // The check uses the size after the child's changes and rejects only sizes
                    // above the limit; with limit 5 and FROM_SELECT_NOTE, 4 notes plus 2 folders
                    // count as 4 and are accepted.
                    if (limitCount > 0) {
                        int total = 0;
                        if (listType != Codes.FROM_SELECT_NOTE) {
                            if (buffer != null)
                                total = buffer.size();
                        } else {
                            // 只统计笔记
                            if (buffer != null && !buffer.isEmpty()) {
                                // In FROM_SELECT_NOTE mode only Note and NoteInfo entries count
                                // toward the limit.
                                for (Parcelable parcelable : buffer) {
                                    if (parcelable instanceof Note || parcelable instanceof NoteInfo) {
                                        total++;
                                    }
                                }
                            }
                        }
                        // A rejected selection keeps the previous selectedItems; the cached entry
                        // is already removed.
                        if (total > limitCount) {
                            ToastUtils2.showToast(activity, "最多只能加" + limitCount + "个，不能再加了哦！");
                            return;
                        }
                    }
                    if (buffer != null) {
                        selectedItems.clear();
                        selectedItems.addAll(buffer);
                    }
                    noteAdapter.notifyDataSetChanged();
                    updateSelectionCount();
                    return;
                }
                // Without data the cached entry is dropped and the method falls through to
                // refreshSelection.
                TempDataCache.getInstance().remove("listSelected");
            }
        } else if (requestCode == REQUEST_EDIT_NOTEBOOK) {
            if (resultCode == Activity.RESULT_OK) {
                // The folder is read again from the database so a rename or setting change shows
                // in the title and children.
                if (notebook != null && !TextUtils.isEmpty(notebook.getCid())) {
                    notebook = notebookManager.getByCid(notebook.getCid());
                }
                loadNoteList();
                return;
            }
        } else {
            // Returning from the editor started by createNote does not refresh the list here.
            if (requestCode == 62226) {
                return;
            }
            if (requestCode == REQUEST_BATCH_EDIT) {
                if (resultCode == Activity.RESULT_OK) {
                    loadNoteList();
                    return;
                }
            } else if (requestCode == REQUEST_SHOW_NOTE) {
                loadNoteList();
                return;
            }
        }
        refreshSelection();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so the stores, dataList and arguments are ready when
        // initView uses them; getArguments() must not be null.
        this.activity = activity;

        loaderManager = getLoaderManager();
        noteManager = NoteStore.getInstance(activity);
        notebookManager = NoteBookDao.getInstance(activity);
        syncController = NoteManager.getInstance(activity);

        // dataList must exist before NoteOrderManager is built, since both share this one
        // instance.
        dataList = new ArrayList<>();
        this.noteListAdapter = new NoteOrderManager(activity, dataList);
        // The view model is scoped to the activity, so every fragment in the same activity gets
        // the same instance.
        viewModel = ViewModelProviders.of(getActivity()).get(NoteListViewModel.class);
        arguments = getArguments();
        notebook = arguments.getParcelable("noteBook");
        openedState = arguments.getInt("openedState", -1);
        listType = arguments.getInt(Codes.EXTRA_FROM);
        choiceModel = arguments.getBoolean("choiceModel", false);
        limitCount = arguments.getInt("limitCount", 0);
        notebookType = arguments.getInt("notebookType", 0);
        classId = arguments.getString("classId");
        courseId = arguments.getString("courseId");
        // A selection handed over by the previous screen is taken from TempDataCache and removed
        // right away.
        ArrayList<Parcelable> tmp = (ArrayList<Parcelable>) TempDataCache.getInstance().get("listSelected");
        TempDataCache.getInstance().remove("listSelected");
        if (tmp != null) {
            selectedItems.addAll(tmp);
        }
        if (notebook != null) {

            // The passed folder is replaced by its database copy unless that copy's edit status is
            // 2; the arguments are updated too, so child screens that copy them get the fresh
            // folder.
            NoteBook tempBook = notebookManager.getByCid(notebook.getCid());

            if (tempBook != null && tempBook.getEditStatus() != 2) {
                notebook = tempBook;
                arguments.putParcelable("noteBook", notebook);
            }

            // A folder whose parent is not found locally is recorded in the recent list, except in
            // selection mode.
            NoteBook parentBook = notebookManager.getByCid(notebook.getPcid());
            if (!choiceModel && parentBook == null) {
                RecentManager.getInstance().addNoteBook(activity, notebook);
            }

        }

        int screenWidth = DisplayUtils.getScreenWidthPixels(activity);
        itemWidth = (screenWidth - DisplayUtils.dpToPx(activity, 36.0F)) / 3;
    }

    @Override
    public void onClick(View v) {
        // A header tap starts the spinner icon and a manual sync; onSyncFinish ends the animation
        // and hides the header.
        if (v == updateHeaderView) {
            startSyncAnimation();
            noticeText.setText("正在同步......");
            noticeText.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.gray_868686));
            syncController.startSync();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a container no view is built, so initView does not run and the fragment is not
        // registered on EventBus.
        if (container == null) {
            return null;
        }
        View rootview = inflater.inflate(com.elnoren.mobile.R.layout.fragment_notebook_result_list, container, false);

        // The search bar is inflated separately because initView adds it as a list header rather
        // than as part of the layout.
        searchBarView = inflater.inflate(com.elnoren.mobile.R.layout.search_bar_normal, null);
        searchBar = searchBarView.findViewById(com.fanzhou.R.id.searchBar);


        // Registered here and unregistered in onDestroy, so the subscriber methods below also run
        // while the fragment is stopped.
        EventBus.getDefault().register(this);

        initView(rootview);

        return rootview;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Subscribe
    public void onNotifyDataSetChanged(NoteDeleteEvent event) {
        // A delete event posted by deleteNoteLocal also reaches this screen; by then the note is
        // already gone from dataList, so only the recycle-bin recount does anything.
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        Note note = event.getNote();
        if (note != null) {
            refreshNoteItem(note);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Half a second after pausing, the audio player's floating windows are shown again.
        handler.postDelayed(() -> AudioPlayerController.getInstance().showFloatWindows(), 500L);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncFinish(SyncStatusEvent event) {
        // Delivered on the main thread; it ends pull-to-refresh and swaps the spinning icon for
        // the success or failure icon.
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
        stopSyncAnimation();
        if (event.isSuccess()) {
            //同步完成
            noticeText.setText("同步完毕");
            updateIcon.setImageResource(com.elnoren.mobile.R.drawable.icon_note_updated);
        } else {
            noticeText.setText("同步失败，请稍后重试");
            updateIcon.setImageResource(com.elnoren.mobile.R.drawable.icon_note_updated_failed);
        }

        // The result text stays for two seconds before the header is hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateHeaderView.setVisibility(View.GONE);
            }
        }, 2000L);
        noticeText.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.gray_868686));

        // The list is reloaded only when the sync changed data and this screen is in front.
        if (isResumed() && event.hasChanged()) {
            loadNoteList();
        }
    }

    @Subscribe
    public void refreshNoteList(NoteSyncedEvent event) {
        // Reloads only while resumed, so screens further back in the stack skip the work.
        if (isResumed()) {
            loadNoteList();
        }
    }

    @Subscribe
    public void toNoteBook(ToNoteBookEvent event) {
        // Only reacts to events meant for this activity that carry no target folder.
        if (activity == event.getActivity() && event.getNoteBook() == null) {
            // In jump mode a fresh root list is opened, this screen closes with result 3, and
            // delivery of the event is cancelled so other subscribers do not close their screens
            // as well.
            if (listType == Codes.FROM_JUMP_NOTEBOOK) {
                FragmentLauncher.startFragment(activity, NoteListFragment.class, new Bundle());
                activity.setResult(3);
                activity.finish();
                EventBus.getDefault().cancelEventDelivery(event);
            } else {
                // Otherwise the screen closes with result 3, which parent screens forward up in
                // onActivityResult.
                activity.setResult(3);
                activity.finish();
            }
        }
    }

    private void updateMyFlower(List<UserFlower> newItems) {
        // Picks the first flower entry whose puid matches the logged-in user and hands it to the
        // adapter; with no match the old value stays.
        String myPuid = AccountManager.getInstance().getCurrentUser().getPuid();
        for (UserFlower item : newItems) {
            if (TextUtils.equals(myPuid, item.getPuid())) {
                myFlower = item;
                noteAdapter.setFriendFlower(myFlower);
                break;
            }
        }
    }

    private void saveNotesAsync(final List<Note> notes) {
        // Runs on a background task; execute() is called without an observer, so there is no
        // completion callback.
        TaskExecutor.getInstance()
                .submit(new BackgroundTask<Object>() {

                    @Override
                    public Object doInBackground() {
                        for (Note note : notes) {
                            note.getEditorData();
                            note.setIsNormalSave(0);
                            NoteDraftDao.getInstance(activity).saveDraft(note);
                        }
                        return null;
                    }
                })
                .execute();
    }

    private void deleteNoteLocal(Note note) {
        // Only the first row with a matching cid is removed, and the loop breaks at once to avoid
        // a ConcurrentModificationException.
        if (dataList != null && !dataList.isEmpty()) {
            for (Parcelable parcelable : dataList) {
                if (parcelable instanceof Note && TextUtils.equals(((Note) parcelable).getCid(), note.getCid())) {
                    dataList.remove(parcelable);
                    break;
                }
            }
        }
        // The adapter, empty tip, footer and search box are updated before any storage work, so
        // the row disappears immediately.
        if (noteAdapter != null) {
            noteAdapter.notifyDataSetChanged();
        }
        updateEmptyTip();
        scheduleListRefresh();
        if (!dataList.isEmpty()) {
            searchContainer.setVisibility(View.VISIBLE);
        } else {
            searchContainer.setVisibility(View.GONE);
        }
        EventBus.getDefault().post(new NoteDeleteEvent(note));
        // In the draft box the draft is removed from the draft table only; elsewhere the note goes
        // through saveOrDelete and then uploadNotes with giveup false.
        if (notebook != null && TextUtils.equals(notebook.getCid(), "-2")) {
            NoteDraftDao.getInstance(activity).deleteDraft(note);
            listView.closeSlide();
        } else {
            noteManager.saveOrDelete(note);
            listView.closeSlide();
            deleteNoteAsync(note.getCid(), false);
        }
    }

    private void refreshNoteItem(Note note) {
        // Removes the first row whose cid matches, then recounts the recycle-bin row and redraws.
        if (note != null && dataList != null && !dataList.isEmpty()) {
            for (Parcelable parcelable : dataList) {
                if (parcelable instanceof Note && TextUtils.equals(((Note) parcelable).getCid(), note.getCid())) {
                    dataList.remove(parcelable);
                    break;
                }
            }
        }
        if (noteAdapter != null) {
            loadRecycleBinCount();
            noteAdapter.notifyDataSetChanged();
        }
    }

    private void shareNoteToChat(Note note) {
        if (note == null) {
            return;
        }
        // The note is turned into a chat attachment for the current user, serialized to JSON with
        // Gson and handed to ChatLauncher.
        Attachment attachment = AttachmentFactory.noteAttachment(activity, note, AccountManager.getInstance().getCurrentUser());
        String json = new Gson().toJson(attachment);
        ChatLauncher.launch(activity, 1, json);
    }

    private void toggleNoteSelection(Note note) {
        boolean exsit = false;
        // A matching Note or NoteInfo entry is removed first; only a note not yet selected goes
        // through the limit check.
        for (int i = 0; i < selectedItems.size(); i++) {
            Parcelable parcelable = selectedItems.get(i);
            if ((parcelable instanceof Note || parcelable instanceof NoteInfo)
                    && ((Note) parcelable).getCid().equals(note.getCid())) {
                selectedItems.remove(i);
                exsit = true;
                break;
            }
        }

        if (!exsit) {
            if (limitCount > 0) {
                int total = 0;
                // Outside FROM_SELECT_NOTE every selected item counts, folders included; inside it
                // only notes count.
                if (listType != Codes.FROM_SELECT_NOTE) {
                    total = selectedItems.size();
                } else {
                    if (selectedItems != null && !selectedItems.isEmpty()) {
                        for (Parcelable parcelable : selectedItems) {
                            if (parcelable instanceof Note || parcelable instanceof NoteInfo) {
                                total++;
                            }
                        }
                    }
                }
                // The count is taken before adding, so reaching the limit blocks the add; with
                // limit 3 and 3 items selected a fourth is refused.
                if (total >= limitCount) {
                    ToastUtils2.showToast(activity, "最多只能加" + limitCount + "个，不能再加了哦！");
                    return;
                }
            }
            selectedItems.add(note);
        }
        noteAdapter.notifyDataSetChanged();
        updateSelectionCount();
    }

    private void createFromTemplate(String templateType) {
        // Opens the editor fragment with draft saving on and the given template type; the folder
        // menu passes an empty type.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSaveDraft", true);
        bundle.putBoolean("isShowSaveDraftPmt", true);
        bundle.putString("templateType", templateType);
        FragmentLauncher.startFragment(getContext(), NoteEditorFragment2.class, bundle);
    }

    private List<Note> searchNotesLocal(String keyword) {
        // The draft search result is filtered again: a draft stays when its title or its
        // plain-text content contains the keyword.
        List<Note> list = NoteDraftDao.getInstance(activity).searchDrafts(keyword);
        if (list == null) {
            return null;
        }
        // Walks backwards so that removing a draft does not skip the next one.
        for (int i = list.size() - 1; i >= 0; i--) {
            Note note = list.get(i);
            if (TextUtils.isEmpty(note.getTitle()) || !note.getTitle().contains(keyword)) {
                // The content is parsed through ContentItems to get its plain text before
                // matching.
                ContentItems items = new ContentItems(activity);
                items.setContentText(note.getContent());
                String txtContentText = items.getTxtContentText();
                if (TextUtils.isEmpty(txtContentText) || !txtContentText.contains(keyword)) {
                    list.remove(i);
                }
            }
        }
        return list;
    }

    private List<NoteBook> searchNoteBooks(String keyword) {
        // Folder search is scoped to the current folder; at the root it receives null.
        return NoteManager.getInstance(activity).searchBooks(keyword, notebook);
    }

    public void stopListScroll() {
        // Opens the swipe slide of the position set by setSlidePosition.
        listView.openSlide();
    }

    @Override
    public void setKeyword(String query) {
        // Every new keyword triggers a full reload of the list.
        super.setKeyword(query);
        keyword = query;
        loadNoteList();
    }

    public void togglePinNote(Note note) {
        // Any open slide is closed before the pin change runs in TogglePinTask on the task
        // executor.
        listView.closeSlide();
        TaskExecutor.getInstance()
                .submit(new TogglePinTask(this, note))
                .execute();
    }

    private void forwardNoteInfo(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        Note note = noteManager.getNote(noteInfo.getCid());
        // Notes whose local edit status is 5 or 3 are not forwarded; a toast is shown instead.
        if (note != null && (note.getEditStatus() == 5 || note.getEditStatus() == 3)) {
            ToastUtils2.showToast(activity, getString(com.elnoren.mobile.R.string.forward_note_sync_message));
            return;
        }
        // Source type 9 marks a note forward; the attachment is built from the note info.
        SourceData data = new SourceData();
        data.setSourceType(9);
        data.setChatAttachment(AttachmentFactory.noteInfoAttachment(activity, noteInfo));
        AttachmentFactory.forward(activity, data);
    }

    private void hideSortIcon(View rootView) {
        if (choiceModel) {
            rightAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void deleteNotebookLocal(NoteBook noteBook) {
        // The folder is deleted from the local database first, then its row is removed, then
        // uploadNotes-style sync runs through syncNotebookAsync with giveup false.
        notebookManager.deleteBookAndResort(noteBook);
        listView.closeSlide();
        if (dataList != null && !dataList.isEmpty()) {
            for (Parcelable parcelable : dataList) {
                if (parcelable instanceof NoteBook
                        && TextUtils.equals(((NoteBook) parcelable).getCid(), noteBook.getCid())) {
                    dataList.remove(parcelable);
                    if (noteAdapter != null) {
                        noteAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
        syncNotebookAsync(noteBook.getCid(), false);
    }

    /**
     * Callers must pass a non-null bundle, since onAttach reads it without a null check.
     */
    public static NoteListFragment newInstance(Bundle args) {
        NoteListFragment fragment = new NoteListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onNoteBookDelete(final NoteBook noteBook) {
        // An empty folder gets a plain delete notice; otherwise the message is formatted with the
        // folder's note count.
        String format = getString(com.elnoren.mobile.R.string.note_notedeleteinfo);
        String text = noteBook.getNumCount() == 0 ? getString(com.elnoren.mobile.R.string.notebook_without_note_delete_notice)
                : String.format(format, Integer.valueOf(noteBook.getNumCount()));
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessageText(text);
        dialog.setCancelButton(getString(com.elnoren.mobile.R.string.something_xuexitong_cancle), null);
        dialog.setConfirmButton(getString(com.elnoren.mobile.R.string.something_xuexitong_delete),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        deleteNotebookLocal(noteBook);
                    }
                });
        dialog.show();
    }

    @Override
    public void onNoteMove(Note note) {
        listView.closeSlide();
        Intent intent = new Intent(activity, MoveFolderActivity.class);
        // A parcel copy is sent with its editor data set to null, so the note object in the list
        // keeps its own editor data.
        Note copy = (Note) ParcelUtils.copy(note);
        copy.setEditorData(null);
        intent.putExtra("selNote", copy);
        startActivityForResult(intent, REQUEST_MOVE_NOTE);
    }

    @Override
    public void onNoteBookEdit(NoteBook noteBook) {
        // The edited folder and, when inside a folder, the current folder as parent are sent; a
        // RESULT_OK reloads the list.
        Intent intent = new Intent(getActivity(), NoteBookEditActivity.class);
        intent.putExtra("noteBook", noteBook);
        if (notebook != null) {
            intent.putExtra("pNoteBook", notebook);
        }
        startActivityForResult(intent, REQUEST_EDIT_NOTEBOOK);
        listView.closeSlide();
    }

    public void showNotebookMenu(View v) {
        NoteBookMenu menu = new NoteBookMenu();
        menu.setMenuListener(new NoteBookMenu.MenuListener() {
            @Override
            public void onShare() {
                // Source type 10 marks a folder forward of the current folder.
                SourceData data = new SourceData();
                data.setSourceType(10);
                data.setNoteBook(notebook);
                AttachmentFactory.forward(activity, data);
            }

            @Override
            public void onCreateNote() {
                createNote();
            }

            // Editing the current folder sends its parent as "pNoteBook" only when the parent
            // exists locally.
            @Override
            public void onEditNoteBook() {
                if (notebook == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), NoteBookEditActivity.class);
                intent.putExtra("noteBook", notebook);
                String pcid = notebook.getPcid();
                NoteBook parentBook = NoteBookDao.getInstance(activity).getByCid(pcid);
                if (parentBook != null) {
                    intent.putExtra("pNoteBook", parentBook);
                }
                startActivityForResult(intent, REQUEST_EDIT_NOTEBOOK);
            }

            @Override
            public void onCreateNoteBook() {
                createNoteBook();
            }

            @Override
            public void onBatchEdit() {
                openBatchEdit();
            }

            @Override
            public void onCreateFromTemplate() {
                createFromTemplate("");
            }

            @Override
            public void onSettings() {
                if (notebook == null) {
                    return;
                }
                NoteBookSettings.open(activity, notebook);
            }

            @Override
            public void sort() {
                openBatchEditEntry();
            }

            @Override
            public void onImport() {}

            @Override
            public void onExport() {}

            @Override
            public void onDismiss() {}
        });
        // hasData tells the root menu whether the list has any rows.
        boolean hasData;
        if (dataList != null && !dataList.isEmpty()) {
            hasData = true;
        } else {
            hasData = false;
        }
        PopupWindow window;
        // The shared root (openedState 1) gets the shared menu; a folder gets the full menu with
        // isRoot true when its parent is not found locally.
        if (notebook == null) {
            if (openedState == 1) {
                window = menu.createSharedMenu(activity);
            } else {
                window = menu.createMenu(activity, hasData);
            }
        } else {
            boolean isRoot;
            if (NoteBookDao.getInstance(activity).getByCid(notebook.getPcid()) != null) {
                isRoot = false;
            } else {
                isRoot = true;
            }
            if (notebook.getOpenedState() == 2) {
                window = menu.createMenu(activity, true, true, isRoot, notebook, hasData);
            } else {
                window = menu.createMenu(activity, true, true, isRoot, notebook, hasData);
            }
        }
        // The menu is anchored under the given view and registered with PopupManager.
        window.showAsDropDown(v, DisplayUtils.dpToPx(getContext(), 7.0F), DimenUtils.dp2px(getContext(), 1.0F), Gravity.BOTTOM | Gravity.END);
        PopupManager.getInstance().add(window);
    }

    @Override
    public void setButtonStyle(Button button, int count) {
        super.setButtonStyle(button, count);
    }

    public static void startByCid(Activity activity, String cid) {
        // Does nothing for an empty cid or a folder that is not in the local database.
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        NoteBook noteBook = NoteBookDao.getInstance(activity).getByCid(cid);
        if (noteBook == null) {
            return;
        }
        start(activity, noteBook);
    }

    @Override
    public void onBookSelected(NoteBook noteBook) {
        // The child screen starts from a copy of this screen's arguments, so selection mode,
        // limits, listType and selCount carry over.
        Bundle args = getArguments();
        Bundle bundle;
        if (args == null) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle(args);
        }
        bundle.putParcelable("noteBook", noteBook);
        // Arguments from FragmentLauncher carry this screen's own "fragment" name, which would replace the child's.
        bundle.remove("fragment");
        // The "-4" row, the recycle row "-3" and the draft row "-2" each open their own screen;
        // the draft box reuses this fragment.
        if (TextUtils.equals(noteBook.getCid(), "-4")) {
            FragmentLauncher.startFragmentForResult(this, ShareNoteListFragment.class, bundle, REQUEST_SHARE_NOTEBOOK);
            return;
        }
        if (TextUtils.equals(noteBook.getCid(), "-3")) {
            FragmentLauncher.startFragmentForResult(this, RecycleBinFragment.class, bundle, REQUEST_SHOW_NOTEBOOK);
            return;
        }
        if (TextUtils.equals(noteBook.getCid(), "-2")) {
            FragmentLauncher.startFragmentForResult(this, NoteListFragment.class, bundle, REQUEST_SHOW_NOTEBOOK);
            return;
        }
        // Normal folders get the current selection through TempDataCache and use REQUEST_SEARCH,
        // so the child's selection comes back through that branch of onActivityResult.
        TempDataCache.getInstance().put("listSelected", selectedItems);
        FragmentLauncher.startFragmentForResult(this, NoteListFragment.class, bundle, REQUEST_SEARCH);
    }

    private NoteInfo convertToNoteInfo(Note note) {
        // The creator fields are filled with the current user, since local notes belong to the
        // logged-in account.
        NoteInfo noteInfo = NoteInfo.convertFromNote2(note);
        noteInfo.setCreaterId(AccountManager.getInstance().getCurrentUser().getUid());
        noteInfo.setCreaterName(AccountManager.getInstance().getCurrentUser().getName());
        noteInfo.setCreaterPic(AccountManager.getInstance().getCurrentUser().getPic());
        noteInfo.setCreaterPuid(AccountManager.getInstance().getCurrentUser().getPuid());
        return noteInfo;
    }

    private void togglePraise(final NoteInfo noteInfo) {
        if (noteInfo.isPraiseing()) {
            return;
        }
        // Praise is updated optimistically: the flag and count flip before the request.
        // isPraiseing blocks a second tap until the request completes. The flag and count are
        // rolled back on error.
        String url = noteInfo.getIsPraise() == 0 ? ApiUrls2.getPraiseUrl(getActivity(), noteInfo.getCid())
                : ApiUrls2.getCancelPraiseUrl(getActivity(), noteInfo.getCid());
        // The url is chosen before the flag flips; with count 4 and not praised the row becomes
        // praised with 5, and an error turns it back to 4.
        if (noteInfo.getIsPraise() == 0) {
            noteInfo.setIsPraise(1);
            noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
        } else {
            noteInfo.setIsPraise(0);
            noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
        }
        noteAdapter.notifyDataSetChanged();
        PraisePresenter praisePresenter = new PraisePresenter(getActivity());
        // isPraiseing is set before the request and reported through DynamicEventBus each time it
        // changes.
        noteInfo.setPraiseing(true);
        DynamicEventBus.getInstance().notifyState(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
        praisePresenter.praise(this, url, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> data) {
                noteInfo.setPraiseing(false);
                DynamicEventBus.getInstance().notifyState(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
            }

            @Override
            public void onError(Throwable error) {
                // The rollback inverts whatever state the note has when the error arrives.
                if (noteInfo.getIsPraise() == 1) {
                    noteInfo.setIsPraise(0);
                    noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
                } else {
                    noteInfo.setIsPraise(1);
                    noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
                }
                noteInfo.setPraiseing(false);
                DynamicEventBus.getInstance().notifyState(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
                noteAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onNoteBookSelected(NoteBook noteBook) {
        toggleNoteBookSelection(noteBook);
    }

    public static void start(Context context, NoteBook noteBook) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("noteBook", noteBook);
        FragmentLauncher.startFragment(context, NoteListFragment.class, bundle);
    }

    @Override
    public void onPraise(NoteInfo noteInfo) {
        togglePraise(noteInfo);
    }

    private void loadShareList(List<NoteInfo> noteInfos) {
        // The current folder id is sent, or "0" at the root; an earlier loader with the same id is
        // destroyed first.
        String puid = AccountManager.getInstance().getCurrentUser().getPuid();
        loaderManager.destroyLoader(LOADER_ID_SHARE_NOTES);
        String url = notebook != null
                ? ApiUrls2.getShareNoteListUrl(getActivity(), puid, notebook.getCid(), "", 0, null, 40, itemWidth, 1, 999999)
                : ApiUrls2.getShareNoteListUrl(getActivity(), puid, "0", "", 0, null, 40, itemWidth, 1, 999999);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // The callbacks keep the same note info list that is already in dataList, and replace
        // those rows when the result arrives.
        loaderManager.initLoader(LOADER_ID_SHARE_NOTES, bundle, new NoteShareLoaderCallbacks(noteInfos));
    }

    public void onPraiseCountClick(NoteInfo noteInfo) {
        togglePraise(noteInfo);
    }

    private void mergePraiseState(List<NoteInfo> noteList) {
        // A null list is ignored; with no stored share list nothing changes.
        if (noteList == null) {
            return;
        }
        if (shareNoteInfos != null && !shareNoteInfos.isEmpty()) {
            List<NoteInfo> noteInfos;
            // The stored list is copied under the same lock used by onLoadFinished, so this
            // background call never iterates a list being rewritten.
            synchronized (shareNoteInfos) {
                noteInfos = new ArrayList<>(shareNoteInfos);
            }
            for (NoteInfo newInfo : noteList) {
                for (int index = 0; index < noteInfos.size(); index++) {
                    NoteInfo shareNote = noteInfos.get(index);
                    if (newInfo.getCid().equals(shareNote.getCid())) {
                        newInfo.setIsPraise(shareNote.getIsPraise());
                        newInfo.setPraise_count(shareNote.getPraise_count());
                        newInfo.setReply_count(shareNote.getReply_count());
                        newInfo.setReadCount(shareNote.getReadCount());
                        newInfo.setReadPersonCount(shareNote.getReadPersonCount());
                        newInfo.setUserAuth(shareNote.getUserAuth());
                        // A matched server entry is removed from the copy, so each entry fills at
                        // most one local note and later searches get shorter.
                        noteInfos.remove(index);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Like start, but also passes notebookType, classId and courseId, which createNote forwards to
     * the editor.
     */
    public static void startWithCourse(Context context, NoteBook noteBook, int notebookType, String classId, String courseId) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("noteBook", noteBook);
        bundle.putInt("notebookType", notebookType);
        bundle.putString("classId", classId);
        bundle.putString("courseId", courseId);
        FragmentLauncher.startFragment(context, NoteListFragment.class, bundle);
    }

    private void toggleNoteBookSelection(NoteBook noteBook) {
        boolean exsit = false;
        // A folder already selected is removed; otherwise it goes through the same limit check as
        // notes.
        for (int i = 0; i < selectedItems.size(); i++) {
            Parcelable parcelable = selectedItems.get(i);
            if (parcelable instanceof NoteBook) {
                if (((NoteBook) parcelable).getCid().equals(noteBook.getCid())) {
                    exsit = true;
                    selectedItems.remove(i);
                    break;
                }
            }
        }

        if (!exsit) {
            if (limitCount > 0) {
                int total = 0;
                if (listType != Codes.FROM_SELECT_NOTE) {
                    total = selectedItems.size();
                } else {
                    if (selectedItems != null && !selectedItems.isEmpty()) {
                        for (Parcelable parcelable : selectedItems) {
                            if (parcelable instanceof Note || parcelable instanceof NoteInfo) {
                                total++;
                            }
                        }
                    }
                }
                // On refusal the adapter is redrawn before returning, unlike the note toggle.
                if (total >= limitCount) {
                    ToastUtils2.showToast(activity, "最多只能加" + limitCount + "个，不能再加了哦！");
                    noteAdapter.notifyDataSetChanged();
                    return;
                }
            }
            selectedItems.add(noteBook);
        }
        noteAdapter.notifyDataSetChanged();
        updateSelectionCount();
    }

    private void refreshNotebookCounts(final List<NoteBook> items) {
        // The folder rows are copied first so the background task walks a snapshot; the NoteBook
        // objects in it are still the ones shown.
        if (dataList == null) {
            return;
        }
        final List<Parcelable> noteBooks = new ArrayList<>(dataList);
        TaskExecutor.getInstance()
                .submit(new BackgroundTask<Object>() {

                    @Override
                    public Object doInBackground() {
                        if (items != null && !items.isEmpty()) {
                            for (NoteBook noteBook : items) {
                                // The draft row counts drafts with status 5 minus one when a
                                // record path is set; for example 3 drafts and a recording give 2.
                                if (TextUtils.equals(noteBook.getCid(), "-2")) {
                                    int countDrafts = NoteDraftDao.getInstance(activity).countByEditStatus(5);
                                    if (!TextUtils.isEmpty(AudioRecordManager.getRecordPath()) && countDrafts > 0) {
                                        countDrafts--;
                                    }
                                    noteBook.setNumCount(countDrafts);
                                    continue;
                                }
                                if (TextUtils.equals(noteBook.getCid(), "-3") ||
                                        TextUtils.equals(noteBook.getCid(), "-4")) {
                                    continue;
                                }
                                // Real folders get a recursive note count written to the matching
                                // row and stored in NotebookCountCache for the next loadNoteList.
                                int count = notebookManager.countNotesRecursive(noteBook);
                                if (!noteBooks.isEmpty()) {
                                    for (Parcelable book : noteBooks) {
                                        if (book instanceof NoteBook) {
                                            NoteBook noteBook1 = (NoteBook) book;
                                            if (TextUtils.equals(noteBook.getCid(), noteBook1.getCid())) {
                                                noteBook1.setNumCount(count);
                                                NotebookCountCache.getInstance().put(noteBook.getCid(), count);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return null;
                    }
                }).observe(this, new TaskCallback<Object>() {

            @Override
            public void onComplete(Object item) {
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }
                // The adapter is redrawn once all counts are written; errors are ignored and the
                // old counts stay.
                if (noteAdapter != null) {
                    noteAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable error) {
                // Error Ignored
            }
        });

    }

    private void showNotePopup(final Note note, final NewNoteItem noteItemView, boolean searchMode) {
        if (note == null) {
            return;
        }
        // The cover view marks the pressed row while the popup is open and is hidden again in the
        // dismiss listener.
        noteItemView.coverView.setVisibility(View.VISIBLE);
        View contentView = LayoutInflater.from(activity).inflate(com.elnoren.mobile.R.layout.pw_toolbar_3_2, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                noteItemView.coverView.setVisibility(View.GONE);
            }
        });
        Button btnCopy = contentView.findViewById(com.elnoren.mobile.R.id.btn0_0);
        btnCopy.setVisibility(View.VISIBLE);
        View lineCopy = contentView.findViewById(com.elnoren.mobile.R.id.line0_0);
        lineCopy.setVisibility(View.VISIBLE);
        btnCopy.setText(activity.getString(com.elnoren.mobile.R.string.forward_copy));
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Attachment attachment = AttachmentFactory.noteAttachment(activity, note, AccountManager.getInstance().getCurrentUser());
                AttachmentPopupHelper.copyAttachment(activity, attachment);
            }
        });
        Button btnTop = contentView.findViewById(com.elnoren.mobile.R.id.btn0);
        if (note.getTop() == 1) {
            btnTop.setText(activity.getString(com.elnoren.mobile.R.string.grouplist_Unpin));
        } else {
            btnTop.setText(activity.getString(com.fanzhou.R.string.grouplist_Top));
        }
        btnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                togglePinNote(note);
            }
        });
        View line0 = contentView.findViewById(com.elnoren.mobile.R.id.line0);
        View line1 = contentView.findViewById(com.fanzhou.R.id.line1);
        View line2 = contentView.findViewById(com.elnoren.mobile.R.id.line2);
        Button btnMove = contentView.findViewById(com.elnoren.mobile.R.id.btn1);
        btnMove.setText(getString(com.fanzhou.R.string.common_move));
        btnMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                onNoteMove(note);
            }
        });
        Button btnDelete = contentView.findViewById(com.elnoren.mobile.R.id.btn2);
        btnDelete.setText(getString(com.elnoren.mobile.R.string.common_delete));
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                onNoteDelete(note);
            }
        });
        Button btnTodo = contentView.findViewById(com.elnoren.mobile.R.id.btn3);
        btnTodo.setText(getString(com.elnoren.mobile.R.string.pcenter_notice_daiban));
        btnTodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                shareNoteToChat(note);
            }
        });
        // By default copy, pin, move and delete are shown and the chat-share button is hidden.
        btnTop.setVisibility(View.VISIBLE);
        btnMove.setVisibility(View.VISIBLE);
        btnDelete.setVisibility(View.VISIBLE);
        line0.setVisibility(View.VISIBLE);
        line1.setVisibility(View.VISIBLE);
        btnTodo.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        // When the note's folder exists and is not operable, move and delete are hidden unless the
        // note is a draft with status 5.
        NoteBook noteBook;
        if (!StringUtils3.isBlank(note.getNotebookCid())) {
            noteBook = notebookManager.getByCid(note.getNotebookCid());
        } else {
            noteBook = null;
        }
        // 所在文件夹不可操作时，隐藏移动和删除
        if (noteBook != null && noteBook.getOperable() == 0 && note.getEditStatus() != 5) {
            btnMove.setVisibility(View.GONE);
            line0.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }
        // Drafts with status 5 keep only the delete button.
        if (note.getEditStatus() == 5) {
            btnTop.setVisibility(View.GONE);
            btnMove.setVisibility(View.GONE);
            line0.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            btnTodo.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            btnCopy.setVisibility(View.GONE);
            lineCopy.setVisibility(View.GONE);
        }
        // The content is measured unconstrained so its size is known before showing, for placing
        // the popup and for the touch check below.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredWidth = contentView.getMeasuredWidth();
        final int measuredHeight = contentView.getMeasuredHeight();
        // A press outside the measured bounds, or an outside touch, closes the popup and consumes
        // the event.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && (x < 0 || x >= measuredWidth || y < 0 || y >= measuredHeight)) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        // The rect stays all zero when the row is not visible, so offsetY becomes minus the popup
        // height and is clamped.
        Rect rect = new Rect();
        if (noteItemView.getVisibility() == View.VISIBLE) {
            noteItemView.getGlobalVisibleRect(rect);
        }
        // 弹窗显示在条目上方，且不低于最小偏移
        int offsetY = -measuredHeight + rect.top;
        // The popup sits above the row but never closer than 30dp to the top; with height 120 px
        // and row top 400 it shows at 280, while a row top of 100 gives -20 and is clamped to
        // 30dp.
        int minOffsetY = DisplayUtils.dpToPx(getContext(), 30.0F);
        popupWindow.showAtLocation(noteItemView, Gravity.TOP, 0, offsetY >= minOffsetY ? offsetY : minOffsetY);
        PopupManager.getInstance().add(popupWindow);
    }

    @Override
    public void onNoteBookMove(NoteBook noteBook) {
        listView.closeSlide();
        // A folder move reuses REQUEST_MOVE_NOTE, so RESULT_OK reloads the list.
        Intent intent = new Intent(activity, MoveFolderActivity.class);
        intent.putExtra("selNoteBook", noteBook);
        startActivityForResult(intent, REQUEST_MOVE_NOTE);
    }

    @Override
    public void onNoteDelete(final Note note) {
        String text = getString(com.elnoren.mobile.R.string.note_deletenoteinfo);
        // Drafts with status 5 get the draft delete message.
        if (note.getEditStatus() == 5) { //草稿
            text = getString(com.elnoren.mobile.R.string.note_draft_deletenoteinfo);
        }
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessageText(text);
        dialog.setCancelButton(com.elnoren.mobile.R.string.comment_cancle, null);
        dialog.setConfirmButton(com.elnoren.mobile.R.string.common_delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                deleteNoteLocal(note);
            }
        });
        dialog.show();
    }

    private void syncNotebookAsync(String cid, final boolean giveup) {
        // An empty cid is ignored.
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        syncController.requestBookInfo(cid, new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> tData) {
                if (tData == null)
                    return;
                // Any result other than 0 either reloads the list (giveup and resumed) or recounts
                // the recycle-bin row; null results and errors are ignored.
                if (tData.getResult() != 0) {
                    if (giveup) {
                        if (isResumed()) {
                            loadNoteList();
                        }
                    } else {
                        loadRecycleBinCount();
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                //Error Ignored
            }
        });
    }

    @Override
    public void onReply(NoteInfo noteInfo) {
        // Opens the note viewer scrolled to the replies, sending creator and folder details from
        // the note info.
        Intent it = new Intent(activity, ShowNoteActivity.class);
        it.putExtra("noteId", noteInfo.getCid());
        it.putExtra("createrPuId", noteInfo.getCreaterPuid());
        it.putExtra("createrId", noteInfo.getCreaterId());
        it.putExtra("notebookCid", noteInfo.getNotebookCid());
        it.putExtra("notebookName", noteInfo.getNotebookName());
        it.putExtra("isScrollToReply", true);
        activity.startActivity(it);
    }

    public List<Note> searchNotesInBook(String keyword, NoteBook noteBook) {
        // A null folder makes the search cover the root.
        return NoteManager.getInstance(activity).searchNotes(keyword, noteBook);
    }

    @Override
    public void togglePinNoteBook(final NoteBook noteBook) {
        listView.closeSlide();
        // Uses the serial executor so pin changes run one after another; the top flag flips
        // between 0 and 1 via 1 - top.
        TaskExecutor.getSerialInstance()
                .submit(new BackgroundTask<Boolean>() {

                    @Override
                    public Boolean doInBackground() {
                        noteBook.setTop(1 - noteBook.getTop());
                        return noteListAdapter.updateNoteBook(noteBook);
                    }
                })
                .observe(NoteListFragment.this, new TaskCallback<Boolean>() {

                    @Override
                    public void onComplete(Boolean result) {
                        // A failed local update asks the server for the folder with giveup true,
                        // which reloads the list; a success refreshes folders through the sync
                        // controller.
                        if (!result) {
                            syncNotebookAsync(noteBook.getCid(), true);
                        } else {
                            syncController.refreshBooks();
                        }
                        noteAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        //Error ignored
                    }
                });
    }

    private void deleteNoteAsync(String cid, final boolean giveup) {
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        // Pushes the note through uploadNotes; on result 1 it reloads when giveup is set and the
        // screen is resumed, otherwise it recounts the folder rows.
        NoteManager.getInstance(activity).uploadNotes(cid, new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> tData) {
                if (tData == null) return;
                if (tData.getResult() == 1) {
                    if (giveup && isResumed()) {
                        loadNoteList();
                    } else {
                        refreshSelection();
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                //Error Ignored
            }
        });
    }

    @Override
    public void onShare(NoteInfo noteInfo) {
        forwardNoteInfo(noteInfo);
    }

    @Override
    public void onItemOperate(Note note, View view) {
        // The passed view must be a NewNoteItem because of the cast.
        showNotePopup(note, (NewNoteItem) view, attached);
    }

    private List<NoteInfo> convertNotesToInfos(List<Note> noteList) {
        if (noteList == null) {
            return null;
        }
        // In selection mode notes with version 0 are left out; otherwise every note is converted.
        List<NoteInfo> listShareNotes = new ArrayList<>();
        for (int i = 0; i < noteList.size(); i++) {
            Note note = noteList.get(i);
            if (!choiceModel || note.getVersion() != 0) {
                listShareNotes.add(convertToNoteInfo(note));
            }
        }
        return listShareNotes;
    }

    @Override
    public void onNoteSelected(Note note) {

    }

    @Override
    public void onNoteEdit(Note note) {

    }

    @Override
    public void onNoteBookOpen(NoteBook noteBook) {

    }

    private void scheduleListRefresh() {
        // One second later the footer is shown with empty text when rows exist, or hidden when the
        // list is empty.
        if (!dataList.isEmpty()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.showFooter(true, "");
                }
            }, 1000L);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.hideFooter();
                }
            }, 1000L);

        }
    }

    private void updateEmptyTip() {
        // In the draft box the clear button is blue and clickable only while drafts exist, grey
        // and disabled otherwise.
        if (dataList.size() > 0) {
            if (notebook != null && TextUtils.equals(notebook.getCid(), "-2")) {
                rightAction2.setTextColor(0xff0099ff);
                rightAction2.setClickable(true);
            }
            noListTip.setVisibility(View.GONE);
        } else {
            // The arrow pointing to the create action shows only on the normal root screen.
            if (!attached) {
                if (choiceModel) {
                    noDataArrow.setVisibility(View.GONE);
                } else {
                    if (notebook != null) {
                        noDataArrow.setVisibility(View.GONE);
                    } else
                        noDataArrow.setVisibility(View.VISIBLE);
                }
            } else {
                noDataArrow.setVisibility(View.GONE);
            }
            if (notebook != null && TextUtils.equals(notebook.getCid(), "-2")) {
                rightAction2.setTextColor(0xff666666);
                rightAction2.setClickable(false);
            }
            noListTip.setVisibility(View.VISIBLE);
        }
    }

    private void finishWithSelection() {
        // The starting intent is returned as result data; the selection itself goes through
        // TempDataCache.
        Intent data = activity.getIntent();
        TempDataCache.getInstance().put("listSelected", selectedItems);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public boolean canGoBack() {
        // In selection mode result code 12 carries this screen's arguments back to the caller.
        if (choiceModel) {
            Intent data = new Intent();
            data.putExtras(getArguments());
            activity.setResult(12, data);
        }

        FragmentManager fragmentManager = getFragmentManager();

        // Returns true only when the fragment manager has back-stack entries.
        return fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0;
    }

    /**
     * Handles the share-list loader for one load; noteInfos is the same list already placed in
     * dataList.
     */
    public final class NoteShareLoaderCallbacks implements LoaderManager.LoaderCallbacks<TShareNoteDataList> {
        public List<NoteInfo> noteInfos;

        public NoteShareLoaderCallbacks(List<NoteInfo> noteInfos) {
            this.noteInfos = noteInfos;
        }

        @Override
        public void onLoadFinished(Loader<TShareNoteDataList> loader, TShareNoteDataList result) {
            // The loader is destroyed as soon as a result arrives, so the next loadShareList
            // starts a new request.
            loaderManager.destroyLoader(LOADER_ID_SHARE_NOTES);

            // On result 1 the server list replaces shareNoteInfos under the lock shared with
            // mergePraiseState.
            if (result.getResult() == 1) {
                List<NoteInfo> shareNotes = result.getData().getList();
                synchronized (shareNoteInfos) {
                    shareNoteInfos.clear();
                    if (shareNotes != null)
                        shareNoteInfos.addAll(shareNotes);
                }
                // The local note rows are rebuilt with merged figures and appended after the
                // folders, then the list is marked loaded; with an empty list listLoaded is left
                // unchanged here.
                if (!noteInfos.isEmpty()) {
                    mergePraiseState(noteInfos);
                    removeNotesFromList();
                    dataList.addAll(noteInfos);
                    checkSyncing();
                    noteInfos.clear();
                    listLoaded = true;
                    refreshEmptyView();

                }
            } else {
                // Any other result still marks the list loaded so refreshEmptyView can notify.
                listLoaded = true;
                refreshEmptyView();
            }
            updateEmptyTip();
        }

        @Override
        public Loader<TShareNoteDataList> onCreateLoader(int id, Bundle args) {
            // Only the share-list id creates a loader; any other id gets null.
            if (id == LOADER_ID_SHARE_NOTES) {
                return new ShareNoteLoader(activity, args);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TShareNoteDataList> loader) {

        }
    }

    public static void reloadNoteList(NoteListFragment fragment) {
        // Gives callers outside this class a way to trigger the private reload.
        fragment.loadNoteList();
    }

    @Override
    public void onNoteBookClicked() {
        loadNoteList();
    }

    @Override
    public void onNoteShare(Note note) {
        // The note is converted to a note info and goes through the same forward checks as
        // onShare.
        forwardNoteInfo(NoteInfo.convertFromNote2(note));
    }

    @Override
    public void onNoteBookShare(NoteBook noteBook) {
        // Source type 10 forwards the given folder rather than the current one.
        SourceData data = new SourceData();
        data.setSourceType(10);
        data.setNoteBook(noteBook);
        AttachmentFactory.forward(activity, data);
    }

    @Override
    public void onNoteInfoClicked(NoteInfo noteInfo) {
        onNoteSelected(noteInfo);
    }

    @Override
    public void onReBack(NoteBook noteBook) {
        // Notebooks are put back from the recycle bin screen; this list shows no recycle rows.
    }

    /** A search result was picked: the keyboard of the search box goes away. */
    private void onSearchResultClick() {
        ImageLoader2.hideKeyboard(activity, listView);
    }
}
