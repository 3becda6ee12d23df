/*
 * Shows a paged list of audio channels, fetched either for a category id or for a search keyword,
 * and loads the next page when the user scrolls to the bottom. Tapping a row opens the audio
 * player for that channel. Subscribe and unsubscribe callbacks from the adapter are forwarded to a
 * bound ResourceCloudService. loadData and onScroll share pageIndex, pageCount and loading with
 * the task callbacks. In category mode, the host must call setCataId before loadData(false).
 */
package com.elnoren.mobile.contentcenter.audio.ui;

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
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.player.AudioPlayerActivity3;

import app.api.ApiUrls2;
import app.mobile.module.content.task.ChannelLoadTask;
import app.mobile.module.content.adapter.ChannelAdapter;
import app.bookpage.loader.LoadResult;
import rss.subscription.SubscriptionDao;
import app.async.DefaultTaskCallback;
import app.net.http2.RssUtils;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class AudioContentFragment extends Fragment implements AbsListView.OnScrollListener, ServiceConnection,
		ChannelAdapter.FlowerCallback, AdapterView.OnItemClickListener {

	/**
	 * Set in onCreateView, which the framework runs before onActivityCreated, so the list is ready
	 * when the adapter is attached.
	 */
	public ListView listView;
	public View waitBar;
	public ChannelAdapter adapter;
	public List<RssChannelInfo> channels;
	/**
	 * Pages are 1-based, and the LoadResult of each load overwrites pageIndex and pageCount.
	 * onScroll fetches more only while pageIndex < pageCount.
	 */
	public int pageIndex = 1;
	public int pageCount = 1;
	public ChannelLoadTask loadTask;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so onScroll cannot start a second page
	 * while one is still loading.
	 */
	public boolean loading = false;
	public boolean searchMode;
	public String cataId;
	public String keyWord;
	public View contentView;

	public View footerView;
	public RelativeLayout moreLayout;

	/**
	 * Stays null until onServiceConnected runs, so the add and remove callbacks check for null
	 * first.
	 */
	public ResourceCloudService.LocalBinder cloudService;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		channels = new ArrayList<RssChannelInfo>();
		adapter = new ChannelAdapter(getActivity(), channels,
				R.layout.rss_channel_list_item);
		adapter.setResourceType(4);
		adapter.setSubscriptionDao(SubscriptionDao.getInstance(getActivity()));
		adapter.setFlowerCallback(this);
		listView.setAdapter(adapter);
		listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setOnScrollListener(this);

		listView.setOnItemClickListener(this);
		listView.setFooterDividersEnabled(false);
		// The footer is hidden here and shown only while a load-more is running. It counts as one
		// extra row in the list.
		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_footer_more, null);
		moreLayout = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		moreLayout.setVisibility(View.GONE);
		listView.addFooterView(footerView);
		Intent cloudService = new Intent(getActivity(),
				ResourceCloudService.class);
		// With flags 0 (no BIND_AUTO_CREATE), the binding connects only if the service is already
		// running. Until then cloudService stays null.
		getActivity().bindService(cloudService, this, 0);

		// load data
		if (getArguments() != null) {
			// Only search mode with a keyword loads here. Category mode waits for the host to
			// supply a cataId and call loadData.
			searchMode = getArguments().getBoolean("isSearch", false);
			keyWord = getArguments().getString("keyWord");
			if (searchMode && keyWord != null) {
				loadData(false);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_audio_content, null);
		listView = (ListView) contentView.findViewById(R.id.contentLv);
		waitBar = contentView.findViewById(R.id.waitPressBar);
		return contentView;
	}

	@Override
	public void onDestroy() {
		// Cancelling the pending task keeps its callbacks from touching views after the fragment
		// is gone.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
		// Matches the bindService call in onActivityCreated.
		getActivity().unbindService(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the footer row gives a position equal to channels.size(), so that tap is
		// ignored.
		if (position >= channels.size()) {
			return;
		}
		RssChannelInfo channelInfo = channels.get(position);
		AudioChannelInfo audioInfo = new AudioChannelInfo();
		audioInfo.setDxid(channelInfo.getUuid());
		audioInfo.setName(channelInfo.getChannel());
		Intent intent = new Intent(getActivity(), AudioPlayerActivity3.class);
		intent.putExtra("audioInfo", audioInfo);
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// detect scroll to bottom
		if (totalItemCount == firstVisibleItem + visibleItemCount
				&& totalItemCount > 2 && !loading) {
			if (pageIndex < pageCount) {
				// The index is incremented before loadData, so the request URL asks for the next
				// page: with pageIndex 2 and pageCount 3, page 3 is fetched.
				pageIndex++;
				loadData(true);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		cloudService = (ResourceCloudService.LocalBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	public void loadData(final boolean loadMore) {
		// A fresh load resets paging, so the URL asks for page 1.
		if (!loadMore) {
			pageIndex = 1;
			pageCount = 1;
		}
		// Cancelling any running task stops an older request from adding its rows to the new list.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
		loadTask = new ChannelLoadTask(getActivity());
		loadTask.setCallback(new DefaultTaskCallback() {
			@Override
			public void onPreExecute() {
				// A fresh load empties the adapter and shows the central wait bar. A load-more
				// keeps the existing rows and shows the footer spinner instead.
				if (!loadMore) {
					listView.setFooterDividersEnabled(false);

					waitBar.setVisibility(View.VISIBLE);
					moreLayout.setVisibility(View.GONE);
					adapter.clearItems();
				} else {
					listView.setFooterDividersEnabled(true);
					moreLayout.setVisibility(View.VISIBLE);
				}
				loading = true;
			}

			@Override
			public void onUpdateProgress(Object obj) {
				// Channels arrive one at a time as progress updates and are appended as they come.
				adapter.addItem((RssChannelInfo) obj);
			}

			@Override
			public void onPostExecute(Object obj) {
				waitBar.setVisibility(View.GONE);
				listView.setFooterDividersEnabled(true);
				moreLayout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				loading = false;
				LoadResult result = (LoadResult) obj;
				// The server's page numbers replace the local ones.
				pageIndex = result.getPageIndex();
				pageCount = result.getPageCount();
				// The "no result" toast appears only for an empty first page of a search, not for
				// an empty category or a load-more.
				if ((searchMode)
						&& !loadMore
						&& adapter.getCount() == 0) {
					ToastUtils2.showToast(getActivity(), R.string.no_search_result_try_other_keyword);
				}
			}
		});
		loadTask.setSubscriptionDao(SubscriptionDao.getInstance(getActivity()));
		// searchMode picks between the keyword search URL and the category URL. Both URLs carry
		// the current pageIndex.
		if (searchMode) {
			loadTask.execute(new String[] { ApiUrls2.scribeAudioSearchUrl(keyWord,
					pageIndex) });
		} else {
			loadTask.execute(new String[] { ApiUrls2.scribeCataResUrl(cataId,
					4, pageIndex) });
		}
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	/**
	 * Lets the host hide the wait bar when no load will start, for example when there are no
	 * categories.
	 */
	public void hideWaitBar() {
		waitBar.setVisibility(View.GONE);
	}

	@Override
	public void onAddChannel(RssChannelInfo channel, long downloadId) {
		if (cloudService != null) {
			cloudService.addChannel(channel, downloadId);
		}
		// The change notification is sent even when the service is not bound.
		RssUtils.notifyChannelChanged(getActivity());
	}

	@Override
	public void onRemoveChannel(RssChannelInfo channel) {
		if (cloudService != null) {
			cloudService.removeChannel(channel);
		}
	}
}
