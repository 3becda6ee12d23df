/*
 * Shows one day's punch records for a department as a paged list that loads more rows as the user
 * scrolls. The date, department id and duty come from the arguments written by newInstance.
 * onCreateView wires the views, registers observers on DailyStatisticsViewModel and requests page
 * 1. Each request builds query parameters, signs them with an MD5 digest and asks the view model
 * for one page of 15. The response observer appends that page to punchRecords, which the adapter
 * shares, and finishLoading then refreshes the list, the empty state and the footer. The load-more
 * listener, the response observer and load all share the page counter, and load resets it to 1.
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
import com.elnoren.mobile.wifi.apiresponse.DailyDetailsResponse;
import com.elnoren.mobile.wifi.attendance.statistics.DailyStatisticsViewModel;
import com.elnoren.mobile.wifi.bean.ASQueryParams;
import com.elnoren.mobile.wifi.bean.PunchRecord;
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
import app.welvatix.ObjectUtils;
import app.welvatix.TimeUtils;
import app.welvatix.WelvaTixHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PunchRecordListFragment extends WeakHandlerFragment {

    private static final String TAG = PunchRecordListFragment.class.getSimpleName();
    /**
     * Used only to defer adapter notifications until RecyclerView finishes a layout pass.
     */
    private static final Handler mainHandler = new Handler();
    /**
     * Sent as the page size with every request; a response with exactly this many rows is read as
     * a sign that more pages may follow.
     */
    private static final int PAGE_SIZE = 15;

    private long dateTime;
    private int departmentId;
    private int duty;

    private PunchLoadingView loadingView;
    private LoadMoreFooter loadMoreFooter;
    private DailyStatisticsViewModel viewModel;
    private ASErrorLayout errorLayout;
    private SwipeRecyclerView recyclerView;
    /**
     * The same list instance the adapter holds, so it is cleared and filled in place and never
     * reassigned.
     */
    private final List<PunchRecord> punchRecords = Lists.newArrayList();
    private PunchRecordAdapter adapter;

    private boolean scrollIdle;
    /**
     * 1-based number of the latest requested page. It is incremented before each load-more request
     * and stepped back if that request fails.
     */
    private int page;
    /**
     * True after the latest response succeeded; when the list is empty, it chooses between the
     * error message and the no-data message.
     */
    private boolean dataLoaded;

    private final SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Increments first so that requestPage signs and sends the next page number.
            loadMoreFooter.showLoading();
            page++;
            requestPage();
        }
    };

    private final Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean loading) {
            // Both null and false hide the loading view.
            loadingView.setLoadingVisibility(loading == Boolean.TRUE ? View.VISIBLE : View.GONE);
        }
    };

    private final Observer<DailyDetailsResponse> responseObserver = new Observer<DailyDetailsResponse>() {
        @Override
        public void onChanged(@Nullable DailyDetailsResponse rawResponse) {
            // Page 1 is a fresh load, so the old rows are dropped before appending. They are
            // dropped even when the response failed, which leaves the list empty and brings up the
            // error message.
            if (page == 1) {
                punchRecords.clear();
            }

            if (rawResponse != null && rawResponse.isSuccess()) {
                List<PunchRecord> records = rawResponse.getData().getPunchList();
                // Example: 15 rows tell both the RecyclerView and the footer that more may follow,
                // while 14 or 0 rows end loading more.
                if (!ListUtils.isEmpty(records) && records.size() == PAGE_SIZE) {
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                } else {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                }

                if (!ListUtils.isEmpty(records)) {
                    punchRecords.addAll(records);
                }

                dataLoaded = true;
            } else {
                // A failed load-more steps page back and keeps loading more enabled, so the next
                // scroll retries the same page; a failed first page is not stepped back.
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

    public boolean isScrollIdle() {
        return scrollIdle;
    }

    /**
     * Public entry for reloading a different date or department. It always restarts from page 1,
     * and the observer then clears the old rows when the response arrives.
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
        // Keys must match those written by newInstance; without arguments, all three fields stay
        // 0.
        Bundle args = getArguments();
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

        // Order matters: initViews creates the RecyclerView and view model that the scroll
        // listener and observers use, and the observers are registered before the first request so
        // its response has a receiver.
        initViews(view);
        setupScrollListener();
        observeViewModel();
        refreshData();

        return view;
    }

    private void initViews(View view) {
        // Scoped to this fragment, so each instance has its own view model and its own responses.
        viewModel = ViewModelProviders.of(this).get(DailyStatisticsViewModel.class);
        recyclerView = view.findViewById(R.id.dailyRecyclerView);
        errorLayout = view.findViewById(R.id.errorLayout);
        loadingView = view.findViewById(R.id.loadingView);

        loadMoreFooter = new LoadMoreFooter(getActivity());
        // Stays hidden until updateFooter finds the list longer than the visible range.
        loadMoreFooter.hide();

        initRecyclerView();
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // Tracks whether the list is at rest; isScrollIdle exposes the value.
                scrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                updateFooter();
            }
        });
    }

    private void initRecyclerView() {
        adapter = new PunchRecordAdapter(punchRecords);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // One footer view serves as both the list footer and the load-more view, and the footer
        // and RecyclerView share one LoadMoreListener.
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);

        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        recyclerView.setAdapter(adapter);
    }

    private void observeViewModel() {
        viewModel.getDailyDetailsResponse().observe(this, responseObserver);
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
     * Signs and sends the current page. The signed text is bracketed key=value pairs in
     * alphabetical key order, followed by the tag from WelvaTixHelper, and its MD5 hex is stored
     * as enc. Any change to a value, its format or the key order therefore changes the digest.
     */
    private void requestPage() {
        ASQueryParams params = buildQueryParams();
        // Signature over the query parameters followed by the shared tag
        String encData = "[cpage=" + page + "][date=" + params.getDate() + "][datetime=" + params.getDateTime()
                + "][deptId=" + params.getDeptId() + "][duty=" + params.getDuty() + "][orgId=" + params.getOrgId()
                + "][pageSize=" + PAGE_SIZE + "][sign=officeApp][uid=" + params.getUid() + "]"
                + WelvaTixHelper.getMd5Tag();

        params.setEnc(Md5Utils.md5Hex(encData));
        viewModel.loadDailyDetails(page, PAGE_SIZE, params);
    }

    /**
     * date comes from the stored dateTime, while datetime is the current clock time, so the signed
     * text changes as the clock moves on. deptId comes from WfwFidResolver and orgId from
     * departmentId. A puid that is not a decimal integer makes parseInt throw
     * NumberFormatException.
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
            // Runs after every response, whether it succeeded or failed. Any exception is logged
            // and swallowed, and the steps after it are skipped.
            EventBus.getDefault().post(new CheckState(true));
            viewModel.setLoading(false);
            notifyAdapterChanged();
            // The empty state is judged on the adapter's row count after the refresh; an empty
            // list shows the error text only when the last response failed.
            showEmptyState(adapter.getItemCount() <= 0, !dataLoaded);
            updateFooter();
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * showError decides whether the layout appears at all; error then picks the data-error text
     * over the no-data text.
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
     * Skipped while the footer is loading. Example: with 20 items and rows 0 to 7 visible, 19 > 7,
     * so the footer is shown; with 8 items and rows 0 to 7 visible, 7 > 7 fails, so it is hidden.
     * A last position of -1 means nothing is laid out yet, and the footer is hidden.
     */
    private void updateFooter() {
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
        // RecyclerView throws IllegalStateException if notifyDataSetChanged is called while it
        // computes a layout, so in that case the call is posted to run after the current pass.
        if (recyclerView.isComputingLayout()) {
            mainHandler.post(() -> adapter.notifyDataSetChanged());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the arguments in a Bundle under the keys onCreate reads, so they come back when the
     * system recreates the fragment.
     */
    public static PunchRecordListFragment newInstance(long dateTime, int departmentId, int staffDutyOfDepartment) {
        PunchRecordListFragment fragment = new PunchRecordListFragment();
        Bundle args = new Bundle();
        args.putLong("dateTime", dateTime);
        args.putInt("departmentId", departmentId);
        args.putInt("duty", staffDutyOfDepartment);
        fragment.setArguments(args);
        return fragment;
    }

}
