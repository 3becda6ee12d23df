/*
 * Base fragment for a paged list screen whose data loading is left to subclasses through the empty
 * initData and loadData hooks. onCreateView inflates the layout and a footer, gets the
 * subscription DAO and wires the views. onActivityCreated then binds to ResourceCloudService and
 * calls initData followed by loadData. Scrolling to the last row calls loadData again while
 * loading is false and pageCount is at least currentPage. Nothing here clears loading or advances
 * currentPage, so those change only where loadData is implemented. serviceBinder arrives later
 * through onServiceConnected and stays null until then.
 */
package app.contentcenter.resource.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ResourceCloudService;

import app.widget.ToastUtils2;
import app.util2.ImageLoader2;
import app.util2.CommonUtils2;
import app.bookpage.loader.LoadResult;
import rss.subscription.SubscriptionDao;

/**
 * 推荐订阅界面
 */
public abstract class SubscribeFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ServiceConnection {

    public LoadResult adapter;

    public boolean loading = false;
    public View footerView;

    public View loadingView;
    public View emptyView;
    public Activity activity;
    public ListView listView;

    public ImageLoader2 requestManager = ImageLoader2.getInstance();
    public ResourceCloudService.ResourceBinder serviceBinder;
    public SubscriptionDao subscribeManager;

    /**
     * Paging starts with currentPage 1 and pageCount 0, so onScroll fetches no further page until
     * pageCount is raised to at least 1.
     */
    public int currentPage = 1;
    public int pageCount = 0;
    public String tag;
    public boolean hasMore = true;

    public void initViews(View v) {
        emptyView = v.findViewById(R.id.empty);
        loadingView = v.findViewById(com.fanzhou.R.id.llLoading);

        // Tapping the empty view retries the load only when a network is connected; otherwise a
        // no-network toast is shown.
        emptyView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (CommonUtils2.isNetworkConnected(getActivity())) {
                    loadData();
                } else {
                    ToastUtils2.showNoNetworkToast(getActivity());
                }
            }
        });
        listView = (ListView) v.findViewById(R.id.lvChannelList);
        listView.setOnItemClickListener(this);
        // footerView must already exist when this runs; onCreateView inflates it before calling
        // initViews. It stays hidden until onScroll starts another page load.
        footerView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        Intent intent = new Intent(getActivity(), ResourceCloudService.class);
        // Flag 0 omits BIND_AUTO_CREATE, so the connection is made only if the service is already
        // running; until then serviceBinder stays null.
        activity.bindService(intent, SubscribeFragment.this, 0);
        initData();
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recommend_subscribe_market, null);
        footerView = inflater.inflate(R.layout.listview_footer_more, null);
        subscribeManager = SubscriptionDao.getInstance(getActivity().getApplicationContext());
        initViews(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds the connection made in onActivityCreated, using the activity reference saved
        // there.
        activity.unbindService(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last row is on screen when first plus visible equals total, e.g. first 10, visible
        // 5, total 15; an empty list (total 0) never triggers.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
            if (!loading && pageCount >= currentPage) {
                // Set before loadData so further scroll callbacks during the load do not start a
                // second request for the same page.
                loading = true;
                footerView.setVisibility(View.VISIBLE);
                loadData();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast expects the bound service to return a ResourceCloudService.ResourceBinder.
        serviceBinder = (ResourceCloudService.ResourceBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }


    public void initData() {

    }

    public void loadData() {

    }
}
