/*
 * Shows the locally stored notice drafts as a swipeable list, filtered by the caller's arguments,
 * and lets the user open, delete or clear them. onAttach reads the keyword, source type and course
 * id from the arguments; onActivityCreated wires the list, search bar and buttons, then fills the
 * list and asks NoticeDraftSync to pull drafts. Every reload queries DraftNoticeDao and refills
 * the shared notices list that NoticeListAdapter renders. The list is reloaded after an edit
 * returns, after a single delete, after a pull-to-refresh and whenever a FlagHolder event arrives
 * on EventBus. Clearing first calls the server through NoticeDraftSync and removes local rows only
 * after it reports success.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeDraftSearchActivity;
import com.elnoren.mobile.notify.ui.NoticeListAdapter;
import com.elnoren.mobile.notify.widget.ViewNoticeItem;
import com.fanzhou.to.TData;
import com.fanzhou.widget.PullToRefreshAndLoadListView;
import com.fanzhou.widget.PullToRefreshListView;
import com.fanzhou.widget.SwipeBackLayout;
import com.fanzhou.widget.SwipeListView;

import app.core.util.KeyboardUtils;
import app.network.Resource2;
import app.contacts.select2.NoticeDraftSync;
import notice.db.DraftNoticeDao;
import notice.model.FlagHolder;
import app.iclass.sync.TempDataCache;
import app.search.ui.SearchFragment;
import app.base2.Codes;
import app.media.ParcelUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.util2.ImageLoader2;
import app.base.util.ViewFinder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NoticeDraftFragment extends SearchFragment implements View.OnClickListener, ViewNoticeItem.NoticeActionListener {
    /**
     * Backing list for the adapter. loadNotices with isRefresh swaps in a new instance and hands
     * it to the adapter, while the other reloads clear and refill the current instance so the
     * adapter's reference stays valid.
     */
    public List<Parcelable> notices = new ArrayList();
    public static final int REQUEST_SEARCH_DRAFT = 18;
    public NoticeListAdapter adapter;  //适配器
    public DraftNoticeDao noticeManager;   // 通知草稿操作数据库
    public Activity activity;
    /*  UI  */
    public View searchBar, reloadView, statusView;
    public Button rightButton, leftButton;
    public View titleBar, loadingView;
    public TextView titleView;
    public SwipeListView listView;
    /* Params*/
    public String keyword10;
    public int type;
    public String courseId;
    public NoDataTipView noDataTip;
    /**
     * 18 + 65281 = 65299, so an edit result can never be taken for a search result (18).
     */
    public static final int REQUEST_NOTICE_EDIT = REQUEST_SEARCH_DRAFT + 65281;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity, the DAO and the arguments are all captured here, so every later method
        // relies on onAttach having run first.
        this.activity = activity;
        noticeManager = DraftNoticeDao.getInstance(this.activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword10 = bundle.getString("kw");
            // Defaults to 0 when absent. CODE_32 hides drafts with source type 1000; any other
            // value filters by courseId when one is given.
            type = bundle.getInt(Codes.EXTRA_FROM, 0);
            courseId = bundle.getString("courseId");
        }
        // Paired with the unregister in onDetach, so FlagHolder events only reach an attached
        // fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_noticedraft_list, null);
        bindViews(view);
        // The inflated layout is returned inside a SwipeBackLayout, and a swipe-back gesture is
        // treated like the back key of the host activity.
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.setup();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                activity.onBackPressed();
            }
        });
        return swipeBackLayout.wrap(view);
    }

    @Override
    public void setKeyword(String keyword) {
        // keyword10 is the value the DAO queries use; the inherited keyword is updated as well
        // because loadNotices checks it before querying.
        keyword10 = keyword;
        super.setKeyword(keyword);
        loadNotices(true);
    }

    @Subscribe
    public void onRefreshNoticeDraftSync(FlagHolder holder) {
        loadNotices(true);
        if (!holder.isFlag()) {
            statusView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerController.getInstance().activateWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                    // A touch scroll hides the soft keyboard unless ImageLoader2 reports the
                    // activity as finished, which also avoids calling getCurrentFocus on it.
                    if (!ImageLoader2.isFinished(getActivity())) {
                        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        noDataTip.initTip();
        noDataTip.setTipText(getString(R.string.has_no_data));
        listView.enablePullRefresh();

        // 设置适配器
        setupAdapter();

        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadNotices(false);
            }
        });
        // Initial fill from the local database only. The server pull at the end of this method
        // follows it.
        loadNotices(false);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        loadingView.setVisibility(View.GONE);
        // A preset keyword means the fragment is showing search results, so the title bar is
        // hidden and no search bar is added.
        if (!StringUtils3.isEmpty(keyword10)) {
            titleBar.setVisibility(View.GONE);
        } else {
            addSearchBar();
        }
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps less than 500 ms apart are ignored so the editor is not opened twice.
                if (CommonUtils.isFastClick(500)) return;
                // getItemAtPosition is used instead of indexing notices because the search bar may
                // sit in the list as a header, which shifts positions by one.
                NoticeInfo notice = (NoticeInfo) parent.getItemAtPosition(position);
                if (notice != null) {
                    Intent intent = new Intent(activity, CreateNoticeActivity2.class);
                    // Rich-text drafts (isRtf == 1) go to CreateNoticeEditorActivity; all others
                    // go to CreateNoticeActivity2.
                    if (notice.getIsRtf() == 1) {//是富文本编辑格式
                        intent = new Intent(activity, CreateNoticeEditorActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_51);
                    // The notice reaches the editor through TempDataCache under the key
                    // noticeInfo, not as an intent extra; the bundle carries only EXTRA_FROM =
                    // CODE_51.
                    TempDataCache.getInstance().put("noticeInfo", ParcelUtils.copyParcelable(notice));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_NOTICE_EDIT);
                }
            }
        });
        // searchBar stays null when a keyword was preset, because addSearchBar is skipped in that
        // case.
        if (searchBar != null) {
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastClick(500)) return;
                    Intent intent = new Intent(activity, NoticeDraftSearchActivity.class);
                    Bundle bundle = getArguments();
                    // When arguments exist, putInt writes EXTRA_FROM = type into the fragment's
                    // own argument bundle before it is passed on.
                    if (bundle == null) bundle = new Bundle();
                    bundle.putInt(Codes.EXTRA_FROM, type);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_SEARCH_DRAFT);
                }
            });
        }
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Shows the local drafts right away, then asks the sync helper to pull from the
                // server.
                loadNotices(true);
                NoticeDraftSync.getInstance(activity).pullDrafts();
            }
        });
        refreshButtonState();
        // The Clear button starts disabled or enabled according to the first local load.
        NoticeDraftSync.getInstance(activity).pullDrafts();
    }


    /**
     * The search bar is always inflated, so the click listener in onActivityCreated has a view to
     * attach to. With a callback set, the title bar is hidden and the bar is not added as a list
     * header.
     */
    private void addSearchBar() {
        searchBar = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
        if (callback != null) {
            titleBar.setVisibility(View.GONE);
        } else {
            listView.addHeaderView(searchBar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listView != null) {
            // Rows left swiped open are closed, and the adapter redraws in case items changed
            // while the fragment was hidden.
            listView.closeOpenedItems();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only edit results trigger a reload, and resultCode is not checked, so returning from the
        // editor by any path re-reads the drafts.
        if (requestCode == REQUEST_NOTICE_EDIT) {
            // Clears in place instead of replacing the list, because the adapter still holds this
            // instance.
            notices.clear();
            List<NoticeInfo> tData;
            if (StringUtils3.isEmpty(keyword10)) {
                tData = noticeManager.getDraftsByType(0);
            } else {
                tData = noticeManager.searchDrafts(keyword10, 0);
            }
            // Same filter as loadNotices: CODE_32 drops source type 1000, otherwise a non-empty
            // courseId keeps only drafts whose tag equals it, otherwise all drafts are kept.
            if (type == Codes.CODE_32) {
                for (int i = 0; i < tData.size(); i++) {
                    NoticeInfo notice = tData.get(i);
                    if (notice.getSourceType() != 1000)
                        notices.add(notice);
                }
            } else {
                if (!StringUtils3.isEmpty(courseId)) {
                    for (NoticeInfo notice : tData) {
                        if (StringUtils3.isEqual(notice.getTag(), courseId)) {
                            notices.add(notice);
                        }
                    }
                } else {
                    notices.addAll(tData);
                }
            }
            adapter.notifyDataSetChanged();
            refreshButtonState();
        }
    }


    /*  刷新头部按钮状态 */
    private void refreshButtonState() {
        // Grey and disabled with no drafts, blue and enabled otherwise, so the clear dialog cannot
        // be opened on an empty list.
        if (notices == null || notices.isEmpty()) {
            rightButton.setTextColor(Color.parseColor("#808080"));
            rightButton.setEnabled(false);
        } else {
            rightButton.setTextColor(Color.parseColor("#0099ff"));
            rightButton.setEnabled(true);
        }
    }


    private void showClearDialog() {
        new CustomerDialog(getActivity()).setMessageRes(R.string.note_draft_clear_notice).setCancelButton(R.string.cancel, null).setConfirmButton(R.string.comment_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The scope sent to the server depends on the caller: CODE_32 sends types "0,14"
                // and no course; a set courseId sends types "14" with that course; otherwise both
                // strings stay empty.
                String types = "";
                String courseId = "";
                if (NoticeDraftFragment.this.type == Codes.CODE_32) {
                    types = "0,14";
                } else {
                    if (!StringUtils3.isEmpty(NoticeDraftFragment.this.courseId)) {
                        courseId = NoticeDraftFragment.this.courseId;
                        types = "14";
                    }
                }
                NoticeDraftSync.getInstance(activity).queryDrafts(activity, types, courseId, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> response) {
                        // The observer can fire more than once: a loading state shows the spinner,
                        // and success or error hides it again.
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            TData<String> tData = response.data;
                            if (tData != null) {
                                // A result of 1 means the server cleared the drafts. Only then is
                                // every NoticeInfo currently listed deleted from the local
                                // database and the list emptied.
                                if (tData.getResult() == 1) {
                                    for (Parcelable notice : notices) {
                                        if (notice instanceof NoticeInfo) {
                                            NoticeInfo noticeInfo = (NoticeInfo) notice;
                                            noticeManager.deleteDraft(noticeInfo.getUu_id());
                                        }
                                    }
                                    notices.clear();
                                    refreshButtonState();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // On a non-1 result the server's error message is shown when
                                    // present, otherwise a generic failure toast; local drafts are
                                    // kept.
                                    if (!StringUtils3.isEmpty(tData.getErrorMsg())) {
                                        ToastUtils2.show(activity, tData.getErrorMsg());
                                    } else {
                                        ToastUtils2.show(activity, "清空失败!");
                                    }
                                }
                            } else {
                                ToastUtils2.show(activity, "清空失败!");
                            }
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.error != null) {
                                ToastUtils2.show(activity, response.error.getMessage());
                            } else {
                                ToastUtils2.show(activity, "清空失败!");
                            }
                        }
                    }
                });

            }
        }).show();

    }

    @Override
    public void onClick(View v) {
        // The right button clears all drafts and the left button acts as back.
        if (v == rightButton) {
            showClearDialog();
        } else if (v == leftButton) {
            onBackPressed();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Finishes the host activity instead of popping the fragment, and returns true to report
        // the back press as handled.
        activity.finish();
        return true;
    }


    private void loadNotices(boolean isRefresh) {
        // Returns without loading when the inherited attached flag is set and the inherited
        // keyword is empty; the query below uses keyword10, not keyword.
        if (attached && StringUtils3.isEmpty(keyword)) return;
        List<NoticeInfo> tData;
        if (StringUtils3.isEmpty(keyword10)) {
            // Type 0 drafts are read. A non-empty keyword10 switches to searchDrafts with the same
            // type.
            tData = noticeManager.getDraftsByType(0);
        } else {
            tData = noticeManager.searchDrafts(keyword10, 0);
        }
        loadingView.setVisibility(View.GONE);
        noDataTip.setVisibility(View.GONE);
        // Ends the pull-to-refresh animation before filling, so even an empty result stops the
        // spinner.
        listView.onRefreshComplete();
        // A refresh gives the adapter a fresh list; otherwise results are appended to the existing
        // list.
        if (isRefresh) {
            notices = new ArrayList<>();
            adapter.setItems(notices);
        }
        // Everything comes from one local query, so there is never another page to load.
        listView.setHasMoreData(false);
        if (type == Codes.CODE_32) {
            for (int i = 0; i < tData.size(); i++) {
                NoticeInfo notice = tData.get(i);
                if (notice.getSourceType() != 1000)
                    notices.add(notice);
            }
        } else {
            if (!StringUtils3.isEmpty(courseId)) {
                for (NoticeInfo notice : tData) {
                    if (StringUtils3.isEqual(notice.getTag(), courseId)) {
                        notices.add(notice);
                    }
                }
            } else {
                notices.addAll(tData);
            }
        }
        refreshButtonState();
        // An empty result shows a tip and hides the footer. The tip says no content without a
        // keyword and no search results with one.
        if (notices.isEmpty()) {
            if (StringUtils3.isEmpty(keyword10)) {
                noDataTip.setTipText(getString(R.string.no_cotent));
            } else {
                noDataTip.setTipText(getString(com.fanzhou.R.string.common_no_search_result));
            }
            noDataTip.setVisibility(View.VISIBLE);
            listView.setFooterVisible(false);
        } else {
            adapter.notifyDataSetChanged();
            // onLoadComplete is posted 10 ms later, after the adapter notification has been
            // queued.
            getWeakHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onLoadComplete(true, null);
                }
            }, 10);
        }
    }

    private void bindViews(View view) {
        titleBar = ViewFinder.findView(view, R.id.viewTitleBar);
        statusView = ViewFinder.findView(view, R.id.ll_status);
        titleView = (TextView) ViewFinder.findView(view, R.id.tvTitle);
        rightButton = (Button) ViewFinder.findView(view, R.id.btnRight2);
        leftButton = (Button) ViewFinder.findView(view, R.id.btnLeft);
        listView = (SwipeListView) ViewFinder.findView(view, R.id.listView);
        loadingView = ViewFinder.findView(view, R.id.viewLoading);
        reloadView = ViewFinder.findView(view, R.id.viewReload);
        noDataTip = (NoDataTipView) ViewFinder.findView(view, R.id.vg_no_list_tip);
    }

    private void setupAdapter() {
        // The adapter receives the current notices instance; loadNotices gives it a new one on
        // each refresh.
        adapter = new NoticeListAdapter(activity, notices);
        // The source type is passed on so the adapter can render items for the same caller
        // context.
        adapter.setFromType(type);
        // Row actions come back through the NoticeActionListener methods here; only onDelete acts.
        adapter.setDeleteItemListener(this);
        listView.setAdapter(adapter);
    }


    @Override
    public void onDelete(final NoticeInfo notice) {
        new CustomerDialog(getActivity()).setMessageRes(R.string.message_notice_delete_message).setCancelButton(R.string.cancel, null).setConfirmButton(R.string.something_xuexitong_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The swiped row is closed before the list is rebuilt, so no row stays open over
                // shifted data.
                listView.closeOpenedItems();
                if (notice != null) {
                    // The local row is deleted first, then syncDraft is asked to sync the same
                    // uu_id.
                    noticeManager.delete(notice.getUu_id());
                    NoticeDraftSync.getInstance(activity).syncDraft(notice.getUu_id());
                    // After the delete the list is rebuilt from the database with the same filter
                    // as loadNotices, not by removing the one item.
                    notices.clear();
                    List<NoticeInfo> tData;
                    if (StringUtils3.isEmpty(keyword10)) {
                        tData = noticeManager.getDraftsByType(0);
                    } else {
                        tData = noticeManager.searchDrafts(keyword10, 0);
                    }
                    if (type == Codes.CODE_32) {
                        for (int i = 0; i < tData.size(); i++) {
                            NoticeInfo notice = tData.get(i);
                            if (notice.getSourceType() != 1000)
                                notices.add(notice);
                        }
                    } else {
                        if (!StringUtils3.isEmpty(courseId)) {
                            for (NoticeInfo notice : tData) {
                                if (StringUtils3.isEqual(notice.getTag(), courseId)) {
                                    notices.add(notice);
                                }
                            }
                        } else {
                            notices.addAll(tData);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Resets the list's loading state after the rebuild, the same way a normal
                    // load does.
                    listView.onLoadComplete(true, null);
                    refreshButtonState();
                }
            }
        }).show();
    }

    @Override
    public void onStick(NoticeInfo notice) {

    }

    @Override
    public void onMove(NoticeInfo notice) {

    }

    @Override
    public void onUnstick(NoticeInfo notice) {

    }

    @Override
    public void onMarkRead(NoticeInfo notice) {

    }

    @Override
    public void onRecall(NoticeInfo notice) {

    }
}
