/*
 * Builds the monthly attendance statistics screen: a header for picking date and department, above
 * a list of count rows, with pull-to-refresh and a loading view. On creation it posts a
 * monthly-count request. The department observer settles the department ID, or hides the picker on
 * failure, and then sends a request signed with an MD5 enc field; date changes, department picks
 * and refreshes send the same signed request. The count observer rebuilds the rows from the
 * response, or with zeros on failure, and passes daily counts to the header. Row clicks open a
 * leave ranking, a per-type user count or a late or early list for the header's current date and
 * department.
 */
package app.punch.daily;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.apiresponse.DepartmentResponse;
import com.elnoren.mobile.wifi.apiresponse.MonthlyCountResponse;
import com.elnoren.mobile.wifi.attendance.statistics.LateEarlyListActivity;
import com.elnoren.mobile.wifi.attendance.statistics.LeaveTypeRankingActivity;
import com.elnoren.mobile.wifi.attendance.statistics.MonthlyStatisticsViewModel;
import com.elnoren.mobile.wifi.attendance.statistics.SpecificMonthlyUserCountActivity;
import com.elnoren.mobile.wifi.bean.ASBundleParams;
import com.elnoren.mobile.wifi.bean.ASLateEarlyParams;
import com.elnoren.mobile.wifi.bean.ASQueryParams;
import com.elnoren.mobile.wifi.bean.CountDateBean;
import com.elnoren.mobile.wifi.bean.DepartmentBean;
import com.elnoren.mobile.wifi.bean.MSAttendanceBean;
import com.elnoren.mobile.wifi.bean.MonthlyCountBean;
import com.elnoren.mobile.wifi.bean.StatisticsParams;
import com.elnoren.mobile.wifi.widget.DepartmentSelectLayout;
import com.elnoren.mobile.wifi.widget.MSHeaderView;
import com.elnoren.mobile.wifi.widget.OffsetLinearLayoutManager;
import com.elnoren.mobile.wifi.widget.PunchLoadingView;
import com.elnoren.study.account.AccountManager;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.lifecycle.WeakHandlerFragment;
import app.util2.Md5Utils;
import app.media.ListUtils;
import app.welvatix.TimeUtils;
import app.welvatix.WelvaTixHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤统计主页面
 */
public class MonthlyStatisticsFragment extends WeakHandlerFragment {

    private MSHeaderView headerView;
    private SwipeRefreshLayout refreshLayout;
    private SwipeRecyclerView recyclerView;
    private TypeStatisticsAdapter statisticsAdapter;
    private PunchLoadingView loadingView;

    /**
     * Backing list shared with TypeStatisticsAdapter. buildTypeItems clears and refills it in
     * place, so the adapter keeps seeing the same list.
     */
    private List<MSAttendanceBean> items = new ArrayList<>();
    private MonthlyStatisticsViewModel viewModel;

    public static MonthlyStatisticsFragment newInstance() {
        return new MonthlyStatisticsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View monthlyLayout = inflater.inflate(R.layout.fragment_monthly_statistics, container, false);
        // initViews must run first. setupListeners uses refreshLayout and statisticsAdapter,
        // observeViewModel uses viewModel, and the posted initial load uses refreshLayout.
        initViews(monthlyLayout);
        setupListeners();
        observeViewModel();
        startInitialLoad();
        return monthlyLayout;
    }

