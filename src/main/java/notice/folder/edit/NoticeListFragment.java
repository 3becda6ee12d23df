/*
 * Shows a list of notice folders and notices, read mostly from local DAOs on a background
 * executor, or paged from a server API when folderUuid is set. onAttach reads the arguments, gets
 * the DAO singletons and registers with EventBus. onCreateView then binds the views, and
 * onActivityCreated wires the listeners, title, header rows and adapter and starts the first load
 * or sync. The notices list is shared state: reloadNoticeList replaces it or appends to it, while
 * swipe actions, EventBus events and activity results edit it in place and notify the adapter.
 * User actions change the local database and the list first and then call the server. When
 * offline, or when the call fails, they record the operation through logNoticeOperation or
 * logFolderOperation, and lastGetId, loadedCount and pagingCursor carry paging between loads.
 */
package notice.folder.edit;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.notify.IssuingArray;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Data;
import com.elnoren.mobile.notify.bean.ExtendParam;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeFolderOperInfo;
import com.elnoren.mobile.notify.bean.NoticeOperInfo;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.NoticeReadInfo;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.MoveNoticeFolderActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeDraftListActivity;
import com.elnoren.mobile.notify.ui.NoticeFolderBatchEditingActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.ui.NoticeListAdapter;
import com.elnoren.mobile.notify.ui.NoticeListFolderActivity;
import com.elnoren.mobile.notify.ui.NoticeSearchActivity;
import com.elnoren.mobile.notify.ui.NoticeToBeSendActivity;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.notify.widget.NoticeDraftsHeader;
import com.elnoren.mobile.notify.widget.NoticeListMySendHeader;
import com.elnoren.mobile.notify.widget.NoticeSyncHeader;
import com.elnoren.mobile.notify.widget.NoticeToBeSendHeader;
import com.elnoren.mobile.notify.widget.ViewNoticeFolderItem;
import com.elnoren.mobile.notify.widget.ViewNoticeItem;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;
import com.fanzhou.to.TMsg;
import com.fanzhou.widget.PullToRefreshAndLoadListView;
import com.fanzhou.widget.PullToRefreshListView;
import com.fanzhou.widget.SwipeBackLayout;
import com.fanzhou.widget.SwipeListView;
import com.google.gson.reflect.TypeToken;

