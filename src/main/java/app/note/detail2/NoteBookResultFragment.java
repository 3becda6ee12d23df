/*
 * A fragment that lists the notes of one note book, fetched page by page from the server through
 * NoteRequests. It also holds the search-result view, with a search bar header, pull-to-refresh,
 * load-next-page and per-row share, reply, praise and comment actions. onAttach reads the
 * arguments and onCreateView builds the views. initView needs noteBook and the inflated searchBar.
 * onActivityCreated then starts the first load. The keyword field is the paging cursor and
 * searchKeyword is the search text; resetAndLoad clears the cursor and the list before asking
 * again. Server rows are appended to the items list that the adapter shares, and every change is
 * followed by notifyDataSetChanged and visibility updates.
 */
package app.note.detail2;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NoteCooperateSearchActivity;
import com.elnoren.mobile.note.ui.ShareNoteListAdapter;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.widget.NewNoteItem;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareNoteItemView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.PagesOffset;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataPageOffList;
import com.fanzhou.to.TPageOffList;
import com.fanzhou.widget.PullToRefreshAndLoadListView;
import com.fanzhou.widget.PullToRefreshListView;
import com.fanzhou.widget.SwipeListView;

import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.popup.PopupManager;
import app.network.Resource2;
import app.core.task.TaskCallback;
import app.util2.CommonUtils2;
import app.api.ApiUrls2;
import app.base2.Codes;
import app.forward.AttachmentFactory;
import contact.repository.CacheManager;
import app.group.PraisePresenter;
import app.attachment.popup.DynamicEventBus;
import app.group.dynamic.request.NoteRequests;
import app.note.store.NoteBookDao;
import app.note.store.NoteStore;
import app.note.sync.NoteManager;
import app.search.ui.SearchFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds on SearchFragment, which supplies attached, callback, refresh() and setKeyword. View
 * clicks go to onClick, which only reacts to the search bar. The NewNoteItem.ContentItemListener
 * methods are empty here; list rows report their actions through noteItemListener, which initView
 * sets on the adapter.
 */
public class NoteBookResultFragment extends SearchFragment implements View.OnClickListener, NewNoteItem.ContentItemListener {

    /**
     * uiHandler answers this message by refreshing the adapter.
     */
    public static final int MSG_REFRESH = 5;
    /**
     * Sent as the page size of every loadNotes request; it is a mutable static, so a change
     * applies to every instance.
     */
    public static int pageSize = 100;
    public static int DEFAULT_LIMIT = 40;
    /**
     * REQUEST_SEARCH starts the search screen and REQUEST_SHOW_NOTE starts the note screen.
     * onActivityResult acts only on REQUEST_REFRESH and REQUEST_SHOW_NOTE.
     */
    public static final int REQUEST_ADD_NOTE = 0xff01;
    public static final int REQUEST_SEARCH = 0xff03;
    public static final int REQUEST_EDIT_NOTE = 0xff02;
    public static final int REQUEST_SELECT_NOTE = 0x0296;
    public static final int REQUEST_MOVE_NOTE = 0xff04;
    public static final int REQUEST_REFRESH = 0xff05;
    public final static int REQUEST_SHOW_NOTE = 0xff06;

    public View searchBarLayout;
    public SearchBar searchBar;
    public NoteListTitleBar titleBar;
    public View resultContainer;
    public CToolbar toolbar;
    public TextView titleView;
    public ActionView leftAction;
    public ActionView rightAction;
    public ActionView rightAction2;
    public CreateNoteMenu createNoteMenu;//新建笔记菜单

    public SwipeListView listView;
    public ShareNoteListAdapter adapter;
    public View updateHeader;
    public TextView noticeText;
    public View loadingView;
    public View reloadView;
    public View emptyTipView;
    public View noDataArrowView;
    public TextView noDataTipView;//无数据文案

