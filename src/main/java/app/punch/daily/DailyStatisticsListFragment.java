/*
 * Shows a day's attendance statistics in one list that switches between punch records and users
 * who have not punched, under a header for date, department and counts. After the view is built, a
 * posted refresh resets both lists to page 1 and asks the view model for departments. The
 * department observer then picks a department and sends the count request and the first page of
 * both lists. Each list observer adds its page to its own list, sets load-more from the page size
 * and calls onDataLoaded, which redraws only the list the header marks as shown. Changing date or
 * department, or pulling to refresh, reloads page 1 of everything without fetching departments
 * again.
 */
package app.punch.daily;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.wifi.apiresponse.DailyCountResponse;
import com.elnoren.mobile.wifi.apiresponse.DailyDetailsResponse;
import com.elnoren.mobile.wifi.apiresponse.DailyUnPunchedResponse;
import com.elnoren.mobile.wifi.apiresponse.DepartmentResponse;
import com.elnoren.mobile.wifi.attendance.statistics.DailyStatisticsViewModel;
import com.elnoren.mobile.wifi.bean.ASQueryParams;
import com.elnoren.mobile.wifi.bean.ClockUser;
import com.elnoren.mobile.wifi.bean.CountBean;
import com.elnoren.mobile.wifi.bean.DepartmentBean;
import com.elnoren.mobile.wifi.bean.PunchRecord;
import com.elnoren.mobile.wifi.widget.DSHeaderView;
import com.elnoren.mobile.wifi.widget.PunchLoadingView;
import com.elnoren.study.account.AccountManager;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.util2.Md5Utils;
import app.lifecycle.WeakHandlerFragment;
import app.log.Logger;
import app.media.ListUtils;
import app.welvatix.ObjectUtils;
import app.welvatix.TimeUtils;
import app.welvatix.WelvaTixHelper;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class DailyStatisticsListFragment extends WeakHandlerFragment implements DSHeaderView.CheckedChangeListener {

    public final static String TAG = DailyStatisticsListFragment.class.getSimpleName();
    /**
     * Page length sent with each list request; a reply of exactly this many records is taken to
     * mean another page may follow.
     */
    public final static int PAGE_SIZE = 20;

    /**
     * Filled by punchObserver: cleared when page 1 arrives, appended to for later pages.
     */
    public List<PunchRecord> punchRecords = new ArrayList<>();
    public PunchRecordAdapter adapter;
    /**
     * Filled the same way by unpunchObserver, independently of the punch list.
     */
    public List<ClockUser> unpunchRecords = new ArrayList<>();
    public UnpunchedPersonAdapter unpunchAdapter;
    public SwipeRefreshLayout refreshLayout;
    public SwipeRecyclerView recyclerView;
    public DailyStatisticsViewModel viewModel;
    public DSHeaderView headerView;
    public LoadMoreFooter loadMoreFooter;
    /**
     * 1-based number of the punch page last requested; raised before a load-more request and
     * lowered again if that page fails.
     */
    public int pageIndex;
    /**
     * Separate counter for the unpunched list, so the two lists can sit on different pages.
     */
    public int unpunchPageIndex;
    /**
     * True after the last punch response succeeded, false after it failed; updateHeader passes its
     * negation while the punch list is shown.
     */
    public boolean punchHasMore;
    public boolean unpunchHasMore;
    public PunchLoadingView loadingView;


    /**
     * Runs later through the fragment's handler rather than inside onCreateView, showing the
     * spinner and starting the department load that leads to all other requests.
     */
    private void requestPageRefresh() {
        getWeakHandler().post(() -> {
            refreshLayout.setRefreshing(true);
            resetPaging();
        });
    }

    public static DailyStatisticsListFragment newInstance() {
        return new DailyStatisticsListFragment();
    }

    @Override
    public void onCheckedChange(boolean isChecked) {
        // The checked state picks which adapter the shared RecyclerView shows, and the header's
        // empty or non-empty state is then recomputed from that adapter's count.
        if (isChecked) {
            recyclerView.setAdapter(adapter);
            updateHeader(adapter.getItemCount());
        } else {
            recyclerView.setAdapter(unpunchAdapter);
            updateHeader(unpunchAdapter.getItemCount());
        }
        // Load-more follows the list now shown: on while each of its pages so far was full.
        recyclerView.loadMoreFinish(false, isChecked ? punchRecords.size() == pageIndex * PAGE_SIZE
                : unpunchRecords.size() == unpunchPageIndex * PAGE_SIZE);
        // Re-evaluated because the newly set adapter may fill the screen differently.
        updateLoadMoreState();
    }

    private void initViews(View rootView) {
        viewModel = ViewModelProviders.of(this).get(DailyStatisticsViewModel.class);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.elnorenBlue), getResources().getColor(R.color.wifi_light_red));
        recyclerView = rootView.findViewById(R.id.dailyRecyclerView);
        loadingView = rootView.findViewById(R.id.loadingView);
        loadMoreFooter = new LoadMoreFooter(getActivity());
        // The footer starts hidden; updateLoadMoreState shows it only once the list is longer than
        // the screen.
        loadMoreFooter.hide();
        // Must run after recyclerView and loadMoreFooter are found, because the header, footer and
        // adapters are attached to them.
        initAdapters();
    }

    private DSHeaderView createHeaderView() {
        headerView = new DSHeaderView(getActivity());
        headerView.setOnCheckedChangeListener(this);
        // Both selectors store the choice in the header first, because buildQueryParams reads date
        // and department back from it, and then reload page 1 of everything.
        headerView.setDateSelectListener((date) -> {
            headerView.setCurrentDate(date);
            reloadData();
        }).resetDate().setOnDepartmentSelectListener(id -> {
            headerView.setDepartmentID(id);
            reloadData();
        });
        return headerView;
    }

    /**
     * Shared by every request: date from the header's selected day, datetime from the current
     * clock, and uid parsed from the account's puid, which throws NumberFormatException if it is
     * not numeric.
     */
    private ASQueryParams buildQueryParams() {
        ASQueryParams asQueryParams = new ASQueryParams();
        asQueryParams.setDate(TimeUtils.formatDate(headerView.getDateTime()));
        asQueryParams.setDateTime(TimeUtils.formatDateTime(System.currentTimeMillis()));
        asQueryParams.setDeptId(WfwFidResolver.resolveFid());
        asQueryParams.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        asQueryParams.setOrgId(headerView.getDepartmentID());
        return asQueryParams;
    }

    private void requestDailyCount() {
        ASQueryParams asQueryParams = buildQueryParams();
        // Request signature over the query fields
        String enc = Md5Utils.md5Hex("[date=" + asQueryParams.getDate() + "][datetime=" + asQueryParams.getDateTime() + "][deptId=" + asQueryParams.getDeptId() + "][orgId=" + asQueryParams.getOrgId() + "][sign=" + "officeApp" + "][uid=" + asQueryParams.getUid() + "]" + WelvaTixHelper.getMd5Tag());
        // The enc is built from this same params object. Datetime changes on each call, so every
        // request gets a fresh value.
        asQueryParams.setEnc(enc);
        viewModel.loadDailyCount(asQueryParams);
    }

    private void requestPunchRecords() {
        ASQueryParams asQueryParams = buildQueryParams();
        // Same signing as requestDailyCount plus cpage and pageSize, with keys kept in
        // alphabetical order; the second page starts with [cpage=2] and has [pageSize=20] after
        // orgId.
        String enc = Md5Utils.md5Hex("[cpage=" + pageIndex + "][date=" + asQueryParams.getDate() + "][datetime=" + asQueryParams.getDateTime() + "][deptId=" + asQueryParams.getDeptId() + "][orgId=" + asQueryParams.getOrgId() + "][pageSize=" + PAGE_SIZE + "][sign=" + "officeApp" + "][uid=" + asQueryParams.getUid() + "]" + WelvaTixHelper.getMd5Tag());
        asQueryParams.setEnc(enc);
        viewModel.loadDailyDetails(pageIndex, PAGE_SIZE, asQueryParams);
    }

    private void requestUnpunchUsers() {
        ASQueryParams asQueryParams = buildQueryParams();
        // Matches the punch signature except that cpage comes from unpunchPageIndex.
        String enc = Md5Utils.md5Hex("[cpage=" + unpunchPageIndex + "][date=" + asQueryParams.getDate() + "][datetime=" + asQueryParams.getDateTime() + "][deptId=" + asQueryParams.getDeptId() + "][orgId=" + asQueryParams.getOrgId() + "][pageSize=" + PAGE_SIZE + "][sign=" + "officeApp" + "][uid=" + asQueryParams.getUid() + "]" + WelvaTixHelper.getMd5Tag());
        asQueryParams.setEnc(enc);
        viewModel.loadUnpunched(unpunchPageIndex, PAGE_SIZE, asQueryParams);
    }

    /**
     * Called only from requestPageRefresh. Departments must be known before the other requests,
     * which departmentObserver sends once they arrive.
     */
    private void resetPaging() {
        pageIndex = 1;
        unpunchPageIndex = 1;
        viewModel.loadDepartments(buildQueryParams());
    }

    private void setListeners() {
        // Pull-to-refresh reloads with the current department and does not call loadDepartments.
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(true);
            reloadData();
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Checked on every scroll so the footer appears once the list is longer than the
                // visible area.
                updateLoadMoreState();
            }
        });
    }

    private void initAdapters() {
        adapter = new PunchRecordAdapter(punchRecords);
        unpunchAdapter = new UnpunchedPersonAdapter(unpunchRecords);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addHeaderView(createHeaderView());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        // Auto load-more calls loadMoreListener when the end is reached, and the footer's
        // onWaitToLoadMore gets the same listener, so both routes page the list chosen in
        // onLoadMore.
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        recyclerView.setAdapter(adapter);
    }

    private void observeViewModel() {
        // Observed with the fragment as lifecycle owner, so updates stop once it is destroyed.
        viewModel.getDailyCountData().observe(this, dailyCountObserver);
        viewModel.getDailyDetailsData().observe(this, punchObserver);
        viewModel.getUnpunchedData().observe(this, unpunchObserver);
        viewModel.getLoadingData().observe(this, switchObserver);
        viewModel.getDepartmentData().observe(this, departmentObserver);
    }

    /**
     * Pages whichever list the header currently shows: punch records or unpunched users.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // headerView.isValid() decides which list is paged, matching the test in onDataLoaded.
            // The counter is raised before the request because the request builders read it.
            loadMoreFooter.onLoading();
            if (headerView.isValid()) {
                pageIndex++;
                requestPunchRecords();
            } else {
                unpunchPageIndex++;
                requestUnpunchUsers();
            }
        }
    };

    public final Observer<DepartmentResponse> departmentObserver = new Observer<DepartmentResponse>() {
        @Override
        public void onChanged(@Nullable DepartmentResponse departmentResponse) {
            // getResult() == 1 is the success case. With a non-empty list the selector is filled
            // only when there are two or more departments, and the first one is selected. A
            // successful empty list leaves department and selector untouched, and a failure hides
            // the selector.
            if (ObjectUtils.isNotNull(departmentResponse) && departmentResponse.getResult() == 1) {
                List<DepartmentBean> departmentBeans = departmentResponse.getData().getList();
                if (!ListUtils.isEmpty(departmentBeans)) {
                    if (departmentBeans.size() > 1)
                        headerView.setDepartments(departmentBeans);
                    headerView.setDepartmentID(departmentBeans.get(0).getId());
                }
            } else {
                headerView.hideDepartmentSelect();
            }
            // The requests are sent whether departments loaded or not, so the page still fills
            // using whatever department ID the header holds.
            requestDailyCount();
            requestPunchRecords();
            requestUnpunchUsers();
        }
    };

    public Observer<DailyCountResponse> dailyCountObserver = new Observer<DailyCountResponse>() {
        @Override
        public void onChanged(@Nullable DailyCountResponse dailyCountResponse) {
            if (dailyCountResponse != null && dailyCountResponse.isSuccess()) {
                CountBean countBean = dailyCountResponse.getData();
                // The first array holds clock-in and clock-out counts with the total users, and
                // the second holds leave, go-out, overtime, late and leave-early counts in that
                // order. A null or failed response leaves the header as it was.
                headerView.setPuncherNumbers(new int[]{countBean.getClockInCount(), countBean.getClockOutCount()}, countBean.getTotalUserCount());
                headerView.setLeaveOverTimeData(new int[]{countBean.getLeaveCount(), countBean.getGoOutCount(), countBean.getOvertimeCount(), countBean.getLateCount(), countBean.getLeaveEarlyCount()});
            }
        }
    };

    public Observer<Boolean> switchObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean isShow) {
            // Only Boolean.TRUE shows the loading view; false and null both hide it.
            loadingView.setLoadingVisibility(isShow == Boolean.TRUE ? View.VISIBLE : View.GONE);
        }
    };

    public Observer<DailyDetailsResponse> punchObserver = new Observer<DailyDetailsResponse>() {
        @Override
        public void onChanged(@Nullable DailyDetailsResponse dailyDetailsResponse) {
            // Clearing happens before the success check, so a failed first page leaves the list
            // empty instead of keeping the previous query's rows.
            if (pageIndex == 1) {
                punchRecords.clear();
            }
            if (dailyDetailsResponse != null && dailyDetailsResponse.isSuccess()) {
                List<PunchRecord> records = dailyDetailsResponse.getData().getPunchList();
                // Load-more state changes only when this list is shown or this was a load-more
                // page, so a page-1 reply for the hidden list cannot change the footer of the
                // visible one.
                if (headerView.isValid() || pageIndex > 1) {
                    // A full page keeps load-more on: 20 records means another page may follow,
                    // while 7 or 0 ends it.
                    if (ListUtils.isEmpty(records) || records.size() != PAGE_SIZE) {
                        recyclerView.loadMoreFinish(false, false);
                        loadMoreFooter.onLoadFinish(false, false);
                    } else {
                        recyclerView.loadMoreFinish(false, true);
                        loadMoreFooter.onLoadFinish(false, true);
                    }
                }
                if (!ListUtils.isEmpty(records)) {
                    punchRecords.addAll(records);
                }
                punchHasMore = true;
            } else {
                // A failed load-more page is undone: if page 3 fails, pageIndex returns to 2 and
                // load-more stays on, so the next scroll asks for page 3 again.
                if (pageIndex > 1) {
                    pageIndex--;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }
                punchHasMore = false;
            }
            onDataLoaded();
        }
    };

    public Observer<DailyUnPunchedResponse> unpunchObserver = new Observer<DailyUnPunchedResponse>() {
        @Override
        public void onChanged(@Nullable DailyUnPunchedResponse unPunchedResponse) {
            // Mirrors punchObserver with the opposite header test, since this list is paged while
            // headerView.isValid() is false.
            if (unpunchPageIndex == 1) {
                unpunchRecords.clear();
            }
            if (unPunchedResponse != null && unPunchedResponse.isSuccess()) {
                List<ClockUser> records = unPunchedResponse.getData().getUnpunchList();
                // The reported total goes to the header whether or not this list is shown.
                headerView.setHeaderIndex(unPunchedResponse.getData().getTotal());
                if (!headerView.isValid() || unpunchPageIndex > 1) {
                    if (ListUtils.isEmpty(records) || records.size() != PAGE_SIZE) {
                        recyclerView.loadMoreFinish(false, false);
                        loadMoreFooter.onLoadFinish(false, false);
                    } else {
                        recyclerView.loadMoreFinish(false, true);
                        loadMoreFooter.onLoadFinish(false, true);
                    }
                }
                if (!ListUtils.isEmpty(records)) {
                    unpunchRecords.addAll(records);
                }
                unpunchHasMore = true;
            } else {
                if (unpunchPageIndex > 1) {
                    unpunchPageIndex--;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }
                unpunchHasMore = false;
            }
            onDataLoaded();
        }
    };

    /**
     * Both counters go back to 1 before the requests because the builders and observers read them;
     * the observers then clear the lists when page 1 arrives.
     */
    private void reloadData() {
        refreshLayout.setRefreshing(true);
        pageIndex = 1;
        unpunchPageIndex = 1;
        requestDailyCount();
        requestPunchRecords();
        requestUnpunchUsers();
    }

    private void onDataLoaded() {
        // Any exception while redrawing is logged and not rethrown.
        try {
            refreshLayout.setRefreshing(false);
            viewModel.setLoading(false);
            // Only the shown adapter is notified; the other is bound again when onCheckedChange
            // sets it on the view.
            if (headerView.isValid()) {
                adapter.notifyDataSetChanged();
                updateHeader(adapter.getItemCount());
            } else {
                unpunchAdapter.notifyDataSetChanged();
                updateHeader(unpunchAdapter.getItemCount());
            }
            updateLoadMoreState();
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
    }

    private void updateHeader(int sizeForHolder) {
        // A non-empty and an empty list swap the first two flags, and the third is true when the
        // last load of the shown list failed.
        if (sizeForHolder > 0)
            headerView.updateErrorState(true, false, headerView.isValid() ? !punchHasMore : !unpunchHasMore);
        else {
            headerView.updateErrorState(false, true, headerView.isValid() ? !punchHasMore : !unpunchHasMore);
        }
    }

    private void updateLoadMoreState() {
        // Skipped while a page is loading, so the footer's loading state is not hidden
        // mid-request.
        if (!loadMoreFooter.isLoading()) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
            int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int itemCount = recyclerView.getAdapter().getItemCount();
            // Shows the footer only when the list holds more items than are visible. With 25 items
            // and rows 0–9 visible, 24 > 9, so it is shown; with 5 items and rows 0–4 visible, 4 >
            // 4 is false, so it is hidden. A last position of -1 means nothing is laid out yet.
            if ((itemCount - 1) > (lastPosition - firstPosition) && lastPosition != -1) {
                loadMoreFooter.show();
            } else {
                loadMoreFooter.hide();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_daily_statistics, container, false);
        // The order matters: views and adapters must exist before listeners and observers attach,
        // and the refresh is started last.
        initViews(rootView);
        setListeners();
        observeViewModel();
        requestPageRefresh();
        return rootView;
    }
}
