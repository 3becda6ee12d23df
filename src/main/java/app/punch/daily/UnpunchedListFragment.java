/*
 * Shows one day's list of users with no punch for a department, paged 15 at a time, with more
 * pages loaded as the user scrolls. newInstance stores the date, department id and duty as
 * arguments. onCreateView wires the views, observes the unpunched response and the loading state
 * of DailyStatisticsViewModel, and requests page 1. Each request signs its parameters with an MD5
 * digest before the view model fetches the page. The response observer appends users to the list
 * shared with UnpunchedPersonAdapter, records the server's total and posts it on EventBus;
 * finishLoading then refreshes the list, the empty state and the footer.
 */
package app.punch.daily;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.wifi.apiresponse.DailyUnPunchedResponse;
import com.elnoren.mobile.wifi.attendance.statistics.DailyStatisticsViewModel;
import com.elnoren.mobile.wifi.bean.ASQueryParams;
import com.elnoren.mobile.wifi.bean.ClockUser;
import com.elnoren.mobile.wifi.widget.ASErrorLayout;
import com.elnoren.mobile.wifi.widget.PunchLoadingView;
import com.elnoren.study.account.AccountManager;
import com.google.common.collect.Lists;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.lifecycle.WeakHandlerFragment;
import app.log.Logger;
import app.media.ListUtils;
import app.util2.Md5Utils;
import app.wifi.dialog.CheckState;
import app.wifi.dialog.CountEnabledPair;
import app.welvatix.ObjectUtils;
import app.welvatix.TimeUtils;
import app.welvatix.WelvaTixHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UnpunchedListFragment extends WeakHandlerFragment {

    private static final String TAG = UnpunchedListFragment.class.getSimpleName();
    /**
     * Used only to defer adapter notifications until RecyclerView finishes a layout pass.
     */
    private static final Handler mainHandler = new Handler();
    /**
     * Page size sent with every request; a response holding exactly this many users is read as a
     * sign that more pages may follow.
     */
    private static final int PAGE_SIZE = 15;

    private long dateTime;
    private int departmentId;
    private int duty;
    /**
     * Total from the latest successful response. It stays 0 until the first success and keeps its
     * last value after a failure.
     */
    private int total;

    private ASErrorLayout errorLayout;
    private PunchLoadingView loadingView;
    private LoadMoreFooter loadMoreFooter;
    private DailyStatisticsViewModel viewModel;
    private SwipeRecyclerView recyclerView;
    /**
     * Shared by reference with the adapter, so it is cleared and filled in place, never replaced.
     */
    private final List<ClockUser> unpunchedUsers = Lists.newArrayList();
    private UnpunchedPersonAdapter adapter;

    private boolean scrollIdle;
    /**
     * 1-based page of the latest request. Load-more raises it before sending, a failed load-more
     * lowers it again, and load resets it to 1.
     */
    private int page;
    /**
     * Records whether the latest response succeeded; an empty list uses it to choose between the
     * error message and the no-data message.
     */
    private boolean dataLoaded;

    private final SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The page is raised before requestPage runs, so the signature and request both carry
            // the new number.
            loadMoreFooter.showLoading();
            page++;
            requestPage();
        }
    };

    private final Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean loading) {
            // Anything other than Boolean.TRUE, null included, hides the loading view.
            loadingView.setLoadingVisibility(loading == Boolean.TRUE ? View.VISIBLE : View.GONE);
        }
    };

    private final Observer< DailyUnPunchedResponse> responseObserver = new Observer<DailyUnPunchedResponse>() {
        @Override
        public void onChanged(@Nullable DailyUnPunchedResponse rawResponse) {
            // A first-page response replaces the list, so the old users are removed even if this
            // response failed.
            if (page == 1) {
                unpunchedUsers.clear();
            }

            if (rawResponse != null && rawResponse.isSuccess()) {
                List<ClockUser> persons = rawResponse.getData().getUnpunchList();

                // The total is posted together with a flag that is true only when duty is 1. It is
                // posted on every successful page, not only on page 1.
                total = rawResponse.getData().getTotal();
                EventBus.getDefault().post(new CountEnabledPair(total,duty == 1));

                // Example: a full page of 15 users keeps loading more enabled; 14 users, or none,
                // tell the RecyclerView and footer that the list has ended.
                if (!ListUtils.isEmpty(persons) && persons.size() == PAGE_SIZE) {
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                } else {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                }

                if (!ListUtils.isEmpty(persons)) {
                    unpunchedUsers.addAll(persons);
                }

                dataLoaded = true;
            } else {
                // A failed later page is undone so that the next scroll asks for it again, and
                // loading more stays enabled; a failed first page leaves page at 1.
                if (page > 1) {
                    page--;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }
                dataLoaded = false;
            }

            finishLoading();
        }
    };

    /**
     * Returns the server's total rather than the list size, which can be smaller while pages
     * remain unloaded.
     */
    public int getTotalCount(){
        return total;
    }

    public boolean isScrollIdle() {
        return scrollIdle;
    }

    /**
     * Public reload for another date or department; it always restarts from page 1, and the
     * observer clears the old users when the reply arrives.
     */
    public void load(long dateTime, int departmentId) {
        page = 1;
        this.dateTime = dateTime;
        this.departmentId = departmentId;
        requestPage();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Reads the keys newInstance writes; with no arguments, date, department and duty remain
        // 0.
        if (ObjectUtils.isNotNull(args)) {
            dateTime = args.getLong("dateTime");
            departmentId = args.getInt("departmentId");
            duty = args.getInt("duty");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daily_punch_list, container, false);

        // initViews must run first because it creates the RecyclerView and view model that the
        // scroll listener and observers need, and the observers are attached before the first
        // request.
        initViews(view);
        setupScrollListener();
        observeViewModel();
        refreshData();

        return view;
    }

    private void initViews(View view) {
        // Tied to this fragment's lifecycle, so this instance gets its own view model.
        viewModel = ViewModelProviders.of(this).get(DailyStatisticsViewModel.class);
        recyclerView = view.findViewById(R.id.dailyRecyclerView);
        loadingView = view.findViewById(R.id.loadingView);
        errorLayout = view.findViewById(R.id.errorLayout);

        loadMoreFooter = new LoadMoreFooter(getActivity());
        // Starts hidden; updateLoadMoreFooter shows it once the list is longer than what fits on
        // screen.
        loadMoreFooter.hide();

        initRecyclerView();
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // Records whether scrolling has stopped, which isScrollIdle reports.
                scrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                updateLoadMoreFooter();
            }
        });
    }

    private void initRecyclerView() {
        adapter = new UnpunchedPersonAdapter(unpunchedUsers);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The footer doubles as the load-more view, and the same listener is given to both the
        // footer and the RecyclerView.
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);

        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        recyclerView.setAdapter(adapter);
    }

    private void observeViewModel() {
        viewModel.getUnpunchedResponse().observe(this, responseObserver);
        viewModel.getLoadingState().observe(this, loadingObserver);
    }

    private void refreshData() {
        resetAndLoad();
    }

    private void resetAndLoad() {
        page = 1;
        load(dateTime, departmentId);
    }

    /**
     * Builds the signed text from bracketed key=value pairs in alphabetical key order plus the tag
     * from WelvaTixHelper, stores its MD5 hex as enc and asks the view model for the page.
     * Changing any value, its formatting or the order changes the digest.
     */
    private void requestPage() {
        ASQueryParams params = buildQueryParams();
        // Signature over the query parameters followed by the shared tag
        String encData = "[cpage=" + page + "][date=" + params.getDate() + "][datetime=" + params.getDateTime()
                + "][deptId=" + params.getDeptId() + "][duty=" + params.getDuty() + "][orgId=" + params.getOrgId()
                + "][pageSize=" + PAGE_SIZE + "][sign=officeApp][uid=" + params.getUid() + "]"
                + WelvaTixHelper.getMd5Tag();

        params.setEnc(Md5Utils.md5Hex(encData));
        viewModel.loadUnpunchedList(page, PAGE_SIZE, params);
    }

    /**
     * date is formatted from the stored dateTime and datetime from the current clock. deptId comes
     * from WfwFidResolver, orgId from departmentId and uid from the account's puid, which must
     * parse as an int or parseInt throws NumberFormatException.
     */
    private ASQueryParams buildQueryParams() {
        ASQueryParams params = new ASQueryParams();
        params.setDate(TimeUtils.formatDate(dateTime));
        params.setDateTime(TimeUtils.formatDateTime(System.currentTimeMillis()));
        params.setDeptId(WfwFidResolver.resolveFid());
        params.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        params.setOrgId(departmentId);
        params.setDuty(duty);
        return params;
    }

    private void finishLoading() {
        try {
            // Called after each response, successful or failed. An exception in any step is logged
            // and ends the remaining steps without propagating.
            EventBus.getDefault().post(new CheckState(true));
            viewModel.setLoading(false);
            notifyAdapterChanged();
            // Uses the adapter's count after the refresh: an empty list with a failed last
            // response shows the data-error text, and an empty list after a success shows the
            // no-data text.
            showEmptyState(adapter.getItemCount() <= 0, !dataLoaded);
            updateLoadMoreFooter();
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * The outer flag controls visibility; the inner flag only selects which message text appears.
     */
    public void showEmptyState(boolean showError, boolean error) {
        if (showError) {
            if (error) {
                errorLayout.setErrorIcon(R.drawable.as_nodata_icon)
                        .setErrorText(R.string.wf_data_error).setVisibility(View.VISIBLE);
            } else {
                errorLayout.setErrorIcon(R.drawable.as_nodata_icon)
                        .setErrorText(R.string.wf_no_data).setVisibility(View.VISIBLE);
            }
        } else {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the footer alone while it is loading. Example: with 30 items and positions 0 to 9
     * visible, 29 > 9, so the footer shows; with 10 items and the same view, 9 > 9 is false, so it
     * hides. A last visible position of -1 hides it.
     */
    private void updateLoadMoreFooter() {
        if (!loadMoreFooter.isLoading()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            if (recyclerView.getAdapter().getItemCount() - 1 > (lastVisibleItem - firstVisibleItem) && lastVisibleItem != -1) {
                loadMoreFooter.show();
            } else {
                loadMoreFooter.hide();
            }
        }
    }

    private void notifyAdapterChanged() {
        // Calling notifyDataSetChanged while RecyclerView computes a layout throws
        // IllegalStateException, so the notification is posted to the main handler and runs after
        // the pass.
        if (recyclerView.isComputingLayout()) {
            mainHandler.post(() -> adapter.notifyDataSetChanged());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The Bundle keys here must match those read in onCreate; keeping the values in arguments lets
     * them survive fragment recreation.
     */
    public static UnpunchedListFragment newInstance(long dateTime, int departmentId, int staffDutyOfDepartment) {
        UnpunchedListFragment fragment = new UnpunchedListFragment();
        Bundle args = new Bundle();
        args.putLong("dateTime", dateTime);
        args.putInt("departmentId", departmentId);
        args.putInt("duty", staffDutyOfDepartment);
        fragment.setArguments(args);
        return fragment;
    }

}
