/*
 * Base fragment that loads paged data into a pull-to-refresh list: subclasses start a request in
 * loadData and act as its TaskCallback, so onPreExecute must run first to create pendingItems,
 * onUpdateProgress then collects each item and shows it through addItem, and onPostExecute merges
 * the batch into items and updates paging state. Scrolling to the bottom of a full list loads the
 * next page behind a footer, pulling down reloads page one and replaces the list, and onRetry
 * restarts from page one. First-page outcomes are posted to a Handler that drives the load-state
 * view, and the list with its paging fields is saved to and restored from the instance state
 * Bundle.
 */
package app.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadSateCallback;
import com.fanzhou.widget.PullToRefreshListView;

import app.util2.CommonUtils2;
import app.model.PageResult;
import app.fragment.LoadStateFragment;
import app.async.TaskCallback;
import app.log.Logger;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 可以支持从网络拉取分页数据显示在列表中的Fragment。应用程序使用的时候应该从它继承
 * 
 * @param <T> 分页数据中某一项的类型
 */
public abstract class PagedListFragment<T extends Parcelable> extends Fragment implements
		TextView.OnEditorActionListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		LoadStateFragment.RetryListener, TaskCallback, PullToRefreshListView.OnRefreshListener {

	public static final String TAG = PagedListFragment.class.getSimpleName();

	public LoadSateCallback loadState;
	public PullToRefreshListView listView = null;

	// 分页数据
	public ArrayList<T> pendingItems, items;

	/**
	 * Runs on the UI thread once per item reported by onUpdateProgress, before that item is merged
	 * into items.
	 */
	public abstract void addItem(T data);

	public View footerView;
	public Activity activity = null;

	/**
	 * pageNo is 1-based; hasMore is true only while totalPages from the last PageResult exceeds
	 * pageNo. needLoad makes initLoadState attach the load-state fragment once, and a successful
	 * first load sets it back to true.
	 */
	public int pageNo = 1, totalPages = 0;
	public boolean hasMore = false, loading = false, needLoad = true;
	/**
	 * Set by onRefresh, cleared in onPostExecute once the refresh completes, and in onRetry.
	 */
	public AtomicBoolean refreshing = new AtomicBoolean(false);
	public BaseAdapter adapter;
	/**
	 * Marks a load started by scrolling to the bottom; removeFooter only acts while it is set.
	 */
	public boolean loadingMore = false;

	// 列表数据达到该条数后才加载更多
	public static final int PAGE_SIZE = 20;

	public PagedListFragment() {
		items = new ArrayList<T>();
	}

	/** 增加滚动显示"加载更多" */
	private void addFooter() {
		// Scroll callbacks can repeat at the bottom, so the footer is added only if none is
		// present.
		if (listView.getFooterViewsCount() < 1) {
			listView.addFooterView(footerView);
		}
	}

	public String getEmptyHint() {
		return null;
	}

	private void initLoadState() {
		if (needLoad) {
			loadState = (LoadSateCallback) LoadStateFragment.attach(this, getChildFragmentManager(),
					R.id.loadStateContainer);
			needLoad = false;
		}
	}

	/** 加载下一页 */
	private void loadNextPage() {
		// A request already in flight blocks another one, and with no network pageNo stays
		// unchanged.
		if (!loading) {
			if (CommonUtils2.isNetworkConnected(activity)) {
				if (hasMore) {
					// Incremented before the request; onPostExecute steps it back if the result is
					// null.
					pageNo++;
					loadData();
				} else {
					removeFooter();
				}
			} else {
				ToastUtils2.showNoNetwork(activity);
			}
		}
	}

	/** 移除"加载更多" */
	private void removeFooter() {
		if (loadingMore) {
			footerView.setVisibility(View.GONE);
			listView.removeFooterView(footerView);
			loadingMore = false;
		}
	}

	@Override
	public void onRetry() {
		// Resetting to page 1 with both flags cleared makes onPostExecute report the outcome to
		// the load-state view.
		totalPages = 0;
		pageNo = 1;
		loadingMore = false;
		refreshing.set(false);
		loadState.loading(null, getEmptyLayoutId());
		loadData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 恢复保存的数据
		if (savedInstanceState != null
				&& savedInstanceState.getParcelableArrayList("data") != null) {
			// Restoring returns early, so no request is made and initLoadState is not called here.
			ArrayList<T> savedData = savedInstanceState.getParcelableArrayList("data");
			items.addAll(savedData);
			pageNo = savedInstanceState.getInt("pageNo", 1);
			totalPages = savedInstanceState.getInt("totalPages", 0);
			hasMore = savedInstanceState.getBoolean("hasMore", false);
			return;
		}

		initLoadState();
		if (CommonUtils2.isNetworkConnected(activity)) {
			loadData();
		} else {
			// Posting defers the failure message until the current lifecycle callback has
			// returned.
			listView.post(new Runnable() {

				@Override
				public void run() {
					loadState.loadFailed(getString(R.string.message_no_network) + "\n"
							+ getString(R.string.retry_load), 0);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(getLayoutId(), container, false);
		listView = (PullToRefreshListView) contentView.findViewById(R.id.pull_refresh_list);
		// Inflated with the list as parent only for layout params; it stays hidden until
		// onPreExecute runs during a load-more.
		footerView = inflater.inflate(R.layout.listview_footer_more, listView, false);
		footerView.setVisibility(View.GONE);
		listView.setup();
		adapter = createAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(this);
		return contentView;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE
				&& actionId != EditorInfo.IME_ACTION_NEXT && event != null
				&& event.getAction() == KeyEvent.ACTION_UP) {
			event.getKeyCode();
		}
		// Every editor action is reported as handled.
		return true;
	}

	public final int MSG_FAILED = 1, MSG_SUCCESS = 2;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String hint = null;
			switch (msg.what) {
			case MSG_FAILED:
				// When connected, the message text (for example the empty hint) is shown, falling
				// back to the retry text; offline always shows the no-network text.
				if (CommonUtils2.isNetworkConnected(getActivity(PagedListFragment.this))) {
					hint = msg.obj != null ? (String) msg.obj : getString(R.string.retry_load);
					loadState.loadFailed(hint, 0);
				} else {
					loadState.loadFailed(getString(R.string.message_no_network) + "\n"
							+ getString(R.string.retry_load), 0);
				}
				break;
			case MSG_SUCCESS:
				loadState.loadSuccess(getChildFragmentManager());
				PagedListFragment.setNeedLoad(PagedListFragment.this, true);

				break;
			}
		};
	};

	@Override
	public void onPostExecute(Object result) {
		loading = false;
		removeFooter();

		// Only a plain first-page load reports to the load-state view. For example, after onRetry
		// pageNo is 1 and both flags are false, so it reports; a refresh or a load-more reports
		// nothing.
		if (pageNo != 1 || refreshing.get() || loadingMore) {
		} else {
			boolean finished = false;

			// Success needs a result and at least one item; an empty page sends MSG_FAILED
			// carrying getEmptyHint, which is null by default.
			if (result != null && pendingItems != null && pendingItems.size() > 0) {
				finished = true;
			}

			int what = finished ? MSG_SUCCESS : MSG_FAILED;
			Message msg = handler.obtainMessage();
			msg.what = what;
			if (pendingItems != null && pendingItems.size() == 0) {
				msg.obj = getEmptyHint();
			}
			msg.sendToTarget();
		}

		if (result != null) {
			PageResult pageData = (PageResult) result;
			totalPages = pageData.getTotalPages();
			// For example, totalPages 3 and pageNo 3 give hasMore false and remove the footer.
			if (totalPages > pageNo) {
				hasMore = true;
			} else {
				listView.removeFooterView(footerView);
				hasMore = false;
			}
		} else if (pageNo > 1) {
			// Rolling back a failed page means the next scroll to the bottom requests the same
			// page again.
			pageNo--;
		}
		if (!CommonUtils2.isWifi(activity) && !CommonUtils2.isNetworkConnected(activity)) {
			ToastUtils2.showText(activity, getString(R.string.message_no_network));
		} else {
			// Old items stay visible during a refresh and are cleared only once a response arrives
			// while online.
			if (refreshing.get()) {
				items.clear();
				onRefreshCleared();
			}
		}
		if (pendingItems != null && pendingItems.size() > 0) {
			items.addAll(pendingItems);
			adapter.notifyDataSetChanged();
		}
		// Nulling the list makes any later onUpdateProgress call ignore its result.
		pendingItems = null;
		if (refreshing.get()) {
			listView.onRefreshComplete();
			refreshing.set(false);
		}
		onDataLoaded();
	}

	public void onDataLoaded() {

	}

	public void onRefreshCleared() {

	}

	@Override
	public void onPreExecute() {
		// Each load starts a fresh batch; onUpdateProgress drops results while this is null.
		pendingItems = new ArrayList<T>();
		loading = true;
		if (loadingMore)
			footerView.setVisibility(View.VISIBLE);
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		loadingMore = false;
		totalPages = 0;
		refreshing.set(true);
		pageNo = 1;
		loadData();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		if (items.size() > 0) {
			Logger.d(TAG, "onSaveInstanceState");
			state.putParcelableArrayList("data", items);
			state.putInt("pageNo", pageNo);
			state.putInt("totalPages", totalPages);
			state.putBoolean("hasMore", hasMore);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	/** 滚动状态改变 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		boolean dataFull = items.size() >= PAGE_SIZE;
		// The footer and header are subtracted from the count: for example, a count of 22 with one
		// footer and one header needs the last visible position to be at least 20.
		boolean lastItemVisibleFully = view.getLastVisiblePosition() >= (view.getCount()
				- listView.getFooterViewsCount() - listView.getHeaderViewsCount());
		if (lastItemVisibleFully && dataFull) { // 滚动到底
			loadingMore = true;
			addFooter();
			loadNextPage();
		}
	}

	/** 加载数据 */
	public abstract void loadData();

	@Override
	public void onUpdateProgress(Object result) {
		if (result != null && pendingItems != null) {
			// Each progress result must be of type T, or this cast fails.
			final T data = (T) result;
			pendingItems.add(data);
			// The item is added to pendingItems on the calling thread, while addItem is posted to
			// the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					addItem(data);
				}
			});
		}
	}

	/**
	 * Called in onCreateView; the returned adapter is set on the list and notified after each
	 * merge.
	 */
	public abstract ItemAdapter createAdapter();

	public abstract int getEmptyLayoutId();

	/**
	 * 获得分页列表的layoutId
	 */
	public abstract int getLayoutId();

	/**
	 * Static accessors used by the anonymous Handler to reach the fragment's fields.
	 */
	public static boolean setNeedLoad(PagedListFragment fragment, boolean needLoad) {
		fragment.needLoad = needLoad;
		return needLoad;
	}

	public static LoadSateCallback getLoadState(PagedListFragment fragment) {
		return fragment.loadState;
	}

	public static Activity getActivity(PagedListFragment fragment) {
		return fragment.activity;
	}

	/**
	 * Backs the adapter directly with items, so notifyDataSetChanged after addAll is enough to
	 * show new rows; subclasses supply the remaining adapter methods.
	 */
	public abstract class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
	}
}
