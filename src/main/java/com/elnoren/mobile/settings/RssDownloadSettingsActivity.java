/*
 * Lets the user pick which subscribed collections download for offline reading and whether
 * downloads need Wi-Fi. On create it finds views, sets up swipe-to-close, and loads this user's
 * type 5 and type 2 collections from SubscriptionDao, skipping fixed-site entries. It also binds
 * to RssDownloadService without creating it. Each selection change writes the offline flag to the
 * store and updates offlineCount and the "selected" label. It also adds or removes a queue item
 * through the binder when connected. The Wi-Fi switch saves the config and can let an active queue
 * go on over mobile data. onResume reloads the list when ResourceTimeStore reports a new update
 * time.
 */
package com.elnoren.mobile.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.rss.RssDownloadCollectionsInfo;
import com.elnoren.mobile.rss.RssDownloadService;
import com.elnoren.study.account.AccountManager;
import android.widget.Switch;

import app.net.http2.ActivitySwipeHelper;
import app.net.http2.GestureCallback;
import app.base.BaseActivity;
import app.core.feature.rss.FontConfig;
import rss.subscription.FontConfigDao;
import rss.subscription.ResourceTimeStore;
import rss.subscription.SubscriptionDao;
import app.core.feature.settings.CollectionsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面
 */
public class RssDownloadSettingsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, ServiceConnection {

	/**
	 * Set to this activity in onCreate.
	 */
	public Context context;

	public List<RssCollectionsInfo> collections;
	public CollectionsAdapter adapter;
	public SubscriptionDao collectionsStore;

	public FontConfig downloadSetting;             // 离线下载配置
	public FontConfigDao downloadConfigStore;

	public TextView titleView;
	public Button backButton;
	public ListView listView;
	public Switch wifiOnlySwitch;   // 只在Wifi环境下下载
	public Switch allOnlineSwitch;  // 全部设置为在线观看
	public TextView selectedCountView;// 已经选择的资源
	public CheckBox selectAllBox;  // 选择全部

	/**
	 * Stays null until the service connects; every use checks for null, so changes made before
	 * connecting only reach the store.
	 */
	public RssDownloadService.DownloadBinder serviceBinder;
	public RssDownloadService.DownloadController serviceController;

	public GestureDetector gestureDetector; //手势识别

