/*
 * Shows a paged list of the current account's homework tasks, with optional keyword filtering, in
 * a swipe list. onCreateView builds the views through initView, and onActivityCreated must run
 * after it because it wires the adapter into listView and starts the first load. Each page goes
 * through loadHomeworks to CourseRepository, and its LiveData result reaches handleHomeworkList,
 * which appends to homeworks and updates fetchedCount, the basis of the next offset. Opening a
 * task stores its id in the static pendingTaskId so that a later OK result can refresh just that
 * row's status. Delete and cancel-reminder actions from the adapter edit rows in place.
 */
package app.chat.course.viewer;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.HomeworkInfo;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TDataListOld;
import com.fanzhou.widget.SwipeListView;

import app.base.util.ViewFinder;
import app.misavio.settings.ApiUrls;
import exception.message.ExceptionMessages;
import app.network.Resource2;
import app.verify.VerifyCallback;
import app.api.ApiUrls2;
import api.response.CourseRepository;
import app.base.BaseFragment;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import app.chat.adapter.ToggleListener;

import java.util.ArrayList;
import java.util.List;

public class HomeworkListFragment extends BaseFragment implements View.OnClickListener,
		ToggleListener, HomeworkListAdapter.OnHomeworkActionListener {

	/**
	 * Rows asked for per request, and also the test for a full page: a reply with fewer rows than
	 * this is treated as the last page in the footer state.
	 */
	public static final int PAGE_SIZE = 20;

	public SwipeListView listView;
	public ViewGroup noListTip;
	public List<HomeworkInfo> homeworks;
	public HomeworkListAdapter adapter;
	public View loadingView;
	public TextView loadingText;
	public ViewTopicListFooter footer;

	/**
	 * Passed as the last format argument of both the list URL and the status URL.
	 */
	public int pageNo = 1;

	public Button searchButton;

	/**
	 * Request code for the web task viewer; onActivityResult matches it before refreshing the
	 * status of pendingTaskId.
	 */
	public static int viewRequestCode = 111;

	public View topBar;

	public String puid;

	public static String workType = "work";

	public static ImageLoader2 imageLoader = ImageLoader2.getInstance();

	/**
	 * Static, so every instance shares it; it holds the last opened task id as a string, compared
	 * against the String form of HomeworkInfo ids in refreshStatus.
	 */
	public static String pendingTaskId;

	public static int pageCount;

	/**
	 * Pages already fetched, recomputed at the start of each loadHomeworks call; zero marks the
	 * first load, the only one that shows the full-screen loading view.
	 */
	public int loadedCount;

	/**
	 * Running total of rows received from the server before keyword filtering, so rows filtered
	 * out still count toward the next offset.
	 */
	private int fetchedCount;

	public String keyword;

	public Handler handler = new Handler();

	public static HomeworkListFragment newInstance(Bundle args) {
		HomeworkListFragment fragment = new HomeworkListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// When any arguments are present the top bar is hidden, and the "kw" string, possibly
		// null, becomes the filter.
		Bundle args = getArguments();
		if (args != null) {
			keyword = args.getString("kw");
			topBar.setVisibility(View.GONE);
		}
		homeworks = new ArrayList<HomeworkInfo>();
		adapter = new HomeworkListAdapter(getActivity(), homeworks);
		adapter.setListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HomeworkInfo item = (HomeworkInfo) parent
						.getItemAtPosition(position);
				// Rows without a task URL do nothing when tapped.
				if (!TextUtils.isEmpty(item.getDotaskurl())) {
					long currentTime = System.currentTimeMillis();
					// Before the open time only a toast with the formatted open time is shown, and
					// nothing is launched.
					if (currentTime < item.getTaskopentime()) {
						ToastUtils2.show(getActivity(),
								"该作业未开始，\n将于"+DateUtils.getDateTimeStr(item.getTaskopentime()) + "开放");
					} else {
						Intent intent = new Intent(getActivity(),
								WebAppViewerActivity.class);
						WebViewerParams params = new WebViewerParams();
						params.setTitle(item.getTitle());
						params.setUseClientTool(2);
						params.setUrl(item.getDotaskurl());

						intent.putExtra("webViewerParams", params);
						// Recorded before launching so the OK result can find which row to
						// refresh.
						pendingTaskId = "" + item.getId();
						getActivity().startActivityForResult(intent,
								viewRequestCode);
					}
				}
			}
		});
		listView.setOpenLongClickMod(false);

		// The account id must be read before the first load because it is formatted into the
		// request URL.
		puid = AccountManager.getInstance().getCurrentAccount().getPuid();
		loadHomeworks();
	}

	/**
	 * Pagination offset comes from how many rows were already fetched: with 40 fetched and PAGE_SIZE 20,
	 * loadedCount is 2 and the request asks for offset 40. Keyword filtering after adding does not
	 * change this count, so the offset matches what was actually fetched.
	 */
	private void loadHomeworks() {
		// 加载作业数据
		loadedCount = 0;
		if (homeworks != null) {
			loadedCount = fetchedCount / PAGE_SIZE;
		}

        // Arguments are filled in order: a fixed 0, account id, work type, page size, row offset
        // and page number; on a fresh fragment the offset is 0.
        String url = String.format(ApiUrls2.homeworkListUrl(),
                0, puid, workType, PAGE_SIZE , loadedCount * PAGE_SIZE, pageNo);

        // When verification succeeds the whole load is retried, recomputing the offset from the
        // number of rows fetched so far.
        CourseRepository.getInstance().loadHomeworkList(url, this, new VerifyCallback() {
					@Override
					public void onVerified() {
						loadHomeworks();
					}
				}).observe(this,
				new Observer<Resource2<TDataListOld<HomeworkInfo>>>() {
					@Override
					public void onChanged(
							@Nullable Resource2<TDataListOld<HomeworkInfo>> tDataListResource) {
						// Only the first page, where loadedCount is 0, shows the full loading
						// view; later pages rely on the footer.
						if (tDataListResource.isLoading()) {
							if (loadedCount == 0) {
								loadingView.setVisibility(View.VISIBLE);
								loadingText
										.setText(getString(R.string.something_xuexitong_loaddingandwait));
							}
						} else {
							loadingView.setVisibility(View.GONE);
							if (tDataListResource.isSuccess()) {
								handleHomeworkList(tDataListResource.data);
							} else if (tDataListResource.isError()) {
								// Resetting the footer on error lets the user trigger the same
								// page again.
								footer.reset();
								ToastUtils2.showToast(getActivity(),
										ExceptionMessages.getErrorMessage(tDataListResource.error));
							}
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == viewRequestCode
				&& resultCode == Activity.RESULT_OK) {
			refreshStatus(pendingTaskId);
		} else if (requestCode == 0x6878
				&& resultCode == Activity.RESULT_OK) {
			// Reloading continues from fetchedCount, so it asks for the page after the rows
			// already held rather than starting over.
			loadHomeworks();
		}
	}

	private void refreshStatus(final String taskId) {
		// The status URL takes the task id first, then the same paging values as the list request.
		String url = String
				.format(ApiUrls.taskMsgUrl(), taskId, puid, workType,
                PAGE_SIZE, loadedCount * PAGE_SIZE, pageNo);

		CourseRepository.getInstance().loadUnfinishedCount(url, this,
				new VerifyCallback() {
					@Override
					public void onVerified() {
						refreshStatus(taskId);
					}
				}).observe(this,
 				new Observer<Resource2<Result<Integer>>>() {

					@Override
					public void onChanged(
							@Nullable Resource2<Result<Integer>> integerResult) {
						if (integerResult.isLoading()) {

						} else {
							if (integerResult.isSuccess()) {
								Result<Integer> result = integerResult.data;
								// A null payload leaves the list untouched; otherwise only the
								// first row whose id string equals taskId gets the new status.
								if (result != null && result.getData() != null) {
									for (HomeworkInfo newHw : homeworks) {
										if (("" + newHw.getId())
												.equals(taskId)) {
											newHw.setStatus(result
													.getData());
											break;
										}
									}
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			// The back button closes the host activity.
			getActivity().finish();
			break;
		case R.id.btnRight:

			break;
		default:
			break;
		}
	}

	private void initView(View root) {
		((TextView) findView(root, R.id.tvTitle)).setText("作业");
		topBar = findView(root, com.fanzhou.R.id.top);
		listView = findView(root, R.id.listView);
		noListTip = findView(root, R.id.vg_no_list_tip);
		footer = new ViewTopicListFooter(getActivity());
		listView.setPullRefreshEnabled(false);
		listView.addFooterView(footer);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the last position visible, which is the footer
				// because getCount includes it; only a footer in state 0 with load-more enabled is
				// switched to loading.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if(view.getLastVisiblePosition() == view.getCount() - 1) {
						if (footer.getState() == 0) {
							if (footer.isLoadMoreEnabled()) {
								footer.showLoading();
							}
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// The footer calls back here to fetch the next page, whose offset follows from the number
		// of rows fetched so far.
		footer.setTopicListFooterListener(new ViewTopicListFooter.LoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadHomeworks();
			}
		});
		listView.setSwipeMode(SwipeListView.SWIPE_MODE);
		loadingView = root.findViewById(R.id.viewLoading);
		loadingText = findView(root, R.id.tvLoading);

		Button leftBtn = findView(root, R.id.btnLeft);
		leftBtn.setVisibility(View.VISIBLE);
		Button rightBtn = findView(root, R.id.btnRight);
		leftBtn.setOnClickListener(this);

		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		rightBtn.setBackgroundResource(com.fanzhou.R.drawable.icon_group_add);

		searchButton = findView(root, R.id.btnRight2); // 搜索
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		searchButton.setVisibility(View.VISIBLE);
		searchButton
				.setBackgroundResource(com.fanzhou.R.drawable.ic_topic_search);

		// Both extra buttons are set up and then hidden, so neither shows in this screen.
		rightBtn.setVisibility(View.GONE);
		searchButton.setVisibility(View.GONE);
	}

	private void deleteHomework(final HomeworkInfo info) {
		// Closes any swiped-open row first, so the list is in its normal state when the result
		// arrives.
		listView.closeOpenedItems();
		String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
		final String url = String.format(ApiUrls.deleteOneMsgUrl(),
				puid, info.getId());

		// After verification the same delete is sent again for the same item.
		CourseRepository.getInstance().loadStatus(url, this, new VerifyCallback() {
			@Override
			public void onVerified() {
				deleteHomework(info);
			}
		}).observe(this, new Observer<Resource2<Result>>() {
			@Override
			public void onChanged(@Nullable Resource2<Result> rs) {
				if(rs.isLoading()) {
					return;
				}
				Result result = rs.data;
				// Status 1 means success, and that exact object is removed from the list; any
				// other status or a null body shows a failure toast.
				if (result != null && result.getStatus() == 1) {
					homeworks.remove(info);
					adapter.notifyDataSetChanged();
				} else {
					ToastUtils2.show(getActivity(), "删除失败！");
				}
			}
		});
	}

	private void cancelReminder(final HomeworkInfo info) {
		listView.closeOpenedItems();
		String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
		final String url = String.format(ApiUrls.updateOneMsgStatusUrl(),
				puid, info.getId());
		CourseRepository.getInstance().loadStatusCheck(url, this, new VerifyCallback() {
			@Override
			public void onVerified() {
				cancelReminder(info);
			}
		}).observe(this, new Observer<Resource2<Result>>() {
			@Override
			public void onChanged(@Nullable Resource2<Result> cancelRemindResult) {
				if (cancelRemindResult.isLoading()) {
					return;
				} else {
					Result result = cancelRemindResult.data;
					// On status 1 the row is marked with status 2 locally instead of being
					// reloaded.
					if (result != null && result.getStatus() == 1) {
						info.setStatus(2);
						adapter.notifyDataSetChanged();
					} else {
						ToastUtils2.show(getActivity(), "取消提醒失败！");
					}
				}
			}
		});
	}

	private void handleHomeworkList(TDataListOld<HomeworkInfo> list) {
		// The footer is reset first so its loading state ends whatever the reply holds.
		footer.reset();

		if (list.isResult()) {
			List<HomeworkInfo> data = list.getData();
			if (data != null) {
				// Rows are appended, so pages accumulate; fetchedCount grows by the raw page size,
				// for example 20 and then 20 again for 40.
				homeworks.addAll(data);
				fetchedCount += data.size();

				if (!TextUtils.isEmpty(keyword)) {
					// Walks backwards so that removing index i does not shift rows still to be
					// checked. It covers the whole list, so earlier pages are filtered again, and
					// rows with null titles are dropped.
					for (int i = homeworks.size() - 1; i >= 0; i--) {
						HomeworkInfo item = homeworks.get(i);
						String title = item.getTitle();
						if (title == null || !title.contains(keyword)) {
							homeworks.remove(i);
						}
					}
				}

				adapter.notifyDataSetChanged();
				// The end test uses the raw page size, not the filtered count: a page of 20 rows
				// with only 5 matches still keeps load-more on.
				if (data.size() < PAGE_SIZE) {
					footer.updateState(false, false);
				} else {
					footer.updateState(true, false);
				}
				// An empty list after filtering shows the no-list tip; a true argument to
				// setLoading means empty.
				if (homeworks.isEmpty()) {
					setLoading(true);
				}
			}
		} else {
			ToastUtils2.show(getActivity(), "获取作业列表失败！");
		}
	}

	@Override
	public void setLoading(boolean isEmpty) {
		if (isEmpty) {
			noListTip.setVisibility(View.VISIBLE);
		} else {
			noListTip.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; initView must run here because onActivityCreated uses the
		// views it finds.
		View root = inflater.inflate(R.layout.fragment_homework, null);
		initView(root);
		return root;
	}

	public <T extends View> T findView(View v, int resId) {
		return ViewFinder.find(v, resId);
	}

	@Override
	public void onDeleteClicked(HomeworkInfo info) {
		deleteHomework(info);
	}

	@Override
	public void onRemoveClicked(HomeworkInfo info) {
		cancelReminder(info);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
