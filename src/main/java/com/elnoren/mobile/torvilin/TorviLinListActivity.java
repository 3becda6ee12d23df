/*
 * Shows a paged list of the users who rewarded one item, loaded through a LoaderManager-driven
 * DataLoader. onCreate reads the extras and requests the first page, and the list footer or a
 * scroll to the end calls loadPage(true) for later pages. The loader parses the response via
 * onCompleteInBackground, then onLoadFinished destroys the loader and hands the Result to
 * handlePageResult, which appends rows, sets the footer state and advances page. The adapter calls
 * back into the activity for ownership checks, flower lookups from a lazily built
 * UserFlowerManager, and opening profile or friend-validation screens.
 */
package com.elnoren.mobile.torvilin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.BaseFooter;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import app.api.ApiUrls2;
import app.core.api.reward.RedPaperAdapter;
import app.flower.petal.UserFlowerManager;
import app.lifecycle.BaseActivity;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.user.detail.UserInfoLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of users who sent red papers for one item; extras "byUid", "byPuid", "category",
 * "sid" and "torviLinCount" come from ViewReward. Each successful load advances page, so pages are
 * requested 1, 2, 3 in order.
 */
public class TorviLinListActivity extends BaseActivity implements DataLoader.OnCompleteListener {

	/**
	 * The only loader id used here; onCompleteInBackground and handlePageResult ignore results
	 * with any other id.
	 */
	public static final int LOADER_ID_LIST = 61702;
	public static final int REQUEST_VALIDATE = 61703;
	/**
	 * Rows asked for per request, passed into the list URL with the current page.
	 */
	public static final int PAGE_SIZE = 20;

	public Button backButton;
	public TextView tvTitle;
	public ListView lvData;
	public BaseFooter listFooter;
	public View viewLoading;
	public View viewReload;
	public TextView tvEmpty;