    private void initViews(View monthlyLayout) {
        // Scoped to this fragment, so the same ViewModel instance is returned for as long as the
        // fragment lives.
        viewModel = ViewModelProviders.of(this).get(MonthlyStatisticsViewModel.class);
        loadingView = (PunchLoadingView) monthlyLayout.findViewById(R.id.loadingView);
        refreshLayout = (SwipeRefreshLayout) monthlyLayout.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.elnorenBlue), getResources().getColor(R.color.wifi_light_red));
        recyclerView = (SwipeRecyclerView) monthlyLayout.findViewById(R.id.monthlyRecyclerView);
        recyclerView.setLayoutManager(new OffsetLinearLayoutManager(getActivity()));
        // createHeaderView assigns headerView, which the listeners, the param builders and the
        // observers all read afterwards.
        recyclerView.addHeaderView(createHeaderView());
        statisticsAdapter = new TypeStatisticsAdapter(items);
        recyclerView.setAdapter(statisticsAdapter);
    }

    private MSHeaderView createHeaderView() {
        headerView = new MSHeaderView(getActivity());
        // Date changes and department picks both show the refresh spinner and resend the signed
        // request using the header's new values.
        headerView.setOnDateChangeListener((MSHeaderView.OnDateChangeListener) timestamp -> {
            refreshLayout.setRefreshing(true);
            loadSignedData();
        }).setOnDepartmentSelectListener(new DepartmentSelectLayout.OnDepartmentSelectListener() {
            @Override
            public void onDepartmentSelected(int id) {
                refreshLayout.setRefreshing(true);
                // The chosen ID is stored on the header before loading, because buildQueryParams
                // reads it from there.
                headerView.setDepartmentID(id);
                loadSignedData();
            }
        });
        return headerView;
    }

    private void startInitialLoad() {
        // Posted rather than run directly, so the spinner and the request start only after
        // onCreateView has returned its view.
        getWeakHandler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadMonthlyCount();
            }
        });
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                loadSignedData();
            }
        });
        // Dispatches on the item's type, not its position, so the row order set in buildTypeItems
        // can change without touching this switch. Types 5 and 6 open the late and the early list.
        statisticsAdapter.setItemClickListener(position -> {
            MSAttendanceBean item = items.get(position);
            switch (item.getType()) {
                case 1:
                    openLeaveRanking();
                    break;

                case 2:
                    openSpecificCount(getString(R.string.wf_out_count), 2, headerView.getDateTime(), item);
                    break;

                case 3:
                    openSpecificCount(getString(R.string.wf_over_time_count), 3, headerView.getDateTime(), item);
                    break;
                case 4:
                    openSpecificCount(getString(R.string.wf_attendance_count), 4, headerView.getDateTime(), item);
                    break;

                case 5:
                    openLateEarlyList(true);
                    break;

                case 6:
                    openLateEarlyList(false);
                    break;

                default:
                    break;
            }
        });
    }

    private void openLateEarlyList(boolean showLate) {
        Intent intent = new Intent(getContext(), LateEarlyListActivity.class);
        // Every opened screen receives its arguments under the same "params" extra key.
        intent.putExtra("params", buildLateEarlyParams(showLate));
        getContext().startActivity(intent);
    }

    private void openLeaveRanking() {
        Intent intent = new Intent(getActivity(), LeaveTypeRankingActivity.class);
        intent.putExtra("params", buildBundleParams());
        startActivity(intent);
    }

    /**
     * type is 2, 3 or 4, matching the clicked row. The user count and number are copied from that
     * row, and the org ID comes from the header.
     */
    private void openSpecificCount(String title, int type, long time, MSAttendanceBean item) {
        Intent intent = new Intent(getActivity(), SpecificMonthlyUserCountActivity.class);
        StatisticsParams params = new StatisticsParams();
        params.setTitle(title);
        params.setType(type);
        params.setTime(time);
        params.setOrgId(headerView.getDepartmentID());
        params.setUserCount(item.getUserCount());
        params.setNumber(item.getNumber());
        intent.putExtra("params", params);
        startActivity(intent);
    }

    private void loadSignedData() {
        ASQueryParams queryParams = buildQueryParams();
        // enc is the MD5 of the sorted query fields followed by the shared tag
        String enc = "[datetime=" + queryParams.getDateTime() + "][deptId=" + queryParams.getDeptId() + "][month=" + queryParams.getMonth() + "][orgId=" + queryParams.getOrgId() + "][sign=officeApp][uid=" + queryParams.getUid() + "]" + WelvaTixHelper.getMd5Tag();
        // The hex digest is set as enc on the same params object that is sent, so none of its
        // fields may change between building the string and the request.
        String md5ED = Md5Utils.md5Hex(enc);
        queryParams.setEnc(md5ED);
        viewModel.requestSignedData(queryParams);
    }

    /**
     * Sends the query without any enc value.
     */
    private void loadMonthlyCount() {
        viewModel.requestMonthlyCount(buildQueryParams());
    }

    private ASQueryParams buildQueryParams() {
        ASQueryParams queryParams = new ASQueryParams();
        // Date and month come from the header's selected time, while dateTime is the current clock
        // time. Two builds a few seconds apart therefore differ in dateTime and produce different
        // enc digests.
        queryParams.setDate(TimeUtils.formatDate(headerView.getDateTime()));
        queryParams.setMonth(TimeUtils.formatMonth(headerView.getDateTime()));
        queryParams.setDateTime(TimeUtils.formatDateTime(System.currentTimeMillis()));
        queryParams.setDeptId(WfwFidResolver.resolveFid());
        // Parses the account's puid as an int. A puid that is not numeric throws
        // NumberFormatException here.
        queryParams.setUid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()));
        queryParams.setOrgId(headerView.getDepartmentID());
        return queryParams;
    }

    private ASLateEarlyParams buildLateEarlyParams(boolean showLate) {
        ASLateEarlyParams bundleParams = new ASLateEarlyParams();
        // lateEntry tells the list which of the two rankings to show, and dailyEntry is always
        // false from this screen.
        bundleParams.setLateEntry(showLate);
        bundleParams.setDailyEntry(false);
        bundleParams.setOrgId(headerView.getDepartmentID());
        bundleParams.setTime(headerView.getDateTime());
        return bundleParams;
    }

    private ASBundleParams buildBundleParams() {
        ASBundleParams bundleParams = new ASBundleParams();
        bundleParams.setDate(headerView.getDateTime());
        bundleParams.setDepartmentID(headerView.getDepartmentID());
        return bundleParams;
    }

    /**
     * The observer fields below are assigned when the fragment is constructed, so they already
     * exist when this runs from onCreateView. Binding to the fragment's lifecycle limits delivery
     * to while it is active.
     */
    private void observeViewModel() {
        viewModel.getLoadingStateData().observe(this, loadingStateObserver);
        viewModel.getMonthlyCountData().observe(this, countObserver);
        viewModel.getDepartmentData().observe(this, departmentObserver);
    }

    private Observer<DepartmentResponse> departmentObserver = new Observer<DepartmentResponse>() {
        @Override
        public void onChanged(@Nullable DepartmentResponse departmentResponse) {
            // A result of 1 counts as success. With more than one department the picker gets the
            // list, with exactly one only its ID is set, and in both cases the first becomes
            // current. A successful but empty list leaves the ID and the picker as they were.
            if (departmentResponse != null && departmentResponse.getResult() == 1) {
                List<DepartmentBean> departmentBeans = departmentResponse.getData().getList();
                if (!ListUtils.isEmpty(departmentBeans)) {
                    if (departmentBeans.size() > 1) {
                        headerView.setDepartments(departmentBeans);
                        headerView.setDepartmentID(departmentBeans.get(0).getId());
                    } else {
                        headerView.setDepartmentID(departmentBeans.get(0).getId());
                    }
                }
            } else {
                headerView.hideDepartmentSelect();
            }
            // Runs after every department response, successful or not, so the signed request is
            // always sent once the department is settled.
            loadSignedData();
        }
    };

    private Observer<Boolean> loadingStateObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean isLoading) {
            // A null value counts as not loading and hides the view.
            loadingView.setLoadingVisibility(isLoading == Boolean.TRUE ? View.VISIBLE : View.GONE);
        }
    };

    private Observer<MonthlyCountResponse> countObserver = new Observer<MonthlyCountResponse>() {
        @Override
        public void onChanged(@Nullable MonthlyCountResponse monthlyCountBean) {
            if (monthlyCountBean != null && monthlyCountBean.isSuccess()) {
                List<CountDateBean> countDateBeans = monthlyCountBean.getData().getDailyCounts();
                // Rows are rebuilt even when the daily counts are empty; only the header's daily
                // data is skipped in that case.
                buildTypeItems(monthlyCountBean.getData());
                if (!ListUtils.isEmpty(countDateBeans)) {
                    headerView.setStatisticsData(countDateBeans);
                }
            } else {
                buildTypeItems(null);
            }
            // Loading is cleared here on both success and failure.
            viewModel.setLoading(false);
        }
    };

    private void buildTypeItems(MonthlyCountBean monthlyCountBean) {
        items.clear();
        // Builds six fixed rows in display order: attendance, late, early, leave, out and
        // overtime. A null bean gives every count 0.
        for (int index = 0; index < 6; index++) {
            MSAttendanceBean item = new MSAttendanceBean();

            // Each row is marked with show 1 before the show check below.
            item.setShow(1);
            if (index == 0) {
                item.setType(4);
                item.setName(getString(R.string.wf_attendance_count));
                item.setUserCount(monthlyCountBean != null ? monthlyCountBean.getAttendCount() : 0);
            } else if (index == 1) {
                item.setType(5);
                item.setName(getString(R.string.wf_late_count));
                item.setUserCount(monthlyCountBean != null ? monthlyCountBean.getLateCount() : 0);
            } else if (index == 2) {
                item.setType(6);
                item.setName(getString(R.string.wf_early_count));
                item.setUserCount(monthlyCountBean != null ? monthlyCountBean.getEarlyCount() : 0);
            } else if (index == 3) {
                item.setType(1);
                item.setName(getString(R.string.wf_leave_count));
                item.setUserCount(monthlyCountBean != null ? monthlyCountBean.getLeaveCount() : 0);
            } else if (index == 4) {
                item.setType(2);
                item.setName(getString(R.string.wf_out_count));
                item.setUserCount(monthlyCountBean != null ? monthlyCountBean.getGoOutCount() : 0);
                // Only the out and overtime rows carry a total number besides the user count, and
                // openSpecificCount passes both on.
                item.setNumber(monthlyCountBean != null ? monthlyCountBean.getGoOutTotalCount() : 0);
            } else {
                item.setType(3);
                item.setName(getString(R.string.wf_over_time_count));
                item.setUserCount(monthlyCountBean != null ? monthlyCountBean.getOvertimeCount() : 0);
                item.setNumber(monthlyCountBean != null ? monthlyCountBean.getOvertimeTotalCount() : 0);
            }

            if (item.getShow() != 0) {
                items.add(item);
            }
        }

        // Stops the spinner that was started by whichever load led to this rebuild.
        refreshLayout.setRefreshing(false);
        statisticsAdapter.notifyDataSetChanged();

        if (recyclerView.computeVerticalScrollOffset() != 0) {
            recyclerView.scrollTo(0, recyclerView.computeVerticalScrollOffset());
        }
    }
}