    /**
     * initView creates this list and hands it to the adapter, so additions and removals show up
     * after notifyDataSetChanged. Its element type is Parcelable, so it can hold server NoteInfo
     * rows as well as Note entries, and the click and result handlers test which one they have.
     */
    public ArrayList<Parcelable> items;
    public Activity activity;
    public Bundle arguments;
    public String keyword;
    /**
     * The search text given to setKeyword; loadNotes sends it as the request keywords.
     */
    public String searchKeyword;
    public int limitCount;
    public boolean lastPage = false;
    /**
     * Read from the argument key "choiceModel". When set, canGoBack hands result 12 with the
     * arguments back, and the empty-list views show a different tip.
     */
    public boolean choiceMode;
    public int notebookType;
    /**
     * 笔记组当前选择状态
     */
    public int openedState = -1;
    public NoteBook noteBook;//当前选中笔记
    public UserFlower userFlower;

    /**
     * Used as the page number only when the cursor is empty or not numeric. Nothing in this class
     * assigns it, so it stays 0 unless set from outside.
     */
    public int pageIndex;
    public LoaderManager loaderManager;
    public NoteStore noteStore;
    public NoteBookDao noteBookDao;
    public NoteManager noteManager;
    /**
     * Computed in onAttach as (screen width - 36dp) / 3. For example, a 1080 px screen at 3x
     * density gives (1080 - 108) / 3 = 324 px.
     */
    public int itemWidth;

    public void refreshList() {

    }

    /**
     * These interface callbacks do nothing; row actions go through noteItemListener instead.
     */
    @Override
    public void onItemOperate(Note note, View view) {

    }

    @Override
    public void onShare(NoteInfo info) {

    }

    @Override
    public void onReply(NoteInfo info) {

    }

    @Override
    public void onPraise(NoteInfo info) {

    }

    /**
     * The framework recreates fragments through this no-argument constructor. Arguments should be
     * passed through newInstance so that onAttach can read them.
     */
    public NoteBookResultFragment() {
    }