	public String sid;
	public String ownerUid;
	public String ownerPuid;
	public int category;
	public int count;
	/**
	 * Next page to request, 1-based; incremented after every successful load.
	 */
	public int page = 1;
	/**
	 * Rows the adapter shows, shared by reference with it; successful pages are appended here and
	 * nothing in this class removes rows.
	 */
	public List<TorviLin> data = new ArrayList<TorviLin>();
	public RedPaperAdapter adapter;
	/**
	 * Built on the first finished load; until then getFlower returns null for every row.
	 */
	public UserFlowerManager dataHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_paper_list);
		// Keys match those ViewReward puts in the intent; getInt yields 0 for an absent key.
		Bundle bundle = getIntent().getExtras();
		ownerUid = bundle.getString("byUid");
		ownerPuid = bundle.getString("byPuid");
		category = bundle.getInt("category");
		sid = bundle.getString("sid");
		count = bundle.getInt("torviLinCount");
		initViews();
		loadPage(false);
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.btnLeft);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The title is the count followed by the user_reward string, e.g. count 12 gives "12" plus
		// that text.
		tvTitle.setText(count + getString(R.string.user_reward));
		lvData = (ListView) findViewById(R.id.lv_red_paper);
		listFooter = new BaseFooter(this);
		// Load-more starts disabled; handlePageResult enables it once a response reports more than
		// one page.
		listFooter.setLoadEnable(false);
		listFooter.setOnLoadMoreListener(new BaseFooter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadPage(true);
			}
		});
		lvData.addFooterView(listFooter);
		lvData.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// getCount includes the footer view, so this fires only when the footer row is
					// visible as scrolling stops.
					if (lvData.getLastVisiblePosition() == lvData.getCount() - 1) {
						listFooter.performLoadMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		adapter = new RedPaperAdapter(this, data);
		adapter.setOnActionListener(new RedPaperAdapter.OnTorviLinActionListener() {
			@Override
			public void onItemClick(TorviLin paper) {
				startValidateFriend(paper, false);
			}

			@Override
			public boolean isOwnPaper(TorviLin paper) {
				// A row counts as own when its uid equals the signed-in account's uid or the owner
				// uid, or its puid equals the owner puid; an empty id on the row never matches.
				boolean own = false;
				if (!StringUtils3.isEmpty(paper.getUid()) && StringUtils3.isEqual(paper.getUid(), AccountManager.getInstance().getAccount().getUid())) {
					own = true;
				}
				if (!own) {
					if (!StringUtils3.isEmpty(paper.getUid()) && StringUtils3.isEqual(paper.getUid(), ownerUid)) {
						own = true;
					}
				}
				if (!own) {
					if (!StringUtils3.isEmpty(paper.getPuid()) && StringUtils3.isEqual(paper.getPuid(), ownerPuid)) {
						own = true;
					}
				}
				return own;
			}

			@Override
			public UserFlower getFlower(TorviLin paper) {
				if (dataHelper == null) {
					return null;
				} else {
					return dataHelper.findByPuid(paper.getPuid());
				}
			}

			@Override
			public void showProfile(TorviLin paper) {
				showUserProfile(paper);
			}

			@Override
			public void startValidate(TorviLin paper) {
				startValidateFriend(paper, true);
			}
		});
		lvData.setAdapter(adapter);
		viewLoading = findViewById(R.id.loading);
		viewReload = findViewById(R.id.reload);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		tvEmpty.setVisibility(View.GONE);
	}

	private void initDataHelper() {
		if (dataHelper == null) {
			dataHelper = new UserFlowerManager(this, getSupportLoaderManager());
			dataHelper.setListener(new UserFlowerManager.ChangeListener() {
				@Override
				public void onChanged() {
					// Redraws rows so each one picks up its entry from findByPuid once flower data
					// changes.
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Collects each row's puid in row order, keeping duplicates and nulls.
	 */
	private List<String> getPuidList() {
		List<String> puidList = new ArrayList<>();
		for (TorviLin paper : data) {
			puidList.add(paper.getPuid());
		}
		return puidList;
	}

	private void startValidateFriend(TorviLin rewarder, boolean isFriend) {
		// Row clicks pass false and the adapter's validate action passes true; the result comes
		// back with REQUEST_VALIDATE.
		ValidateFriendActivity.startByFriendId(this, REQUEST_VALIDATE, rewarder.getUid(), isFriend);
	}

	private void showUserProfile(TorviLin paper) {
		UserInfoLauncher.openUserInfoWithParent(this, paper.getUid(), paper.getPuid());
	}

	private void loadPage(boolean loadMore) {
		viewReload.setVisibility(View.GONE);
		// The full-screen loading view is shown only for the first load and for retries; load-more
		// relies on the footer.
		if (!loadMore) {
			viewLoading.setVisibility(View.VISIBLE);
		}
		// initLoader reuses a live loader with the same id and its old arguments, so destroying it
		// first makes the new URL take effect.
		getSupportLoaderManager().destroyLoader(LOADER_ID_LIST);
		Bundle loaderArgs = new Bundle();
		// Uses the current page; page is only advanced in handlePageResult, so a retry after
		// failure asks for the failed page again.
		String apiUrl = ApiUrls2.getRewardUserListUrl(AccountManager.getInstance().getAccount().getUid(), category, sid, page, PAGE_SIZE);
		loaderArgs.putString("apiUrl", apiUrl);
		getSupportLoaderManager().initLoader(LOADER_ID_LIST, loaderArgs, new PageLoaderCallbacks());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VALIDATE && resultCode == RESULT_OK) {
			// After a successful validation only the rows are redrawn; nothing is reloaded.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCompleteInBackground(Context context, int id, Result result) {
		if (id == LOADER_ID_LIST) {
			// Parses the Result as a list of TorviLin so handlePageResult can cast getData to
			// ListData.
			DataParser.parseList(context, result, TorviLin.class);
		}
	}

	public final class PageLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			DataLoader dataLoader = new DataLoader(TorviLinListActivity.this, args);
			dataLoader.setOnCompleteListener(TorviLinListActivity.this);
			return dataLoader;
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result result) {
			int loaderId = loader.getId();
			// Destroyed once the result arrives, so the next loadPage starts from a clean loader.
			getSupportLoaderManager().destroyLoader(loaderId);
			viewLoading.setVisibility(View.GONE);
			handlePageResult(loaderId, result);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}
	}

	private void handlePageResult(int loaderId, Result result) {
		if (loaderId == LOADER_ID_LIST) {
			// Status 1 counts as success; any other status shows the reload view or footer retry
			// and toasts the result message.
			if (result.getStatus() == 1) {
				ListData listData = (ListData) result.getData();
				// 处理数据
				List<TorviLin> list = new ArrayList<TorviLin>();
				list.addAll(listData.getList());
				// An empty first page returns early, so page is not incremented and initDataHelper is
				// skipped.
				if (list.size() == 0 && data.isEmpty()) {
					lvData.setVisibility(View.GONE);
					tvEmpty.setVisibility(View.VISIBLE);
					return;
				} else {
					lvData.setVisibility(View.VISIBLE);
					tvEmpty.setVisibility(View.GONE);
					data.addAll(list);
					adapter.notifyDataSetChanged();
				}
				int pageCount = listData.getPageCount();
				// A pageCount of 1 disables loading more; any other value enables it.
				if (pageCount == 1) {
					listFooter.setLoadEnable(false);
				} else {
					listFooter.setLoadEnable(true);
				}
				// Example: with pageCount 3, the page-2 result shows load-more and page becomes 3;
				// the page-3 result meets 3 >= 3 and shows no more.
				if (page >= pageCount) {
					listFooter.showNoMore();
					if (data.isEmpty()) {
						listFooter.setLoadEnable(false);
					}
				} else {
					listFooter.showLoadMore();
				}
				page++;
			} else {
				// With no rows yet, the reload view retries through loadPage(false) for the same
				// page; with rows shown, the footer goes back to load-more.
				if (data.isEmpty()) {
					viewReload.setVisibility(View.VISIBLE);
					viewReload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadPage(false);
						}
					});
				} else {
					listFooter.showLoadMore();
				}
				ToastUtils2.showToast(this, result.getMessage());
			}
			// Reached after success and failure alike, so the flower helper exists once any
			// non-empty or failed result has arrived.
			initDataHelper();
		}
	}

}
