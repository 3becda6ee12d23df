/*
 * Batch-edit screen for a mixed list of notice folders and notices, where the user selects rows to
 * delete or move and drags folders to reorder them. The list arrives through TempDataCache and the
 * arguments in onAttach. loadMore pages in more notices from NoticeDao when the user scrolls to
 * the footer. The selectedFolders and selectedNotices lists drive the adapter's rows, the
 * select-all box and the bottom buttons, and each change to them is followed by
 * updateBottomButtons, updateSelectAllChecked and notifyDataSetChanged. Delete, move and reorder
 * all end with the local database and items updated; online they also call NoticeRepository, and
 * when offline or when the server does not confirm, operation records are saved through the oper
 * DAOs. Changes are announced with an EventBus NoticeItem(4) post and reported to the calling
 * activity through the isRefreshed result extra.
 */
package notice.folder.edit;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeFolderOperInfo;
import com.elnoren.mobile.notify.bean.NoticeOperInfo;
import com.elnoren.mobile.notify.ui.MoveNoticeFolderActivity;
import com.elnoren.mobile.notify.ui.NoticeListAdapter;
import com.elnoren.mobile.notify.widget.NoticeBatchEditingHeader;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.mobeta.android.dslv.DragSortListView;

import app.base.util.ViewFinder;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.contacts.select2.NoticeSyncTask;
import app.iclass.sync.TempDataCache;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.network.Resource2;
import app.base.BaseFragment;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.util2.CommonUtils2;
import app.video.upload.MessageSpeciesManager;
import notice.db.FolderDao;
import notice.db.NoticeDao;
import notice.db.NoticeFolderOperDao;
import notice.db.NoticeOperDao;
import notice.model.FolderHolder;
import notice.model.NoticeItem;
import notice.repository.NoticeRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeFolderEditFragment extends BaseFragment implements View.OnClickListener, DragSortListView.DropListener {

    public static final int PAGE_SIZE = 10;

    /**
     * Rows shown by the adapter, in display order, with Folders and NoticeInfo objects mixed. drop
     * and onCreateNoticeFolder treat folders as a block ahead of notices, with top folders before
     * non-top ones.
     */
    public List<Parcelable> items = new ArrayList<>();

    /**
     * Current selection, handed to the adapter in createAdapter. The fragment only clears and
     * edits these lists in place and never reassigns them. Matching uses contains and remove, so
     * the equality of Folders and NoticeInfo decides what counts as selected.
     */
    public List<Folders> selectedFolders = new ArrayList<>();
    public List<NoticeInfo> selectedNotices = new ArrayList<>();

    /**
     * Set when a drag leaves folders out of line with their stored order values, and cleared when
     * a drag restores them or after saveFolderOrder. confirmExit asks to save only while this is
     * true.
     */
    public boolean orderChanged;
    /**
     * Becomes true after any delete, move or order save. finishWithResult returns it to the
     * calling activity as the isRefreshed extra.
     */
    public boolean isRefreshed;

    /**
     * Runs the background query in loadMore.
     */
    public Executor executor = ThreadPools.getExecutor();

    public DragSortListView listView;
    public BaseAdapter adapter;

    public ViewTopicListFooter footer;

    public TitleBarView titleBar;
    public View loadingView;
    public View reloadView;
    public NoDataTipView noDataTipView;
    public NoticeBatchEditingHeader batchEditingHeader;
    public LinearLayout editLayout;
    public TextView deleteButton;
    public TextView moveButton;

    /**
     * Used to subtract unread badges when unread folders or notices are deleted.
     */
    public MessageSpeciesManager unreadCounter;
    /**
     * Store operation records built by folderOperFactory. They are written only on paths where the
     * server did not confirm the change or the device was offline.
     */
    public NoticeOperDao noticeOperSaver;
    public NoticeFolderOperDao folderOperSaver;
    public NoticeSyncTask folderOperFactory;

    public FolderDao folderDao;
    public NoticeDao noticeDao;

    public Activity activity;

    /**
     * Folder whose contents are being edited; 0 means no folder. With 0, loadMore chooses its
     * query from courseId, from and showType, and only then does onCreateNoticeFolder insert new
     * folders. It is also passed to the move screen.
     */
    public int folderId;
    /**
     * Id of the last loaded notice, used as the paging cursor for loadMore. It starts from the
     * arguments and advances after each non-empty page.
     */
    public String lastGetId;

    public String courseId;

    /**
     * These arguments, together with courseId, choose which NoticeDao query loadMore runs.
     */
    public String tag;
    public int from;
    public int showType;
    public ArrayList<Clazz> clazzList = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

        unreadCounter = new MessageSpeciesManager(activity);

        folderDao = FolderDao.getInstance(activity);
        noticeDao = NoticeDao.getInstance(activity);

        noticeOperSaver = NoticeOperDao.getInstance(activity);
        folderOperSaver = NoticeFolderOperDao.getInstance(activity);
        folderOperFactory = NoticeSyncTask.getInstance(activity);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // The caller's list travels through TempDataCache rather than the Bundle and is
            // removed once taken. If no entry exists, items keeps its current list.
            ArrayList mNoticeList = (ArrayList) TempDataCache.getInstance().get("mListData");
            if (mNoticeList != null) {
                items = mNoticeList;
                TempDataCache.getInstance().remove("mListData");
            }
            lastGetId = bundle.getString("lastGetId");
            showType = bundle.getInt("isShow");
            courseId = bundle.getString("courseId");
            clazzList = bundle.getParcelableArrayList("clazzList");
            tag = bundle.getString("tag");
            from = bundle.getInt("from");
            folderId = bundle.getInt("folderId");
        }
        // Registration happens here and is undone in onDetach, so onCreateNoticeFolder can run
        // before onActivityCreated has created the adapter. That method checks for a null adapter
        // for this reason.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_noticefolder_batchedit, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleBar.confirmButton.setText(getResources().getString(R.string.ok));
        titleBar.confirmButton.setTextColor(Color.parseColor("#0099ff"));

        titleBar.selectAllBox.setText(getResources().getString(R.string.bookCollections_SelectAll));
        titleBar.selectAllBox.setTextColor(Color.parseColor("#0099ff"));

        titleBar.reorderButton.setText(getResources().getString(R.string.pcenter_notes_my_reorder));
        titleBar.reorderButton.setCompoundDrawables(null, null, null, null);

        titleBar.leftButton.setVisibility(View.VISIBLE);
        titleBar.selectAllBox.setVisibility(View.VISIBLE);
        titleBar.extraButton2.setVisibility(View.GONE);
        titleBar.extraButton1.setVisibility(View.GONE);

        titleBar.leftButton.setOnClickListener(this);
        titleBar.selectAllBox.setOnClickListener(this);
        titleBar.confirmButton.setOnClickListener(this);

        moveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Both bottom buttons start disabled because the selection starts empty.
        // updateBottomButtons takes over from here on.
        moveButton.setClickable(false);
        deleteButton.setClickable(false);

        batchEditingHeader = new NoticeBatchEditingHeader(getContext());

        // The header and the footer are both added before setAdapter, which older ListView
        // versions require.
        listView.addHeaderView(batchEditingHeader);

        addFooter();
        listView.setOnScrollListener(scrollListener);

        // initSelection needs batchEditingHeader, created above. It leaves both selection lists
        // empty before the adapter receives them.
        initSelection();

        adapter = createAdapter();
        listView.setAdapter(adapter);

        listView.setDragEnabled(true);
        listView.setDropListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and footer views are added with no data object, so their rows return null
                // here and are ignored.
                Object item = parent.getItemAtPosition(position);
                if (item == null) {
                    return;
                }
                if (item instanceof Folders) {
                    Folders folder = (Folders) item;
                    toggleFolderSelection(folder);
                } else if (item instanceof NoticeInfo) {
                    NoticeInfo notice = (NoticeInfo) item;
                    toggleNoticeSelection(notice);
                }
            }
        });

        // A checked box with the Select All text means not everything is selected; see
        // toggleSelectAll.
        updateSelectAllChecked(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10 is the one openMoveFolder uses. A null folder extra means the notices
        // move out of any folder: they are stored with folder id 0 and sent to the server with a
        // null uuid.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            Folders targetFolder = (Folders) data.getParcelableExtra("folder");

            StringBuilder builder = new StringBuilder();

            int unreadCount = 0;

            // For each moved notice, the loop removes its row and counts it as unread when isread
            // is 0 or readStatus is 1. It then saves the notice with the new folder id and appends
            // the id to a comma list that keeps a trailing comma, e.g. 12,15,.
            for (NoticeInfo notice : selectedNotices) {
                for (int i = 0; i < items.size(); i++) {
                    Object item = items.get(i);
                    if (item instanceof NoticeInfo) {
                        NoticeInfo one = (NoticeInfo) item;
                        if (notice.getId() == one.getId()) {
                            items.remove(i);
                            break;
                        }
                    }
                }
                if (notice.getIsread() == 0 || notice.getReadStatus() == 1) {
                    unreadCount++;
                }
                notice.setFolderId(targetFolder == null ? 0 : targetFolder.getId());
                noticeDao.saveNotice(notice);
                builder.append(notice.getId()).append(",");
            }

            // The database already holds the new folder ids at this point. syncNotices, reached on
            // failure, therefore reads back the moved copies.
            moveNoticesToFolder(targetFolder, builder.toString());

            ToastUtils2.showToast(activity, "操作成功");

            // A current folder (folderId not 0) loses the moved and unread counts. For example, 10
            // notices with 4 unread, minus 3 moved with 1 unread, leaves 7 and 3.
            if (folderId != 0) {
                Folders folder = folderDao.getById("" + folderId);
                folder.setNoticeCount(folder.getNoticeCount() - selectedNotices.size());
                folder.setNoReadCount(folder.getNoReadCount() - unreadCount);
                folderDao.save(folder);
            }

            // The target arrives as a separate object unparcelled from the Intent. After it is
            // saved, the matching Folders row in items is found by id and given the same counts
            // for display.
            if (targetFolder != null) {
                targetFolder.setNoticeCount(targetFolder.getNoticeCount() + selectedNotices.size());
                targetFolder.setNoReadCount(targetFolder.getNoReadCount() + unreadCount);
                folderDao.save(targetFolder);

                for (int i = 0; i < items.size(); i++) {
                    Object item = items.get(i);
                    if (item instanceof Folders) {
                        Folders folder = (Folders) item;
                        if (folder.getId() == targetFolder.getId()) {
                            folder.setNoticeCount(targetFolder.getNoticeCount());
                            folder.setNoReadCount(targetFolder.getNoReadCount());
                            break;
                        }
                    }
                }
            }

            if (items.size() == 0 ){
                titleBar.selectAllBox.setVisibility(View.GONE);
            }

            // Clearing the selection before updateBottomButtons disables both bottom buttons
            // again.
            selectedNotices.clear();

            updateBottomButtons();

            adapter.notifyDataSetChanged();

            isRefreshed = true;

            EventBus.getDefault().post(new NoticeItem(4));
        }
    }

    public void bindViews(View view) {
        titleBar = (TitleBarView) ViewFinder.find(view, R.id.viewTitleBar);
        listView = (DragSortListView) ViewFinder.find(view, R.id.listView);
        loadingView = ViewFinder.find(view, R.id.viewLoading);
        reloadView = ViewFinder.find(view, R.id.viewReload);
        noDataTipView = (NoDataTipView) ViewFinder.find(view, R.id.vg_no_list_tip);
        editLayout = (LinearLayout) ViewFinder.find(view, R.id.ll_edit);
        deleteButton = (TextView) ViewFinder.find(view, R.id.tv_delete);
        moveButton = (TextView) ViewFinder.find(view, R.id.tv_move);
    }

    /**
     * Gives the adapter items and both selection lists, so a notifyDataSetChanged after any edit
     * here redraws the current rows and selection.
     */
    public BaseAdapter createAdapter() {
        NoticeListAdapter noticeListAdapter = new NoticeListAdapter(activity, items);
        noticeListAdapter.setFolders(selectedFolders);
        noticeListAdapter.setNotices(selectedNotices);
        noticeListAdapter.setChoiceModel(true);
        return noticeListAdapter;
    }

    // Header buttons are enabled only when the list contains folders; the selection itself starts empty.
    private void initSelection() {
        // The selection lists serve as scratch space: each item is toggled in. With items [folder
        // A, notice B], selectedFolders ends as [A] and the header buttons are enabled. An item
        // present twice would toggle back out.
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);

            if (o == null) {
                continue;
            }

            if (o instanceof Folders) {
                Folders folder = (Folders) o;
                if (selectedFolders.contains(folder)) {
                    selectedFolders.remove(folder);
                } else {
                    selectedFolders.add(folder);
                }
            } else if (o instanceof NoticeInfo) {
                NoticeInfo notice = (NoticeInfo) o;
                if (selectedNotices.contains(notice)) {
                    selectedNotices.remove(notice);
                } else {
                    selectedNotices.add(notice);
                }
            }
        }

        if (selectedFolders.isEmpty()) {
            batchEditingHeader.disableButtons();
        } else {
            batchEditingHeader.enableButtons();
        }
        selectedFolders.clear();
        selectedNotices.clear();
    }

    /**
     * There are three states. Nothing selected disables both buttons. Only notices selected
     * enables both. Any folder selected enables delete only, since a move applies only to
     * selectedNotices in onActivityResult.
     */
    private void updateBottomButtons() {
        if (selectedFolders.isEmpty() && selectedNotices.isEmpty()) {
            moveButton.setClickable(false);
            deleteButton.setClickable(false);

            moveButton.setTextColor(Color.parseColor("#b3b3b3"));
            deleteButton.setTextColor(Color.parseColor("#b3b3b3"));

            moveButton.setBackgroundColor(Color.parseColor("#f5f6f8"));
            deleteButton.setBackgroundColor(Color.parseColor("#f5f6f8"));

        } else if (selectedFolders.isEmpty()) {
            moveButton.setClickable(true);
            deleteButton.setClickable(true);

            moveButton.setTextColor(Color.parseColor("#ffffff"));
            deleteButton.setTextColor(Color.parseColor("#ffffff"));

            moveButton.setBackgroundColor(Color.parseColor("#3e9cfa"));
            deleteButton.setBackgroundColor(Color.parseColor("#ff3b30"));
        } else {
            moveButton.setClickable(false);
            deleteButton.setClickable(true);

            moveButton.setTextColor(Color.parseColor("#b3b3b3"));
            deleteButton.setTextColor(Color.parseColor("#ffffff"));

            moveButton.setBackgroundColor(Color.parseColor("#f5f6f8"));
            deleteButton.setBackgroundColor(Color.parseColor("#ff3b30"));

        }
    }

    /**
     * Called from deleteRemote once the server outcome is known. syncNow is true when offline or
     * when the server did not confirm; in that case a type-2 operation record is saved for each
     * removed item.
     */
    private void removeSelectedItems(boolean syncNow) {
        for (Folders folder : selectedFolders) {
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (item instanceof Folders) {
                    Folders one = (Folders) item;
                    if (folder.getId() == one.getId()) {
                        items.remove(i);
                        // Deleting a folder also deletes its notices from the local database and
                        // subtracts its unread count from counter category 3.
                        folderDao.delete("" + folder.getId());
                        noticeDao.deleteByFolder("" + folder.getId());
                        unreadCounter.subtractUnread(3, folder.getNoReadCount());
                        if (syncNow) {
                            NoticeFolderOperInfo operInfo = folderOperFactory.createFolderOperInfo(folder, 2);
                            if (operInfo != null) {
                                folderOperSaver.save(operInfo);
                            }
                        }
                        break;
                    }
                }
            }
        }

        // readCount counts removed notices that pass the unread test used in onActivityResult
        // (isread 0 or readStatus 1). The total is passed to adjustChatUnread once, after the
        // loop.
        int readCount = 0;
        for (NoticeInfo notice : selectedNotices) {
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (item instanceof NoticeInfo) {
                    NoticeInfo one = (NoticeInfo) item;
                    if (notice.getId() == one.getId()) {
                        items.remove(i);
                        noticeDao.deleteNoticeInfo(notice);
                        if (notice.getIsread() == 0 || notice.getReadStatus() == 1) {
                            readCount++;
                        }
                        if (syncNow) {
                            NoticeOperInfo operInfo = folderOperFactory.createNoticeOperInfo(notice, 2);
                            if (operInfo != null) {
                                noticeOperSaver.saveOper(operInfo);
                            }
                        }
                        break;
                    }
                }
            }
        }

        if (readCount > 0) {
            unreadCounter.adjustChatUnread(readCount, false);
        }

        selectedFolders.clear();
        selectedNotices.clear();

        // With no rows left, the select-all box is hidden, as in onActivityResult.
        if (items.size() == 0 ){
            titleBar.selectAllBox.setVisibility(View.GONE);
        }

        updateBottomButtons();

        adapter.notifyDataSetChanged();

        isRefreshed = true;

        EventBus.getDefault().post(new NoticeItem(4));
    }

    /**
     * Sends the result to the calling activity. The isRefreshed extra tells it whether anything
     * changed here.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("isRefreshed", isRefreshed);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loading starts only when scrolling stops with the last row (the footer) in view, the
            // footer in state 0 and paging enabled. getCount includes the header and footer, so 25
            // items give a count of 27 and need last visible position 26.
            if (scrollState == SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == view.getCount() - 1
                    && footer.getState() == 0
                    && footer.isLoadMoreEnabled()) {
                footer.showLoading();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Once paging is off, the second flag is true only when the rows overflow the screen.
            // For example, 30 total against 12 visible gives true, and 8 against 8 gives false.
            if (!footer.isLoadMoreEnabled()) {
                if (totalItemCount > visibleItemCount) {
                    footer.updateState(false, true);
                } else {
                    footer.updateState(false, false);
                }
            }
        }
    };

    /**
     * Registered on the footer in addFooter; each callback runs loadMore.
     */
    public ViewTopicListFooter.LoadMoreListener footerListener = new ViewTopicListFooter.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMore();
        }
    };

    private void addFooter() {
        footer = new ViewTopicListFooter(activity);
        footer.setPublishHint(getString(R.string.public_list_no_more_hint));
        footer.setTopicListFooterListener(footerListener);
        // The footer starts with paging enabled and its load-more row hidden.
        footer.updateState(true, false);

        footer.findViewById(R.id.rlLoadMore).setVisibility(View.GONE);

        listView.addFooterView(footer);
    }

    private void loadMore() {
        TaskExecutor.getInstance().execute(new BackgroundTask<List<NoticeInfo>>() {
            @Override
            public List<NoticeInfo> doInBackground() {
                List<NoticeInfo> noticePage = null;
                // A folder id takes precedence, then a non-empty courseId (tag query, with 1 when
                // clazzList is present, otherwise 0). After that, from and showType pick an inbox,
                // normal, source type 1000, platform or read-status list. A from of CODE_32 with
                // showType outside 0 to 3, or any other from with showType outside 0 to 4, falls
                // through to null.
                if (folderId != 0) {
                    noticePage = noticeDao.listByFolder(lastGetId, folderId, showType);
                } else if (!StringUtils3.isEmpty(courseId)) {
                    noticePage = noticeDao.listByTag(lastGetId, clazzList == null ? "0" : "1", tag);
                } else {
                    if (from == Codes.CODE_32) {
                        if (showType == 0) {
                            return noticeDao.listInbox(lastGetId);
                        } else if (showType == 1) {
                            return noticeDao.listNormalAll(lastGetId);
                        } else if (showType == 2) {
                            return noticeDao.listBySourceType(lastGetId, 1000);
                        } else if (showType == 3) {
                            return noticeDao.listPlatformAll(lastGetId);
                        }
                    } else {
                        if (showType == 0) {
                            return noticeDao.listInboxFolder(lastGetId);
                        } else if (showType == 1) {
                            return noticeDao.listNormalNotices(lastGetId);
                        } else if (showType == 2) {
                            return noticeDao.listBySourceType(lastGetId, 1000);
                        } else if (showType == 3) {
                            return noticeDao.listPlatformNotices(lastGetId);
                        } else if (showType == 4) {
                            return noticeDao.listReadByStatus(lastGetId, 0);
                        }
                    }
                }
                return noticePage;
            }
        }, executor).setCallback(new TaskCallback<List<NoticeInfo>>() {
            @Override
            public void onComplete(List<NoticeInfo> notices) {
                // A page of 20 or more keeps paging enabled, while a shorter or null page turns it
                // off. For example, 20 notices keep it on and 7 turn it off.
                footer.reset();
                if (notices != null && notices.size() >= 20) {
                    footer.updateState(true, false);
                } else {
                    footer.updateState(false, true);
                }
                if (!CommonUtils2.isAnyCollectionEmpty(notices)) {
                    // lastGetId moves to the last notice's id for the next query. New rows arrive
                    // unselected, so the select-all box returns to its Select All state.
                    items.addAll(notices);
                    lastGetId = "" + notices.get(notices.size() - 1).getId();
                    adapter.notifyDataSetChanged();
                    updateSelectAllChecked(true);
                }
            }

            @Override
            public void onError(Throwable error) {
                // On failure only the footer is reset. lastGetId and items stay unchanged, so the
                // next load repeats the same query.
                footer.reset();
            }
        });
    }

    // True when folders within the same top/non-top group are not in descending order.
    private boolean hasOrderConflict() {
        // beforeTop starts at 1 and beforeOrder at -1, so the first folder only records its order,
        // and a change of group restarts the comparison. For example, orders 5, 3, 4 in one group
        // return true at 4; equal orders do not count.
        int beforeTop = 1;
        int beforeOrder = -1;
        for (int i = 0; i < items.size(); i ++) {
            Object o = items.get(i);
            if (o instanceof Folders) {
                Folders folder = (Folders) o;
                if (beforeTop != folder.getTop()) {
                    beforeTop = folder.getTop();
                    beforeOrder = folder.getOrder();
                } else if (beforeOrder == -1) {
                    beforeOrder = folder.getOrder();
                } else {
                    int order = folder.getOrder();
                    if (beforeOrder < order) {
                        return true;
                    }
                    beforeOrder = order;
                }
            }
        }

        return false;
    }

    /**
     * Without unsaved order changes the screen closes at once. Otherwise No closes without saving,
     * and Save stores the order and closes once saveFolderOrder runs.
     */
    private void confirmExit() {
        if (!orderChanged) {
            finishWithResult();
            return;
        }
        new CustomerDialog(activity).setMessageText(getString(R.string.pcenter_folder_save))
                .setCancelButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithResult();
                    }
                }).setConfirmButton(getString(R.string.course_edit_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveOrder(true);
            }
        }).show();
    }

    /**
     * A box that is unchecked at click time selects every folder and notice in items and switches
     * the box to its unchecked, bookCollections_canselSelectAll text. A checked box clears the
     * selection and returns to Select All.
     */
    private void toggleSelectAll() {
        if (!titleBar.selectAllBox.isChecked()) {
            selectedFolders.clear();
            selectedNotices.clear();
            for (Object item : items) {
                if (item instanceof NoticeInfo) {
                    NoticeInfo notice = (NoticeInfo) item;
                    selectedNotices.add(notice);
                } else if (item instanceof Folders) {
                    Folders folder = (Folders) item;
                    selectedFolders.add(folder);
                }
            }
            updateSelectAllChecked(false);
        } else {
            selectedFolders.clear();
            selectedNotices.clear();
            updateSelectAllChecked(true);
        }

        updateBottomButtons();

        adapter.notifyDataSetChanged();
    }

    private void toggleFolderSelection(Folders folder) {
        if (selectedFolders.contains(folder)) {
            selectedFolders.remove(folder);
        } else {
            selectedFolders.add(folder);
        }

        updateBottomButtons();

        // All items count as selected when the two selection sizes add up to items.size(), e.g. 2
        // folders and 3 notices among 5 items. The box then shows its unchecked state.
        if (selectedNotices.size() + selectedFolders.size() == items.size()) {
            updateSelectAllChecked(false);
        } else {
            updateSelectAllChecked(true);
        }

        adapter.notifyDataSetChanged();
    }

    private void toggleNoticeSelection(NoticeInfo notice) {
        if (selectedNotices.contains(notice)) {
            selectedNotices.remove(notice);
        } else {
            selectedNotices.add(notice);
        }

        updateBottomButtons();

        // Same all-selected test as toggleFolderSelection.
        if (selectedNotices.size() + selectedFolders.size() == items.size()) {
            updateSelectAllChecked(false);
        } else {
            updateSelectAllChecked(true);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The parameter is the box's checked state: true shows the Select All text, false the other
     * text. A checked box therefore marks a selection that is not complete.
     */
    private void updateSelectAllChecked(boolean isAllSelect) {
        if (isAllSelect) {
            titleBar.selectAllBox.setChecked(true);
            titleBar.selectAllBox.setText(getString(R.string.bookCollections_SelectAll));
        } else {
            titleBar.selectAllBox.setChecked(false);
            titleBar.selectAllBox.setText(getString(R.string.bookCollections_canselSelectAll));
        }
    }

    private void saveOrder(final boolean finishAfter) {
        // When login is required, the method returns here with orderChanged still set. A later
        // exit therefore still prompts to save, even if the confirm button was already hidden.
        if (AccountManager.getInstance().isLoginRequired()) {
            AccountManager.getInstance().requestLogin();
            return;
        }
        if (!CommonUtils2.isNetworkConnected(activity)) {
            // When offline, the order is saved locally and type-1 operation records are stored.
            saveFolderOrder(finishAfter, true);
        } else {
            JSONArray topArray = new JSONArray();
            JSONArray noTopArray = new JSONArray();
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (item instanceof Folders) {
                    Folders folder = (Folders) item;
                    // Order is derived from position. With 6 items, the folder at index 0 gets 6
                    // and the one at index 2 gets 4, so higher orders sit higher in the list,
                    // matching the descending check in hasOrderConflict. Notice rows also take
                    // indexes, so orders can skip values.
                    folder.setOrder(items.size() - i);
                    try {
                        if (folder.getTop() == 1) {
                            JSONObject object1 = new JSONObject();
                            object1.put("uuid", folder.getUuid());
                            object1.put("order", folder.getOrder());
                            topArray.put(object1);
                        } else {
                            JSONObject object1 = new JSONObject();
                            object1.put("uuid", folder.getUuid());
                            object1.put("order", folder.getOrder());
                            noTopArray.put(object1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Payload shape is {"top":[{"uuid":...,"order":...}],"default":[...]}, with top
            // folders in the first array and the rest in the second.
            JSONObject orderJson = new JSONObject();
            try {
                orderJson.put("top", topArray);
                orderJson.put("default", noTopArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            requestSaveOrder(orderJson.toString(), finishAfter);
        }
    }

    private void requestSaveOrder(String orders, final boolean finishAfter) {
        NoticeRepository.getInstance().reorderFolders(this, orders, new Observer<Resource2<TData<Folders>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<Folders>> tDataResource) {
                // A server error or a result other than 1 still saves locally but also stores
                // type-1 operation records. Only result 1 saves without them, and other resource
                // states are ignored.
                if (tDataResource.isError()) {
                    saveFolderOrder(finishAfter, true);
                } else if (tDataResource.isSuccess()) {
                    TData<Folders> data = tDataResource.data;
                    if (data != null &&  data.getResult() == 1) {
                        saveFolderOrder(finishAfter, false);
                    } else {
                        saveFolderOrder(finishAfter, true);
                    }
                }
            }
        });
    }

    /**
     * Recomputes the same position-based orders as saveOrder, so the offline path gets them too,
     * then persists each folder.
     */
    private void saveFolderOrder(boolean finishAfter, boolean syncNow) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof Folders) {
                Folders folder = (Folders) item;
                folder.setOrder(items.size() - i);
                folderDao.save(folder);
                if (syncNow) {
                    NoticeFolderOperInfo operInfo = folderOperFactory.createFolderOperInfo(folder, 1);
                    if (operInfo != null) {
                        folderOperSaver.save(operInfo);
                    }
                }
            }
        }

        isRefreshed = true;
        EventBus.getDefault().post(new NoticeItem(4));
        // Clearing orderChanged here lets confirmExit close without prompting.
        orderChanged = false;
        if (finishAfter) {
            finishWithResult();
        }
    }

    public void confirmDelete() {
        // Builds comma-joined lists without a trailing comma. For example, folder uuids a and b
        // give a,b, and notice ids 12 and 15 give 12,15.
        StringBuffer folderUUids = new StringBuffer();
        if (selectedFolders.size() > 0) {
            for (int i = 0; i < selectedFolders.size(); i++) {
                folderUUids.append(selectedFolders.get(i).getUuid()).append(",");
            }
            if (folderUUids.length() > 0) {
                folderUUids.deleteCharAt(folderUUids.length() - 1);
            }
        }
        StringBuffer noticeIds = new StringBuffer();
        if (selectedNotices.size() > 0) {
            for (int i = 0; i < selectedNotices.size(); i++) {
                noticeIds.append(selectedNotices.get(i).getId()).append(",");
            }
            if (noticeIds.length() > 0) {
                noticeIds.deleteCharAt(noticeIds.length() - 1);
            }
        }
        // A single folder with no notices, and nothing else selected, is deleted without a prompt.
        // Any other selection asks first, with a message that depends on whether folders are
        // included.
        if (selectedNotices.size() == 0 && selectedFolders.size() == 1 && selectedFolders.get(0).getNoticeCount() == 0) {
            deleteRemote(folderUUids.toString(), noticeIds.toString());
        } else {
            new CustomerDialog(activity).setMessageText(getString(selectedFolders.size() == 0 ? R.string.history_file_delete_dialog : R.string.pcenter_folder_delete))
                    .setConfirmButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteRemote(folderUUids.toString(), noticeIds.toString());
                        }
                    }).setCancelButton(getString(R.string.comment_cancle), null).show();
        }
    }

    /**
     * Local removal happens in every outcome except a required login. Only a server result of 1
     * skips the type-2 operation records.
     */
    private void deleteRemote(String folders, String notices) {
        if (AccountManager.getInstance().isLoginRequired()) {
            AccountManager.getInstance().requestLogin();
            return;
        }

        if (!CommonUtils2.isNetworkConnected(activity)) {
            removeSelectedItems(true);
        } else {
            NoticeRepository.getInstance().deleteFolder(this, folders, notices, new Observer<Resource2<TData<Folders>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<Folders>> tDataResource) {
                    if (tDataResource.isError()) {
                        removeSelectedItems(true);
                    } else if (tDataResource.isSuccess()) {
                        TData<Folders> data = tDataResource.data;
                        if (data != null &&  data.getResult() == 1) {
                            removeSelectedItems(false);
                        } else {
                            removeSelectedItems(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * onActivityResult has already made the local changes, so this only informs the server. When
     * offline or on failure, syncNotices stores a type-1 operation record per notice; success
     * needs no further work.
     */
    private void moveNoticesToFolder(Folders folder, String noticeIds) {
        if (!CommonUtils2.isNetworkConnected(activity)) {
            syncNotices(noticeIds);
        } else {
            NoticeRepository.getInstance().addNoticeToFolder(this, folder == null ? null : folder.getUuid(), noticeIds, new Observer<Resource2<TData<Folders>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<Folders>> tDataResource) {
                    if (tDataResource.isError()) {
                        syncNotices(noticeIds);
                    } else if (tDataResource.isSuccess()) {
                        TData<Folders> data = tDataResource.data;
                        if (data == null || data.getResult() != 1) {
                            syncNotices(noticeIds);
                        }
                    }
                }
            });
        }
    }

    private void syncNotices(String id) {
        // An empty list returns early. String.split drops the trailing empty piece, so 12,15,
        // yields 12 and 15. Ids not found in the database are skipped.
        if (StringUtils3.isEmpty(id)) {
            return;
        }
        String[] noticeIds = id.split(",");
        for (String noticeId : noticeIds) {
            NoticeInfo notice = noticeDao.getNoticeById(noticeId);
            if (notice != null) {
                NoticeOperInfo operInfo = folderOperFactory.createNoticeOperInfo(notice, 1);
                if (operInfo != null) {
                    noticeOperSaver.saveOper(operInfo);
                }
            }
        }
    }

    @Override
    public void drop(int from, int to) {
        // from and to index items directly. Notices cannot be dragged, folders cannot land on a
        // notice slot, and top and non-top folders cannot trade places. Each refusal shows a toast
        // and leaves items unchanged.
        if (from == to) {
            return;
        }
        Parcelable object = items.get(from);
        Parcelable toObject = items.get(to);

        if (object instanceof NoticeInfo) {
            ToastUtils2.showToast(activity, "通知不可手动排序哦");
            return;
        }

        if (toObject instanceof NoticeInfo) {
            ToastUtils2.showToast(activity, "文件夹不可与通知混排哦");
            return;
        }

        if (object instanceof Folders && toObject instanceof Folders) {
            Folders fromFolder = (Folders) object;
            Folders toFolder = (Folders) toObject;

            // For a dragged folder whose top flag is 0 or 1, this test reduces to the two top
            // flags differing.
            if ((fromFolder.getTop() == 0 && fromFolder.getTop() != toFolder.getTop()) || (fromFolder.getTop() == 1 && fromFolder.getTop() != toFolder.getTop())) {
                ToastUtils2.showToast(activity, "置顶文件夹不可与未置顶文件夹混排哦");
                return;
            }
        }

        // Remove then insert shifts the rows in between, so [A, B, C] with drop(0, 2) becomes [B,
        // C, A].
        items.remove(from);
        items.add(to, object);
        // A drag does not change stored orders, so a conflict means unsaved changes and shows the
        // confirm button. Dragging back into stored order hides it again.
        if (hasOrderConflict()) {
            orderChanged = true;
            titleBar.confirmButton.setVisibility(View.VISIBLE);
        } else {
            orderChanged = false;
            titleBar.confirmButton.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives newly created folders and acts only when folderId is 0. The new folder goes before
     * the first non-top folder or, failing that, the first notice, which keeps it after every top
     * folder. In a list holding only top folders, or an empty one, no slot is found and nothing is
     * added.
     */
    @Subscribe
    public void onCreateNoticeFolder(FolderHolder folderHolder) {
        if (folderId != 0) {
            return;
        }
        Folders folder = folderHolder.getFolder();
        if (items.contains(folder)) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof Folders) {
                Folders folders = (Folders) item;
                if (folders.getTop() == 0) {
                    items.add(i , folder);
                    break;
                }
            } else if (item instanceof NoticeInfo) {
                items.add(i , folder);
                break;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events. Consuming the back
        // key routes it through confirmExit rather than the default handling.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    confirmExit();
                    return true;
                }
                return false;
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // A click that CommonUtils.isFastClick(300L) reports as fast is dropped.
        if (CommonUtils.isFastClick(300L)) {
            return;
        }
        if (v == titleBar.selectAllBox) {
            toggleSelectAll();
        } else if (v == titleBar.confirmButton) {
            // The button is hidden before the request starts. saveOrder(false) keeps the screen
            // open afterwards.
            titleBar.confirmButton.setVisibility(View.GONE);
            saveOrder(false);
        } else if (v == titleBar.leftButton) {
            confirmExit();
        } else if (v == deleteButton) {
            confirmDelete();
        } else if (v == moveButton) {
            openMoveFolder();
        }
    }

    public void openMoveFolder() {
        // The current folderId goes along as an extra. Request code 10 ties the result to
        // onActivityResult.
        Intent intent = new Intent(activity, MoveNoticeFolderActivity.class);
        intent.putExtra("folderId", folderId);
        startActivityForResult(intent, 10);
    }
}
