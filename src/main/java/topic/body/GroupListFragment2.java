/*
 * Shows a paged list of groups, either for one category or for a search keyword, and lets the user
 * open, join or apply to join a group. Every full reload goes through the list's refresh, whose
 * listener resets pageNo to 1 and calls loadGroups(false); scrolling to the bottom raises pageNo
 * and calls loadGroups(true), which appends. loadGroups builds its request from keyword,
 * categoryId, pageNo and pageCount and fills the shared groups list that the adapter shows. Join
 * results come back through a loader, and changes made in the group screen or reported by
 * CacheManager are merged into matching rows by bbsid.
 */
package topic.body;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupCate;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.SearchGroupActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.widget.PullToRefreshAndLoadListView;
import com.fanzhou.widget.PullToRefreshListView;

import app.api.ApiUrls2;
import app.base.popup.PopupManager;
import app.core.task.TaskCallback;
import app.group.CacheManager;
import app.group.GroupChangeListener;
import app.group.GroupListLoader;
import app.group.JoinGroupDialog;
import app.group.select.GroupNavigator;
import app.log.Logger;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.topic.popup.SortPopupHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupListFragment2 extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,
        GroupAdapter.GroupAdapterListener {

    /**
     * Request code for the topic list screen opened from a row; onActivityResult matches it to
     * read back the group's new join state and name.
     */
    public static final int REQUEST_GROUP_INFO = 0xFF01;
    public static final int MODE_NONE = 0;
    public static final int MODE_SEARCH = 2;
    public static final int PAGE_FIRST = 1;
    public static final int LOADER_JOIN_GROUP = 3;

    public static final String CREATE_GROUP_SUCCESS_ACTION = "createGropuSuccess";
    public View viewContainer;
    public TextView titleView;
    public Button leftButton;
    public Button rightButton;
    public PullToRefreshAndLoadListView listView;
    public ImageView loadImage;
    public View loadingView;
    public TextView loadingText;
    public TextView emptyTipView;
    public RelativeLayout moreLoadingLayout;
    public View footerView;
    public List<Group> groups;
    public GroupAdapter groupAdapter;
    /**
     * 1-based page number of the last requested page; reset to PAGE_FIRST on refresh and raised by
     * one on each load-more.
     */
    public int pageNo = PAGE_FIRST;
    /**
     * Page count reported by the last successful response; onScroll only loads more while pageNo
     * is below it.
     */
    public int totalPage;
    /**
     * True while an appended page is loading; it blocks further load-more calls, and onComplete
     * reads it to decide between replacing and appending rows.
     */
    public boolean loadingMore;
    /**
     * An empty keyword selects the category listing URL, and a non-empty one selects the search
     * URL.
     */
    public String keyword = "";
    public View searchLayout;
    public String categoryId;
    public Activity activity;
    public InputMethodManager inputMethodManager;
    public GroupListLoader currentLoader;
    /**
     * -1 until arguments set it; it comes from the category's ispublic flag or from the "isPublic"
     * argument, and it is forwarded to the search screen.
     */
    public int isPublic = -1;
    public View topView;
    /**
     * When true, the footer is added to the list so that it can show the loading spinner or the
     * end-of-list tip.
     */
    public boolean showFooter = true;

    public SortPopupHelper sortPopupHelper;
    public PopupWindow sortPopupWindow;
    /**
     * sortField and pageCount hold the current sort selection, and pageCount goes into the list
     * URL; sortOrder and pageSize keep the previous values so that a failed reload can restore
     * them.
     */
    public int sortField = 0;
    public int sortOrder = 0;
    public int pageCount = 4;
    public int pageSize = 4;

    /**
     * Observer registered with CacheManager for as long as the fragment lives, so that joins made
     * elsewhere update the matching row here.
     */
    public GroupChangeListener groupChangeListener = new GroupChangeListener() {
        @Override
        public void onGroupChanged(Group group) {
            updateJoinStatus(group);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroy; each registration must be paired with that
        // removal or CacheManager keeps a reference to this fragment.
        CacheManager.getInstance().registerObserver(groupChangeListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GROUP_INFO && data != null) {
            // The returned data carries the group under "args" -> "groupInfo"; any piece that is
            // missing leaves the list unchanged.
            Bundle bundle = data.getBundleExtra("args");
            if (bundle != null) {
                final Group remoteGroup = bundle.getParcelable("groupInfo");
                if (remoteGroup != null
                        && remoteGroup.getStatus_join() == 1) {
                    // 同步加入状态
                    updateJoinStatus(remoteGroup);
                }

                // Only a group with a bbsid can be matched against a row, so the name sync is
                // skipped without one.
                if (remoteGroup != null && !StringUtils3.isEmpty(remoteGroup.getBbsid())) {
                    updateGroupName(remoteGroup);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Cached at attach time because the activity field is also used later by callbacks such as
        // the sort and join listeners.
        inputMethodManager = (InputMethodManager) this.activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onClick(View v) {
        // Tapping the top bar scrolls back to the first row.
        if (v.getId() == com.fanzhou.R.id.top) {
            if (listView != null) {
                listView.setSelection(0);
            }
        } else if (v.equals(leftButton)) {
            getActivity().finish();
        } else if (v.equals(loadImage)) {
            // The reload image only becomes visible after a failed first page, so a tap on it
            // retries through a full refresh.
            listView.refresh();
        } else if (v.equals(searchLayout)) {
            Intent intent = new Intent(getActivity(), SearchGroupActivity.class);

            // Passes on the public or private mode so that the search runs over the same kind of
            // groups.
            intent.putExtra("isPublic", isPublic);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.hold);
        } else if (v.equals(rightButton)) {
            showSortPopup(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.groups, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CacheManager.getInstance().unregisterObserver(groupChangeListener);
    }


    /**
     * Starts a load-more when the last row is fully in view, for example first visible 12 plus 9
     * visible equals 21 total, and only while another page exists and no load-more is running.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The totalItemCount > 1 check keeps a list that holds only the footer or the header from
        // starting a load-more.
        if (totalItemCount > 1 && pageNo < totalPage
                && totalItemCount == firstVisibleItem + visibleItemCount && !loadingMore) {
            Logger.debug("totalPage：" + totalPage);
            // loadingMore is set before the call, and loadGroups(true) uses it to append instead
            // of clearing.
            loadingMore = true;
            pageNo++;
            footerView.setVisibility(View.VISIBLE);
            moreLoadingLayout.setVisibility(View.VISIBLE);
            emptyTipView.setVisibility(View.GONE);
            listView.setFooterDividersEnabled(true);
            loadGroups(true);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The search screen has its own search box, so the inner search entry and the top bar are
        // hidden there.
        if (activity instanceof SearchGroupActivity) {
            searchLayout.setVisibility(View.GONE);
            topView.setVisibility(View.GONE);
        }

        if (getArguments() != null) {
            // A "cate" argument selects category mode, with a title and a categoryId and without a
            // search entry; without it the fragment is in keyword mode, reading "kw" and
            // "isPublic".
            GroupCate groupCate = (GroupCate) getArguments().getSerializable("cate");
            if (groupCate != null) {
                isPublic = groupCate.getIspublic();
                if (isPublic == 1) {
                    searchLayout.setVisibility(View.GONE);
                }
                String name = groupCate.getCateName();
                if (!StringUtils2.isEmpty(name)) {
                    titleView.setText(name);
                }
                categoryId = (getArguments().getString("categoryId"));
                searchLayout.setVisibility(View.GONE);
            } else {
                keyword = (getArguments().getString("kw"));
                isPublic = getArguments().getInt("isPublic", 0);
                // Kept non-null so that the isEmpty check in buildGroupListUrl has a string to
                // test.
                if (keyword == null) {
                    keyword = "";
                }
            }
        }
        // Runs after the arguments are read, because it starts the first load and that load needs
        // keyword and categoryId.
        initAdapter();
    }

    /**
     * Finds the row with the same bbsid and copies the new name into it; the adapter is notified
     * only when the name really changes, and the loop stops at the first row it changes.
     */
    private void updateGroupName(Group remoteGroup) {
        for (Group group : groups) {
            if (group.getBbsid().equals(remoteGroup.getBbsid())) {
                if (!group.getName().equals(remoteGroup.getName())) {
                    group.setName(remoteGroup.getName());
                    groupAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Copies the join state and member count from the given group into the row with the same
     * bbsid, only when the join state differs, and stops after the first row it updates.
     */
    private void updateJoinStatus(Group remoteGroup) {
        for (Group group : groups) {
            if (group.getBbsid().equals(remoteGroup.getBbsid())) {
                if (group.getStatus_join() != remoteGroup.getStatus_join()) {
                    group.setStatus_join(remoteGroup.getStatus_join());
                    group.setMem_count(remoteGroup.getMem_count());
                    groupAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    private View inflateCreateAlertView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_create_alert, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Both URLs ask for 20 rows per page for the current account's uid and fid; the search variant
     * takes the keyword and passes no category.
     */
    private String buildGroupListUrl() {
        String url = null;
        if (StringUtils2.isEmpty(keyword)) {
            url = ApiUrls2.getCircleListUrl(AccountManager.getInstance().getAccount().getUid(),
                    AccountManager.getInstance().getAccount().getFid(), pageNo, 20, pageCount, categoryId);
        } else {
            url = ApiUrls2.getCircleListPagedUrl(AccountManager.getInstance().getAccount().getUid(),
                    AccountManager.getInstance().getAccount().getFid(), pageNo, 20, keyword, pageCount, null);
        }
        return url;
    }


    private void initAdapter() {
        // A new list and adapter are made for each created view, and later loads change this same
        // list in place, so the adapter always sees the current rows.
        groups = new ArrayList<Group>();
        groupAdapter = new GroupAdapter(groups, getActivity());
        groupAdapter.setListener(this);
        listView.setAdapter(groupAdapter);
        listView.refresh();
    }


    private void joinGroup(Group group) {
        // 设置为正在加入状态
        getLoaderManager().destroyLoader(LOADER_JOIN_GROUP);
        String bbsId = (group != null && !TextUtils.isEmpty(group.getBbsid())) ? group.getBbsid() : "";
        // A join state of -1 marks the row as joining until GroupJoinCallbacks sets it to 1 on
        // success or back to 0 on failure.
        group.setStatus_join(-1);
        groupAdapter.notifyDataSetChanged();
        loadingText.setText(R.string.joining_group);
        loadingView.setVisibility(View.VISIBLE);
        Bundle joinArgs = new Bundle();
        // The join URL is built from the account's puid, the group id and the bbsid, or an empty
        // string when the group has no bbsid.
        joinArgs.putString("url", ApiUrls2.joinCircleUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(), bbsId));
        getLoaderManager().initLoader(LOADER_JOIN_GROUP, joinArgs, new GroupJoinCallbacks(group));
    }

    /**
     * Opens the application dialog for groups that require approval; on success the group's check
     * flag is cleared and the row is redrawn, and either outcome is shown as a toast with a
     * default message when the server sends none.
     */
    private void showApplyDialog(Group item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", item);
        JoinGroupDialog dialog = JoinGroupDialog.newInstance(bundle);
        dialog.setListener(new JoinGroupDialog.JoinListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onJoinSuccess(Group group, String msg) {
                group.setCheck(0);
                groupAdapter.notifyDataSetChanged();
                msg = StringUtils3.isBlank(msg) ? "您的申请已发送成功" : msg;
                ToastUtils2.showToast(activity, msg);
            }

            @Override
            public void onJoinError(String errorMsg) {
                String msg = StringUtils3.isBlank(errorMsg) ? "请求发送失败" : errorMsg;
                ToastUtils2.showToast(activity, msg);
            }

            @Override
            public void onResponse(TData<String> data) {

            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(getFragmentManager(), "tag");
    }

    @Override
    public void onGroupClick(Group group) {
        // A group with isCheck 1 needs an application, so it goes to the dialog; any other group
        // is joined at once.
        if (group.getIsCheck() == 1) {
            showApplyDialog(group);
            return;
        }
        joinGroup(group);
    }

    /**
     * Builds the sort helper and its listener only once; the popup window is created again only
     * after the helper has been made, and the current sortField is marked as checked before each
     * showing.
     */
    private void showSortPopup(View anchor) {
        if (sortPopupHelper == null) {
            sortPopupHelper = new SortPopupHelper(activity);
            sortPopupHelper.setOnSortSelectedListener(new SortPopupHelper.OnSortSelectedListener() {
                @Override
                public void onSortSelected(int sortOrder, int selectedSize) {
                    // The current sortField and pageCount are saved in sortOrder and pageSize
                    // before the new choice is stored, so that loadGroups can restore them if the
                    // reload fails.
                    GroupListFragment2.this.sortOrder = sortField;
                    GroupListFragment2.this.sortField = sortOrder;
                    GroupListFragment2.this.pageSize = pageCount;
                    GroupListFragment2.this.pageCount = selectedSize;
                    sortChanged = true;
                    // The sort button stays disabled until loadGroups completes and sees
                    // sortChanged.
                    setRightButtonEnabled(false);
                    listView.refresh();
                }
            });
            sortPopupWindow = null;
        }
        if (sortPopupWindow == null) {
            sortPopupWindow = sortPopupHelper.createPopupWindow(sortField);
        }
        sortPopupHelper.setCheckedSortField(sortField);
        // The popup is placed 10dp from the right edge and 64dp from the top of the window.
        int offsetX = DisplayUtils.dpToPx(getActivity(), 10.0F);
        int offsetY = DisplayUtils.dpToPx(getActivity(), 64.0F);
        sortPopupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, offsetX, offsetY);
        // Registered with PopupManager so that the open popup can be tracked outside this
        // fragment.
        PopupManager.getInstance().register(sortPopupWindow);
    }

    private void initViews(View v) {
        viewContainer = v.findViewById(R.id.viewContainer);
        titleView = (TextView) v.findViewById(R.id.tvTitle);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("");
        listView = (PullToRefreshAndLoadListView) v.findViewById(R.id.listView);
        // The list's own load-more is turned off because paging is driven by onScroll and the
        // custom footer below.
        listView.setLoadMoreEnabled(false);
        listView.hideLoadMoreView();
        listView.setOnRefreshListener(new GroupRefreshListener());
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A row not yet joined that requires an application opens the apply dialog; every
                // other row opens its topic list for a result, which onActivityResult reads back.
                Group item = (Group) adapterView.getItemAtPosition(position);
                if (item.getStatus_join() != 1 && item.getIsCheck() == 1) {
                    showApplyDialog(item);
                    return;
                }
                Intent intent = GroupNavigator.createTopicListIntent(getActivity(), item);
                startActivityForResult(intent, REQUEST_GROUP_INFO);
            }
        });

        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_more,
                listView, false);
        emptyTipView = (TextView) footerView.findViewById(R.id.tvShowNoting);
        moreLoadingLayout = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
        if (showFooter) {
            // The footer is added as not selectable and stays hidden until a load-more starts or
            // the last page is reached.
            listView.addFooterView(footerView, null, false);
            listView.setFooterDividersEnabled(false);
        } else {
            listView.setFooterDividersEnabled(true);
        }
        footerView.setVisibility(View.GONE);
        loadingView = v.findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
        leftButton = (Button) v.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        rightButton = (Button) v.findViewById(R.id.btnRight);
        rightButton.setTextColor(getActivity().getResources().getColor(R.color.blue_009afe));
        rightButton.setTextSize(16);
        rightButton.setText(R.string.group_sort_btn);
        rightButton.setOnClickListener(this);
        // The sort button is set up here but stays hidden.
        rightButton.setVisibility(View.GONE);
        loadImage = (ImageView) v.findViewById(R.id.ivLoad);
        leftButton.setOnClickListener(this);
        loadImage.setOnClickListener(this);
        searchLayout = v.findViewById(R.id.ll_search);
        searchLayout.setVisibility(View.VISIBLE);
        searchLayout.setOnClickListener(this);
        topView = v.findViewById(com.fanzhou.R.id.top);
        topView.setOnClickListener(this);
    }

    private void showResToast(int res) {
        // The isAdded check is there because toasts are shown from load callbacks that can arrive
        // after the fragment has been detached.
        if (isAdded()) {
            ToastUtils2.showToast(getActivity(), getResources().getString(res));
        }

    }

    /**
     * Gray and not clickable while a sort reload runs, blue and clickable again afterwards.
     */
    private void setRightButtonEnabled(boolean enabled) {
        if (enabled) {
            rightButton.setClickable(true);
            rightButton.setTextColor(activity.getResources().getColor(R.color.blue_009afe));
        } else {
            rightButton.setClickable(false);
            rightButton.setTextColor(activity.getResources().getColor(com.fanzhou.R.color.gray_999999));
        }
    }

    private void showToast(String msg) {
        if (isAdded()) {
            ToastUtils2.showToast(getActivity(), msg);
        }
    }

    public class GroupRefreshListener implements PullToRefreshListView.OnRefreshListener {

        @Override
        public void onRefresh() {
            // A pull or a programmatic refresh always restarts from the first page and replaces
            // the rows.
            pageNo = PAGE_FIRST;
            loadGroups(false);
        }

    }

    /**
     * Set by a sort choice; onComplete clears it after re-enabling the sort button, and on failure
     * it also triggers the rollback of the sort values.
     */
    public boolean sortChanged = false;

    private void loadGroups(boolean loadmore) {
        // While a previous task is still live, any new request is dropped, except a refresh during
        // a load-more: that one cancels the load-more, clears loadingMore and goes ahead.
        if (currentLoader != null && !currentLoader.loadTask.isCanceled()) {
            if (!loadingMore || loadmore) {
                return;
            } else {
                loadingMore = false;
                currentLoader.loadTask.cancel();
            }
        }

        // A first-page load hides the reload image, which only a failed empty first page shows
        // again.
        if (pageNo == 1) {
            loadImage.setVisibility(View.GONE);
        }
        currentLoader = new GroupListLoader(getActivity());
        String url = buildGroupListUrl();

        Logger.debug("", url);

        currentLoader.loadGroups(this, url, new TaskCallback() {
            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onComplete(Object data) {
                if (!isAdded())
                    return;
                loadingView.setVisibility(View.GONE);
                if (data != null) {
                    TDataList<Group> list = (TDataList<Group>) data;
                    if (list.getResult() == 1) {
                        // totalPage comes from the response; with exactly one page the footer
                        // shows the end-of-list tip right away.
                        totalPage = list.getData().getPageCount();
                        if (totalPage == 1) {
                            listView.setFooterDividersEnabled(false);
                            footerView.setVisibility(View.VISIBLE);
                            moreLoadingLayout.setVisibility(View.GONE);
                            emptyTipView.setVisibility(View.VISIBLE);
                        }

                        // A refresh replaces the rows, while a load-more (loadingMore still true)
                        // appends the new page to them.
                        if (!loadingMore) {
                            groups.clear();
                        }
                        groups.addAll(list.getData().getList());
                        groupAdapter.notifyDataSetChanged();
                        if (activity instanceof SearchGroupActivity) {
                            if (pageNo == 1 && groups.size() == 0)
                                showResToast(R.string.search_none);
                        } else {

                            if (pageNo == 1 && groups.size() == 0)
                                showToast("");
                        }
                    } else {
                        String error = list.getErrorMsg();
                        // The error text falls back to the general message when errorMsg is empty.
                        error = StringUtils3.isEmpty(error) ? list.getMsg() : error;
                        showToast(error);
                        // With no rows to show after a failed first page, the reload image is
                        // offered so that the user can retry.
                        if (pageNo == 1 && groups.size() == 0)
                            loadImage.setVisibility(View.VISIBLE);
                        // A failed sort reload restores the previous pageCount and sortField that
                        // were saved in pageSize and sortOrder.
                        if (sortChanged) {
                            pageCount = pageSize;
                            sortField = sortOrder;
                        }
                    }
                    loadingView.setVisibility(View.GONE);

                }

                // Once the last page has been loaded, the spinner is swapped for the end-of-list
                // tip; for example, with pageNo 3 and totalPage 3, onScroll starts no more loads.
                if (pageNo >= totalPage) {
                    moreLoadingLayout.setVisibility(View.GONE);
                    emptyTipView.setVisibility(View.VISIBLE);
                }
                // Cleared after every completion, so that the next scroll can start a new page.
                loadingMore = false;
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                if (sortChanged) {
                    setRightButtonEnabled(true);
                    sortChanged = false;
                }

            }
        });


    }

    /**
     * Handles one join request for the group passed in at construction; the loader is destroyed on
     * finish so that the next join starts fresh.
     */
    public class GroupJoinCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        public Group group;

        public GroupJoinCallbacks(Group group) {
            this.group = group;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            // Only the join id makes a loader; it fetches the URL in args and parses the result as
            // a string.
            if (id == LOADER_JOIN_GROUP) {
                return new DepDataLoader<String>(getActivity(), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            getLoaderManager().destroyLoader(LOADER_JOIN_GROUP);
            loadingView.setVisibility(View.GONE);
            // A result of 1 marks the group as joined and adds one member locally, then asks
            // GroupManager to refresh its groups; any other result reverts the row to not joined.
            if (data.getResult() == 1) {
                group.setStatus_join(1);
                group.setMem_count(group.getMem_count() + 1);
                if (isAdded())
                    ToastUtils2.showToast(getActivity(), data.getMsg());
                groupAdapter.notifyDataSetChanged();

                GroupManager.getInstance(activity).load((FragmentActivity) activity, GroupManager.LoadMode.REFRESH);
            } else {
                group.setStatus_join(0);
                groupAdapter.notifyDataSetChanged();
                if (isAdded())
                    ToastUtils2.showToast(getActivity(), data.getErrorMsg());
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }


    }
}
