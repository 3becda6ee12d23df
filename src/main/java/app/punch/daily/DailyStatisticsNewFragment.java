/*
 * Shows a day's attendance statistics as a header of counts above a four-tab pager of child list
 * fragments for punch records and unpunched users. onCreateView builds the header and tabs,
 * registers for EventBus events and view-model observers, then loads departments. The department
 * observer picks a department, requests the counts and creates the four child fragments from the
 * header's date and department. Later date or department changes, and pull-to-refresh, request
 * counts again and tell each attached child to load. EventBus events end the refresh spinner and
 * rewrite the counts in tabs 1 and 3.
 */
package app.punch.daily;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.apiresponse.DailyCountResponse;
import com.elnoren.mobile.wifi.apiresponse.DepartmentResponse;
import com.elnoren.mobile.wifi.attendance.statistics.DailyStatisticsViewModel;
import com.elnoren.mobile.wifi.bean.ASQueryParams;
import com.elnoren.mobile.wifi.bean.CountBean;
import com.elnoren.mobile.wifi.bean.DepartmentBean;
import com.elnoren.mobile.wifi.widget.CustomConstraintLayout;
import com.elnoren.mobile.wifi.widget.DSHeaderView;
import com.elnoren.study.account.AccountManager;
import com.google.common.collect.Lists;

