/*
 * Base for paged, pull-to-refresh grid screens whose subclass loadData runs a task that reports
 * back through TaskCallback. onPreExecute opens a fresh pendingItems list, and onUpdateProgress
 * collects each item and shows it on the UI thread. onPostExecute then merges the items into
 * items, takes page and hasMore from the PageResult, and for a first-page load updates the
 * load-state panel through messageHandler. Refresh, retry and scroll-to-bottom change the shared
 * page and flag fields before calling loadData again.
 */
package app.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadSateCallback;
import com.fanzhou.refresh.PullToRefreshBase;
import com.fanzhou.widget.PullToRefreshGridView;
import com.fanzhou.widget.PullToRefreshView;

import app.async.TaskCallback;
import app.fragment.LoadStateFragment;
import app.model.PageResult;
import app.widget.ToastUtils2;
import app.util2.CommonUtils2;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseGridFragment<T> extends Fragment implements TextView.OnEditorActionListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, LoadStateFragment.RetryListener,
		PullToRefreshView.OnPullRefreshListener, PullToRefreshBase.OnRefreshListener, TaskCallback {

	public static final int PAGE_SIZE = 15;
	public LoadSateCallback loadState;

	public GridView gridView = null;
	public Activity activity = null;
	/**
	 * The page to fetch, starting at 1; loadNextPage increments it before loadData, and a
	 * successful result overwrites it.
	 */
	public int page = 1;
	/**
	 * Holds the result's page count; hasMore is true while it exceeds page.
	 */
	public int totalCount = 0;
	public boolean hasMore = false;
	public boolean loading = false;
	/**
	 * True when the panel must be attached again; success sets it back after the panel is removed.
	 */
	public boolean firstLoad = true;
	/**
	 * Set by both refresh callbacks; onPostExecute reads it to replace items instead of appending
	 * and to end the pull animation.
	 */
	public AtomicBoolean refreshing = new AtomicBoolean(false);
	public View moreView = null;
	public boolean loadingMore = false;
	public PullToRefreshGridView refreshView = null;
	/**
	 * Null outside a running load, and onUpdateProgress drops items while it is null.
	 */
	public ArrayList<T> pendingItems;
	public ArrayList<T> items = new ArrayList<T>();
	public final int MSG_FAILED = 1;
	public final int MSG_SUCCESS = 2;

	/**
	 * Repeated calls before a success keep the same panel because firstLoad is already false.
	 */
	private void initLoadState() {
		if (firstLoad) {
			loadState = (LoadSateCallback) LoadStateFragment.attach(this, getChildFragmentManager(), R.id.loadStateContainer);
			firstLoad = false;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initLoadState();
		boolean netConnected = CommonUtils2.isNetworkConnected(activity);

		if (netConnected) {
			loadData();
		} else {
			// Deferred so the child transaction committed in initLoadState, which runs
			// asynchronously, has created the panel's views first.
			getView().post(new Runnable() {
				@Override
				public void run() {
					loadState.loadFailed(getString(R.string.message_no_network) + "\n" + getString(R.string.retry_load), 0);
				}
			});
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout from getLayoutId must contain rlWaitMore, pull_refresh_grid, gridview and
		// loadStateContainer.
		View v = inflater.inflate(getLayoutId(), container, false);
		moreView = v.findViewById(R.id.rlWaitMore);
		refreshView = (PullToRefreshGridView) v.findViewById(R.id.pull_refresh_grid);
		gridView = (GridView) v.findViewById(R.id.gridview);
		gridView.setOnItemClickListener(this);
		refreshView.setOnScrollListener(this);
		refreshView.setOnRefreshListener(this);
		return v;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean ret = true;
		if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE
				&& actionId != EditorInfo.IME_ACTION_NEXT && event != null && event.getAction() == KeyEvent.ACTION_UP) {
			int keyCode = event.getKeyCode();
		}
		return ret;
	}

	@Override
	public void onPostExecute(Object param) {
		loading = false;
		// Captured before the reset below, because the page rollback needs it.
		final boolean wasLoadingMore = loadingMore;
		if (loadingMore) {
			moreView.setVisibility(View.GONE);
			loadingMore = false;
		}

		final PageResult result = (PageResult) param;
		if (result != null) {
			page = result.getPage();
			totalCount = result.getPageCount();
			// Example: page 2 of 3 gives hasMore true, and page 3 of 3 gives false.
			if (totalCount > page) {
				hasMore = true;
			} else {
				hasMore = false;
			}
		}

		// On refresh the old items are cleared only when new ones arrived, so an empty refresh
		// keeps the list and shows a toast.
		if ((pendingItems != null) && (pendingItems.size() > 0)) {
			if (refreshing.get()) {
				items.clear();
			}
			items.addAll(pendingItems);
			notifyDataSetChanged();
		} else if ((pendingItems != null) && (pendingItems.size() == 0) && refreshing.get()) {
			ToastUtils2.showText(activity, getString(R.string.message_no_network));
		}
		pendingItems = null;

		boolean success = result != null;
		if ((page == 1) && !loadingMore && !refreshing.get()) {
			initLoadState();
			// Sent through messageHandler, so the panel changes in a later pass of the handler's
			// looper.
			messageHandler.obtainMessage(success ? MSG_SUCCESS : MSG_FAILED).sendToTarget();
		}
		// A failed load-more undoes loadNextPage's increment, so the next scroll asks for the same
		// page again: a failed page 3 goes back to 2.
		if (!success && wasLoadingMore && page > 1) {
			page--;
		}
		if (refreshing.get()) {
			refreshView.onRefreshComplete();
			refreshing.set(false);
		}
	}

	@Override
	public void onPreExecute() {
		pendingItems = new ArrayList<T>();
		loading = true;
		// The footer spinner is shown only for load-more.
		if (loadingMore) {
			moreView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		loadingMore = false;
		totalCount = 0;
		refreshing.set(true);
		page = 1;
		loadData();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// Fires when scrolling stops with the last cell visible; loadNextPage still checks
			// loading, hasMore and the network.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				loadingMore = true;
				loadNextPage();
			}
		}
	}

	@Override
	public void onUpdateProgress(Object param) {
		if (param != null && pendingItems != null) {
			@SuppressWarnings("unchecked")
			final T item = (T) param;
			pendingItems.add(item);

			// Items are collected on the calling thread, but showItem runs on the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showItem(item);
				}
			});
		}
	}

	@Override
	public void onRetry() {
		// Same reset as a refresh, but refreshing stays false, so onPostExecute reports the result
		// to the panel.
		totalCount = 0;
		page = 1;
		loadingMore = false;
		refreshing.set(false);
		loadData();
	}

	public abstract void loadData();

	public abstract void showItem(T item);

	public abstract void notifyDataSetChanged();

	private void loadNextPage() {
		if (!loading && hasMore && CommonUtils2.isNetworkConnected(activity)) {
			page++;
			loadData();
		}
	}

	@Override
	public void onPullRefresh(PullToRefreshView view) {
		loadingMore = false;
		totalCount = 0;
		refreshing.set(true);
		page = 1;
		loadData();
	}

	public abstract int getLayoutId();

	/**
	 * Success removes the panel and re-arms firstLoad. Failure shows retry text, prefixed with the
	 * no-network message when offline.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_SUCCESS:
				loadState.loadSuccess(getChildFragmentManager());
				firstLoad = true;
				break;
			case MSG_FAILED:
				boolean networkConneted = CommonUtils2.isNetworkConnected(activity);
				if (networkConneted) {
					loadState.loadFailed(getString(R.string.retry_load), 0);
				} else {
					loadState.loadFailed(getString(R.string.message_no_network) + "\n" + getString(R.string.retry_load), 0);
				}
				break;
			default:
				break;
			}

		}
	};

}