	public long lastUpdateTime = 0;  // 最近更新时间(变化时重新加载界面)
	public int offlineCount = 0; // 已选择要下载的资源数目

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be injected before initData, which uses the list view, switches and label.
		setContentView(R.layout.rss_download_settings);
		context = this;
		// 注入控件
		injectViews();
		initGesture();
		// 初始化数据
		initData();
		// 准备服务
		bindService(new Intent(this, RssDownloadService.class), this, 0);
	}

	@Override
	public void onDestroy() {
		unbindService(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The local shadows the field; the list reloads only when the stored time differs from the
		// one last seen.
		long lastUpdateTime = ResourceTimeStore.getLastUpdateTime(this);
		if(lastUpdateTime != this.lastUpdateTime) {
			this.lastUpdateTime = lastUpdateTime;
			loadCollections();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * loadCollections runs before any checked-change listener is attached, and the Wi-Fi switch is
	 * set before its listener. So these first setChecked calls do not reach onCheckedChanged.
	 */
	private void initData() {
		collectionsStore = SubscriptionDao.getInstance(getApplicationContext());
		collections = new ArrayList<RssCollectionsInfo>();
		loadCollections();
		adapter = new CollectionsAdapter(this, collections);
		adapter.setOnItemStateListener(new CollectionsAdapter.OnItemStateListener() {

			@Override
			public void onStateChanged(RssCollectionsInfo collections,
					boolean checked) {
				updateCollectionState(collections, checked);
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		String uid = AccountManager.getInstance().getAccountInfo().getUid();
		downloadConfigStore = FontConfigDao.getInstance(getApplicationContext());
		downloadSetting = downloadConfigStore.findByUid(uid);
		if (null == downloadSetting) {
			downloadSetting = new FontConfig();
			downloadSetting.setUid(uid);
			downloadSetting.setWifiOnly(0);
		}
		// A stored wifi-only value of 1 shows the switch on; anything else shows it off.
		wifiOnlySwitch.setChecked(downloadSetting.getWifiOnly() == 1);
		wifiOnlySwitch.setOnCheckedChangeListener(this);
		allOnlineSwitch.setOnCheckedChangeListener(this);
		selectAllBox.setOnCheckedChangeListener(this);

		lastUpdateTime = ResourceTimeStore.getLastUpdateTime(this);
	}


	private void initGesture() {
		gestureDetector = new GestureDetector(this, new GestureCallback(this) {
			@Override
			public void onSwipe() {
				ActivitySwipeHelper.finishActivity(RssDownloadSettingsActivity.this);
			}
		});
	}

	/**
	 * 注入控件
	 */
	private void injectViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("离线管理");
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		findViewById(R.id.btnDone).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.lv_downLoadSettingList);
		wifiOnlySwitch = (Switch) findViewById(R.id.swh_OnlyWifi);
		allOnlineSwitch = (Switch) findViewById(R.id.swh_AllOnline);
		selectAllBox = (CheckBox) findViewById(R.id.cbSelecteAll);
		selectedCountView = (TextView) findViewById(R.id.tvSelectedCount);
	}

	/**
	 * 加载所有资源课程
	 */
	public void loadCollections() {

		// Refills the existing list object in place, so the adapter already bound to it shows the
		// new rows after notifyDataSetChanged.
		List<RssCollectionsInfo> collections = collectionsStore.findByUnit(AccountManager.getInstance().getAccountInfo().getFid(),
				AccountManager.getInstance().getAccountInfo().getUid());
		this.collections.clear();
		offlineCount = 0;
		if (null != collections) {
			for (RssCollectionsInfo info : collections) {
				if (info.getSiteId().startsWith(getString(R.string.fixed_site_id_header)))
					continue; // 跳过固定站点的资源
				if(info.getResourceType() == 5
						|| info.getResourceType() == 2) {
					this.collections.add(info);
					if(info.getReadOffline() == 1) {
						offlineCount++;
					}
				}
				
			}
		}
		// With no collections, 0 == 0, so both the switch and the select-all box end up checked.
		if(offlineCount == this.collections.size()) {
			allOnlineSwitch.setChecked(true);
			selectAllBox.setChecked(true);
		} else {
			allOnlineSwitch.setChecked(false);
			selectAllBox.setChecked(false);
		}
		// Example: 2 of 5 offline gives the resource prefix followed by "2/5".
		selectedCountView.setText(getString(R.string.selected_count) + offlineCount + "/" + this.collections.size());
	}

	/**
	 * 更新状态(添加/移除下载)
	 */
	public void updateCollectionState(RssCollectionsInfo collections , boolean checked) {
		// The store is updated whether or not the service is bound; the queue item is added or
		// removed only when serviceBinder exists.
		RssDownloadCollectionsInfo downloadInfo = new RssDownloadCollectionsInfo(collections);
		if (checked) {
			if(serviceBinder != null) {
				serviceBinder.addItem(downloadInfo);
			}
			collectionsStore.setReadOffline(AccountManager.getInstance().getAccountInfo().getFid(),
					AccountManager.getInstance().getAccountInfo().getUid(), collections.getSiteId());
			offlineCount++;
			// Checking select-all here also runs onCheckedChanged; since every item is already
			// offline, nothing more is queued.
			if(offlineCount == this.collections.size()) {
				allOnlineSwitch.setChecked(true);
				selectAllBox.setChecked(true);
			}
		} else {
			collectionsStore.clearReadOffline(AccountManager.getInstance().getAccountInfo().getFid(),
					AccountManager.getInstance().getAccountInfo().getUid(), collections.getSiteId());
			// The count drops before select-all is unchecked, so the guard in onCheckedChanged
			// sees fewer than all selected and returns without clearing the other items.
			offlineCount--;
			allOnlineSwitch.setChecked(false);
			selectAllBox.setChecked(false);
			if(serviceBinder != null) {
				serviceBinder.removeItem(downloadInfo);
			}
		}
		selectedCountView.setText(getString(R.string.selected_count) + offlineCount + "/" + this.collections.size());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Buttons other than the Wi-Fi switch and the select-all box, including allOnlineSwitch,
		// have no effect here.
		if(buttonView.getId() == R.id.swh_OnlyWifi) {    // wifi限制
			downloadSetting.setWifiOnly(isChecked ? 1 : 0);
			downloadConfigStore.save(downloadSetting);
			// Mobile data is allowed and the next item started only when the limit is turned off
			// while a controller exists that is neither finished nor paused.
			if(!isChecked
					&& serviceController!= null
					&& !serviceController.isFinished()
					&& !serviceController.isPaused()) {// 取消Wifi限制下载，剩余的队列继续下载
				serviceController.setAllowMobileData(true);
				serviceController.next();
			}
		} else if(buttonView.getId() == R.id.cbSelecteAll) {  // 全选

			if(isChecked) {// 将全部课程设置为离线下载
				for (RssCollectionsInfo info : collections) {
					// Only items not yet offline are flagged and queued, so already-queued items
					// are not added twice.
					if(info.getReadOffline() == 0) {
						info.setReadOffline(1);
						RssDownloadCollectionsInfo downloadInfo = new RssDownloadCollectionsInfo(info);
						if(serviceBinder != null) {
							serviceBinder.addItem(downloadInfo);
						}
						collectionsStore.setReadOffline(AccountManager.getInstance().getAccountInfo().getFid(),
								AccountManager.getInstance().getAccountInfo().getUid(), info.getSiteId());
					}
				}
				offlineCount = collections.size();
				adapter.notifyDataSetChanged();
			} else { // 将离线下载还原为在线观看
				// Clearing runs only when all items were selected. Example: with 4 of 5 selected,
				// the early return keeps those 4 offline.
				if(offlineCount < collections.size()) {
					return;
				}
				for (RssCollectionsInfo info : collections) {
					info.setReadOffline(0);
					collectionsStore.clearReadOffline(AccountManager.getInstance().getAccountInfo().getFid(),
							AccountManager.getInstance().getAccountInfo().getUid(), info.getSiteId());
				}
				if(serviceBinder != null) {
					serviceBinder.clearAll();
				}
				offlineCount = 0;
				adapter.notifyDataSetChanged();
			}
			selectedCountView.setText(getString(R.string.selected_count) + offlineCount + "/" + this.collections.size());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The row's flag is flipped before updateCollectionState, so the redrawn adapter shows the
		// new state.
		if (position >= 0 && position < collections.size()) {
			RssCollectionsInfo item = collections.get(position);
			// 设置课程状态，在线/离线
			if (item.getReadOffline() == 1) {
				item.setReadOffline(0);
				updateCollectionState(item, false);
			} else {
				item.setReadOffline(1);
				updateCollectionState(item, true);
			}

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		serviceBinder = (RssDownloadService.DownloadBinder) service;
		if(serviceBinder != null) {
			// The config is handed over on each connection, and the controller is kept for the
			// Wi-Fi switch.
			serviceBinder.setSetting(downloadSetting);
			serviceController = serviceBinder.getController();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector first so a swipe can close the screen, then to
		// default handling.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
