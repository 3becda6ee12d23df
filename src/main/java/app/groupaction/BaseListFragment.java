/*
 * onCreateView inflates the shared layout, binds the common views, and routes both pull-to-refresh
 * and next-page requests to loadData. It then calls initViews and then initAdapter, and
 * onActivityCreated triggers the first load. The base class never clears refreshing, so a subclass
 * must read it to choose the page and reset it itself.
 */
package app.groupaction;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.widget.ListFooter;
import com.fanzhou.widget.PullToRefreshAndLoadListView;
import com.fanzhou.widget.PullToRefreshListView;

/**
 * A paged list screen: title bar, pull-to-refresh list with a load-more footer, loading, reload
 * and empty views. Subclasses set the adapter, load a page and set up their views; a pull sets
 * {@link #refreshing} and loads page 1, the footer loads the next page.
 */
public abstract class BaseListFragment extends Fragment implements View.OnClickListener {
    /**
     * The hosting activity, set in onCreateView; it is null before that runs.
     */
    public Activity context;
    public PullToRefreshAndLoadListView listView;
    public ListFooter loadMoreView;
    public View titleBar;
    public TextView titleView;
    public View tvStatus;
    public View tvVideoStatus;
    public View emptyView;
    /**
     * This flag is set true only by a pull and is never cleared here.
     */
    public boolean refreshing;

    public abstract void initAdapter();

    public abstract void loadData();

    public abstract void initViews(View rootView);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_self_action_list, container, false);
        titleBar = rootView.findViewById(R.id.viewTitleBar);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        rootView.findViewById(R.id.btnLeft).setOnClickListener(this);
        listView = (PullToRefreshAndLoadListView) rootView.findViewById(R.id.listView);
        // The footer comes from the list view itself so subclasses can show the load-more state on
        // it.
        loadMoreView = listView.getFooter();
        tvStatus = rootView.findViewById(R.id.tvLoading);
        tvVideoStatus = rootView.findViewById(R.id.viewReload);
        tvVideoStatus.setOnClickListener(this);
        emptyView = rootView.findViewById(R.id.viewEmpty);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                loadData();
            }
        });
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadData();
            }
        });
        // initViews runs before initAdapter, so adapter setup can use the views the subclass has
        // bound.
        initViews(rootView);
        initAdapter();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until the activity exists, by which point the views and adapter are
        // already set up.
        loadData();
    }

    /** Back closes the screen; the reload view asks for the first page again. */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            context.onBackPressed();
        } else if (v.getId() == R.id.viewReload) {
            // The reload view is hidden before retrying, so a retry that fails again must show it
            // anew.
            tvVideoStatus.setVisibility(View.GONE);
            loadData();
        }
    }
}