import app.util2.Md5Utils;
import app.lifecycle.WeakHandlerFragment;
import app.media.ListUtils;
import app.welvatix.ObjectUtils;
import app.welvatix.TimeUtils;
import app.welvatix.WelvaTixHelper;
import app.wifi.dialog.CheckState;
import app.wifi.dialog.CountEnabledPair;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DailyStatisticsNewFragment extends WeakHandlerFragment {
    /**
     * Static and bound to the main looper, so every instance shares it and its posts run on the UI
     * thread.
     */
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());

    public DailyStatisticsViewModel viewModel;
    public SwipeRefreshLayout refreshLayout;
    public DSHeaderView headerView;
    public ViewPager viewPager;
    public MagicIndicator magicIndicator;
    /**
     * True only while the app bar is fully expanded; read again when a pager swipe ends.
     */
    public boolean canRefresh;
    public AppBarLayout appBarLayout;
    public CustomConstraintLayout constraintLayout;
    /**
     * Passed to the pager adapter in initViews and refilled by setupFragments, which then notifies
     * that adapter.
     */
    public final List<Fragment> fragments = Lists.newArrayList();
    public DailyStatisticsPagerAdapter pagerAdapter;
    public TabNavigatorAdapter tabAdapter;
    /**
     * Four titles indexed by pager position; positions 1 and 3 carry an unpunched count that
     * onUpdateTabCount rewrites.
     */
    public final List<String> tabTitles = Lists.newArrayList();

    /**
     * Counts are requested again, and each child fragment that is already added reloads with the
     * header's current date and department; children not added are skipped.
     */
    private void refreshFragments() {
        refreshLayout.setRefreshing(true);
        sendStatisticsRequest();
        // Loops over the four positions in tabTitles, which line up with the four fragments
        // setupFragments adds.
        for (int i = 0; i < tabTitles.size(); i++) {
            Fragment fragment = ((DailyStatisticsPagerAdapter) viewPager.getAdapter()).getItem(i);
            if (ObjectUtils.isNotNull(fragment) && fragment instanceof PunchRecordListFragment && fragment.isAdded()) {
                ((PunchRecordListFragment) fragment).load(headerView.getDateTime(), headerView.getDepartmentID());
            } else if (ObjectUtils.isNotNull(fragment) && fragment instanceof UnpunchedListFragment && fragment.isAdded()) {
                ((UnpunchedListFragment) fragment).load(headerView.getDateTime(), headerView.getDepartmentID());
            }
        }
    }

    private void initViews(View rootView) {
        viewModel = ViewModelProviders.of(this).get(DailyStatisticsViewModel.class);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.elnorenBlue), getResources().getColor(R.color.wifi_light_red));
        appBarLayout = rootView.findViewById(R.id.ab_layout_daily_statistics);
        constraintLayout = rootView.findViewById(R.id.constraintLayout);
        constraintLayout.setupRefreshLayout(refreshLayout);
        headerView = rootView.findViewById(R.id.ds_header_view);
        headerView.resetDate();
        // Each selector stores the choice in the header first, because refreshFragments and
        // buildQueryParams read it back from there.
        headerView.setDateSelectListener((date) -> {
            headerView.setCurrentDate(date);
            refreshFragments();
        }).resetDate().setOnDepartmentSelectListener(id -> {
            headerView.setDepartmentID(id);
            refreshFragments();
        });
        magicIndicator = rootView.findViewById(R.id.ds_tabs_indicator);
        viewPager = rootView.findViewById(R.id.view_pager);
        // Tabs are set up before the offscreen limit because the limit is taken from tabTitles,
        // which setupTabs fills; with four titles, all four pages stay in memory.
        setupTabs();
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(tabTitles.size());
        // The adapter starts with the still-empty fragments list, and pages appear once
        // departmentObserver calls setupFragments.
        pagerAdapter = new DailyStatisticsPagerAdapter(fragments, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void updateRefreshEnabled() {
        refreshLayout.setEnabled(canRefresh);
        constraintLayout.setCanRefresh(canRefresh);
    }

    private void registerListeners() {
        // Guarded because onCreateView can run again for the same instance after onDestroyView has
        // unregistered it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshLayout.setOnRefreshListener(() -> refreshFragments());
        // Pull-to-refresh is only allowed while the app bar is fully expanded
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // With a scroll range of 300, offset 0 enables refresh, while -300 and -120 disable
            // it. If the range is 0, offset 0 matches both checks: false is set first and then
            // true, so refresh ends enabled.
            if (verticalOffset == 0 || verticalOffset == -appBarLayout.getTotalScrollRange()) {
                if (verticalOffset == -appBarLayout.getTotalScrollRange()) {
                    canRefresh = false;
                    updateRefreshEnabled();
                }
                if (verticalOffset == 0) {
                    canRefresh = true;
                    updateRefreshEnabled();
                }
            } else {
                canRefresh = false;
                updateRefreshEnabled();
            }
        });
        viewModel.getDailyCountData().observe(this, dailyCountObserver);
        viewModel.getDepartmentData().observe(this, departmentObserver);

    }

    private void setupTabs() {
        // Titles must exist before the navigator adapter is built from them.
        addTabTitles();
        tabAdapter = new TabNavigatorAdapter(tabTitles);
        tabAdapter.setPager(viewPager);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(tabAdapter);
        commonNavigator.setAdjustMode(false);
        commonNavigator.setIndicatorOnTop(true);
        magicIndicator.setNavigator(commonNavigator);
        // Marks tab 0 as selected to match the pager's starting page.
        magicIndicator.onPageSelected(0);
    }

    public String getTabTitle(int position) {
        // Positions 1 and 3 are formatted with a count of 0 until onUpdateTabCount replaces them;
        // any position outside 0–3 gives an empty title.
        switch (position) {
            case 0:
                return getContext().getResources().getString(R.string.punch_card_record);
            case 1:
                return String.format(getContext().getResources().getString(R.string.un_punch_card_person_count), 0);
            case 2:
                return getContext().getResources().getString(R.string.punch_off_card_record);
            case 3:
                return String.format(getContext().getResources().getString(R.string.un_punch_off_card_person_count), 0);
        }
        return "";
    }

    private void addTabTitles() {
        for (int i = 0; i < 4; i++) {
            tabTitles.add(getTabTitle(i));
        }
    }

    private void setupFragments() {
        // The last argument, 1 or 2, is passed to both list types and is the only difference
        // between the first and second pair.
        PunchRecordListFragment punchRecordListFirtFragment = PunchRecordListFragment.newInstance(headerView.getDateTime(), headerView.getDepartmentID(), 1);
        UnpunchedListFragment unpunchedListFirstFragment = UnpunchedListFragment.newInstance(headerView.getDateTime(), headerView.getDepartmentID(), 1);
        PunchRecordListFragment punchRecordListSecFragment = PunchRecordListFragment.newInstance(headerView.getDateTime(), headerView.getDepartmentID(), 2);
        UnpunchedListFragment unpunchedListSecFragment = UnpunchedListFragment.newInstance(headerView.getDateTime(), headerView.getDepartmentID(), 2);
        // Clearing lets a repeated department response rebuild the four pages instead of adding
        // four more.
        if (!ListUtils.isEmpty(fragments))
            fragments.clear();
        fragments.add(punchRecordListFirtFragment);
        fragments.add(unpunchedListFirstFragment);
        fragments.add(punchRecordListSecFragment);
        fragments.add(unpunchedListSecFragment);
        // Both adapters are notified, so the pager shows the new pages and the tab bar redraws.
        pagerAdapter.notifyDataSetChanged();
        tabAdapter.notifyDataSetChanged();
    }

    public final Observer<DailyCountResponse> dailyCountObserver = new Observer<DailyCountResponse>() {
        @Override
        public void onChanged(@Nullable DailyCountResponse dailyCountResponse) {
            // The first array holds clock-in and clock-out counts with total users, and the second
            // holds the leave, go-out, overtime, late and leave-early counts; a null or failed
            // response leaves the header unchanged.
            if (dailyCountResponse != null && dailyCountResponse.isSuccess()) {
                CountBean countBean = dailyCountResponse.getData();
                headerView.setPuncherNumbers(new int[]{countBean.getClockInCount(), countBean.getClockOutCount()}, countBean.getTotalUserCount());
                headerView.setLeaveOverTimeData(new int[]{countBean.getLeaveCount(), countBean.getGoOutCount(), countBean.getOvertimeCount(), countBean.getLateCount(), countBean.getLeaveEarlyCount()});
            }
        }
    };

    public final Observer<DepartmentResponse> departmentObserver = new Observer<DepartmentResponse>() {
        @Override
        public void onChanged(@Nullable DepartmentResponse departmentResponse) {
            // Success is getResult() == 1. Two or more departments fill the selector, the first
            // department is selected, and a failure hides the selector.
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
            // Counts and fragments are created after the department is chosen so both use its ID;
            // this is the only call to setupFragments.
            sendStatisticsRequest();
            setupFragments();
        }
    };

    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            magicIndicator.onPageScrollStateChanged(state);
            // State 0 is idle; refresh is restored from canRefresh then and stays off while
            // the user is swiping.
            if (state == 0)
                refreshLayout.setEnabled(canRefresh);
            else {
                refreshLayout.setEnabled(false);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Forwarding every pager callback keeps the tab indicator in step with swipes and page
            // changes.
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            magicIndicator.onPageSelected(position);
        }
    };

    public static DailyStatisticsNewFragment newInstance() {
        return new DailyStatisticsNewFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_daily_statistics_new, container, false);
        // initViews must run first because registerListeners uses its views and viewModel, and
        // observers are attached before refreshData starts the department load.
        initViews(rootView);
        registerListeners();
        refreshData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the guarded register in registerListeners, so a destroyed view receives no
        // events.
        EventBus.getDefault().unregister(this);
    }

    private ASQueryParams buildQueryParams() {
        ASQueryParams asQueryParams = new ASQueryParams();
        // Same fields as the list fragment's builder: the header's day, the current clock time,
        // and uid parsed from puid, which throws NumberFormatException if it is not numeric.
        asQueryParams.setDate(TimeUtils.formatDate(headerView.getDateTime()));
        asQueryParams.setDateTime(TimeUtils.formatDateTime(System.currentTimeMillis()));
        asQueryParams.setDeptId(WfwFidResolver.resolveFid());
        asQueryParams.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        asQueryParams.setOrgId(headerView.getDepartmentID());
        return asQueryParams;
    }

    private void sendStatisticsRequest() {
        ASQueryParams asQueryParams = buildQueryParams();
        // Request signature over the query fields
        String enc = Md5Utils.md5Hex("[date=" + asQueryParams.getDate() + "][datetime=" + asQueryParams.getDateTime() + "][deptId=" + asQueryParams.getDeptId() + "][orgId=" + asQueryParams.getOrgId() + "][sign=" + "officeApp" + "][uid=" + asQueryParams.getUid() + "]" + WelvaTixHelper.getMd5Tag());
        // The count request is signed without paging fields; datetime changes on each call, so the
        // signature does too.
        asQueryParams.setEnc(enc);
        viewModel.loadDailyCount(asQueryParams);
    }

    private void refreshData() {
        // Posted with no delay, so the spinner starts on a later main-loop pass rather than during
        // onCreateView.
        mainHandler.postDelayed(() -> refreshLayout.setRefreshing(true), 0);
        // Departments load first; departmentObserver then sends the counts and builds the pages.
        viewModel.loadDepartments(buildQueryParams());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshFinish(CheckState checkState) {
        // Only a checked CheckState ends the spinner, and only while the fragment is added; the
        // change is posted to the main handler.
        if (ObjectUtils.isNotNull(checkState) && checkState.isChecked() && isAdded())
            mainHandler.post(() -> refreshLayout.setRefreshing(false));

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTabCount(CountEnabledPair countEnabledPair) {
        if (ObjectUtils.isNotNull(countEnabledPair) && isAdded()) {
            // An enabled pair sets the count in tab 1's title and a disabled one in tab 3's, after
            // which tabAdapter is notified.
            if (countEnabledPair.isEnabled()) {
                tabTitles.set(1, String.format(getContext().getResources().getString(R.string.un_punch_card_person_count), countEnabledPair.getCount()));
            } else {
                tabTitles.set(3, String.format(getContext().getResources().getString(R.string.un_punch_off_card_person_count), countEnabledPair.getCount()));
            }
            tabAdapter.notifyDataSetChanged();
        }
    }
}