import app.base.util.ViewFinder;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.attachment.parse.GsonHelper;
import app.contacts.select2.NoticeApi2;
import app.contacts.select2.NoticeDraftSync;
import app.contacts.select2.NoticeSyncTask;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.core.util.KeyboardUtils;
import app.event.BackTopEvent;
import app.forward.AttachmentFactory;
import app.iclass.sync.TempDataCache;
import app.media.ParcelUtils;
import app.menu.PopupMenu;
import app.network.ApiClients;
import app.network.Resource2;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.notice.popup.TitlePopupMenu;
import app.search.ui.SearchFragment;
import app.util2.CommonUtils2;
import app.net.http2.DisplayUtils;
import app.video.upload.MessageSpeciesManager;
import notice.db.DraftNoticeDao;
import notice.db.FolderDao;
import notice.db.NoticeDao;
import notice.db.NoticeFolderOperDao;
import notice.db.NoticeOperDao;
import notice.model.FolderHolder;
import notice.model.IndexHolder;
import notice.model.NoticeItem;
import notice.model.ItemState;
import notice.model.PlaceholderHolder;
import notice.model.TextHolder;
import notice.repository.NoticeRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class NoticeListFragment extends SearchFragment
    implements View.OnClickListener,
    ViewNoticeItem.NoticeActionListener,
    ViewNoticeFolderItem.FolderActionListener {

    /**
     * Request codes that onActivityResult uses to tell results apart. REQUEST_NOTICE_BODY and
     * REQUEST_FOLDER_LIST are started through activity.startActivityForResult, so their results
     * arrive at the host activity's onActivityResult.
     */
    public static final int REQUEST_NOTICE_BODY = 20;
    public static final int REQUEST_CREATE_NOTICE = 21;
    public static final int REQUEST_MOVE_NOTICE = 22;
    public static final int REQUEST_SEARCH = 23;
    public static final int REQUEST_FOLDER_BATCH_EDIT = 24;
    public static final int REQUEST_CREATE_FOLDER = 25;
    public static final int REQUEST_RENAME_FOLDER = 26;
    public static final int REQUEST_DRAFT_LIST = 27;
    public static final int REQUEST_MY_SEND = 28;
    public static final int REQUEST_TO_BE_SENT = 29;
    public static final int REQUEST_FOLDER_LIST = 30;

    /**
     * Page threshold that reloadNoticeList compares each batch against, read through
     * getPageSize(). A batch of at least this many rows turns "has more data" on. The server path
     * in loadNoticesFromServer uses a literal 20 instead.
     */
    public static int pageSize = 20;
    /**
     * Created on the thread that constructs the fragment. It runs the delayed UI work: footer
     * updates after a load, hiding the sync header after a sync, and the delayed sync request in
     * onRefreshNoticeListSync.
     */
    public Handler handler = new Handler();
    /**
     * Classes passed in through the arguments. A non-null value makes the course query in
     * buildNoticeList ask for sent notices ("1"). The list is also forwarded to the batch-edit and
     * create screens.
     */
    public ArrayList<Clazz> clazzList = null;

    public FragmentActivity activity;
    /**
     * Each of these is filled in onAttach, so the fragment must be attached before any list,
     * header or action method runs.
     */
    public MessageSpeciesManager badgeManager;
    public DraftNoticeDao noticeDataManager;
    public FolderDao folderManager;
    public NoticeDao noticeDao;
    public NoticeOperDao noticeOperManager;
    public NoticeFolderOperDao folderOperManager;
    public NoticeSyncTask noticeSyncManager;

    /**
     * Two separate executors. networkExecutor runs the blocking read-status call and the draft
     * resets, and loadExecutor runs buildNoticeList, so a slow network call does not delay a list
     * load.
     */
    public Executor networkExecutor = ThreadPools.newExecutor();
    public Executor loadExecutor = ThreadPools.newExecutor();

    /**
     * Id of the last notice in the most recent local batch, as a string. The DAO list calls page
     * after it, and it is cleared on every refresh.
     */
    public String lastGetId;
    /**
     * Server paging cursor taken from the last value of each server page. loadNoticesFromServer
     * sends it only for follow-up pages and sends "0" on refresh.
     */
    public String pagingCursor;

    public View titleBar;
    public Button leftButton;
    public View titleLayout;

    public AutoSizeTextView titleText;
    public View statusLayout;
    public Button newTopicButton;
    public Button menuButton;
    public SwipeListView listView;
    public View loadingView;
    public View reloadView;
    public NoDataTipView noDataTip;
    public View searchBar;
    public TitlePopupMenu filterPopup;
    public CustomerDialog draftDialog;
    public NoticeListAdapter adapter;

    /**
     * Current filter, set to 0 to 4 by the select methods behind filterListener. buildNoticeList,
     * the title and the empty-tip text branch on it, and value 4 hides the draft, to-be-sent and
     * sent headers.
     */
    public int noticeType = 0;
    public boolean isSendNotice;
    public String courseId;
    public String courseName;
    public String tag;
    public int fromType;
    /**
     * 1 adds a prefix to the course tag in buildNoticeList and is passed on to the course notice
     * editor.
     */
    public int isMirror = 0;
    public int sendType = 0;
    /**
     * Non-zero when the list shows one folder's contents. That turns off folder rows, sync
     * handling and pull-to-refresh sync, and it selects the listByFolder query.
     */
    public int folderId;
    public String folderName;
    public int sendFolder;
    public String folderUuid;
    public boolean isSearch;

    /**
     * Offset used by the search queries. It is reset to 0 on refresh and grows by each batch size,
     * so a second search page after 20 rows starts at 20.
     */
    public int loadedCount;

    public NoticeSyncHeader syncHeader;
    public NoticeDraftsHeader draftsHeader;
    public NoticeToBeSendHeader toBeSendHeader;
    public NoticeListMySendHeader mySendHeader;

    /**
     * Makes onGoToTop act once. A second matching event would otherwise press back again.
     */
    public boolean goToTopHandled = false;

    /**
     * Mixed list of Folders and NoticeInfo items shared with the adapter. A refresh replaces it
     * with a new list and re-points the adapter through setItems. In-place edits must each be
     * followed by notifyDataSetChanged.
     */
    public List<Parcelable> notices = new ArrayList();
    /**
     * Id of a notice flagged through refreshList, where 0 means none. refreshSingleNotice reloads
     * that row's read and process fields when a sync finishes with title "1".
     */
    public int pendingRefreshId;

    public NoticeViewModel noticeViewModel;

    public int noticeListType;

    /**
     * The sync header sits first among the list headers. onNoticeSync sets its status and hides it
     * once a sync ends.
     */
    private void addSyncHeader() {
        this.syncHeader = new NoticeSyncHeader(getContext());
        this.listView.addHeaderView(this.syncHeader);
    }

    private void addSearchBar() {
        // A non-null callback means the fragment runs embedded in another screen. The title bar is
        // hidden and neither the sync header nor the search bar is added, so syncHeader stays
        // null. onNoticeSync returns early in that mode, so the null header is never used.
        if (this.callback != null) {
            this.titleBar.setVisibility(View.GONE);
            return;
        }
        addSyncHeader();
        // Inflated without a parent, because the view is handed to listView as a header rather
        // than attached to a layout.
        this.searchBar = LayoutInflater.from(this.activity).inflate(R.layout.search_bar_normal, (ViewGroup) null);
        View view = this.searchBar;
        if (view != null) {
            // Only fromType CODE_17 replaces the hint text of the search bar.
            if (this.fromType == Codes.CODE_17) {
                ((TextView) view.findViewById(R.id.tvSearchText)).setText(R.string.notice_search_bar_text);
            }
            this.searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CommonUtils.isFastClick(500L) filters a repeated tap, so a double tap does
                    // not open two search screens.
                    if (CommonUtils.isFastClick(500L)) {
                        return;
                    }
                    Intent intent = new Intent(NoticeListFragment.this.activity, NoticeSearchActivity.class);
                    // The search screen receives a copy of this fragment's arguments, or a new bundle
                    // if there are none, with the current filter and isSearch set to true.
                    Bundle bundle = NoticeListFragment.this.getArguments();
                    bundle = bundle == null ? new Bundle() : new Bundle(bundle);
                    bundle.putInt("notice_type", NoticeListFragment.this.noticeType);
                    bundle.putBoolean("isSearch", true);
                    intent.putExtras(bundle);
                    NoticeListFragment.this.startActivityForResult(intent, REQUEST_SEARCH);
                }
            });
        }

        // addHeaders calls this method first, so the headers run in this order: sync, search bar,
        // drafts, to-be-sent, my-send.
        this.listView.addHeaderView(this.searchBar);
    }

    /**
     * Opens batch editing with the current paging id, filter (sent under "isShow"), course, class
     * list, tag, source and folder. The rows go through TempDataCache under "mListData" as a new
     * ArrayList, which copies the list but shares the same item objects.
     */
    private void startFolderBatchEdit() {
        Intent intent = new Intent(getActivity(), NoticeFolderBatchEditingActivity.class);
        intent.putExtra("lastGetId", this.lastGetId);
        intent.putExtra("isShow", this.noticeType);
        intent.putExtra("courseId", this.courseId);
        intent.putParcelableArrayListExtra("clazzList", this.clazzList);
        intent.putExtra("tag", this.tag);
        intent.putExtra("from", this.fromType);
        intent.putExtra("folderId", this.folderId);
        TempDataCache.getInstance().put("mListData", new ArrayList(this.notices));
        startActivityForResult(intent, REQUEST_FOLDER_BATCH_EDIT);
    }

    private void selectAllNotices() {
        // Inside a named folder the title keeps the folder name. Otherwise it shows the "all"
        // label.
        if (this.folderId == 0 || StringUtils3.isEmpty(this.folderName)) {
            this.titleText.setText(getResources().getString(R.string.pcenter_notes_all));
        } else {
            this.titleText.setText(this.folderName);
        }
        this.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        // Each select method sets the title and a down arrow, stores the new filter, then reloads
        // from the first page, because the paging state of the old filter does not apply.
        this.noticeType = 0;
        reloadNoticeList(true);
    }

    private void selectApprovalType() {
        this.titleText.setText(getResources().getString(R.string.pcenter_notice_shenpi));
        this.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        this.noticeType = 3;
        reloadNoticeList(true);
    }

    private void selectLetterType() {
        this.titleText.setText(getResources().getString(R.string.pcenter_letter));
        this.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        this.noticeType = 2;
        reloadNoticeList(true);
    }

    private void selectNoticeType() {
        this.titleText.setText(getResources().getString(R.string.pcenter_contents_Notice));
        this.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        this.noticeType = 1;
        reloadNoticeList(true);
    }

    private void selectUnreadType() {
        this.titleText.setText(getResources().getString(R.string.pcenter_notice_unread));
        this.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        this.noticeType = 4;
        reloadNoticeList(true);
    }

    /**
     * Type-1 drafts are the queue that refreshToBeSendHeader also counts. The send screen opens
     * with autoSend set only when the network is up and the queue is not empty, and nothing
     * happens otherwise.
     */
    private void autoSendToBeSent() {
        List<NoticeInfo> queue = this.noticeDataManager.getDraftsByType(1);
        if (CommonUtils2.isNetworkAvailable(this.activity) && queue.size() > 0) {
            Intent intent = new Intent(this.activity, NoticeToBeSendActivity.class);
            intent.putExtra("autoSend", true);
            startActivityForResult(intent, REQUEST_TO_BE_SENT);
        }
    }

    private void startCreateFolder() {
        Intent intent = new Intent(getActivity(), NoticeListFolderActivity.class);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * Looks the current folder up by its id as a string. If the folder is missing it returns
     * quietly. Otherwise it wraps the folder in a SourceData with source type 52 for forwarding.
     */
    private void forwardFolder() {
        Folders folder = this.folderManager.getById("" + this.folderId);
        if (folder == null) {
            return;
        }
        SourceData source = new SourceData();
        source.setSourceType(52);
        source.setFolders(folder);
        AttachmentFactory.forward(this.activity, source);
    }

    private void initAdapter() {
        // The adapter keeps a reference to this.notices. A refresh that replaces the list has to
        // call setItems again, as reloadNoticeList does.
        this.adapter = new NoticeListAdapter(this.activity, this.notices);
        this.adapter.setFromType(this.fromType);
        this.adapter.setNoticeActionListener((ViewNoticeItem.NoticeActionListener) this);
        this.adapter.setFolderActionListener((ViewNoticeFolderItem.FolderActionListener) this);
        this.listView.setAdapter(this.adapter);
    }

    /**
     * Every header starts hidden. updateDraftsHeader, refreshToBeSendHeader and updateMySendHeader
     * show them after each load, depending on counts and view mode.
     */
    private void addHeaders() {
        addSearchBar();
        this.draftsHeader = new NoticeDraftsHeader(getContext());
        this.draftsHeader.setIcon(R.drawable.ic_folder_draft);
        this.draftsHeader.setLabel(getString(R.string.comment_draftbox));
        this.draftsHeader.setLabelTextColor(getResources().getColor(com.fanzhou.R.color.color_333333));
        this.draftsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the draft box for this course and source. Its result (REQUEST_DRAFT_LIST)
                // recounts the drafts header.
                Intent intent = new Intent(NoticeListFragment.this.activity, NoticeDraftListActivity.class);
                intent.putExtra("courseId", NoticeListFragment.this.courseId);
                intent.putExtra(Codes.EXTRA_FROM, NoticeListFragment.this.fromType);
                NoticeListFragment.this.startActivityForResult(intent, REQUEST_DRAFT_LIST);
            }
        });
        this.draftsHeader.hide();
        this.listView.addHeaderView(this.draftsHeader);

        this.toBeSendHeader = new NoticeToBeSendHeader(getContext());
        this.toBeSendHeader.setIcon(R.drawable.ic_notice_folder_to_be_send);
        this.toBeSendHeader.setLabel("待发送");
        this.toBeSendHeader.setLabelTextColor(getResources().getColor(com.fanzhou.R.color.color_333333));
        this.toBeSendHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NoticeListFragment.this.activity, NoticeToBeSendActivity.class);
                NoticeListFragment.this.startActivityForResult(intent, REQUEST_TO_BE_SENT);
            }
        });
        this.toBeSendHeader.hide();
        this.listView.addHeaderView(this.toBeSendHeader);

        this.mySendHeader = new NoticeListMySendHeader(getContext());
        this.mySendHeader.setIcon(com.fanzhou.R.drawable.ic_folder_private);
        this.mySendHeader.setLabel(getString(R.string.message_notice_sendNotice));
        this.mySendHeader.setLabelTextColor(getResources().getColor(com.fanzhou.R.color.color_333333));
        this.mySendHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a second list activity in "sent notices" mode. Its result code,
                // REQUEST_MY_SEND, triggers a full reload here.
                Intent intent = new Intent(NoticeListFragment.this.activity, NoticeListActivity.class);
                intent.putExtra("isSendNotice", true);
                NoticeListFragment.this.startActivityForResult(intent, REQUEST_MY_SEND);
            }
        });
        this.mySendHeader.hide();
        this.listView.addHeaderView(this.mySendHeader);
    }

    private void initEmptyTip() {
        // Fills the "no data" tip with a grey 16sp text. updateEmptyView later replaces the text
        // depending on the view mode and filter.
        this.noDataTip.initTip();
        this.noDataTip.setTipText(getString(R.string.has_no_data));
        TextView tvTip = (TextView) this.noDataTip.findViewById(R.id.tv_no_data_tip);
        tvTip.setTextColor(Color.parseColor("#b3b3b3"));
        tvTip.setTextSize(16.0f);
    }

    private void initListListeners() {
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // A finger drag brings up the audio player's switch window and hides the soft
                // keyboard. The isFinishing check stops getCurrentFocus from being read on an
                // activity that is closing.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerController.getInstance().activateWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                    if (ImageLoader2.isFinishing(NoticeListFragment.this.getActivity())) {
                        return;
                    }
                    KeyboardUtils.hideKeyboard(NoticeListFragment.this.getActivity().getCurrentFocus());
                }
            }
        });
        this.listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts a full server sync only on the main inbox: network up,
                // not searching, not inside a folder or the sent view, and no sync already
                // running. The reload then follows from the sync events in onNoticeSync. Every
                // other case just re-reads the local database.
                if (CommonUtils2.isNetworkAvailable(NoticeListFragment.this.activity) && !NoticeListFragment.this.isSearch && NoticeListFragment.this.folderId == 0 && !NoticeListFragment.this.isSendNotice && !NoticeListFragment.this.noticeSyncManager.isSyncing()) {
                    NoticeListFragment.this.noticeSyncManager.requestSync("0");
                } else {
                    NoticeListFragment.this.reloadNoticeList(true);
                }
            }
        });
        this.listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                // refresh=false appends the next page after lastGetId or loadedCount instead of
                // replacing the list.
                NoticeListFragment.this.reloadNoticeList(false);
            }
        });
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A long press starts batch editing only on the main list: not searching, no
                // course, and fromType neither CODE_32 nor CODE_6. It also needs a received notice
                // (sendTag 0) or a folder that is not a sent folder. Returning true in every case
                // uses up the press, so no click follows it.
                if (!NoticeListFragment.this.isSearch && NoticeListFragment.this.fromType != Codes.CODE_32 && StringUtils3.isEmpty(NoticeListFragment.this.courseId) && NoticeListFragment.this.fromType != Codes.CODE_6) {
                    Object item = adapterView.getItemAtPosition(position);
                    if (item instanceof NoticeInfo) {
                        if (((NoticeInfo) item).getSendTag() == 0) {
                            NoticeListFragment.this.startFolderBatchEdit();
                        }
                    } else if ((item instanceof Folders) && ((Folders) item).getSendFolder() == 0) {
                        NoticeListFragment.this.startFolderBatchEdit();
                    }

                }
                return true;
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (CommonUtils.isFastClick(500L)) {
                    return;
                }
                Object item = adapterView.getItemAtPosition(position);
                if (item instanceof NoticeInfo) {
                    NoticeInfo info = (NoticeInfo) item;
                    // Notices with source type 3 do not open on tap.
                    if (info.getSourceType() == 3) {
                        return;
                    }
                    NoticeListFragment.this.openNotice(info);
                } else if (item instanceof Folders) {
                    Folders folder2 = (Folders) item;
                    // A folder opens another list activity scoped to that folder's id, name and
                    // sendFolder flag. The result comes back as REQUEST_FOLDER_LIST through the
                    // activity.
                    Intent intent = new Intent(NoticeListFragment.this.activity, NoticeListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("folderName", folder2.getFolderName());
                    bundle.putInt("folderId", folder2.getId());
                    bundle.putInt("sendFolder", folder2.getSendFolder());
                    intent.putExtras(bundle);
                    NoticeListFragment.this.activity.startActivityForResult(intent, REQUEST_FOLDER_LIST);
                }
            }
        });
        // Turns on swipe actions. The swipe rows call back into the NoticeActionListener and
        // FolderActionListener methods of this class.
        this.listView.enableSwipe();
        this.listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
    }

    private void initTitleBar() {
        this.leftButton.setVisibility(View.VISIBLE);
        this.leftButton.setOnClickListener(this);
        // The "new" button shows only when the list is not a server folder, that is when
        // folderUuid is empty.
        if (StringUtils3.isEmpty(this.folderUuid)) {
            this.newTopicButton.setVisibility(View.VISIBLE);
            this.newTopicButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_new_topic, 0);
            this.newTopicButton.setOnClickListener(this);
        }

        // Outside CODE_17, and in search, the title is a fixed label with no dropdown and the menu
        // is hidden. Inside a named folder it becomes a filter dropdown again. filterPopup is
        // created only where titleText gets the click listener, so showFilterPopup runs only when
        // the popup exists.
        if (this.fromType != Codes.CODE_17 || this.isSearch) {
            this.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            this.titleText.setEnabled(false);
            this.menuButton.setVisibility(View.GONE);
            if (!StringUtils3.isEmpty(this.courseId)) {
                this.titleText.setText(getResources().getString(R.string.pcenter_contents_Notice));
            } else if (this.isSendNotice) {
                this.titleText.setText(getResources().getString(R.string.message_notice_sendNotice));
            } else {
                if (this.folderId != 0 && !StringUtils3.isEmpty(this.folderName)) {
                    this.titleText.setText(this.folderName);
                    this.titleText.setEnabled(true);
                    this.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
                    this.titleText.setCompoundDrawablePadding(DisplayUtils.dipToPx(this.activity, 5.0f));
                    this.titleText.setOnClickListener(this);
                    this.filterPopup = new TitlePopupMenu(getActivity(), this.titleText);
                    // The folder menu is offered only for local folders. Both paths return, so the
                    // noticeType titles below apply only outside a named folder.
                    if (StringUtils3.isEmpty(this.folderUuid)) {
                        this.menuButton.setVisibility(View.VISIBLE);
                        this.menuButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.fanzhou.R.drawable.toolbar_menu, 0);
                        this.menuButton.setOnClickListener(this);
                        return;
                    }
                    return;
                }
                // The label follows the filter value. Values outside 0 to 4 leave the title
                // unchanged.
                if (this.noticeType == 0) {
                    this.titleText.setText(getResources().getString(R.string.pcenter_notes_all));
                } else if (this.noticeType == 1) {
                    this.titleText.setText(getResources().getString(R.string.pcenter_contents_Notice));
                } else if (this.noticeType == 2) {
                    this.titleText.setText(getResources().getString(R.string.pcenter_letter));
                } else if (this.noticeType == 3) {
                    this.titleText.setText(getResources().getString(R.string.pcenter_notice_shenpi));
                } else if (this.noticeType == 4) {
                    this.titleText.setText(getResources().getString(R.string.pcenter_notice_unread));
                }
            }
        } else {
            // CODE_17 outside search opens on the "all" label with the dropdown and menu enabled,
            // and the popup is created here.
            this.titleText.setText(getResources().getString(R.string.pcenter_notes_all));
            this.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            this.titleText.setCompoundDrawablePadding(DisplayUtils.dipToPx(this.activity, 5.0f));
            this.titleText.setOnClickListener(this);
            this.menuButton.setVisibility(View.VISIBLE);
            this.menuButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.fanzhou.R.drawable.toolbar_menu, 0);
            this.menuButton.setOnClickListener(this);
            this.filterPopup = new TitlePopupMenu(getActivity(), this.titleText);
        }
    }

    private void showToolbarMenu() {
        String[] array;
        // Menu entries depend on where the list is. A sent folder gets only the forward entry. A
        // named folder gets forward and edit. Any other list gets new folder and edit.
        if (this.sendFolder == 1) {
            array = new String[]{getString(R.string.forward_shard)};
        } else if (this.folderId != 0 && !StringUtils3.isEmpty(this.folderName)) {
            array = new String[]{getString(R.string.forward_shard), getString(R.string.menu_group_list_edit)};
        } else {
            array = new String[]{getString(R.string.public_new_folder), getString(R.string.menu_group_list_edit)};
        }

        new PopupMenu()
                .setItems(Arrays.asList(array))
                .setBackground(getResources().getDrawable(com.fanzhou.R.mipmap.cl_toolbar_menu_background_r20dp))
                .setListener(new PopupMenu.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(String item) {
                        if (CommonUtils.isFastClick()) {
                            return;
                        }
                        // The selected item is matched by comparing its display text against the
                        // same resource strings, so these labels must stay distinct from one
                        // another.
                        if (StringUtils3.equals(item, getString(R.string.public_new_folder))) {
                            startCreateFolder();
                        } else if (StringUtils3.equals(item, getString(R.string.menu_group_list_edit))) {
                            startFolderBatchEdit();
                        } else if (StringUtils3.equals(item, getString(R.string.forward_shard))) {
                            forwardFolder();
                        }
                    }
                }).show(menuButton, 0, -DisplayUtils.dpToPx(activity, 2.0f), Gravity.BOTTOM | Gravity.END);
    }

    private void updateDraftsHeader() {
        // The unread filter never shows the drafts row.
        if (this.noticeType == 4) {
            this.draftsHeader.hide();
            return;
        }
        int archivedCount = 0;
        // Type-0 drafts are counted. With none, or while searching, the row is hidden. CODE_17
        // shows the total, and a course view counts drafts whose tag equals courseId.
        List<NoticeInfo> drafts = this.noticeDataManager.getDraftsByType(0);
        if (drafts.size() > 0) {
            if (this.isSearch) {
                this.draftsHeader.hide();
                return;
            }
            if (this.fromType == Codes.CODE_17) {
                this.draftsHeader.show();
                this.draftsHeader.setNumber("" + drafts.size());
                return;
            }
            if (!StringUtils3.isEmpty(this.courseId)) {
                int archivedCount2 = 0;
                for (NoticeInfo notice : drafts) {
                    if (StringUtils3.equals(notice.getTag(), this.courseId)) {
                        archivedCount2++;
                    }
                }
                if (archivedCount2 > 0) {
                    this.draftsHeader.show();
                    this.draftsHeader.setNumber("" + archivedCount2);
                    return;
                }
                this.draftsHeader.hide();
                return;
            }
            // Apart from the CODE_17 and course cases, only CODE_32 with filter 1 shows the row.
            // Its count leaves out drafts with source type 1000, so 5 drafts with 2 of that type
            // show "3", and a count of 0 hides the row.
            if (this.fromType != Codes.CODE_32 || this.noticeType != 1) {
                this.draftsHeader.hide();
                return;
            }
            for (int i = 0; i < drafts.size(); i++) {
                if (drafts.get(i).getSourceType() == 1000) {
                    archivedCount++;
                }
            }
            if (drafts.size() > archivedCount) {
                this.draftsHeader.show();
                this.draftsHeader.setNumber("" + (drafts.size() - archivedCount));
                return;
            }
            this.draftsHeader.hide();
            return;
        }
        this.draftsHeader.hide();
    }

    private void updateMySendHeader() {
        // Returns if the activity is finishing, because the DAO count and the header update would
        // act on a screen that is going away.
        if (ImageLoader2.isFinishing(this.activity)) {
            return;
        }
        int sendCount = this.noticeDao.countSent();
        // The "my sent" row appears only on the plain main inbox with at least one sent notice. It
        // is hidden for search, folders, the sent view, courses, CODE_32 and the unread filter.
        if (sendCount > 0 && !this.isSearch && this.folderId == 0 && !this.isSendNotice && StringUtils3.isEmpty(this.courseId) && this.fromType != Codes.CODE_32 && this.noticeType != 4) {
            String number = "" + sendCount;
            // Counts above 10000 are shown as "10000+". Exactly 10000 is shown as "10000", and
            // 10001 becomes "10000+".
            if (sendCount > 10000) {
                number = "10000+";
            }
            this.mySendHeader.setTvTime(number);
            this.mySendHeader.showTime();
            this.mySendHeader.show();
            return;
        }
        this.mySendHeader.hide();
    }

    private void refreshSingleNotice() {
        // A zero id, or a row missing from the database, leaves the list as it is and sends no
        // adapter update.
        if (this.pendingRefreshId == 0) {
            return;
        }
        NoticeInfo notice = this.noticeDao.getNoticeById("" + this.pendingRefreshId);
        if (notice == null) {
            return;
        }
        // Copies only the read flag, read count, logo and process state onto the first matching
        // list item and stops. The adapter is notified even when no item matched.
        for (Parcelable item : this.notices) {
            if (!(item instanceof NoticeInfo)) {
                continue;
            }
            NoticeInfo info = (NoticeInfo) item;
            if (info.getId() != this.pendingRefreshId) {
                continue;
            }
            info.setIsread(notice.getIsread());
            info.setCount_read(notice.getCount_read());
            info.setLogo(notice.getLogo());
            info.setIsProcess(notice.getIsProcess());
            break;
        }
        this.adapter.notifyDataSetChanged();
    }

    private void refreshToBeSendHeader() {
        // The to-be-sent row counts type-1 drafts and shows them only for CODE_17 with no course
        // and no search. Every other case, including the unread filter, hides it.
        if (this.noticeType == 4) {
            this.toBeSendHeader.hide();
            return;
        }
        List<NoticeInfo> drafts = this.noticeDataManager.getDraftsByType(1);
        if (drafts.size() > 0) {
            if (StringUtils3.isEmpty(this.courseId) && !this.isSearch) {
                if (this.fromType == Codes.CODE_17) {
                    this.toBeSendHeader.show();
                    this.toBeSendHeader.setNumber("" + drafts.size());
                    return;
                }
                this.toBeSendHeader.hide();
                return;
            }
            this.toBeSendHeader.hide();
            return;
        }
        this.toBeSendHeader.hide();
    }

    private void startCreateNotice() {
        // There are three launch paths. A course sends the course details inside an "args" bundle
        // with mFrom 1. A non-blank tag forwards the host intent's "extraArgs" bundle. Any other
        // list marks the source as CODE_19, with "from_common" set when the filter or sendType is
        // 1.
        if (!StringUtils3.isEmpty(this.courseId)) {
            Intent intent = new Intent(this.activity, CreateNoticeEditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("courseid", this.courseId);
            bundle.putString("courseName", this.courseName);
            bundle.putInt("mFrom", 1);
            bundle.putInt("isMirror", this.isMirror);
            bundle.putParcelableArrayList("clazzList", this.clazzList);
            intent.putExtra("args", bundle);
            startActivityForResult(intent, REQUEST_CREATE_NOTICE);
        } else if (!StringUtils3.isBlank(this.tag)) {
            Intent intent = new Intent(this.activity, CreateNoticeEditorActivity.class);
            Bundle extraArgs = this.activity.getIntent().getBundleExtra("extraArgs");
            if (extraArgs != null) {
                intent.putExtras(extraArgs);
            }
            startActivityForResult(intent, REQUEST_CREATE_NOTICE);
        } else {
            Intent intent = new Intent(this.activity, CreateNoticeEditorActivity.class);
            if (this.noticeType == 1 || this.sendType == 1) {
                intent.putExtra("from_common", 1);
            }
            intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_19);
            startActivityForResult(intent, REQUEST_CREATE_NOTICE);
        }

    }

    private void showFilterPopup() {
        // Passes the current filter, 0 to 4, to the popup so that it highlights that entry. Any
        // other value opens nothing.
        if (this.noticeType == 0) {
            toggleFilterPopup(0);
        } else if (this.noticeType == 1) {
            toggleFilterPopup(1);
        } else if (this.noticeType == 2) {
            toggleFilterPopup(2);
        } else if (this.noticeType == 3) {
            toggleFilterPopup(3);
        } else if (this.noticeType == 4) {
            toggleFilterPopup(4);
        }
    }

    private void showDraftRecoverDialog() {
        // Closes an earlier dialog first, so repeated calls never stack two dialogs.
        if (this.draftDialog != null && this.draftDialog.isShowing()) {
            this.draftDialog.dismiss();
        }
        final List<NoticeInfo> drafts = this.noticeDataManager.getNormalSaveDrafts();
        if (drafts != null && !drafts.isEmpty()) {
            this.draftDialog = new CustomerDialog(this.activity);
            this.draftDialog.setMessage("你有一篇未完成的通知/站内信函已保存至草稿箱，是否继续编辑？");
            this.draftDialog.setNegativeButton("暂不编辑", (DialogInterface.OnClickListener) null).setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // "Continue" opens the first saved draft. It uses the rich-text editor when
                    // isRtf is 1 and the plain editor otherwise, and passes a copy of the draft
                    // through TempDataCache under "noticeInfo".
                    NoticeInfo notice = drafts.get(0);
                    Intent intent = new Intent(NoticeListFragment.this.activity, CreateNoticeActivity2.class);
                    if (notice.getIsRtf() == 1) {
                        intent = new Intent(NoticeListFragment.this.activity, CreateNoticeEditorActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_51);
                    TempDataCache.getInstance().put("noticeInfo", ParcelUtils.copy(notice));
                    intent.putExtras(bundle);
                    NoticeListFragment.this.startActivity(intent);
                }
            });
            this.draftDialog.show();
            // The normal-save flag is cleared right after the dialog is shown, whatever the user
            // picks, so the same drafts do not prompt again on the next visit.
            resetNormalSave(drafts);
        }
    }

    private void updateEmptyView() {
        // Skips the update when the context is finishing. Other view updates here would act on a
        // dead screen.
        if (ImageLoader2.isFinishing(getContext())) {
            return;
        }
        // The tip shows only when there are no rows and no header row is visible either, because a
        // visible drafts or sent row counts as content.
        if (this.notices.isEmpty() && !this.draftsHeader.isHeaderVisible() && !this.mySendHeader.isHeaderVisible() && !this.toBeSendHeader.isHeaderVisible()) {
            this.noDataTip.setVisibility(View.VISIBLE);
        } else {
            this.noDataTip.setVisibility(View.GONE);
        }
        if (this.isSearch) {
            this.noDataTip.setTipText(getString(com.fanzhou.R.string.common_no_search_result));
            return;
        }
        if (!StringUtils3.isEmpty(this.courseId)) {
            // In a course view the last three characters of the message become a link that calls
            // startCreateNotice. LinkMovementMethod is required for the span to receive taps.
            SpannableString str = new SpannableString("暂无通知，点击右上角发通知");
            ClickableSpan noticeSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    startCreateNotice();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(0xFF0099FF);
                }
            };
            str.setSpan(noticeSpan, str.length() - 3, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.noDataTip.tipTextView.setMovementMethod(LinkMovementMethod.getInstance());
            this.noDataTip.tipTextView.setText(str);
        } else if (this.noticeType == 0) {
            this.noDataTip.setTipText("暂无内容");
        } else if (this.noticeType == 1) {
            this.noDataTip.setTipText("暂无通知");
        } else if (this.noticeType == 2) {
            this.noDataTip.setTipText("暂无信件");
        } else if (this.noticeType == 3) {
            this.noDataTip.setTipText("暂无审批");
        } else if (this.noticeType == 4) {
            this.noDataTip.setTipText("暂无未读");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners, title and headers come before initAdapter, because ListView took header views
        // only before setAdapter on releases older than API 19.
        initListListeners();
        initTitleBar();
        addHeaders();
        initEmptyTip();
        initAdapter();
        // On the main inbox with the network up, a first run (last update time 0) shows the
        // loading view and waits for the sync instead of showing an empty database. A later run
        // shows the local rows at once. It then joins a running sync or starts a full one, and
        // pulls drafts.
        if (CommonUtils2.isNetworkAvailable(this.activity) && !this.isSearch && this.folderId == 0 && !this.isSendNotice) {
            if (this.noticeSyncManager.getNoticeLastUpdateTime() == 0) {
                this.loadingView.setVisibility(View.VISIBLE);
            } else {
                reloadNoticeList(true);
            }
            if (this.noticeSyncManager.isSyncing()) {
                this.titleLayout.setVisibility(View.GONE);
                this.statusLayout.setVisibility(View.VISIBLE);
            } else {
                this.noticeSyncManager.requestSync("0");
            }
            NoticeDraftSync.getInstance(this.activity).pullDrafts();
        } else {
            // Offline, or in folder and sent views, the local rows load directly. Search mode
            // loads nothing until setKeyword gives it a keyword.
            if (!this.isSearch) {
                reloadNoticeList(true);
            }
        }
        // CODE_17 outside search also starts sending queued notices and offers to recover an
        // unfinished draft.
        if (this.fromType == Codes.CODE_17 && !this.isSearch) {
            autoSendToBeSent();
            showDraftRecoverDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NOTICE_BODY && resultCode == Activity.RESULT_OK) {
            // The notice screen hands back the updated notice through TempDataCache under
            // "notice". The entry is removed after reading so that a later result cannot pick up
            // stale data.
            NoticeInfo noticeInfo = (NoticeInfo) TempDataCache.getInstance().get("notice");
            if (noticeInfo != null) {
                TempDataCache.getInstance().remove("notice");
            }
            if (noticeInfo != null) {
                int i = 0;
                while (true) {
                    if (i >= this.notices.size()) {
                        break;
                    }
                    Parcelable item = this.notices.get(i);
                    if (item instanceof NoticeInfo) {
                        NoticeInfo noticeInfo2 = (NoticeInfo) item;
                        // The returned object replaces the first list item with the same id, at
                        // the same position, so order and scroll position stay as they were.
                        if (noticeInfo2.getId() == noticeInfo.getId()) {
                            this.notices.remove(i);
                            this.notices.add(i, noticeInfo);
                            this.adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    i++;
                }
            }
        } else if (requestCode == REQUEST_CREATE_FOLDER && resultCode == Activity.RESULT_OK) {
            // A new folder goes before the first non-top folder or first notice, so top folders
            // stay first. For example, [topA, B, n1] becomes [topA, new, B, n1]. If no such spot
            // exists, as with an empty list or top folders only, it is appended.
            Folders folder = data.getParcelableExtra("folders");
            int index = 0;
            boolean isFolderExist = false;
            while (true) {
                if (index >= this.notices.size()) {
                    break;
                }
                Parcelable item2 = this.notices.get(index);
                if (item2 instanceof Folders) {
                    if (((Folders) item2).getTop() == 0) {
                        this.notices.add(index, folder);
                        this.adapter.notifyDataSetChanged();
                        isFolderExist = true;
                        break;
                    }
                } else if (item2 instanceof NoticeInfo) {
                    this.notices.add(index, folder);
                    this.adapter.notifyDataSetChanged();
                    isFolderExist = true;
                    break;
                }
                index++;
            }
            if (!isFolderExist) {
                this.notices.add(folder);
                this.adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_FOLDER_BATCH_EDIT && resultCode == Activity.RESULT_OK) {
            // Reloads only when batch editing reports a change through "isRefreshed".
            if (data.getBooleanExtra("isRefreshed", false)) {
                reloadNoticeList(true);
            }
        } else if (requestCode == REQUEST_MOVE_NOTICE && resultCode == Activity.RESULT_OK) {
            // The moved notice is a copy that onMove put in TempDataCache. The cache entry is
            // removed after reading.
            NoticeInfo notice = (NoticeInfo) TempDataCache.getInstance().get("noticeInfo");
            if (notice != null) {
                TempDataCache.getInstance().remove("noticeInfo");
            }
            Folders targetFolder = (Folders) data.getParcelableExtra("folder");
            if (notice != null) {
                // The source folder loses one from its count, and one from its unread count when
                // the notice was unread (isread 0 or readStatus 1). The change is saved and copied
                // onto the matching list folder so that its badge updates.
                if (notice.getFolderId() != 0) {
                    Folders folder2 = this.folderManager.getById("" + notice.getFolderId());
                    if (folder2 != null) {
                        folder2.setNoticeCount(folder2.getNoticeCount() - 1);
                        if (notice.getIsread() == 0 || notice.getReadStatus() == 1) {
                            folder2.setNoReadCount(folder2.getNoReadCount() - 1);
                        }
                        this.folderManager.save(folder2);
                        for (Parcelable item3 : this.notices) {
                            if (item3 instanceof Folders) {
                                Folders f = (Folders) item3;
                                if (f.getId() == folder2.getId()) {
                                    f.setNoticeCount(folder2.getNoticeCount());
                                    f.setNoReadCount(folder2.getNoReadCount());
                                    break;
                                }
                            }
                        }
                    }
                }
                // The target folder gains the same amounts, is saved, and is mirrored into the
                // list.
                if (targetFolder != null) {
                    targetFolder.setNoticeCount(targetFolder.getNoticeCount() + 1);
                    if (notice.getIsread() == 0 || notice.getReadStatus() == 1) {
                        targetFolder.setNoReadCount(targetFolder.getNoReadCount() + 1);
                    }
                    this.folderManager.save(targetFolder);
                    for (Parcelable item4 : this.notices) {
                        if (item4 instanceof Folders) {
                            Folders f2 = (Folders) item4;
                            if (f2.getId() == targetFolder.getId()) {
                                f2.setNoticeCount(targetFolder.getNoticeCount());
                                f2.setNoReadCount(targetFolder.getNoReadCount());
                                break;
                            }
                        }
                    }
                }
                // A null target means the notice leaves every folder and gets folder id 0. The
                // notice then leaves this list and the server call follows, with a failure or no
                // network recorded as operation 1.
                notice.setFolderId(targetFolder != null ? targetFolder.getId() : 0);
                this.noticeDao.updateNotice(notice);
                this.notices.remove(notice);
                this.adapter.notifyDataSetChanged();
                moveNoticeToFolder(targetFolder, notice);
                ToastUtils2.showToast(this.activity, "操作成功");
            }
        } else if (requestCode == REQUEST_RENAME_FOLDER && resultCode == Activity.RESULT_OK) {
            Folders renamedFolder = (Folders) data.getParcelableExtra("folders");
            // Renames every list folder whose id matches the returned folder. The loop does not
            // stop at the first match.
            for (int i = 0; i < this.notices.size(); i++) {
                Parcelable item5 = this.notices.get(i);
                if (item5 instanceof Folders) {
                    Folders f3 = (Folders) item5;
                    if (renamedFolder.getId() == f3.getId()) {
                        f3.setFolderName(renamedFolder.getFolderName());
                        this.adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == REQUEST_DRAFT_LIST && resultCode == Activity.RESULT_OK) {
            updateDraftsHeader();
            this.adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_CREATE_NOTICE) {
            updateDraftsHeader();
            this.adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_MY_SEND) {
            reloadNoticeList(true);
        } else if (requestCode == REQUEST_FOLDER_LIST) {
            reloadNoticeList(true);
        } else if (requestCode == REQUEST_TO_BE_SENT) {
            updateDraftsHeader();
            refreshToBeSendHeader();
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the activity from getActivity() for all later intents and toasts, then gets the
        // DAO and sync singletons.
        this.activity = getActivity();
        this.badgeManager = new MessageSpeciesManager(activity);
        this.noticeDataManager = DraftNoticeDao.getInstance(this.activity);
        this.folderManager = FolderDao.getInstance(this.activity);
        this.noticeDao = NoticeDao.getInstance(this.activity);
        this.noticeOperManager = NoticeOperDao.getInstance(this.activity);
        this.folderOperManager = NoticeFolderOperDao.getInstance(this.activity);
        this.noticeSyncManager = NoticeSyncTask.getInstance(this.activity);
        this.noticeViewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);


        Bundle args = getArguments();
        if (args != null) {
            // Reads every mode flag from the arguments. keyword is inherited from SearchFragment
            // and is taken from "kw". A missing key gives 0, false or null, except courseId, which
            // defaults to "".
            this.noticeType = args.getInt("notice_type");
            this.noticeListType = args.getInt("noticelist_type");
            this.courseId = args.getString("courseId", "");
            this.folderId = args.getInt("folderId");
            this.folderName = args.getString("folderName");
            this.sendFolder = args.getInt("sendFolder");
            this.folderUuid = args.getString("folder_uuid");
            this.keyword = args.getString("kw");
            this.courseName = args.getString("courseName");
            this.tag = args.getString("tag");
            this.fromType = args.getInt(Codes.EXTRA_FROM, 0);
            this.isMirror = args.getInt("isMirror", 0);
            this.sendType = args.getInt("send_type");
            this.isSearch = args.getBoolean("isSearch");
            this.clazzList = args.getParcelableArrayList("clazzList");
            this.isSendNotice = args.getBoolean("isSendNotice", false);
        }
        // Registered here and unregistered in onDetach, so events reach the fragment only while it
        // is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View view) {
        // Every button shares one 500 ms repeat-tap guard before the dispatch below.
        if (CommonUtils.isFastClick(500L)) {
            return;
        }
        if (view == this.newTopicButton) {
            startCreateNotice();
        } else if (view == this.menuButton) {
            showToolbarMenu();
        } else if (view == this.leftButton) {
            this.activity.onBackPressed();
        } else if (view == this.titleText) {
            showFilterPopup();
        }
    }

    /**
     * A folder created elsewhere is inserted only into the top-level list. It goes just before the
     * first non-top folder or the first notice, so top folders stay first. If the list holds only
     * top folders, or is empty, nothing is inserted. The adapter is then notified.
     */
    @Subscribe
    public void onCreateNoticeFolder(FolderHolder holder) {
        if (this.folderId != 0) {
            return;
        }
        Folders folder = holder.getFolder();
        // The contains check depends on Folders equality, so a folder already in the list is not
        // inserted twice.
        if (!this.notices.contains(folder)) {
            for (int i = 0; i < this.notices.size(); i++) {
                Parcelable item = this.notices.get(i);
                if (item instanceof Folders) {
                    if (((Folders) item).getTop() == 0) {
                        this.notices.add(i, folder);
                        break;
                    }
                } else if (item instanceof NoticeInfo) {
                    this.notices.add(i, folder);
                    break;
                }
            }
            // The adapter may still be null if the event arrives before onActivityCreated has run
            // initAdapter.
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, then wrapped in a SwipeBackLayout whose swipe gesture presses
        // back on the activity.
        View view = inflater.inflate(R.layout.fragment_notice_list, (ViewGroup) null);
        bindViews(view);
        SwipeBackLayout mSwipeBackLayout = new SwipeBackLayout(getContext());
        mSwipeBackLayout.setup();
        mSwipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                NoticeListFragment.this.activity.onBackPressed();
            }
        });
        return mSwipeBackLayout.wrap(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the draft-recovery dialog so that it does not outlive the fragment.
        if (this.draftDialog != null && this.draftDialog.isShowing()) {
            this.draftDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onGoToTop(BackTopEvent e) {
        // Only events of type 4 count, and only while the fragment is visible to the user.
        // goToTopHandled makes sure back is pressed once.
        if (!this.goToTopHandled && e.getType() == 4 && getUserVisibleHint()) {
            this.goToTopHandled = true;
            this.activity.onBackPressed();
        }
    }

    @Subscribe
    public void onNoticeOper(NoticeItem noticeItem) {
        NoticeInfo notice = noticeItem.getNotice();
        // Type 1 removes the notice whose id matches and lowers its folder's notice count by one.
        // Type 2 swaps in the event's copy and lowers that folder's unread count by one. Type 4
        // reloads the list, and other types do nothing.
        if (noticeItem.getType() == 1) {
            if (this.notices == null) {
                return;
            }
            Iterator<Parcelable> it = this.notices.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Parcelable n = it.next();
                if ((n instanceof NoticeInfo) && notice.getId() == ((NoticeInfo) n).getId()) {
                    // The remove goes through the list while the iterator is open. The break right
                    // after it stops the iterator from being advanced again, which would throw
                    // ConcurrentModificationException.
                    this.notices.remove(n);
                    break;
                }
            }
            if (notice.getFolderId() != 0) {
                Iterator<Parcelable> it2 = this.notices.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    Parcelable folder = it2.next();
                    if ((folder instanceof Folders) && ((Folders) folder).getId() == notice.getFolderId()) {
                        Folders folder2 = (Folders) folder;
                        folder2.setNoticeCount(folder2.getNoticeCount() - 1);
                        break;
                    }
                }
            }
            this.adapter.notifyDataSetChanged();
        } else if (noticeItem.getType() == 2) {
            if (this.notices == null) {
                return;
            }
            for (int i = 0; i < this.notices.size(); i++) {
                Parcelable n2 = this.notices.get(i);
                if ((n2 instanceof NoticeInfo) && ((NoticeInfo) n2).getId() == notice.getId()) {
                    this.notices.remove(i);
                    // The replacement keeps the same position. The old item is removed before the
                    // event's copy is inserted at that index.
                    this.notices.add(i, notice);
                    break;
                }
            }
            if (notice.getFolderId() != 0) {
                Iterator<Parcelable> it3 = this.notices.iterator();
                while (true) {
                    if (!it3.hasNext()) {
                        break;
                    }
                    Parcelable folder3 = it3.next();
                    if ((folder3 instanceof Folders) && ((Folders) folder3).getId() == notice.getFolderId()) {
                        Folders folder4 = (Folders) folder3;
                        folder4.setNoReadCount(folder4.getNoReadCount() - 1);
                        break;
                    }
                }
            }
            this.adapter.notifyDataSetChanged();
        } else if (noticeItem.getType() != 3 && noticeItem.getType() == 4) {
            reloadNoticeList(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticeSync(ItemState noticeItemState) {
        // Embedded use has no sync header, because addSearchBar skipped it, so sync events are
        // ignored.
        if (this.callback != null) {
            return;
        }
        // Type 0 turns pull-to-refresh off until type 2 re-enables it. A selected state sets the
        // header status to 0. Otherwise, unless a pull is already in progress, title "0" swaps the
        // title for the status layout and any other title shows the loading view.
        if (noticeItemState.getType() == 0) {
            if (this.isSendNotice || this.folderId != 0) {
                return;
            }
            this.listView.setCanRefresh(false);
            if (noticeItemState.isSelected()) {
                this.syncHeader.setStatus(0);
            } else if (!this.listView.isRefreshing()) {
                if (StringUtils3.equals(noticeItemState.getTitle(), "0")) {
                    this.titleLayout.setVisibility(View.GONE);
                    this.statusLayout.setVisibility(View.VISIBLE);
                } else {
                    this.loadingView.setVisibility(View.VISIBLE);
                }
            }
        } else if (noticeItemState.getType() == 1) {
            if (this.isSendNotice || this.folderId != 0) {
                return;
            }
            // Type 1 reloads the list from the database only when the event is selected.
            if (noticeItemState.isSelected()) {
                reloadNoticeList(true);
            }
        } else if (noticeItemState.getType() == 2) {
            // Type 2 reloads fully for title "0", or in sent, course or CODE_32 views. On the main
            // list, title "1" refreshes only the flagged notice and the sent row. Any other title
            // changes no rows.
            if (!StringUtils3.equals(noticeItemState.getTitle(), "0") && !this.isSendNotice && StringUtils3.isEmpty(this.courseId) && this.fromType != Codes.CODE_32) {
                if (StringUtils3.equals(noticeItemState.getTitle(), "1")) {
                    refreshSingleNotice();
                    updateMySendHeader();
                    this.loadingView.setVisibility(View.GONE);
                }
            } else {
                reloadNoticeList(true);
            }
            if (this.isSendNotice || this.folderId != 0) {
                return;
            }
            if (noticeItemState.isSelected()) {
                this.syncHeader.setStatus(1);
            }
            // 150 ms later the sync header is hidden, pull-to-refresh is turned back on, and the
            // normal title replaces the status layout.
            this.handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    NoticeListFragment.this.syncHeader.hide();
                    NoticeListFragment.this.listView.setCanRefresh(true);
                    NoticeListFragment.this.titleLayout.setVisibility(View.VISIBLE);
                    NoticeListFragment.this.statusLayout.setVisibility(View.GONE);
                }
            }, 150L);
        }
    }

    @Subscribe
    public void onRefreshNoticeListSync(final TextHolder textHolder) {
        // Like the other sync paths, it is skipped for embedded use, folder views and the sent
        // view.
        if (this.callback != null || this.folderId != 0 || this.isSendNotice) {
            return;
        }
        // The sync request waits 500 ms and then passes the holder's text as the sync argument.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NoticeSyncTask.getInstance(NoticeListFragment.this.activity).requestSync(textHolder.getText());
            }
        }, 500L);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.listView != null) {
            // Closes any row left swiped open and redraws, so changes made on other screens show
            // when the user comes back.
            this.listView.closeOpenedItems();
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void refreshList(IndexHolder indexHolder) {
        // Stores the id even when it is 0. A non-zero id marks the matching notice's process state
        // as 1 at once, and the sync end later reloads its full fields.
        this.pendingRefreshId = indexHolder.getIndex();
        int id = indexHolder.getIndex();
        if (id != 0) {
            for (Parcelable item : this.notices) {
                if (!(item instanceof NoticeInfo)) {
                    continue;
                }
                NoticeInfo noticeInfo = (NoticeInfo) item;
                if (noticeInfo.getId() != id) {
                    continue;
                }
                noticeInfo.setIsProcess(1);
                break;
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void refreshNoticeDraftList(PlaceholderHolder placeholderHolder) {
        // Redraws both draft-based header rows after a draft changed elsewhere.
        updateDraftsHeader();
        refreshToBeSendHeader();
        this.adapter.notifyDataSetChanged();
    }

    private void deleteNotice(final NoticeInfo notice) {
        // Every swipe action first closes the open row. Deleting requires a login and shows the
        // login prompt instead.
        this.listView.closeOpenedItems();
        if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().showLoginPrompt();
            return;
        }
        this.noticeDao.deleteNoticeInfo(notice);
        // An unread notice (isread 0 or readStatus 1) also lowers the unread badge by one.
        if (notice.getIsread() == 0 || notice.getReadStatus() == 1) {
            this.badgeManager.updateUnreadCount(1, false);
        }
        // The owning folder's counts drop by one, and its unread count too for an unread notice.
        // The folder is saved and copied onto the list folder with the same id.
        if (notice.getFolderId() != 0) {
            Folders folder = this.folderManager.getById("" + notice.getFolderId());
            if (folder != null) {
                folder.setNoticeCount(folder.getNoticeCount() - 1);
                if (notice.getIsread() == 0 || notice.getReadStatus() == 1) {
                    folder.setNoReadCount(folder.getNoReadCount() - 1);
                }
                this.folderManager.save(folder);
                for (Parcelable item : this.notices) {
                    if (item instanceof Folders) {
                        Folders f = (Folders) item;
                        if (f.getId() == folder.getId()) {
                            f.setNoticeCount(folder.getNoticeCount());
                            f.setNoReadCount(folder.getNoReadCount());
                            break;
                        }
                    }
                }
            }
        }
        this.notices.remove(notice);
        this.adapter.notifyDataSetChanged();
        // The local delete happens first. The server delete is requested only with network, and
        // being offline, an error, or a result other than 1 records operation 2 for a later sync.
        // A loading state matches neither branch.
        if (!CommonUtils2.isNetworkAvailable(this.activity)) {
            logNoticeOperation(notice, 2);
        } else {
            noticeViewModel.deleteNotice("" + notice.getId(), "" + notice.getSendTag()).observe(this, new Observer<Resource2<TMsg<String>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TMsg<String>> resource) {
                    if (resource.isError()) {
                        NoticeListFragment.this.logNoticeOperation(notice, 2);
                    } else if (resource.isSuccess()) {
                        TMsg<String> response = resource.data;
                        if (response == null || response.getResult() != 1) {
                            NoticeListFragment.this.logNoticeOperation(notice, 2);
                        }
                    }
                }
            });
        }
    }

    private void openNotice(NoticeInfo notice) {
        // A notice with a source URL opens in the web viewer and is marked read locally first. An
        // unread one (isread 0) gets isread 1, read count plus one and a badge decrement. One with
        // readStatus 1 gets readStatus 0 and an unread-count update.
        if (!StringUtils3.isEmpty(notice.getSourceUrl())) {
            if (notice.getIsread() == 0) {
                notice.setIsread(1);
                notice.setCount_read(notice.getCount_read() + 1);
                this.noticeDao.updateNotice(notice);
                this.badgeManager.decrementUnreadCount(3);
            } else if (notice.getReadStatus() == 1) {
                notice.setReadStatus(0);
                this.noticeDao.updateNotice(notice);
                this.badgeManager.updateUnreadCount(1, false);
            }
            Intent intent = new Intent(this.activity, WebAppViewerActivity.class);
            WebViewerParams params = new WebViewerParams();
            params.setTitle("");
            params.setUseClientTool(1);
            params.setUrl(notice.getSourceUrl());
            intent.putExtra("webViewerParams", params);
            this.activity.startActivity(intent);
        } else {
            // A notice without a URL opens the body screen with its id, sendTag, folder and source
            // type. The activity starts it, so REQUEST_NOTICE_BODY returns to the host activity.
            Intent intent = new Intent(this.activity, NoticeBodyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("sendTag", notice.getSendTag());
            bundle.putInt("noticeId", notice.getId());
            bundle.putInt("folderId", notice.getFolderId());
            bundle.putInt("sourceType", notice.getSourceType());
            intent.putExtras(bundle);
            this.activity.startActivityForResult(intent, REQUEST_NOTICE_BODY);
        }
    }

    private void confirmNotice(final NoticeInfo notice) {
        this.listView.closeOpenedItems();
        // Needs the network and a login. This action records no operation for later, so being
        // offline only shows a no-network toast.
        if (!CommonUtils2.isNetworkAvailable(this.activity)) {
            ToastUtils2.showNoNetwork(this.activity);
        } else if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().showLoginPrompt();
        } else {
            String resUid = notice.getIdCode();
            noticeViewModel.recallNotice(notice.getId() + "", resUid).observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<NoticeInfo>> resource) {
                    if (resource.isSuccess()) {
                        final TData<NoticeInfo> response = resource.data;
                        if (response == null) {
                            return;
                        }
                        // On result 1 the notice gets status 1 and, if one is returned, the
                        // server's logo, and it is saved and redrawn. Any other result shows the
                        // server's error message, and a null body does nothing.
                        if (response.getResult() == 1) {
                            NoticeInfo data = response.getData();
                            notice.setStatus(1);
                            if (!StringUtils3.isEmpty(data.getLogo())) {
                                notice.setLogo(data.getLogo());
                            }
                            NoticeListFragment.this.adapter.notifyDataSetChanged();
                            NoticeListFragment.this.noticeDao.updateNotice(notice);
                            ToastUtils2.showToast(NoticeListFragment.this.activity, response.getMsg());
                            return;
                        }
                        ToastUtils2.showToast(NoticeListFragment.this.activity, response.getErrorMsg());
                    }
                }
            });
        }
    }

    private void reloadNoticeList(final boolean refresh) {
        // A non-null folderUuid means a server-side folder, which is paged from the API instead of
        // the local database.
        if (this.folderUuid != null) {
            loadNoticesFromServer(refresh);
            return;
        }
        // buildNoticeList runs on loadExecutor, and the callbacks apply the result to the views.
        TaskExecutor.getInstance().submit(new BackgroundTask<List<Parcelable>>() {
            @Override
            public List<Parcelable> doInBackground() {
                return buildNoticeList(refresh);
            }
        }, this.loadExecutor).setCallback(new TaskCallback<List<Parcelable>>() {
            @Override
            public void onComplete(List<Parcelable> list) {
                NoticeListFragment.this.loadingView.setVisibility(View.GONE);
                NoticeListFragment.this.reloadView.setVisibility(View.GONE);
                NoticeListFragment.this.noDataTip.setVisibility(View.GONE);
                NoticeListFragment.this.listView.onRefreshComplete();
                // A refresh swaps in a new empty list and points the adapter at it before adding
                // rows. A page load appends to the current list.
                if (refresh) {
                    NoticeListFragment.this.notices = new ArrayList();
                    NoticeListFragment.this.adapter.setItems(NoticeListFragment.this.notices);
                }
                NoticeListFragment.this.updateDraftsHeader();
                NoticeListFragment.this.updateMySendHeader();
                NoticeListFragment.this.refreshToBeSendHeader();
                // "More" is judged on the whole batch, folders included. With pageSize 20, 3
                // folders plus 17 notices give 20 and turn it on, while 19 rows turn it off.
                if (list != null && list.size() >= NoticeListFragment.getPageSize()) {
                    NoticeListFragment.this.listView.setHasMoreData(true);
                } else {
                    NoticeListFragment.this.listView.setHasMoreData(false);
                }
                if (list != null) {
                    NoticeListFragment.this.notices.addAll(list);
                }
                // An empty result shows the empty tip, turns paging off and hides the footer.
                if (NoticeListFragment.this.notices.isEmpty()) {
                    NoticeListFragment.this.updateEmptyView();
                    NoticeListFragment.this.listView.setHasMoreData(false);
                    NoticeListFragment.this.listView.setFooterVisible(false);
                    NoticeListFragment.this.adapter.notifyDataSetChanged();
                    return;
                }
                NoticeListFragment.this.adapter.notifyDataSetChanged();
                // The footer is updated 50 ms later, after the adapter change has been posted.
                NoticeListFragment.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NoticeListFragment.this.listView.updateFooter(true, null);
                    }
                }, 50L);
            }

            @Override
            public void onError(Throwable e) {
                NoticeListFragment.this.loadingView.setVisibility(View.GONE);
                NoticeListFragment.this.reloadView.setVisibility(View.GONE);
                // A failed load keeps whatever rows are already there. The empty tip shows only if
                // nothing was loaded before.
                if (NoticeListFragment.this.notices.isEmpty()) {
                    NoticeListFragment.this.updateEmptyView();
                }
                NoticeListFragment.this.listView.onRefreshComplete();
            }
        });

    }

    private void toggleFilterPopup(int type) {
        // Sets the listener again on every call. A second tap while the popup is open closes it
        // and turns the arrow back down, and otherwise it opens with the current filter and the
        // arrow up.
        this.filterPopup.setListener(this.filterListener);
        if (this.filterPopup.isShown()) {
            this.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            this.filterPopup.dismiss();
            return;
        }
        this.filterPopup.show(type);
        this.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
    }

    public TitlePopupMenu.TitleMenuListener filterListener = new TitlePopupMenu.TitleMenuListener() {
        @Override
        public void onAllClick() {
            // onAllClick selects filter 1 through selectNoticeType, while onAllTabClick selects
            // filter 0 through selectAllNotices.
            selectNoticeType();
        }

        @Override
        public void onUnreadClick() {
            selectUnreadType();
        }

        @Override
        public void onAllTabClick() {
            selectAllNotices();
        }

        @Override
        public void onApprovalClick() {
            selectApprovalType();
        }

        @Override
        public void onDismissClick() {
            // Dismissing the popup by other means only puts the arrow back, and the filter stays
            // as it was.
            NoticeListFragment.this.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        }

        @Override
        public void onLetterClick() {
            selectLetterType();
        }
    };

    private void loadNoticesFromServer(final boolean refresh) {
        // Asks the API for one page of the folderUuid folder for the current account, filtered by
        // keyword. The cursor is "0" on refresh and pagingCursor otherwise, and the page size is
        // "20".
        ApiClients.forBaseUrl("https://notice.example/").create(NoticeApi2.class)
                .getFolderNotices(AccountManager.getInstance().getCurrentAccount().getPuid(), this.folderUuid, this.keyword, refresh ? "0" : this.pagingCursor, "20")
                .observe(this, new Observer<Resource2<TDataList<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<NoticeInfo>> resource2) {
                if (resource2.isSuccess()) {
                    NoticeListFragment.this.listView.onRefreshComplete();
                    NoticeListFragment.this.loadingView.setVisibility(View.GONE);
                    TDataList<NoticeInfo> response = resource2.data;
                    if (response != null && response.getResult() == 1) {
                        TList<NoticeInfo> tList = response.getData();
                        if (tList != null) {
                            String lastValue = tList.getLastValue();
                            // An empty last value keeps the old cursor, so paging resumes from the
                            // previous point.
                            if (!StringUtils3.isEmpty(lastValue)) {
                                NoticeListFragment.this.pagingCursor = lastValue;
                            }
                            if (refresh) {
                                NoticeListFragment.this.notices = new ArrayList();
                                NoticeListFragment.this.adapter.setItems(NoticeListFragment.this.notices);
                            }
                            List<NoticeInfo> noticeList = tList.getList();
                            // Twenty or more returned notices turn on "more", and fewer turn it
                            // off.
                            if (noticeList != null && noticeList.size() >= 20) {
                                NoticeListFragment.this.listView.setHasMoreData(true);
                            } else {
                                NoticeListFragment.this.listView.setHasMoreData(false);
                            }
                            if (noticeList != null) {
                                NoticeListFragment.this.notices.addAll(noticeList);
                            }
                            if (NoticeListFragment.this.notices.isEmpty()) {
                                NoticeListFragment.this.updateEmptyView();
                                NoticeListFragment.this.listView.setHasMoreData(false);
                                NoticeListFragment.this.listView.setFooterVisible(false);
                                NoticeListFragment.this.adapter.notifyDataSetChanged();
                                return;
                            }
                            NoticeListFragment.this.adapter.notifyDataSetChanged();
                            NoticeListFragment.this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    NoticeListFragment.this.listView.updateFooter(true, null);
                                }
                            }, 10L);
                        }
                    }
                } else if (resource2.isError()) {
                    NoticeListFragment.this.listView.onRefreshComplete();
                    NoticeListFragment.this.loadingView.setVisibility(View.GONE);
                } else if (resource2.isLoading()) {
                    NoticeListFragment.this.loadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onUnstick(final NoticeInfo notice) {
        this.listView.closeOpenedItems();
        if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().showLoginPrompt();
            return;
        }
        // The notice is saved as not top and the list reloads fully, because a reload is how the
        // notice finds its place among the others again. With no network, an error, or a result
        // other than 1, operation 1 is recorded.
        notice.setTop(0);
        this.noticeDao.updateNotice(notice);
        reloadNoticeList(true);
        if (!CommonUtils2.isNetworkAvailable(this.activity)) {
            logNoticeOperation(notice, 1);
            return;
        }
        String resUid = notice.getIdCode();
        noticeViewModel.cancelTopNotice(notice.getId() + "", resUid).observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> resource) {
                if (resource.isError()) {
                    NoticeListFragment.this.logNoticeOperation(notice, 1);
                } else if (resource.isSuccess()) {
                    TData<NoticeInfo> response = resource.data;
                    if (response == null || response.getResult() != 1) {
                        NoticeListFragment.this.logNoticeOperation(notice, 1);
                    }
                }
            }
        });
    }

    @Override
    public void onMarkRead(NoticeInfo notice) {
        this.listView.closeOpenedItems();
        // Flips the read flag in either direction, saves it and redraws. The badge call's second
        // argument is true when the notice is unread after the flip.
        if (notice.getIsread() == 0) {
            notice.setIsread(1);
        } else {
            notice.setIsread(0);
        }
        this.noticeDao.updateNotice(notice);
        this.adapter.notifyDataSetChanged();
        this.badgeManager.updateUnreadCount(1, notice.getIsread() == 0);
        // With no network, operation 1 is recorded instead of calling the server.
        if (!CommonUtils2.isNetworkAvailable(this.activity)) {
            logNoticeOperation(notice, 1);
        } else {
            syncReadStatus(notice);
        }
    }

    @Override
    public void onRecall(final NoticeInfo notice) {
        // Asks for confirmation. Only the positive button goes on to confirmNotice, and cancel
        // does nothing.
        CustomerDialog alert = new CustomerDialog(getActivity());
        alert.setMessage(getString(R.string.message_notice_recall_message)).setPositiveButton(getString(R.string.message_notice_recall), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                NoticeListFragment.this.confirmNotice(notice);
            }
        }).setNegativeButton(getString(R.string.comment_cancle), (DialogInterface.OnClickListener) null);
        alert.show();
    }

    /**
     * Marks a notice read on the server from networkExecutor with a blocking call. A failed HTTP
     * response, or a result other than 1, logs operation 1 for a later sync. An IOException is
     * printed and also logs operation 1.
     */
    public void syncReadStatus(final NoticeInfo f) {
        this.networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each call builds its own client and blocks this pool thread on execute().
                    // Its operation records are therefore also written from the pool thread.
                    NoticeApi2 api = ApiClients.forBaseUrl("https://notice.example/").create(NoticeApi2.class);
                    String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
                    String resUid = f.getIdCode();
                    Response<TData<String>> response = api.setNoticeUnread(puid, resUid).execute();
                    if (response.isSuccessful()) {
                        TData<String> data = response.body();
                        if (data == null || data.getResult() != 1) {
                            NoticeListFragment.this.logNoticeOperation(f, 1);
                        }
                    } else {
                        NoticeListFragment.this.logNoticeOperation(f, 1);
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                    NoticeListFragment.this.logNoticeOperation(f, 1);
                }
            }
        });
    }

    @Override
    public void setKeyword(String s) {
        // Passes the keyword to the adapter and reloads from the first page. In search mode this
        // is what starts loading, since onActivityCreated skips the first load there.
        super.setKeyword(s);
        if (this.adapter != null) {
            this.adapter.setKeyword(s);
        }
        reloadNoticeList(true);
    }

    @Override
    public void onUnpin(final Folders folders) {
        this.listView.closeOpenedItems();
        if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().showLoginPrompt();
            return;
        }
        // The folder is saved as not pinned and the list reloads to re-sort. The server update
        // sends "0", and being offline or a failed result records folder operation 1.
        folders.setTop(0);
        this.folderManager.save(folders);
        reloadNoticeList(true);
        if (!CommonUtils2.isNetworkAvailable(this.activity)) {
            logFolderOperation(folders, 1);
            return;
        }
        NoticeRepository.getInstance().updateFolder(this, folders.getUuid(), null, "0", new Observer<Resource2<TData<Folders>>>() {

            @Override
            public void onChanged(@Nullable Resource2<TData<Folders>> resource) {
                if (resource.isError()) {
                    NoticeListFragment.this.logFolderOperation(folders, 1);
                } else if (resource.isSuccess()) {
                    TData<Folders> response = resource.data;
                    if (response == null || response.getResult() != 1) {
                        NoticeListFragment.this.logFolderOperation(folders, 1);
                    }
                }
            }
        });

    }

    private void bindViews(View view) {
        this.titleBar = ViewFinder.findView(view, R.id.rl_titleBar);
        this.leftButton = (Button) ViewFinder.findView(view, R.id.btnLeft);
        this.titleLayout = ViewFinder.findView(view, R.id.ll_title);
        this.titleText = (AutoSizeTextView)ViewFinder.findView(view, R.id.tvTitle);
        this.statusLayout = ViewFinder.findView(view, R.id.ll_status);
        this.newTopicButton = (Button) ViewFinder.findView(view, R.id.btnRight2);
        this.menuButton = (Button) ViewFinder.findView(view, R.id.btnRight);
        this.listView = (SwipeListView) ViewFinder.findView(view, R.id.listView);
        this.loadingView = ViewFinder.findView(view, R.id.viewLoading);
        this.reloadView = ViewFinder.findView(view, R.id.viewReload);
        this.noDataTip = (NoDataTipView) ViewFinder.findView(view, R.id.vg_no_list_tip);

        // The loading view starts hidden. onActivityCreated or the sync events show it when
        // needed.
        this.loadingView.setVisibility(View.GONE);
        titleText.setAutoSizeEnable(true);
    }

    private List<Parcelable> buildNoticeList(boolean refresh) {
        List<Parcelable> list = new ArrayList();
        // Folder rows are built only on a refresh of the main list: not searching, no folder, no
        // course, and not CODE_32. Each folder's notice and unread counts are recomputed from
        // notice rows and saved back.
        if (refresh && !this.isSearch && this.folderId == 0 && StringUtils3.isEmpty(this.courseId) && this.fromType != Codes.CODE_32) {
            List<Folders> folders = this.folderManager.getAll();
            List<Folders> topFolders = new ArrayList();
            List<Folders> normalFolders = new ArrayList();
            List<Folders> sentFolders = new ArrayList();
            for (Folders folder : folders) {
                folder.setNoticeCount(this.noticeDao.countInFolder(folder));
                folder.setNoReadCount(this.noticeDao.countUnreadInFolder(folder));
                // A folder with sendFolder 1 counts as a sent folder even if it is pinned. The
                // sent view shows only sent folders, and other views show pinned folders first,
                // then normal ones.
                if (folder.getSendFolder() == 1) {
                    sentFolders.add(folder);
                } else if (folder.getTop() == 1) {
                    topFolders.add(folder);
                } else {
                    normalFolders.add(folder);
                }
                this.folderManager.save(folder);
            }
            if (this.isSendNotice) {
                list.addAll(sentFolders);
            } else {
                list.addAll(topFolders);
                list.addAll(normalFolders);
            }
        }
        List<NoticeInfo> notices = null;
        if (refresh) {
            this.lastGetId = null;
            this.loadedCount = 0;
        }
        // Query choice by priority: sent view, then folder, then course, then CODE_32, then the
        // plain filter. Search queries page by the loadedCount offset, and browsing pages after
        // lastGetId.
        if (this.isSendNotice) {
            if (this.isSearch) {
                notices = this.noticeDao.searchNotices(this.keyword, 7, 0, null, this.loadedCount);
            } else {
                notices = this.noticeDao.listSentNotices(this.lastGetId);
            }
        } else if (this.folderId != 0) {
            if (this.isSearch) {
                notices = this.noticeDao.searchNoticesPage(this.keyword, 6, this.folderId, null, this.noticeType, this.loadedCount);
            } else {
                notices = this.noticeDao.listByFolder(this.lastGetId, this.folderId, this.noticeType);
            }
        } else if (!StringUtils3.isEmpty(this.courseId)) {
            // The course tag joins an optional prefix, "courseId" and the id. For example,
            // courseId "42" with isMirror 1 gives "fyjxcourseId42", and with isMirror 0 it gives
            // "courseId42".
            String tags = (this.isMirror == 1 ? "fyjx" : "") + "courseId" + this.courseId;
            if (this.isSearch) {
                notices = this.noticeDao.searchNotices(this.keyword, 5, 0, tags, this.loadedCount);
            } else {
                String isSent = this.clazzList == null ? "0" : "1";
                notices = this.noticeDao.listByTag(this.lastGetId, isSent, tags);
            }
        } else if (this.fromType == Codes.CODE_32) {
            // CODE_32 uses its own list queries for filters 0 to 3. Filter 4 in this mode leaves
            // notices null, so only any folders come back.
            if (this.noticeType == 0) {
                if (this.isSearch) {
                    notices = this.noticeDao.searchNotices(this.keyword, 0, 0, null, this.loadedCount);
                } else {
                    notices = this.noticeDao.listInbox(this.lastGetId);
                }
            } else if (this.noticeType == 1) {
                if (this.isSearch) {
                    notices = this.noticeDao.searchNotices(this.keyword, 1, 0, null, this.loadedCount);
                } else {
                    notices = this.noticeDao.listNormalAll(this.lastGetId);
                }
            } else if (this.noticeType == 2) {
                if (this.isSearch) {
                    notices = this.noticeDao.searchNotices(this.keyword, 2, 0, null, this.loadedCount);
                } else {
                    notices = this.noticeDao.listAllBySourceType(this.lastGetId, 1000);
                }
            } else if (this.noticeType == 3) {
                if (this.isSearch) {
                    notices = this.noticeDao.searchNotices(this.keyword, 3, 0, null, this.loadedCount);
                } else {
                    notices = this.noticeDao.listPlatformAll(this.lastGetId);
                }
            }
        } else if (this.noticeType == 0) {
            if (this.isSearch) {
                notices = this.noticeDao.searchNotices(this.keyword, 0, 0, null, this.loadedCount);
            } else {
                notices = this.noticeDao.listInboxFolder(this.lastGetId);
            }
        } else if (this.noticeType == 1) {
            if (this.isSearch) {
                notices = this.noticeDao.searchNotices(this.keyword, 1, 0, null, this.loadedCount);
            } else {
                notices = this.noticeDao.listNormalNotices(this.lastGetId);
            }
        } else if (this.noticeType == 2) {
            if (this.isSearch) {
                notices = this.noticeDao.searchNotices(this.keyword, 2, 0, null, this.loadedCount);
            } else {
                notices = this.noticeDao.listBySourceType(this.lastGetId, 1000);
            }
        } else if (this.noticeType == 3) {
            if (this.isSearch) {
                notices = this.noticeDao.searchNotices(this.keyword, 3, 0, null, this.loadedCount);
            } else {
                notices = this.noticeDao.listPlatformNotices(this.lastGetId);
            }
        } else if (this.noticeType == 4) {
            if (this.isSearch) {
                notices = this.noticeDao.searchNotices(this.keyword, 4, 0, null, this.loadedCount);
            } else {
                notices = this.noticeDao.listReadByStatus(this.lastGetId, 0);
            }
        }

        // A null or empty result adds nothing and leaves lastGetId and loadedCount unchanged, so
        // the next page asks for the same place again.
        if (!CommonUtils2.isAnyCollectionEmpty(notices)) {
            // 转换成员对象
            for (NoticeInfo notice : notices) {
                if (notice != null) {
                    // 转换收件人对象
                    notice.setToNames((List) GsonHelper.getGson().fromJson(notice.getToNameStr(), new TypeToken<ArrayList<String>>() {
                    }.getType()));
                    // 转换扩展参数
                    notice.setExtendParam((ExtendParam) GsonHelper.getGson().fromJson(notice.getExtendParamStr(), new TypeToken<ExtendParam>() {
                    }.getType()));
                    // 转换IssuingArray
                    notice.setIssuingArray((List) GsonHelper.getGson().fromJson(notice.getIssuingArrayStr(), new TypeToken<ArrayList<IssuingArray>>() {
                    }.getType()));
                    // 转换接收人
                    notice.setReceiverArray((ArrayList) GsonHelper.getGson().fromJson(notice.getReceiverArrayStr(), new TypeToken<ArrayList<NoticePersonnelInfo>>() {
                    }.getType()));
                }
            }
            // Read counts are requested for this batch after it is added. lastGetId becomes the
            // last row's id, and 20 rows move loadedCount from 0 to 20.
            list.addAll(notices);
            updateReadCounts(notices);
            this.lastGetId = "" + notices.get(notices.size() - 1).getId();
            this.loadedCount += notices.size();
        }
        return list;
    }

    private void resetNormalSave(final List<NoticeInfo> list) {
        // Runs on networkExecutor so that the draft saves stay off the UI thread.
        this.networkExecutor.execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                for (NoticeInfo noticeInfo : list) {
                    noticeInfo.setIsNormalSave(0);
                    NoticeListFragment.this.noticeDataManager.saveDraft(noticeInfo);
                }
            }
        });
    }

    @Override
    public void onStick(final NoticeInfo notice) {
        this.listView.closeOpenedItems();
        if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().showLoginPrompt();
            return;
        }
        // A stuck notice moves to just after the folders. The insert index is the number of folder
        // items, which assumes folders come first. For example, sticking n3 in [F1, F2, n1, n2,
        // n3] gives [F1, F2, n3, n1, n2].
        notice.setTop(1);
        this.notices.remove(notice);
        int pos = 0;
        for (Parcelable p : this.notices) {
            if (p instanceof Folders) {
                pos++;
            }
        }
        this.notices.add(pos, notice);
        this.adapter.notifyDataSetChanged();
        this.noticeDao.updateNotice(notice);
        // The local save comes first, then the server call. Being offline, an error, or a result
        // other than 1 records operation 1.
        if (!CommonUtils2.isNetworkAvailable(this.activity)) {
            logNoticeOperation(notice, 1);
            return;
        }
        String resUid = notice.getIdCode();
        noticeViewModel.topNotice(notice.getId()+ "", resUid).observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> resource) {
                if (resource.isError()) {
                    NoticeListFragment.this.logNoticeOperation(notice, 1);
                } else if (resource.isSuccess()) {
                    TData<NoticeInfo> response = resource.data;
                    if (response == null || response.getResult() != 1) {
                        NoticeListFragment.this.logNoticeOperation(notice, 1);
                    }
                }
            }
        });
    }


    @Override
    public void onPin(final Folders folders) {
        this.listView.closeOpenedItems();
        if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().showLoginPrompt();
            return;
        }
        // A pinned folder is saved and moved to the very top of the list. The server update sends
        // "1", and a failure or no network records folder operation 1.
        folders.setTop(1);
        this.folderManager.save(folders);
        this.notices.remove(folders);
        this.notices.add(0, folders);
        this.adapter.notifyDataSetChanged();
        if (!CommonUtils2.isNetworkAvailable(this.activity)) {
            logFolderOperation(folders, 1);
        } else {
            NoticeRepository.getInstance().updateFolder(this, folders.getUuid(), null, "1", new Observer<Resource2<TData<Folders>>>() {

                @Override
                public void onChanged(@Nullable Resource2<TData<Folders>> resource) {
                    if (resource.isError()) {
                        NoticeListFragment.this.logFolderOperation(folders, 1);
                    } else if (resource.isSuccess()) {
                        TData<Folders> response = resource.data;
                        if (response == null || response.getResult() != 1) {
                            NoticeListFragment.this.logFolderOperation(folders, 1);
                        }
                    }
                }
            });
        }
    }

    private void deleteFolder(final Folders folder) {
        this.listView.closeOpenedItems();
        if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().showLoginPrompt();
            return;
        }
        // Removes the folder row, its database entry and every notice filed under its id, then
        // lowers the unread badge by the folder's unread count. The server delete follows, and a
        // failure or no network records folder operation 2.
        this.notices.remove(folder);
        this.folderManager.delete("" + folder.getId());
        this.noticeDao.deleteByFolder("" + folder.getId());
        this.adapter.notifyDataSetChanged();
        this.badgeManager.subtractUnreadCount(3, folder.getNoReadCount());
        if (!CommonUtils2.isNetworkAvailable(this.activity)) {
            logFolderOperation(folder, 2);
        } else {
            NoticeRepository.getInstance().deleteFolder(this, folder.getUuid(), null, new Observer<Resource2<TData<Folders>>>() {

                @Override
                public void onChanged(@Nullable Resource2<TData<Folders>> resource) {
                    if (resource.isError()) {
                        NoticeListFragment.this.logFolderOperation(folder, 2);
                    } else if (resource.isSuccess()) {
                        TData<Folders> response = resource.data;
                        if (response == null || response.getResult() != 1) {
                            NoticeListFragment.this.logFolderOperation(folder, 2);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDelete(final NoticeInfo notice) {
        // Deleting a notice always asks first. Only the delete button goes on to deleteNotice.
        new CustomerDialog(this.activity).setMessage(getString(R.string.message_notice_delete_message)).setNegativeButton(getString(R.string.comment_cancle), (DialogInterface.OnClickListener) null).setPositiveButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NoticeListFragment.this.deleteNotice(notice);
            }
        }).show();
    }

    @Override
    public void onMove(NoticeInfo notice) {
        Intent intent = new Intent(this.activity, MoveNoticeFolderActivity.class);
        // A copy of the notice goes through TempDataCache under "noticeInfo". The
        // REQUEST_MOVE_NOTICE branch of onActivityResult reads it and removes it.
        TempDataCache.getInstance().put("noticeInfo", ParcelUtils.copy(notice));
        intent.putExtra("folderId", notice.getFolderId());
        startActivityForResult(intent, REQUEST_MOVE_NOTICE);
    }

    @Override
    public void onDelete(final Folders folder) {
        if (folder == null) {
            return;
        }
        // An empty folder is deleted at once. A folder that still holds notices asks first,
        // because deleting it also deletes those notices. A null folder is ignored.
        if (folder.getNoticeCount() == 0) {
            deleteFolder(folder);
        } else {
            new CustomerDialog(this.activity).setMessage(getString(R.string.pcenter_folder_delete)).setNegativeButton(getString(R.string.comment_cancle), (DialogInterface.OnClickListener) null).setPositiveButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NoticeListFragment.this.deleteFolder(folder);
                }
            }).show();
        }
    }

    /** 记录通知操作记录 */
    private void logNoticeOperation(NoticeInfo mNoticeInfo, int oper) {
        // The sync task may return null, in which case nothing is saved. In this class, operation
        // 2 marks deletes and 1 marks the other changes.
        NoticeOperInfo mNoticeOperInfo = noticeSyncManager.createNoticeOperInfo(mNoticeInfo, oper);
        if (mNoticeOperInfo != null) noticeOperManager.saveOper(mNoticeOperInfo);
    }

    /** 记录文件夹操作记录 */
    private void logFolderOperation(Folders mfolder, int oper) {
        // As for notices, a null record from the sync task is not saved. Folder deletes use 2 and
        // pin changes use 1.
        NoticeFolderOperInfo mNoticeFolderOperInfo = noticeSyncManager.createFolderOperInfo(mfolder, oper);
        if (mNoticeFolderOperInfo != null) folderOperManager.save(mNoticeFolderOperInfo);
    }

    @Override
    public void onEdit(Folders folders) {
        this.listView.closeOpenedItems();
        // Opens the folder editor with the current folder. A renamed folder returns through
        // REQUEST_RENAME_FOLDER.
        Intent intent = new Intent(getActivity(), NoticeListFolderActivity.class);
        intent.putExtra("noticeFolder", folders);
        startActivityForResult(intent, REQUEST_RENAME_FOLDER);
    }

    // Fetches server-side read counts for up to 30 notices and updates the list and local cache
    private void updateReadCounts(List<NoticeInfo> notices) {
        ArrayList<Data> noticeRequests = new ArrayList<>();
        for (NoticeInfo notice : notices) {
            // Skips notices with source type 10000 or 20000, notices whose extend parameters have
            // showRead 1, and notices already fully read (read count equals total). The first 30
            // remaining notices are sent, so with 40 eligible notices the last 10 wait for a later
            // load.
            if (notice.getSourceType() == 10000 || notice.getSourceType() == 20000
                    || notice.getExtendParam() != null && notice.getExtendParam().getShowRead() == 1
                    || notice.getCount_all() == notice.getCount_read()) {
                continue;
            }
            if (noticeRequests.size() >= 30) {
                break;
            }
            noticeRequests.add(new Data(notice.getId(), notice.getInsertTime()));
        }
        if (CommonUtils2.isAnyCollectionEmpty(noticeRequests)) {
            return;
        }
        // Sends the (id, insert time) pairs as one JSON array string.
        final String noticeString = GsonHelper.getGson().toJson(noticeRequests);
        // Posted to getWeakHandler() so that the observe call runs on that handler's thread
        // instead of the load executor thread that built the batch.
        getWeakHandler().post(new Runnable() {
            @Override
            public void run() {
                NoticeListFragment.this.noticeViewModel.getNoticeReadInfos(noticeString).observe(NoticeListFragment.this, new Observer<Resource2<TData<List<NoticeReadInfo>>>>() {

                    @Override
                    public void onChanged(@Nullable Resource2<TData<List<NoticeReadInfo>>> resource) {
                        if (resource.isSuccess()) {
                            TData<List<NoticeReadInfo>> response = resource.data;
                            if (response != null && response.getResult() == 1) {
                                List<NoticeReadInfo> readInfoList = response.getData();
                                if (!CommonUtils2.isAnyCollectionEmpty(readInfoList) && !CommonUtils2.isAnyCollectionEmpty(NoticeListFragment.this.notices)) {
                                    for (NoticeReadInfo readInfo : readInfoList) {
                                        for (Parcelable itemData : NoticeListFragment.this.notices) {
                                            if (itemData instanceof NoticeInfo) {
                                                NoticeInfo itemNotice = (NoticeInfo) itemData;
                                                // Each returned entry updates only the first list
                                                // notice with the same id, then stops looking for
                                                // that entry.
                                                if (itemNotice.getId() == readInfo.getId()) {
                                                    itemNotice.setCount_read(readInfo.getCount_read());
                                                    itemNotice.setCount_all(itemNotice.getCount_all());
                                                    // Only rows that already exist locally get the new
                                                    // count, on the stored row (a sync may have changed it
                                                    // since this list was read). Notices held only in
                                                    // memory get the new count on screen but not in the
                                                    // database.
                                                    NoticeInfo stored = NoticeListFragment.this.noticeDao.findNotice(itemNotice);
                                                    if (stored != null) {
                                                        stored.setCount_read(readInfo.getCount_read());
                                                        NoticeListFragment.this.noticeDao.updateNotice(stored);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Redraws once after all entries have been applied. A failed
                                    // request, or a result other than 1, changes nothing.
                                    NoticeListFragment.this.adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
            }
        });
    }


    private void moveNoticeToFolder(final Folders folder, final NoticeInfo notice) {
        if (!CommonUtils2.isNetworkAvailable(this.activity)) {
            logNoticeOperation(notice, 1);
        } else {
            // A null folder sends a null uuid, which removes the notice from its folder. Being
            // offline, an error, or a result other than 1 records operation 1.
            NoticeRepository.getInstance().addNoticeToFolder(this, folder == null ? null : folder.getUuid(), notice.getId() + "", new Observer<Resource2<TData<Folders>>>() {

                @Override
                public void onChanged(@Nullable Resource2<TData<Folders>> resource) {
                    if (resource.isError()) {
                        NoticeListFragment.this.logNoticeOperation(notice, 1);
                    } else if (resource.isSuccess()) {
                        TData<Folders> response = resource.data;
                        if (response == null || response.getResult() != 1) {
                            NoticeListFragment.this.logNoticeOperation(notice, 1);
                        }
                    }

                }
            });
        }

    }

    /**
     * Gives access to the static page threshold that reloadNoticeList checks against each batch.
     */
    public static int getPageSize() {
        return pageSize;
    }

    /**
     * Always returns false, and the fragment does no back-press work of its own.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
