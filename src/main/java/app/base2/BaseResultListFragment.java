/*
 * Abstract base for a keyword search list that pages by cursor: each response returns a last
 * value, which is passed to buildUrl to fetch the following batch. onAttach caches the activity
 * and loader manager, onCreateView finds the views, and onActivityCreated builds the adapter,
 * wires the scroll, refresh, next-page and back handlers, and starts loadPage. Each load runs a
 * DataLoader under one fixed id. parseResult turns the raw JSON into a TDataListLastId of the item
 * class, and onLoadFinished then appends the batch to items and updates hasMore and the list
 * state. Refresh and keyword changes clear both items and the cursor.
 */
package app.base2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.notify.bean.TDataListLastId;
import com.elnoren.mobile.notify.bean.TListLastId;
import com.elnoren.mobile.search.widget.SearchBar;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.widget.PullToRefreshAndLoadListView;
import com.fanzhou.widget.PullToRefreshListView;
import com.fanzhou.widget.SwipeListView;

import json.JsonParser;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.util.ViewFinder;
import app.core.util.KeyboardUtils;
import app.search.ui.SearchFragment;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class BaseResultListFragment<T> extends SearchFragment {
    /**
     * Single loader id; each request destroys and re-creates it, so only one fetch is kept.
     */
    public static final int LOADER_ID = 88;
    /**
     * Static, so setPageSize changes the batch size for every instance of every subclass. The
     * current value is also what a finished load compares its batch against.
     */
    public static int pageSize = 20;

    public FragmentActivity activity;
    public SwipeListView listView;
    public TitleBarView titleBar;
    public View loadingView;
    public View reloadView;
    public NoDataTipView noDataTipView;
    public LoaderManager loaderManager;
    public List<T> items = new ArrayList<T>();
    public BaseAdapter adapter;
    /**
     * Updated from every response that has a list body; hasMore does not use it and depends only
     * on the batch size.
     */
    public int totalCount;
    public Handler handler = new Handler();
    /**
     * True when the last batch was full, meaning it had at least pageSize items.
     */
    public boolean hasMore = false;
    /**
     * Cursor from the latest response; null means start from the beginning. It is passed to
     * buildUrl as its category argument.
     */
    public String lastValue;
    public View searchBar;

    /**
     * 添加搜索条
     */
    public void addSearchBar() {
        // Needs activity from onAttach. When callback is set, the title bar is hidden instead of
        // adding the bar as the list header.
        searchBar = LayoutInflater.from(activity)
                .inflate(R.layout.search_bar_normal, null);
        if (callback != null) {
            titleBar.setVisibility(View.GONE);
        } else {
            listView.addHeaderView(searchBar);
        }
    }

    public void initSearchBar() {
        // Requires addSearchBar to have run first, since it looks inside the inflated searchBar
        // view.
        SearchBar searchBar1 = (SearchBar) searchBar
                .findViewById(com.fanzhou.R.id.searchBar);
        searchBar1.requestInputFocus();
    }

    /**
     * Builds the request URL from the cursor, which is null for the first batch, and the batch
     * size.
     */
    public abstract String buildUrl(String category, int pagesize);

    /**
     * Item class that parseResult uses to build the parameterized type for JSON parsing.
     */
    public abstract Class<T> getItemClass();

    public abstract BaseAdapter createAdapter();

    public void onLoadEmpty(String msg) {
    }

    /**
     * Receives only the batch just loaded, which is null when the response had no list. The
     * default just forwards to onDataChanged, so an override that skips super also skips that
     * hook.
     */
    public void onItemsLoaded(List<T> items) {
        onDataChanged();
    }

    public void onDataChanged() {
    }

    public void loadPage() {
        // While attached, a blank keyword suppresses loading entirely, and the list stays as it is
        // until a keyword is set.
        if (attached && StringUtils3.isBlank(keyword)) {
            return;
        }
        if (adapter.getCount() == 0) {
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
        // initLoader would reuse a live loader with this id and ignore the new params, so the old
        // loader is destroyed first.
        loaderManager.destroyLoader(LOADER_ID);
        Bundle params = new Bundle();
        String url = buildUrl(lastValue, pageSize);
        // Extra form fields are sent only when the map has entries; null or an empty map sends the
        // URL alone.
        HashMap<String, String> fieldsMap = getExtraParams();
        if (fieldsMap != null && !fieldsMap.isEmpty()) {
            params.putSerializable("fieldsMap", fieldsMap);
        }
        params.putString("apiUrl", url);
        loaderManager.initLoader(LOADER_ID, params, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, Bundle args) {
                return new DataLoader(getContext(), args);
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                loaderManager.destroyLoader(LOADER_ID);
                loadingView.setVisibility(View.GONE);
                noDataTipView.setVisibility(View.GONE);
                listView.onRefreshComplete();
                // Parsed before the status check, because parseResult overwrites status, data and
                // message from the raw JSON the loader returned.
                parseResult(result);
                if (result.getStatus() == 1) {
                    reloadView.setVisibility(View.GONE);
                    if (items.isEmpty()) {
                        adapter = createAdapter();
                        listView.setAdapter(adapter);
                    }
                    // Relies on parseResult having stored a TDataListLastId as the data.
                    TDataListLastId tDataList = (TDataListLastId) result
                            .getData();
                    TListLastId tList = tDataList.getData();
                    List<?> itemList = null;
                    // A null body keeps totalCount and lastValue from the previous response and
                    // treats the batch as empty.
                    if (tList != null) {
                        totalCount = tList.getAllCount();
                        lastValue = tList.getLastValue();
                        itemList = tList.getList();
                    }
                    // Example with pageSize 20: a batch of 20 sets hasMore, while a batch of 12 or
                    // a missing list ends paging.
                    if (itemList != null && itemList.size() >= pageSize) {
                        hasMore = true;
                        listView.setHasMoreData(true);
                    } else {
                        hasMore = false;
                        listView.setHasMoreData(false);
                    }
                    if (itemList != null) {
                        // Appended without removing duplicates; the unchecked cast assumes the
                        // parser built elements of getItemClass().
                        items.addAll((Collection<? extends T>) itemList);
                    }
                    // An empty success shows the no-data tip and hides load-more, with no toast.
                    if (items.isEmpty()) {
                        onLoadEmpty(result.getMessage());
                        noDataTipView.setVisibility(View.VISIBLE);
                        listView.setHasMoreData(false);
                        listView.setLoadMoreVisible(false);
                    } else {
                        adapter.notifyDataSetChanged();
                        if (isAutoLoadEnabled()) {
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
                    onItemsLoaded((List<T>) itemList);
                } else {
                    // On failure the reload view appears only when nothing is shown; tapping it
                    // retries with the same cursor.
                    if (items.isEmpty()) {
                        reloadView.setVisibility(View.VISIBLE);
                        reloadView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadPage();
                            }
                        });
                    }
                    // Parsed or loader message, or a fixed fallback when it is empty.
                    String msg = result.getMessage();
                    if (StringUtils3.isEmpty(msg)) {
                        msg = "加载失败";
                    }
                    ToastUtils2.showText(activity, msg);
                }
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {

            }
        });
    }

    /**
     * Override to add form fields to every request; the default null adds none.
     */
    public HashMap<String, String> getExtraParams() {
        return null;
    }

    public int getLayoutRes() {
        return R.layout.fragment_data_list_loader;
    }

    public boolean isAutoLoadEnabled() {
        return true;
    }

    /**
     * Resets both items and the cursor, so the next request starts from the first batch and
     * re-creates the adapter.
     */
    public void refresh2() {
        items = new ArrayList<T>();
        lastValue = null;
        loadPage();
    }

    public void initViews(View view) {
        titleBar = (TitleBarView) ViewFinder.findView(view, R.id.viewTitleBar);
        listView = (SwipeListView) ViewFinder.findView(view, R.id.listView);
        loadingView = ViewFinder.findView(view, R.id.viewLoading);
        reloadView = ViewFinder.findView(view, R.id.viewReload);
        noDataTipView = (NoDataTipView) ViewFinder.findView(view, R.id.vg_no_list_tip);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll reacts. The audio player's switch window is
                // activated first, and the soft keyboard is hidden only if the activity is still
                // present.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerController
                            .getInstance()
                            .activateWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                    if (ImageLoader2.isActivityGone(getActivity())) {
                        return;
                    }
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }
        });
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
                refresh2();
            }
        });
        titleBar.btnLeft.setVisibility(View.VISIBLE);
        titleBar.btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // First load; it does nothing while attached with a blank keyword.
        loadPage();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        // Any keyword change restarts from the first batch.
        refresh2();
    }

    public void parseResult(Result result) {
        // Used only to build the error message in the catch block.
        Context context = getContext().getApplicationContext();
        try {
            // Type for TDataListLastId parameterized by the item class, so list entries are parsed
            // as getItemClass() instances.
            ParameterizedType type = DataParser.type(TDataListLastId.class,
                    getItemClass());
            TDataListLastId data = (TDataListLastId) JsonParser.getInstance().fromJson(result.getRawData(),
                    type);
            // A null parse leaves the loader's own status, data and message untouched.
            if (data != null) {
                result.setStatus(data.getResult());
                result.setData(data);
                result.setMessage(data.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ImageLoader2.getErrorMessage(context, e));
        }
    }

    public static int getPageSize() {
        return pageSize;
    }

    /**
     * Writes the shared static, so it affects later loads in all instances.
     */
    public static void setPageSize(int pageSize) {
        BaseResultListFragment.pageSize = pageSize;
    }
}
