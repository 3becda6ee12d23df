/*
 * Abstract base for a searchable list screen that loads numbered pages of T through a
 * LoaderManager and shows them in a pull-to-refresh list. onAttach caches the activity and loader
 * manager, onCreateView finds the views, and onActivityCreated creates the adapter, wires the
 * refresh, next-page and back handlers, and starts the first loadPage. Each load works out the
 * page number from how many items are held and fetches it with a fresh loader under one fixed id.
 * The result is merged into the shared items list through appendItems. Pull-to-refresh and keyword
 * changes reset items, so the next load starts again from page 1.
 */
package app.base2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.common.TitleBarView;
import com.fanzhou.loader.DataListLoader;
import com.fanzhou.to.TDataList;
import com.fanzhou.widget.PullToRefreshAndLoadListView;
import com.fanzhou.widget.PullToRefreshListView;
import com.fanzhou.widget.SwipeListView;

import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.util.ViewFinder;
import app.search.ui.SearchFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataListFragment<T> extends SearchFragment {
    /**
     * Single loader id for every page request; loadPage destroys and re-inits it, so only one
     * fetch is kept per fragment.
     */
    public static final int LOADER_ID = 88;
    /**
     * Items per request; loadPage passes it to buildUrl and uses it to turn the held item count
     * into a page number.
     */
    public static final int PAGE_SIZE = 20;

    public FragmentActivity activity;
    public SwipeListView listView;
    public TitleBarView titleBar;
    public View loadingView;
    public View reloadView;
    public NoDataTipView noDataTipView;
    public LoaderManager loaderManager;
    /**
     * All items loaded so far, in arrival order; its size drives the next page number, and an
     * empty list marks a fresh start that rebuilds the adapter.
     */
    public List<T> items = new ArrayList<T>();
    public BaseAdapter adapter;
    /**
     * Taken only from a response that arrives while items is empty; more data is offered while
     * items.size() stays below it.
     */
    public int totalCount;
    public Handler handler = new Handler();
    /**
     * Toast text for a successful load with no items; initViews sets it from a string resource, so
     * a value given to setEmptyMessage before onCreateView is overwritten.
     */
    public String emptyMessage;
    public View searchBar;

    /**
     * 添加搜索条
     */
    public void addSearchBar() {
        // Needs activity from onAttach. When callback is set, the title bar is hidden and the
        // inflated bar is not added to the list; otherwise the bar becomes the list header.
        searchBar = LayoutInflater.from(activity)
                .inflate(R.layout.search_bar_normal, null);
        if (callback != null) {
            titleBar.setVisibility(View.GONE);
        } else {
            listView.addHeaderView(searchBar);
        }
    }

    /**
     * Builds the request URL for 1-based page pageNum of size pagesize; loadPage stores it under
     * the "url" key for the loader.
     */
    public abstract String buildUrl(int pageNum, int pagesize);

    /**
     * Element class handed to DataListLoader for parsing each item.
     */
    public abstract Class<T> getDataClass();

    /**
     * Called in onActivityCreated and again whenever a successful load arrives while items is
     * empty, so a new adapter replaces the list's adapter after each reset.
     */
    public abstract BaseAdapter createAdapter();

    /**
     * Hook run with the server message when a successful load leaves items empty, before the
     * no-data tip and toast are shown.
     */
    public void onLoadEmpty(String msg) {
    }

    /**
     * Hook run after every successful load, empty or not; it is not called on failure.
     */
    public void onDataLoaded() {
    }

    public void loadPage() {
        // Only an empty list swaps the reload view for the loading view; once items are shown, the
        // list stays visible during the fetch.
        if (adapter.getCount() == 0) {
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
        // initLoader reuses an existing loader with the same id and ignores the new bundle, so the
        // old loader is destroyed first to force one for the new URL.
        loaderManager.destroyLoader(LOADER_ID);
        // Page number from the held count: 0 items gives page 1 and 20 gives 2; any remainder adds
        // one more, so 25 items gives 3.
        int pageNum = items.size() / PAGE_SIZE + 1;
        if ((items.size() % PAGE_SIZE) > 0) {
            pageNum++;
        }
        String url = buildUrl(pageNum, PAGE_SIZE);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_ID, bundle, new LoaderManager.LoaderCallbacks<TDataList<T>>() {

            @Override
            public Loader<TDataList<T>> onCreateLoader(int id, Bundle bundle) {
                return new DataListLoader<T>(activity, bundle, getDataClass(), false);
            }

            @Override
            public void onLoadFinished(Loader<TDataList<T>> loader,
                    TDataList<T> data) {
                // Destroyed on completion so the finished loader does not linger under the shared
                // id before the next loadPage.
                loaderManager.destroyLoader(LOADER_ID);
                loadingView.setVisibility(View.GONE);
                noDataTipView.setVisibility(View.GONE);
                listView.onRefreshComplete();
                // A result code of 1 is success; any other code takes the failure branch.
                if (data.getResult() == 1) {
                    reloadView.setVisibility(View.GONE);
                    // Empty items means a first page or a reset, so the total is read from this
                    // response and a new adapter is attached.
                    if (items.isEmpty()) {
                        totalCount = data.getData().getAllCount();
                        adapter = createAdapter();
                        listView.setAdapter(adapter);
                    }
                    appendItems(data.getData().getList());
                    if (items.isEmpty()) {
                        onLoadEmpty(data.getMsg());
                        noDataTipView.setVisibility(View.VISIBLE);
                        ToastUtils2.showText(getActivity(), emptyMessage);
                        listView.setHasMoreData(false);
                        listView.setLoadMoreVisible(false);
                    } else {
                        adapter.notifyDataSetChanged();
                        // Example: with totalCount 45, holding 40 keeps load-more on, and reaching
                        // 45 or more turns it off.
                        if (items.size() >= totalCount) {
                            listView.setHasMoreData(false);
                        } else {
                            listView.setHasMoreData(true);
                        }
                        if (isAutoLoadEnabled()) {
                            // With auto load, completion is posted to the handler 10 ms later;
                            // without it, completion is reported at once with false.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    listView.onLoadPageComplete(true, null);
                                }
                            }, 10);
                        } else {
                            listView.onLoadPageComplete(false, null);
                        }
                    }
                    onDataLoaded();
                } else {
                    // On failure the reload view appears only when nothing is shown; tapping it
                    // retries the same page, since items are unchanged.
                    if (items.isEmpty()) {
                        reloadView.setVisibility(View.VISIBLE);
                        reloadView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                loadPage();
                            }
                        });
                    }
                    // Server error text, or a fixed fallback when it is empty.
                    String msg = data.getErrorMsg();
                    if (StringUtils3.isEmpty(msg)) {
                        msg = "加载失败";
                    }
                    ToastUtils2.showText(activity, msg);
                }
            }

            @Override
            public void onLoaderReset(Loader<TDataList<T>> loader) {
            }
        });
    }

    public int getLayoutRes() {
        return R.layout.fragment_data_list_loader;
    }

    public boolean isAutoLoadEnabled() {
        return true;
    }

    /**
     * Swaps in a new empty list rather than clearing the old one, so the next load computes page
     * 1, re-reads totalCount and attaches a new adapter.
     */
    public void refresh3() {
        items = new ArrayList<T>();
        loadPage();
    }

    public void initViews(View view) {
        titleBar = (TitleBarView) ViewFinder.findView(view, R.id.viewTitleBar);
        listView = (SwipeListView) ViewFinder.findView(view, R.id.listView);
        loadingView = ViewFinder.findView(view, R.id.viewLoading);
        reloadView = ViewFinder.findView(view, R.id.viewReload);
        noDataTipView = (NoDataTipView) ViewFinder.findView(view, R.id.vg_no_list_tip);
        emptyMessage = getString(R.string.groupinfo_noresult_message);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noDataTipView.initTip();
        noDataTipView.setTipText(getString(R.string.has_no_data));
        listView.initLoadMore();
        // Created before loadPage, which reads adapter.getCount() first.
        adapter = createAdapter();

        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadPage();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh3();
            }
        });
        titleBar.btnLeft.setVisibility(View.VISIBLE);
        titleBar.btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // First load. Views come from onCreateView and activity and loaderManager come from
        // onAttach, and both of those run earlier.
        loadPage();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached here because loadPage and its callbacks use activity and loaderManager.
        this.activity = getActivity();
        loaderManager = getLoaderManager();
    }

    @Override
    public boolean onBackPressed() {
        // Back always finishes the host activity and reports the event as handled.
        activity.finish();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutRes(), null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listView != null) {
            listView.resetSwipe();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setKeyword(String keyword) {
        super.setKeyword(keyword);
        // Any keyword change restarts paging from page 1.
        refresh3();
    }

    public void setEmptyMessage(String emptyMessage) {
        this.emptyMessage = emptyMessage;
    }

    /**
     * Iterating backwards keeps the indices of unvisited elements valid while removing. Entries
     * already in items (by equals) are removed from the caller's list itself, so newItems is
     * modified. Duplicates within newItems are all kept, and a null list is ignored.
     */
    public void appendItems(List<T> newItems) {
        if (newItems == null) {
            return;
        }
        for (int i = newItems.size() - 1; i >= 0; i--) {
            T item = newItems.get(i);
            if (items.contains(item)) {
                newItems.remove(i);
            }
        }
        items.addAll(newItems);
    }
}
