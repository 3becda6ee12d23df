/*
 * Shows one message category's messages in a swipeable pull-to-refresh list, pages through a
 * server endpoint, and switches to a search-result mode when a keyword is passed. onAttach reads
 * the category id, title and keyword from the arguments and looks up the category;
 * onActivityCreated builds the list, adapter and listeners, then starts the first load.
 * loadMessages works out the next page from the number of items held and restarts the single
 * loader, whose callbacks merge the results and update the counters, the empty tip or the reload
 * view. Tapping a row opens its link and marks it read; the adapter's click callback confirms and
 * then deletes.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.MessageItem;
import com.elnoren.mobile.chat.MessageSpecies;
import com.elnoren.mobile.chat.MessageTDataList;
import com.elnoren.mobile.chat.ui.MessageSearchActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.to.TMsg;
import com.fanzhou.widget.PullToRefreshListView;
import com.fanzhou.widget.SwipeListView;

import app.api.ApiUrls2;
import app.choice.BackHandler;
import app.choice.ChoiceController;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import com.google.gson.reflect.TypeToken;
import app.media.WebViewLauncher;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.net.util.HttpHelper;
import app.base.BaseFragment;
import app.video.upload.MessageSpeciesManager;
import chat.message.MessageTDataLoader;
import json.gson.GsonProvider;

import java.util.ArrayList;
import java.util.List;

public class MessageMergeFragment extends BaseFragment implements View.OnClickListener, MessageListAdapter.OnMessageClickListener, BackHandler {
	/**
	 * Page numbers come from the held item count divided by this size, so it must match the size
	 * sent in each request.
	 */
	public static final int PAGE_SIZE = 20;
	public static final int LOADER_ID = 69;
	public Activity activity;
	public MessageSpeciesManager speciesManager;
	public MessageListAdapter adapter;
	public LoaderManager loaderManager;
	public List<MessageItem> messageItems;
	public SwipeListView listView;
	public ViewGroup noListTipView; // 空列表提示
	public View noDataArrowView; // 空列表提示箭头
	public TextView noDataTipView; // 空列表提示文字
	public TextView titleView;
	public View topView;
	public Button leftButton;
	public Button reserveButton;
	public View loadingView;
	public TextView loadingTextView;
	public View reloadView;
	public View searchBar;
	public String speciesId;
	public String title;
	public String keyword; // 搜索时有关键字值
	public MessageSpecies messageSpecies;
	/**
	 * Total reported by the server, compared with the held count to decide whether more pages
	 * exist.
	 */
	public int allCount;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = getActivity();
		loaderManager = getLoaderManager();
		speciesManager = new MessageSpeciesManager(activity);
		Bundle bundle = getArguments();
		// getArguments() must not be null, and the fragment expects "messageSpeciesId", "title"
		// and, for search mode, "kw" in it.
		speciesId = bundle.getString("messageSpeciesId");
		title = bundle.getString("title");
		keyword = bundle.getString("kw");
		// A null category here makes every later loadMessages call return at once, leaving the
		// list empty.
		messageSpecies = speciesManager.findSpeciesByUniqueId(speciesId);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_merge, null);
		// Inflated on its own so it can be added as a list header, which happens only outside
		// search mode.
		searchBar = inflater.inflate(R.layout.search_bar_normal, null);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		titleView = view.findViewById(R.id.tvTitle);
		topView = view.findViewById(com.fanzhou.R.id.top);
		listView = view.findViewById(R.id.listView);
		//列表空提示
		noListTipView = view.findViewById(R.id.vg_no_list_tip);
		noDataArrowView = view.findViewById(R.id.v_no_data_arrow);
		noDataArrowView.setVisibility(View.GONE);
		noDataTipView = view.findViewById(R.id.tv_no_data_tip);
		noDataTipView.setText(R.string.has_no_data);

		// Paging is not driven by a list footer here; onLoadMoreComplete is still called after
		// each load.
		listView.setFooterEnabled(false);
		loadingView = view.findViewById(R.id.viewLoading);
		loadingTextView = view.findViewById(R.id.tvLoading);
		reloadView = view.findViewById(R.id.viewReload);
		leftButton = view.findViewById(R.id.btnLeft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		searchBar.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is created in onActivityCreated, which runs before onResume, so it is set by
		// this point; the refresh picks up read states changed while the fragment was away.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		messageItems = new ArrayList<MessageItem>();
		listView.initRefreshHeader();
		// A non-empty keyword means search results: the top bar is hidden and no search header is
		// added.
		if (!TextUtils.isEmpty(keyword)) {
			topView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
			listView.addHeaderView(searchBar);
		}
		adapter = new MessageListAdapter(activity, messageItems);
		adapter.setListener(this);
		listView.setAdapter(adapter);
		listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A fresh empty list makes the page count restart at 1; the adapter keeps the old
				// list until onLoadFinished sees the empty one and hands it over.
				messageItems = new ArrayList<MessageItem>();
				loadMessages();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageItem ms = (MessageItem) parent.getItemAtPosition(position);
				// Only link types 1 and 2 with a non-empty URL react: type 1 opens a titled web
				// page and type 2 opens the web app viewer. Any other type, or an empty URL, does
				// nothing and leaves the read state alone.
				if ((ms.getDesType() == 1 || ms.getDesType() == 2) && !StringUtils3.isEmpty(ms.getDesUrl())) {
					if (ms.getDesType() == 1) {
						WebViewLauncher.openWebPageTitled(activity, ms.getTitle(), ms.getDesUrl());
					} else {
						Intent intent = null;
						WebViewerParams params = new WebViewerParams();
						params.setUrl(ms.getDesUrl());
						params.setUseClientTool(3);
						params.setCanPull(true);
						intent = new Intent(activity, WebAppViewerActivity.class);
						intent.putExtra("webViewerParams", params);
						activity.startActivity(intent);
					}
					// The item is flipped to read first, so the unread count is lowered once per
					// item however often it is tapped.
					if (ms.getIsRead() == 0) {
						ms.setIsRead(1);
						speciesManager.decrementUnread(speciesId);
					}
				}
			}
		});

		loadMessages();
	}

	private void loadMessages() {
		if (messageSpecies == null) {
			return;
		}
		// initLoader reuses an existing loader with the same id and ignores the new arguments, so
		// destroying it first makes the new page URL take effect.
		loaderManager.destroyLoader(LOADER_ID);
		// The full loading view appears only when nothing is shown yet; during refresh or paging
		// the list's own indicators cover it.
		if (adapter.getCount() == 0) {
			loadingView.setVisibility(View.VISIBLE);
		}
		reloadView.setVisibility(View.GONE);
		reloadView.setOnClickListener(null);

		// With 40 items held, page = 40/20 + 1 = 3. With 25 held it is 2, which fetches items
		// 21–40 again; mergeItems drops those repeats.
		int page = messageItems.size() / PAGE_SIZE + 1;
		int size = PAGE_SIZE;
		String url = ApiUrls2.getMyNotices(
				activity,
				messageSpecies.getId(),
				messageSpecies.getExtend_param(),
				keyword,
				page,
				size);
		Bundle args = new Bundle();
		args.putString("url", url);
		loaderManager.initLoader(LOADER_ID, args, new MessageLoaderCallbacks());
	}

	public final class MessageLoaderCallbacks implements LoaderManager.LoaderCallbacks<MessageTDataList> {

		@Override
		public Loader<MessageTDataList> onCreateLoader(int id, Bundle args) {
			Loader<MessageTDataList> loader = null;
			if (id == LOADER_ID) {
				// Any id other than LOADER_ID returns a null loader.
				loader = new MessageTDataLoader(activity, args, MessageItem.class);
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<MessageTDataList> arg0, MessageTDataList o) {
			// The finished loader is dropped so the next loadMessages call builds a new one with
			// new arguments.
			loaderManager.destroyLoader(LOADER_ID);
			loadingView.setVisibility(View.GONE);

			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
			noListTipView.setVisibility(View.GONE);

			// A result of 1 is success; the category's totals, unread count and update time are
			// copied from the response.
			if (o.getResult() == 1) {
				allCount = o.getData().getAllCount();
				messageSpecies.setAllCount(allCount);
				messageSpecies.setNoRead(o.getData().getNoRead());
				messageSpecies.setUpdateTime(o.getData().getUpdateTime());
				// After a refresh, messageItems is a new empty list the adapter does not hold yet,
				// so it is passed in before merging.
				if (messageItems.isEmpty()) {
					adapter.setMessages(messageItems);
				}
				mergeItems(messageItems, o.getData().getList());
				adapter.notifyDataSetChanged();
				// With allCount 45, holding 40 keeps paging on, while holding 45 or more turns it
				// off.
				if (messageItems.size() >= allCount) {
					listView.setHasMoreData(false);
				} else {
					listView.setHasMoreData(true);
				}

				if (messageItems.isEmpty()) {
					noListTipView.setVisibility(View.VISIBLE);
					// The server's message is used as the empty-list text when present, otherwise
					// the default text.
					if (StringUtils3.isEmpty(o.getMsg())) {
						noDataTipView.setText(R.string.has_no_data);
					} else {
						noDataTipView.setText(o.getMsg());
					}
				}
			} else {
				// A failure with nothing shown offers a tap-to-retry view; if items are already
				// shown, only the toast appears.
				if (messageItems.isEmpty()) {
					adapter.setMessages(messageItems);
					adapter.notifyDataSetChanged();
					reloadView.setVisibility(View.VISIBLE);
					reloadView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadMessages();
						}
					});
				}
				String msg = o.getErrorMsg();
				if (StringUtils3.isBlank(msg)) {
					msg = "加载失败";
				}
				ToastUtils2.showToast(activity, msg);
			}
		}

		@Override
		public void onLoaderReset(Loader<MessageTDataList> arg0) {

		}

	}

	/**
	 * For each incoming item, the last equal item in dest is removed, then all incoming items are
	 * appended in server order. So refetched items move to the end: dest [A,B,C] with source [B,D]
	 * becomes [A,C,B,D]. Only one match is removed per incoming item, and a null list on either
	 * side leaves dest unchanged.
	 */
	private void mergeItems(List<MessageItem> dest, List<MessageItem> source) {
		if (dest == null || source == null) {
			return;
		}
		for (MessageItem item : source) {
			for (int j = dest.size() - 1; j >= 0; --j) {
				if (dest.get(j).equals(item)) {
					dest.remove(j);
					break;
				}
			}
		}
		dest.addAll(source);
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			activity.finish();
		} else if (v == searchBar) {
			Intent intent = new Intent(activity, MessageSearchActivity.class);
			// The search screen gets the same arguments, so it opens on the same category.
			intent.putExtras(getArguments());
			startActivity(intent);
		}
	}

	@Override
	public void onMessageClick(final MessageItem item) {
		// Deletion runs only on the positive button; the negative button just closes the dialog.
		new CustomerDialog(getActivity()).setMessage("您确定要删除该消息？")
				.setNegativeButton(getString(R.string.comment_cancle), null)
				.setPositiveButton(getString(com.fanzhou.R.string.comment_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteMessage(item);
					}
				}).show();
	}

	@Override
	public void onReset() {

	}

	@Override
	public void setKeyword(String title) {
	}

	public void deleteMessage(final MessageItem item) {
		// Closes any swiped-open row before the request, so the row about to be removed is not
		// left open.
		listView.closeOpenedItems();
		TaskExecutor.getInstance().submit(new BackgroundTask<TMsg<String>>() {
			@Override
			public TMsg<String> doInBackground() {
				try {
					// The fetch runs on the background task; any exception, including a parse
					// failure, returns null, which onComplete reports as a failed operation.
					String json = HttpHelper.fetchString(item.getDeleteUrl());
					return (TMsg<String>) GsonProvider.fromJson(json, new TypeToken<TMsg<String>>() {
					}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}).setCallback(new TaskCallback<TMsg<String>>() {
			@Override
			public void onComplete(TMsg<String> result) {
				if (result == null) {
					ToastUtils2.showToast(activity, "操作失败");
				} else {
					if (result.getResult() == 1) {
						if (messageItems != null) {
							// The item is removed by equals and the list redrawn; the species
							// manager is told whether the removed item had already been read.
							messageItems.remove(item);
							adapter.notifyDataSetChanged();
							speciesManager.markSpeciesRead(speciesId, item.getIsRead() == 1);
						}
						ToastUtils2.showToast(activity, result.getMsg());
					} else {
						ToastUtils2.showToast(activity, result.getErrorMsg());
					}
				}
			}

			@Override
			public void onError(Throwable e) {
				ToastUtils2.showToast(activity, "操作失败");
			}
		});
	}

	@Override
	public void setCallback(ChoiceController controller) {
	}
}
