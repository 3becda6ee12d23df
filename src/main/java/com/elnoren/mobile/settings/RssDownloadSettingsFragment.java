/*
 * Lists the current account's subscriptions that can be read offline and lets the user toggle each
 * one, toggle all of them at once, and choose Wi-Fi-only downloading. loadCollections filters the
 * DAO rows into collections and counts the ones flagged for offline reading in offlineCount, which
 * decides the all-online switch. Every toggle writes the flag through SubscriptionDao and, once
 * the download service is bound, adds or removes a download item on its binder. Changes made
 * before onServiceConnected are stored but not queued to the service. onResume reloads the list
 * when the stored collections update time has moved.
 */
package com.elnoren.mobile.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.rss.RssDownloadCollectionsInfo;
import com.elnoren.mobile.rss.RssDownloadService;
import com.elnoren.study.account.AccountManager;
import android.widget.Switch;

import app.core.feature.rss.FontConfig;
import rss.subscription.FontConfigDao;
import rss.subscription.ResourceTimeStore;
import rss.subscription.SubscriptionDao;
import app.core.feature.settings.CollectionsAdapter;

import java.util.ArrayList;
import java.util.List;

/** 离线设置 */
public class RssDownloadSettingsFragment extends Fragment implements AdapterView.OnItemClickListener,
                                                                 CompoundButton.OnCheckedChangeListener,
                                                                 ServiceConnection {

    public ListView       downloadSettingList;
    public Switch         onlyWifiSwitch;
    public Switch         allOnlineSwitch;
    public Context        context;

    public SubscriptionDao                          collectionDao;
    /**
     * Cleared and refilled in place by loadCollections, so the reference handed to the adapter in
     * initData is never replaced.
     */
    public List<RssCollectionsInfo>   collections;
    public CollectionsAdapter                    adapter;
    /**
     * Null until onServiceConnected, so every use checks for null first.
     */
    public  RssDownloadService.DownloadBinder              binder;//下载服务的接口
    public  RssDownloadService.DownloadController              downloader;//下载服务
    public FontConfig downloadSettings;//下载设置
    public FontConfigDao settingsStore;
    /**
     * Collections update time seen at the last load; onResume compares against it.
     */
    public long               lastRefreshTime         = 0;
    /**
     * Number of entries in collections whose readOffline is 1; the all-online switch is checked
     * exactly when this equals collections.size().
     */
    public int                offlineCount            = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rss_download_settings, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // initViews must come first because initData and loadCollections use the list and both
        // switches.
        initViews();
        initData();

        // Flags 0 do not create the service, so onServiceConnected only arrives if the service is
        // running by other means.
        context.bindService(new Intent(context, RssDownloadService.class), this, 0);
    }


    private void initViews() {
        downloadSettingList = getActivity().findViewById(R.id.lv_downLoadSettingList);
        onlyWifiSwitch = getActivity().findViewById(R.id.swh_OnlyWifi);
        allOnlineSwitch = getActivity().findViewById(R.id.swh_AllOnline);
    }

    private void initData() {
        collectionDao = SubscriptionDao.getInstance(getActivity().getApplicationContext());
        collections = new ArrayList<>();
        // Runs before the switch listeners are attached at the end of initData, so its setChecked
        // on the all-online switch does not reach onCheckedChanged.
        loadCollections();

        adapter = new CollectionsAdapter(context, collections);
        adapter.setOnItemStateListener(new CollectionsAdapter.OnItemStateListener() {
            @Override
            public void onStateChanged(RssCollectionsInfo collection, boolean isChecked) {
                updateDownload(collection, isChecked);
            }
        });
        downloadSettingList.setAdapter(adapter);
        downloadSettingList.setOnItemClickListener(this);

        final String uid = AccountManager.getInstance().getAccount().getUid();
        settingsStore = FontConfigDao.getInstance(getActivity().getApplicationContext());
        downloadSettings = settingsStore.findByUid(uid);
        // With no stored row, defaults to Wi-Fi-only off; the row is saved only when the Wi-Fi
        // switch changes.
        if (downloadSettings == null) {
            downloadSettings = new FontConfig();
            downloadSettings.setUid(uid);
            downloadSettings.setOnlyWifi(0);
        }
        // Restored before the listener is set, so restoring the state neither saves nor starts a
        // download.
        onlyWifiSwitch.setChecked(downloadSettings.getOnlyWifi() == 1);
        onlyWifiSwitch.setOnCheckedChangeListener(this);
        allOnlineSwitch.setOnCheckedChangeListener(this);

        lastRefreshTime = ResourceTimeStore.getCollectionsUpdateTime(context);

    }

    public void loadCollections() {
        // Rows are looked up by the account's fid and uid together.
        List<RssCollectionsInfo> data = collectionDao.findByUnit(AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance()
                .getAccount().getUid());

        collections.clear();
        offlineCount = 0;
        if (data != null) {
            for (RssCollectionsInfo channel : data) {
                // Site ids that begin with the fixed header string are always left out.
                if ((channel.getSiteId().startsWith(getString(R.string.fixed_site_id_header)))) {
                    continue;
                }
                // Only resource types 5 and 2 are listed; e.g. rows of type 5 (flag 1), 2 (flag 0)
                // and 3 (flag 1) give two entries and offlineCount 1, so the switch goes off.
                if (channel.getResourceType() == 5 || channel.getResourceType() == 2) {
                    collections.add(channel);
                    if (channel.getReadOffline() == 1) {
                        offlineCount++;
                    }
                }
            }
        }
        // An empty list gives 0 == 0 and checks the switch. When called from onResume the listener
        // is attached: unchecking returns early because offlineCount is below the size, and
        // checking finds every entry already at 1.
        allOnlineSwitch.setChecked(offlineCount == collections.size());
    }

    /**
     * Persists the flag and keeps offlineCount and the all switch in step; onItemClick sets the
     * entry's own readOffline before calling this.
     */
    public void updateDownload(RssCollectionsInfo collections, boolean state) {
        final RssDownloadCollectionsInfo download = new RssDownloadCollectionsInfo(collections);
        if (state) {
            if (binder != null) {
                binder.addItem(download);
            }
            collectionDao.setReadOffline(AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getUid(),
                    collections.getSiteId());
            offlineCount++;
            if (offlineCount == this.collections.size()) {
                // This fires onCheckedChanged(true), whose loop adds nothing because every entry
                // is already at 1.
                allOnlineSwitch.setChecked(true);
            }
        } else {
            collectionDao.clearReadOffline(AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getUid(),
                    collections.getSiteId());
            // The decrement must happen before setChecked(false): the switch handler then sees
            // offlineCount below the size and returns instead of clearing every entry.
            offlineCount--;
            allOnlineSwitch.setChecked(false);
            if (binder != null) {
                binder.removeItem(download);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the bindService call in onActivityCreated.
        context.unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binder = (RssDownloadService.DownloadBinder) service;
        // 调用服务的方法
        if (binder != null) {
            // Hands the stored download settings to the service before taking its controller.
            binder.setSetting(downloadSettings);
            downloader = binder.getController();
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == R.id.swh_OnlyWifi) { //onlywifi开关
            downloadSettings.setOnlyWifi(isChecked ? 1 : 0);
            // Saved on every change, so the stored row exists from the first toggle on.
            settingsStore.save(downloadSettings);
            if (!isChecked) {//取消仅wifi同步
                // When Wi-Fi-only is turned off, the downloader is restarted only if it is neither
                // running nor finished.
                if (downloader != null && !downloader.isRunning() && !downloader.isFinished()) {
                    downloader.setActive(true);
                    downloader.start();
                }
            }
        } else if (compoundButton.getId() == R.id.swh_AllOnline) {
            if (isChecked) {
                for (RssCollectionsInfo collection : collections) {
                    // Only entries still at 0 are queued and persisted, so entries that are
                    // already on are not added twice.
                    if (collection.getReadOffline() == 0) {
                        collection.setReadOffline(1);
                        final RssDownloadCollectionsInfo download = new RssDownloadCollectionsInfo(collection);
                        if (binder != null) {
                            binder.addItem(download);
                        }
                        collectionDao.setReadOffline(AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getUid(),
                                collection.getSiteId());
                    }
                }
                // Every entry is now on, which restores the invariant offlineCount == size.
                offlineCount = collections.size();
                adapter.notifyDataSetChanged();
            } else {
                // An uncheck caused by updateDownload clearing one entry lands here; e.g. 3
                // entries with one cleared leaves offlineCount 2 < 3, so nothing else is cleared.
                if (offlineCount < collections.size()) {
                    return;
                }
                for (RssCollectionsInfo collection : collections) {
                    collection.setReadOffline(0);
                    collectionDao.clearReadOffline(AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getUid(),
                            collection.getSiteId());
                }
                if (binder != null) {
                    // One clearAll call replaces a removeItem call for each entry.
                    binder.clearAll();
                }
                offlineCount = 0;
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Ignores positions outside the list, such as header or footer rows.
        if (position < 0 || position >= collections.size()) {
            return;
        }

        RssCollectionsInfo collection = collections.get(position);

        if (collection.getReadOffline() == 1) {
            collection.setReadOffline(0);
            updateDownload(collection, false);
        } else {
            collection.setReadOffline(1);
            updateDownload(collection, true);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        long refreshTime = ResourceTimeStore.getCollectionsUpdateTime(context);
        // Reloads only when the stored time differs, so returning without changes keeps the
        // current list.
        if (refreshTime != lastRefreshTime) {
            lastRefreshTime = refreshTime;
            loadCollections();
            adapter.notifyDataSetChanged();
        }
    }
}