    /**
     * 加载来自服务端的云笔记
     */
    private void loadNotes() {
        // In search-result mode (attached) no request is made until there is search text. Outside
        // that mode, a load runs even with empty text.
        if (attached && TextUtils.isEmpty(searchKeyword)) return;
        // The keyword field is the paging cursor, not the search text. It is empty for the first
        // page and is then set from the last value returned by the server (the page it answered),
        // so the page after it is asked. The request names the note book by its cid and sends
        // the search text, searchKeyword, as the keywords. An answer to a request whose cursor or
        // search text has since changed (a newer search, a refresh) is dropped.
        final String cursor = keyword, words = searchKeyword;
        // Example: keyword "" gives pageIndex; keyword "3" gives page 4; a non-numeric keyword
        // also falls back to pageIndex.
        int page = TextUtils.isEmpty(keyword) || !TextUtils.isDigitsOnly(keyword) ? pageIndex : Integer.parseInt(keyword) + 1;
        // With no noteBook, the cid sent is null.
        NoteRequests.loadNotes(activity, noteBook == null ? null : noteBook.getCid(), page, pageSize, searchKeyword, new Observer<Resource2<TDataPageOffList<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataPageOffList<NoteInfo>> listResource2) {
                if (!TextUtils.equals(cursor, keyword) || !TextUtils.equals(words, searchKeyword)) return;
                // The loading view appears only when the list is empty, so loading a further page
                // keeps the current rows on screen.
                if (listResource2.isLoading()) {
                    if (items == null || items.isEmpty()) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    reloadView.setVisibility(View.GONE);
                } else if (listResource2.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    listView.onRefreshComplete();
                    TDataPageOffList<NoteInfo> dataPageOffList = listResource2.data;
                    // Any result other than 1 adds nothing, but the code below still refreshes the
                    // adapter and the visibility state.
                    if (dataPageOffList.getResult() == 1) {
                        TPageOffList<NoteInfo> info = dataPageOffList.getData();
                        if (info != null) {
                            List<NoteInfo> infos = info.getList();
                            if (infos != null && !infos.isEmpty()) {
                                // Rows are appended, never replaced; only resetAndLoad clears the
                                // list. checkNetworkState may then show a toast when offline.
                                items.addAll(infos);
                                checkNetworkState();
                            }
                            PagesOffset poff = info.getPoff();
                            if (poff != null) {
                                // The server's last value becomes the cursor for the next call.
                                // For example, lastValue 2 makes the next request ask for page 3.
                                keyword = poff.getLastValue() + "";
                                // lastPage is 1 on the last page, and that turns off pull-up
                                // loading.
                                lastPage = poff.getLastPage() == 1;
                                if (lastPage) {
                                    listView.setHasMoreData(false);// 不再允许上拉加载更多
                                } else {
                                    listView.setHasMoreData(true);// 还允许上拉加载更多
                                }
                            }
                        }
                    }
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    if (!items.isEmpty()) {
                        resultContainer.setVisibility(View.VISIBLE);
                        // After one second, through uiHandler, the footer is told that loading
                        // more has finished.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.loadMoreComplete(true, "");
                            }
                        }, 1000);
                    } else {
                        resultContainer.setVisibility(View.GONE);
                        // With nothing to show, the container is hidden and the footer is removed.
                        listView.hideFooter();
                    }
                    reloadView.setVisibility(View.GONE);
                    updateNoDataView();
                } else if (listResource2.isError()) {
                    loadingView.setVisibility(View.GONE);
                    listView.onRefreshComplete();
                    if (!items.isEmpty()) {
                        resultContainer.setVisibility(View.VISIBLE);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.loadMoreComplete(true, "");
                            }
                        }, 1000);
                    } else {
                        resultContainer.setVisibility(View.GONE);
                        listView.hideFooter();
                    }
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    if (items == null || items.isEmpty()) {
                        reloadView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }


    /**
     * Refreshes the adapter and shows the result container only when items has entries.
     */
    private void updateContainer() {
        adapter.notifyDataSetChanged();
        if (!items.isEmpty()) {
            resultContainer.setVisibility(View.VISIBLE);
        } else {
            resultContainer.setVisibility(View.GONE);
        }
    }


    /**
     * The cursor is cleared before the load so that the first page is requested. Changing the
     * cursor also makes loadNotes drop replies to older requests. For example, a reply for cursor
     * "3" arriving after a reset to "" fails the check in onChanged.
     */
    private void resetAndLoad() {
        keyword = "";
        lastPage = false;
        // The list is emptied at once but the adapter is not notified here; the reply handler
        // notifies it.
        items.clear();
        loadNotes();
    }

    private void initListeners() {
        // A pull-to-refresh starts again from the first page.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetAndLoad();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows above the notes are header views, such as the search bar that initView adds
                // when callback is null. Their positions are skipped.
                if (position < listView.getHeaderViewsCount()) {  // 非笔记项
                    return;
                }
                // In search-result mode, the inherited refresh() runs before the note is opened.
                if (attached) refresh();
                Object item = adapterView.getItemAtPosition(position);
                if (item instanceof NoteBook) { // 笔记本
                    NoteBook notebook = (NoteBook) item;
                } else if (item instanceof Note) { // 笔记项
                    Note note = (Note) item;
                    Intent intent = new Intent(activity, ShowNoteActivity.class);
                    intent.putExtra("noteId", note.getCid());
                    // The parent is looked up in the local NoteBookDao. If no note book is found,
                    // an empty cid and the root name are passed instead.
                    String notebookCid = note.getNotebookCid();// 设置为笔记本父组
                    NoteBook parentNoteBook = noteBookDao.getByCid(notebookCid);
                    if (parentNoteBook != null) {
                        intent.putExtra("notebookCid", parentNoteBook.getCid());
                        intent.putExtra("notebookName", parentNoteBook.getName());
                    } else {
                        intent.putExtra("notebookCid", "");
                        intent.putExtra("notebookName", "根目录");
                    }
                    // The note screen's result comes back to onActivityResult as
                    // REQUEST_SHOW_NOTE, which removes the note named by its "noteCid" extra.
                    startActivityForResult(intent, REQUEST_SHOW_NOTE);
                }
            }
        });
    }

    /**
     * Finishes the host activity with RESULT_OK, passing back the intent it was started with as
     * the result data.
     */
    private void finishWithResult() {
        Intent intent = activity.getIntent();
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }


    /**
     * Returns at once when the first row is already visible. When the last visible position is
     * beyond 10, it first jumps to row 10 so the smooth scroll covers at most ten rows. Example:
     * rows 50 to 58 visible jump to 10, then scroll to 0; rows 3 to 9 only scroll.
     */
    private void scrollToTop() {
        if (listView != null) {
            int position = listView.getFirstVisiblePosition();
            int lastPosition = listView.getLastVisiblePosition();
            if (position == 0) {
                return;
            }

            if (lastPosition > 10)
                listView.setSelection(10);
            // Posted 20 ms later, so the smooth scroll starts after the jump above has been
            // applied.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                }
            }, 20);
        }
    }


    /**
     * The empty tip shows whenever items is empty. The arrow shows only outside search-result
     * mode, outside choice mode and with no noteBook.
     */
    private void updateNoDataView() {
        if (items.size() > 0) {
            emptyTipView.setVisibility(View.GONE);
        } else {
            if (!attached) {
                if (choiceMode) {
                    noDataArrowView.setVisibility(View.GONE);
                } else {
                    if (noteBook != null) {
                        noDataArrowView.setVisibility(View.GONE);
                    } else {
                        noDataArrowView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                noDataArrowView.setVisibility(View.GONE);
            }
            emptyTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects onCreateView to have inflated searchBar and onAttach to have read the arguments.
     * resultContainer is looked up inside the search bar's tree, not inside view.
     */
    private void initView(View view) {
        //内容容器
        resultContainer = searchBar.findViewById(com.elnoren.scan.R.id.container);
        // title bar
        toolbar = view.findViewById(com.elnoren.mobile.R.id.toolbar);
        titleView = toolbar.getTitleView();
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.GONE);
        rightAction2 = toolbar.getRightAction2();
        rightAction2.setVisibility(View.GONE);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
        // The toolbar is shown only outside search-result mode.
        if (!attached) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        // 数据加载失败
        reloadView = view.findViewById(com.elnoren.mobile.R.id.viewReload);
        // Retry asks again with the current cursor and search text.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNotes();
            }
        });
        //提示框
        updateHeader = view.findViewById(com.elnoren.mobile.R.id.rl_updateHeader);
        updateHeader.setOnClickListener(this);
        noticeText = view.findViewById(com.elnoren.mobile.R.id.tv_Notice);
        loadingView = view.findViewById(com.elnoren.mobile.R.id.viewLoading);
        emptyTipView = view.findViewById(com.elnoren.mobile.R.id.vg_no_list_tip);
        noDataArrowView = view.findViewById(com.elnoren.mobile.R.id.tv_no_data_arrow);
        //titleBar
        rightAction.setCompoundDrawablesWithIntrinsicBounds(com.fanzhou.R.drawable.home_menu_left, 0, 0, 0);
        rightAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        rightAction2.setCompoundDrawablesWithIntrinsicBounds(com.fanzhou.R.drawable.home_menu_left, 0, 0, 0);
        rightAction.setVisibility(View.GONE);
        rightAction2.setVisibility(View.GONE);
        // Calls getName on noteBook, so the "noteBook" argument must be present when the view is
        // built.
        titleView.setText(noteBook.getName());
        titleView.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.note_detail_title_icon, 0, 0, 0);
        titleView.setCompoundDrawablePadding(12);


        // list view
        listView = view.findViewById(com.elnoren.mobile.R.id.lvTopic);
        // ARGB colour value for the footer background.
        listView.setFooterBackground(0xfff5f6f8);
        listView.setFooterPaddingBottom(DisplayUtils.dpToPx(activity, 8));
        listView.enableRefresh();
        initListeners();
        // The same list object goes to the adapter, so loadNotes and onActivityResult update the
        // displayed rows by changing it.
        items = new ArrayList<>();
        adapter = new ShareNoteListAdapter(activity);
        adapter.setFromNoteBook(true);
        adapter.setItems(items);
        adapter.setContentItemListener(noteItemListener);
        listView.setAdapter(adapter);
        // Each load-next-page request calls loadNotes, which continues from the stored cursor.
        listView.setLoadNextPageEnabled(true);
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadNotes();
            }
        });
        noDataTipView = view.findViewById(com.elnoren.mobile.R.id.tvNoDataTip);
        // When the inherited callback is null, the search bar becomes the first header row. Its
        // click opens the search screen, and the item click handler skips its position.
        if (callback == null) {
            listView.addHeaderView(searchBar);
            searchBar.setOnClickListener(this);
        }

        // The empty-list text depends on the mode: no-search-result in search mode, otherwise a
        // text chosen by whether noteBook is set and whether choice mode is on.
        if (attached) { // 搜索结果
            noDataTipView.setText(getString(com.fanzhou.R.string.common_no_search_result));
        } else {
            if (noteBook != null) {
                if (choiceMode) {
                    noDataTipView.setText("还没有任何笔记哦");
                } else {
                    noDataTipView.setText("里面空空如也");
                }
            } else {
                noDataTipView.setText("没有笔记文件夹,新建一个吧");
            }
        }
        listView.setOpenLongClickMod(true);
    }


    /**
     * Set on the adapter in initView; each row forwards its share, reply, praise and comment taps
     * here.
     */
    public ShareNoteItemView.OnNoteItemActionListener noteItemListener = new ShareNoteItemView.OnNoteItemActionListener() {

        @Override
        public void onShare(NoteInfo info) {
            //分享
            shareNoteInfo(info);
        }

        // Opens the note screen with "edit" set to true, without waiting for a result.
        @Override
        public void onReply(NoteInfo info) {
            //进入评论界面
            Intent intent = new Intent(getContext(), ShowNoteActivity.class);
            intent.putExtra("noteId", info.getCid());
            intent.putExtra("edit", true);
            getContext().startActivity(intent);

        }

        @Override
        public void onPraise(NoteInfo info) {
            //赞
            praiseNote(info);
        }

        // Does nothing when the note has no last reply. Otherwise it opens the note at that reply,
        // passing the creator and note book details as extras.
        @Override
        public void onComment(NoteInfo info) {
            //评论
            LastReply lastReply = info.getLastReply();
            if (lastReply == null) { // 最后一次回复为空
                return;
            }
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", info.getCid());
            intent.putExtra("from", Codes.FROM_NOTE_REPLY);
            intent.putExtra("replyId", lastReply.getReplyId());
            intent.putExtra("createrPuId", info.getCreaterPuid());
            intent.putExtra("createrId", info.getCreaterId());
            intent.putExtra("notebookCid", info.getNotebookCid());
            intent.putExtra("notebookName", info.getNotebookName());
            activity.startActivity(intent);
        }


        @Override
        public void onNotebookClick(String notebookCid, String notebookName) {

        }
    };


    /**
     * Returns when the account puid is empty. Otherwise the list holds that puid, so only
     * connectivity is checked: when offline it shows a toast and refreshes the container, and when
     * online it does nothing.
     */
    public void checkNetworkState() {
        List<String> creatorPuids = new ArrayList<>();
        String myPuid = AccountManager.getInstance().getAccount().getPuid();
        if (TextUtils.isEmpty(myPuid)) return;
        creatorPuids.add(myPuid);
        if (!creatorPuids.isEmpty()) {
            if (!CommonUtils2.isNetworkConnected(getActivity())) {
                ToastUtils2.showToast(getActivity(), "亲，请检查你的网络连接…");
                updateContainer();
                return;
            }
        } else {
            updateContainer();
        }
    }

    /**
     * Always consumes back, finishing the activity with RESULT_OK.
     */
    @Override
    public boolean onBackPressed() {
        finishWithResult();
        return true;
    }

    /**
     * In choice mode it first sets result 12 with a copy of the arguments. It returns true only
     * when the fragment back stack has entries.
     */
    @Override
    public boolean canGoBack() {
        if (choiceMode) {
            Intent data = new Intent();
            data.putExtras(getArguments());
            activity.setResult(12, data);
        }
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            return true;
        }
        return false;
    }

    /**
     * The first load runs here, after onCreateView has created items, the adapter and the list
     * views that the reply handler uses.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadNotes();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from a refresh request reloads from the first page.
        if (requestCode == REQUEST_REFRESH) {
            if (resultCode == Activity.RESULT_OK) {
                resetAndLoad();
            }
        } else if (requestCode == REQUEST_SHOW_NOTE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String noteCid = data.getStringExtra("noteCid");
                if (items == null || items.isEmpty() || TextUtils.isEmpty(noteCid)) {
                    return;
                }
                // The loop breaks right after remove, so the for-each never advances over the
                // changed list. Only entries that are Note instances are compared by cid.
                for (Parcelable item:items){
                    if(item instanceof Note && TextUtils.equals(((Note) item).getCid(),noteCid)) {
                        items.remove(item);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();//数据刷新
                if (!items.isEmpty()) {
                    resultContainer.setVisibility(View.VISIBLE);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.loadMoreComplete(true, "");
                        }
                    }, 1000);
                } else {
                    resultContainer.setVisibility(View.GONE);
                    listView.hideFooter();
                }
                updateNoDataView();
            }
        }
    }

    /**
     * Stores the activity and the singleton stores, then reads every argument. getArguments must
     * be non-null, which newInstance provides. openedState defaults to -1, and limitCount and
     * notebookType default to 0.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        noteStore = NoteStore.getInstance(activity);
        noteBookDao = NoteBookDao.getInstance(activity);
        noteManager = NoteManager.getInstance(activity);
        arguments = getArguments();
        noteBook = arguments.getParcelable("noteBook");
        openedState = arguments.getInt("openedState",-1);
        choiceMode = arguments.getBoolean("choiceModel", false);
        limitCount = arguments.getInt("limitCount", 0);
        notebookType = arguments.getInt("notebookType", 0);
        itemWidth = (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 36)) / 3;
    }

    @Override
    public void onClick(View view) {
        // Only a click on the search bar acts: it opens the search screen with the same arguments,
        // for a REQUEST_SEARCH result.
        if (view == searchBar) {
            Intent intent = new Intent(getActivity(), NoteCooperateSearchActivity.class);
            intent.putExtras(arguments);
            startActivityForResult(intent, REQUEST_SEARCH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is built and initView is skipped, so the view fields stay
        // unset.
        if (container == null) return null;
        View view = inflater.inflate(com.elnoren.mobile.R.layout.fragment_notebook_result_list, container, false);
        // The search bar is inflated without a parent so that initView can add it as a list
        // header.
        searchBarLayout = inflater.inflate(com.elnoren.mobile.R.layout.search_bar_normal, null);
        searchBar = searchBarLayout.findViewById(com.fanzhou.R.id.searchBar);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the text and restarts from the first page; resetting the cursor also drops replies
     * still pending for the previous text.
     */
    @Override
    public void setKeyword(String keyword) {
        super.setKeyword(keyword);
        searchKeyword = keyword;
        resetAndLoad();
    }


    /**
     * A note owned by someone else with openedState 0 or 2 first shows a dialog; any other note is
     * forwarded at once. Example: another user's note with state 1 is forwarded directly.
     */
    private void shareNoteInfo(NoteInfo shareNote) {
        if (shareNote == null) {
            return;
        }
        if ((!StringUtils3.isSameText(shareNote.getCreaterPuid(),
                AccountManager.getInstance().getAccount().getPuid()))
                && (shareNote.getOpenedState() == 0 || shareNote.getOpenedState() == 2)) {
            //不是我的笔记，内部不允许分享则弹出提示
            showPrivateShareDialog(shareNote);
        } else {
            forwardNote(shareNote);
        }
    }

    /**
     * 转发到其他地方
     */
    private void forwardNote(NoteInfo shareNote) {
        SourceData sd = new SourceData();
        sd.setSourceType(9);
        sd.setChatAttachment(AttachmentFactory.noteInfoAttachment(activity, shareNote));
        AttachmentFactory.forward(activity, sd);
    }

    /**
     * The message depends on openedState 0 or 2. Confirm still forwards the note, and cancel does
     * nothing.
     */
    private void showPrivateShareDialog(final NoteInfo shareNote) {
        CustomerDialog customerShowDialog = new CustomerDialog(activity);
        if (shareNote.getOpenedState() == 0) {
            customerShowDialog.setMessageText(getString(com.elnoren.mobile.R.string.pcenter_notes_share_private_message));
        } else if (shareNote.getOpenedState() == 2) {
            customerShowDialog.setMessageText(getString(com.elnoren.mobile.R.string.pcenter_notes_share_limit_message));
        }
        customerShowDialog.setCancelButton(com.elnoren.mobile.R.string.cancel, null);
        customerShowDialog.setConfirmButton(com.elnoren.mobile.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                forwardNote(shareNote);
            }
        });
        customerShowDialog.show();
    }

    /**
     * Use this instead of the constructor so that onAttach finds its arguments.
     */
    public static NoteBookResultFragment newInstance(Bundle bundle) {
        NoteBookResultFragment instance = new NoteBookResultFragment();
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Keeps the first flower whose puid matches the current account. If none matches, userFlower
     * keeps its previous value.
     */
    private void findUserFlower(List<UserFlower> flowers) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        for (UserFlower flower : flowers) {
            if (TextUtils.equals(puid, flower.getPuid())) {
                userFlower = flower;
                break;
            }
        }
    }


    public CToolbar.ToolbarActionListener toolbarActionListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar actionToolbar, View action) {
            // The left action closes the host activity.
            if (action == toolbar.getLeftAction()) {
                activity.finish();
            } else if (action == toolbar.getRightAction()) {
            } else if (action == toolbar.getRightAction2()) {
            }
        }
    };

    /**
     * Converts the note and stamps the current account as its creator: id, name, picture and puid.
     */
    private NoteInfo toNoteInfo(Note note) {
        NoteInfo noteInfo = NoteInfo.convertFromNote2(note);
        noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
        noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
        return noteInfo;
    }

    @Override
    public void setButtonStyle(Button button, int count) {
        super.setButtonStyle(button, count);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. It runs
     * the delayed loadMoreComplete calls and handles MSG_REFRESH.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH) {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Shows a cover over the row and a two-button popup above it; both buttons dismiss the popup.
     */
    private void showItemMenu(final Note note, NewNoteItem item) {
        if (note == null) {
            return;
        }
        item.coverView.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(activity).inflate(com.elnoren.mobile.R.layout.pw_toolbar_2, null);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Any dismissal, by button or by touch, hides the row's cover again.
                item.coverView.setVisibility(View.GONE);
            }
        });
        Button btnDel = view.findViewById(com.elnoren.mobile.R.id.btn);
        btnDel.setText(getString(com.elnoren.mobile.R.string.common_delete));
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        view.findViewById(com.elnoren.mobile.R.id.deliverline).setVisibility(View.VISIBLE);
        Button btnCancel = view.findViewById(com.elnoren.mobile.R.id.btn1);
        btnCancel.setText(getString(com.elnoren.mobile.R.string.common_reback));
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // Measured with unspecified sizes before showing, so its width and height are known for
        // placement and for the touch bounds below.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 坐标系，左上角为原点
        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();
        // A touch-down outside the measured bounds, or an outside event, dismisses the popup and
        // consumes the touch.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                final int outside_x = measuredWidth;
                final int outside_y = measuredHeight;
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && (x < 0 || x >= outside_x || y < 0 || y >= outside_y)) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        // If the row is not visible, rect stays at zero, so the offset below falls to the 30dp
        // floor.
        Rect rect = new Rect();
        if (item.getVisibility() == View.VISIBLE) {
            item.getGlobalVisibleRect(rect);
        }
        int offsetX = 0;
        // Places the popup's bottom at the row's top. Example: top 600 and height 150 give 450;
        // top 100 gives -50, which is raised to 30dp.
        int offsetY = -measuredHeight + rect.top;
        int space = DisplayUtils.dpToPx(getContext(), 30);
        if (offsetY < space) {
            offsetY = space;
        }
        popupWindow.showAtLocation(item, Gravity.TOP, offsetX, offsetY);
        PopupManager.getInstance().register(popupWindow);
    }

    /**
     * A null list gives null; otherwise each note is converted with the account stamped as
     * creator.
     */
    private List<NoteInfo> toNoteInfos(List<Note> notes) {
        if (notes == null) return null;
        List<NoteInfo> noteInfos = new ArrayList<>();
        for (int i = 0; i < notes.size(); i++) {
            noteInfos.add(toNoteInfo(notes.get(i)));
        }
        return noteInfos;
    }


    /**
     * The URL is chosen from the praise state before the toggle, and the screen is updated before
     * the request returns. Example: isPraise 0 and count 4 use the add URL and show 1 and 5.
     */
    private void praiseNote(NoteInfo info) {
        String url;
        if (info.getIsPraise() == 0) {
            url = ApiUrls2.addNotePraiseUrl(activity, info.getCid());
        } else {
            url = ApiUrls2.cancelNotePraise(activity, info.getCid());
        }
        if (info.getIsPraise() == 0) {
            info.setIsPraise(1);
            info.setPraise_count(info.getPraise_count() + 1);
        } else {
            info.setIsPraise(0);
            info.setPraise_count(info.getPraise_count() - 1);
        }

        adapter.notifyDataSetChanged();
        PraisePresenter praisePresenter = new PraisePresenter(activity);
        // The praising flag is broadcast as true before the request and as false once it ends,
        // whether it succeeds, fails or errors.
        info.setPraiseing(true);
        DynamicEventBus.getInstance().notifyState(info.isPraiseing(), NotifyFrom.TOPICBODY, info);
        praisePresenter.praise(this, url, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> praiseResultTData) {
                // The cache is cleared only on a server result of 1. A failed result undoes the
                // change already shown, and the praising flag is cleared either way.
                if (praiseResultTData.getResult() == 1) {
                    CacheManager.getInstance().clearAll();
                    adapter.notifyDataSetChanged();
                    DynamicEventBus.getInstance().notifyChanged(info, NotifyFrom.TOPICBODY);
                } else {
                    revertPraise(info);
                }
                info.setPraiseing(false);
                DynamicEventBus.getInstance().notifyState(info.isPraiseing(), NotifyFrom.TOPICBODY, info);
            }

            @Override
            public void onError(Throwable throwable) {
                revertPraise(info);
                info.setPraiseing(false);
                DynamicEventBus.getInstance().notifyState(info.isPraiseing(), NotifyFrom.TOPICBODY, info);
            }
        });
    }

    /**
     * Flips whatever the current state is. After the optimistic change 0 to 1 with count 5, it
     * goes back to 0 and 4.
     */
    private void revertPraise(NoteInfo info) {
        if (info.getIsPraise() == 1) {
            info.setIsPraise(0);
            info.setPraise_count(info.getPraise_count() - 1);
        } else {
            info.setIsPraise(1);
            info.setPraise_count(info.getPraise_count() + 1);
        }
        adapter.notifyDataSetChanged();
    }
}
