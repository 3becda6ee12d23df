/*
 * Shows the user's current unfinished seat reservation in a list header and pages of past
 * reservations in the list body, and lets the user cancel the current one or end it early. Each
 * request runs through a DataLoader built in ReserveLoaderCallbacks from a Bundle holding
 * "apiUrl". The loader parses the response in the background, and onLoadFinished routes the Result
 * by loader ID to a handler. The page field drives paging: the footer's load-more callback
 * requests the next page, and each successful list load advances it. currentReserve is shared by
 * the header, the click handler and the cancel and end-early handlers. After a successful request
 * it moves to the top of the past list, and reserveCancelled makes finish() return RESULT_OK.
 */
package com.elnoren.reserveseat.ui;

import android.app.Activity;
import android.support.v4.app.LoaderManager;
import android.content.Intent;
import android.support.v4.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.reserveseat.R;
import com.elnoren.reserveseat.model.ReserveInfo;
import com.elnoren.reserveseat.model.ReserveList;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.widget.ListFooter;

import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.misavio.settings.ApiUrls;
import app.modules.seat.util.ReserveFormat;
import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的预约
 */
public class MyReserveListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onCreateLoader and onLoadFinished both switch on these IDs to pick the parser and the result
     * handler, so each request kind needs its own distinct value.
     */
    public static final int LOADER_ID_LIST = 0xff11;
    public static final int LOADER_ID_CANCEL = 0xff12;
    public static final int LOADER_ID_END_EARLY = 0xff13;

    private TextView titleView;
    private Button backButton;

    private View currentReserveLayout;
    private TextView reserveTimeView;
    private TextView reserveAddressView;
    private TextView seatCodeView;
    private TextView cancelReserveView;

    private ListView finishListView;
    private ListFooter listFooter;

    private View loadingView;
    private TextView loadingTextView;

    private Activity hostActivity;
    private LoaderManager loaderManager;

    /**
     * The first unfinished reservation from a list load. It is null before any load, when none
     * exists, and after a successful cancel or end early; onClick reads its sign time.
     */
    private ReserveInfo currentReserve;
    /**
     * Same list instance the adapter holds. Pages are appended, and a cancelled or ended
     * reservation goes in at index 0, each change followed by notifyDataSetChanged.
     */
    private List<ReserveInfo> finishedReserves;
    private MyFinishReserveAdapter adapter;
    /**
     * 1-based page for the next list request; it advances only after a status-1 response, so a
     * failed load retries the same page.
     */
    private int page = 1;

    private boolean reserveCancelled;//当前预约已取消，如果是取消当前预约，返回然首页需要获取最新数据

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myreserve_info);
        hostActivity = this;
        loaderManager = getSupportLoaderManager();
        initViews();
        // Turns loading on again after initFooter turned it off, before the first page is
        // requested.
        listFooter.setLoadEnable(true);
        // Only the first load shows the full-screen loading view; footer-triggered loads pass
        // false.
        loadReserveList(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        backButton = (Button) findViewById(R.id.btnLeft);
        finishListView = (ListView) findViewById(R.id.rvFinishReserve);
        // Must run after finishListView is found, since both helpers add views to it. The header
        // also supplies cancelReserveView, which gets its click listener below.
        initHeaderView();
        initFooter();

        finishListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // ListView.getCount includes header and footer views, so this fires when scrolling
                // stops with the footer row visible; loadMore then reaches loadReserveList(false)
                // through the footer's listener.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (finishListView.getLastVisiblePosition() == finishListView.getCount() - 1) {
                        listFooter.loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For footer status 2, a list taller than the screen keeps loading enabled and
                // shows the no-more state; a list that fits on screen turns loading off.
                if (listFooter.getStatus() == 2) {
                    if (totalItemCount > visibleItemCount) {
                        listFooter.setLoadEnable(true);
                        listFooter.showNoMore();
                    } else {
                        listFooter.setLoadEnable(false);
                    }
                }
            }
        });

        loadingView = findViewById(R.id.pbLoading);
        loadingTextView = (TextView) findViewById(R.id.tvLoading);

        titleView.setText(R.string.myAppointment);
        finishedReserves = new ArrayList<ReserveInfo>();
        adapter = new MyFinishReserveAdapter(hostActivity, finishedReserves);
        finishListView.setAdapter(adapter);
        backButton.setOnClickListener(this);
        cancelReserveView.setOnClickListener(this);
    }

    private void initHeaderView() {
        // Inflated with no parent because ListView.addHeaderView attaches it below.
        View headerView = LayoutInflater.from(hostActivity).inflate(R.layout.head_myreserveinfo, null);
        currentReserveLayout = headerView.findViewById(R.id.rlCurReserve);
        reserveTimeView = (TextView) headerView.findViewById(R.id.tvReserveTime);
        reserveAddressView = (TextView) headerView.findViewById(R.id.tvReserveAddress);
        seatCodeView = (TextView) headerView.findViewById(R.id.tvReserveSeatCode);
        cancelReserveView = (TextView) headerView.findViewById(R.id.tvCancelReserve);
        finishListView.addHeaderView(headerView);
    }

    private void initFooter() {
        listFooter = new ListFooter(hostActivity);
        listFooter.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadReserveList(false);
            }
        });
        // Stays off until onCreate turns it on.
        listFooter.setLoadEnable(false);
        finishListView.addFooterView(listFooter);
    }

    @Override
    public void finish() {
        // Only after a successful cancel or end early does the caller get RESULT_OK with a Bundle
        // "args" holding "isCancelReserve"; otherwise no result is set here.
        if (reserveCancelled) {
            Intent data = new Intent();
            Bundle args = new Bundle();
            args.putBoolean("isCancelReserve", reserveCancelled);
            data.putExtra("args", args);
            hostActivity.setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            hostActivity.finish();
        } else if (v == cancelReserveView) {
            // A positive sign time sends the end-early request; showUnfinishedReserve labels the
            // button state_end_early in that case. Otherwise cancel is tried, and
            // startCancelLoader sends nothing when currentReserve is null.
            if (currentReserve != null && currentReserve.getSigntime() > 0) {
                startEndEarlyLoader();
            } else {
                startCancelLoader();
            }
        }
    }

    //异步加载预约Loader回调
    private class ReserveLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // All three IDs get a DataLoader on the same args and differ only in the background
            // parser. List results become a ReserveList, while cancel and end early read only the
            // status; an unknown ID returns null.
            DataLoader loader = null;
            switch (id) {
                case LOADER_ID_LIST:
                    loader = new DataLoader(hostActivity, args);
                    loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                        @Override
                        public void onCompleteInBackground(int what, Result result) {
                            DataParser.parseMsgObject(hostActivity, result, ReserveList.class);
                        }
                    });
                    break;
                case LOADER_ID_CANCEL:
                    loader = new DataLoader(hostActivity, args);
                    loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                        @Override
                        public void onCompleteInBackground(int what, Result result) {
                            DataParser.parseResultStatus(hostActivity, result);
                        }
                    });
                    break;
                case LOADER_ID_END_EARLY:
                    loader = new DataLoader(hostActivity, args);
                    loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                        @Override
                        public void onCompleteInBackground(int what, Result result) {
                            DataParser.parseResultStatus(hostActivity, result);
                        }
                    });
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // LoaderManager.initLoader reuses an existing loader with the same ID. Destroying it
            // here lets the next request with new args create a fresh loader instead of getting
            // the old result again.
            loaderManager.destroyLoader(loader.getId());
            // Hidden for every result, success or failure.
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_ID_LIST:
                    deliverListResult(result);
                    break;
                case LOADER_ID_CANCEL:
                    deliverCancelResult(result);
                    break;
                case LOADER_ID_END_EARLY:
                    deliverEndEarlyResult(result);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    //加载预约列表
    private void loadReserveList(boolean showLoading) {
        // Removes any earlier list loader so initLoader below uses the new page URL.
        loaderManager.destroyLoader(LOADER_ID_LIST);
        if (showLoading) {
            // Opaque white covers the empty screen on first load; the cancel and end-early
            // requests use a transparent background so the list stays visible.
            loadingView.setBackgroundColor(0xffffffff);
            loadingView.setVisibility(View.VISIBLE);
        }
        // For example, after two successful loads page is 3, so the third page is requested.
        String apiUrl = ApiUrls.getMyReserveListUrl(page);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        loaderManager.initLoader(LOADER_ID_LIST, args, new ReserveLoaderCallbacks());
    }

    //分发预约列表加载结果
    private void deliverListResult(Result result) {
        onListLoaded(result);
    }

    //分发提前结束加载结果
    private void deliverEndEarlyResult(Result result) {
        onEndEarlyReserved(result);
    }

    private void onListLoaded(Result result) {
        if (result.getStatus() == 1) {
            ReserveList list = (ReserveList) result.getData();
            if (list != null) {
                //我的预约
                showUnfinishedReserve(list.getUnFinishApm());
                //过往预约-加载更多
                appendFinishedReserves(list.getFinishedApm());

                // A null or empty finished page marks the end, so the footer shows no more; a
                // non-empty page returns the footer to idle for the next load-more.
                if (list.getFinishedApm() != null && !list.getFinishedApm().isEmpty()) {
                    listFooter.showIdle();
                } else {
                    listFooter.setLoadEnable(true);
                    listFooter.showNoMore();
                }
            } else {
                listFooter.setLoadEnable(true);
                listFooter.showNoMore();
            }
            // Advances on any status-1 response, even with null data or an empty page.
            page++;
        } else {
            // On failure page stays unchanged, so the next load-more requests the same page again.
            listFooter.showIdle();
            showToast(result.getMessage());
        }
    }

    private void showUnfinishedReserve(List<ReserveInfo> unfinishedReserves) {
        if (unfinishedReserves != null && !unfinishedReserves.isEmpty()) {
            // Only the first unfinished reservation is shown.
            ReserveInfo unfinishedReserve = unfinishedReserves.get(0);
            reserveTimeView.setText(ReserveFormat.formatTime(unfinishedReserve.getStime(), unfinishedReserve.getEtime()));
            reserveAddressView.setText(ReserveFormat.formatAddress(unfinishedReserve));
            seatCodeView.setText(unfinishedReserve.getSnumber() + "");
            String cancelText = getString(R.string.my_reserve_cancel);
            if (unfinishedReserve.getSigntime() > 0) {
                cancelText = getString(R.string.state_end_early);
            }
            cancelReserveView.setText(cancelText);
            currentReserve = unfinishedReserve;
        } else {
            // currentReserve is not cleared here, so it keeps any earlier value.
            currentReserveLayout.setVisibility(View.GONE);
        }
    }

    private void appendFinishedReserves(List<ReserveInfo> finishedReserves) {
        // A null or empty page adds nothing and skips the adapter refresh.
        if (finishedReserves != null && !finishedReserves.isEmpty()) {
            this.finishedReserves.addAll(finishedReserves);
            adapter.notifyDataSetChanged();
        }
    }

    private void startEndEarlyLoader() {
        // Destroyed before the null check, so any old loader is removed even when no request is
        // sent.
        loaderManager.destroyLoader(LOADER_ID_END_EARLY);
        if (currentReserve == null) {
            return;
        }
        loadingView.setBackgroundColor(0x00000000);
        loadingView.setVisibility(View.VISIBLE);
        // End early shows the same canceling tip as cancel.
        loadingTextView.setText(R.string.tip_reserve_canceling);
        String apiUrl = ApiUrls.getEndReserveUrl(currentReserve.getAid());
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        loaderManager.initLoader(LOADER_ID_END_EARLY, args, new ReserveLoaderCallbacks());
    }

    //提前结束一个预约
    private void onEndEarlyReserved(Result result) {
        if (result.getStatus() == 1) {
            // On success the reservation moves from the header to the top of the past list with
            // end state 4, where cancel uses 2. Clearing currentReserve makes a later click send
            // nothing, and reserveCancelled makes finish() report the change.
            currentReserve.setSigntime(0L);
            currentReserve.setEndstate(4);
            finishedReserves.add(0, currentReserve);
            adapter.notifyDataSetChanged();
            currentReserveLayout.setVisibility(View.GONE);
            currentReserve = null;
            reserveCancelled = true;
        } else {
            showToast(result.getMessage());
        }
    }

    private void startCancelLoader() {
        loaderManager.destroyLoader(LOADER_ID_CANCEL);
        if (currentReserve == null) {
            return;
        }
        loadingView.setBackgroundColor(0x00000000);
        loadingView.setVisibility(View.VISIBLE);
        loadingTextView.setText(R.string.tip_reserve_canceling);
        String apiUrl = ApiUrls.getCancelReserveUrl(currentReserve.getAid());
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        loaderManager.initLoader(LOADER_ID_CANCEL, args, new ReserveLoaderCallbacks());
    }

    //分发取消预约加载结果
    private void deliverCancelResult(Result result) {
        onCancelReserved(result);
    }

    //取消预约
    private void onCancelReserved(Result result) {
        // Same steps as onEndEarlyReserved, except the end state is 2.
        if (result.getStatus() == 1) {
            currentReserve.setSigntime(0L);
            currentReserve.setEndstate(2);
            finishedReserves.add(0, currentReserve);
            adapter.notifyDataSetChanged();
            currentReserveLayout.setVisibility(View.GONE);
            currentReserve = null;
            reserveCancelled = true;
        } else {
            showToast(result.getMessage());
        }
    }

    private void showToast(String message) {
        // A null or empty server message is replaced by a fixed fallback text, so a toast is
        // always shown.
        if (StringUtils3.isEmpty(message)) {
            message = "获取数据失败了，稍候再试吧";
        }
        ToastUtils2.show(hostActivity, message);
    }
}
