/*
 * Backs a home page with recent-use records, recommended ads and channel data, each fetched from a
 * repository singleton and published through a MediatorLiveData. The ads and channel loads skip
 * loading states, and all three loads detach their source after the first value they act on.
 * Channel data that arrives with a true status is serialized to JSON and stored in shared
 * preferences under the account puid. readLastChannel reads that cache back, and loadLastChannel
 * runs it off the main thread. updateLoadTag compares a server timestamp with the stored one to
 * decide whether the page prefs are stale, and buildRecentList turns recentLogs into display rows.
 */
package com.elnoren.mobile.study.home.mainpage.Viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelData;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.study.account.AccountManager;

import app.network.Resource2;
import app.util2.CommonUtils2;
import app.util2.SharedPrefs;
import app.home.ads.AdsRepository;
import app.home.recommend.RecommendRepository;
import home.recent.api.RecordRepository;
import json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public class MainPage2ViewModel extends AndroidViewModel {

    public final static String KEY_LAST_CHANNEL = "_last_channel";
    public final static String KEY_LAST_LOAD_TAG = "_mainpage_last_loadTag";
    public final static String KEY_SEARCH_STATE = "_search_state";
    public final static String DIVIDER_RECENT_ID = "id_divider_recent_use";
    public final static String FOOTER_RECENT_ID = "id_footer_recent_use";
    public final static String PREF_MAINPAGE_PAGE = "sp_mainpage_page";

    /**
     * Static and mutable, so it is shared by every instance; buildRecentList uses it both as the
     * row cap in mode 0 and as the threshold for adding the footer.
     */
    public static int maxRecentSize = 5;

    /**
     * buildRecentList treats any value other than 0 as show-all.
     */
    public int displayMode = 0; //只有0 and 1, 0:默认模式, 最多显示maxRecentSize个最近使用, 1:全部显示模式

    /**
     * Only buildRecentList reads this; loadRecentUse publishes to recentLogsLiveData and never
     * fills this list.
     */
    public List<ResourceLog> recentLogs = new ArrayList<>();


    public MediatorLiveData<List<ResourceLog>> recentLogsLiveData = new MediatorLiveData<>();
    /**
     * Holds the last successful non-null ads and stays null until one arrives.
     */
    public RecommendAdsData recommendAds;
    public MediatorLiveData<RecommendAdsData> adsLiveData = new MediatorLiveData<>();
    public MediatorLiveData<ResponseData<ChannelData>> channelLiveData = new MediatorLiveData<>();
    public ChannelData channelData;

    public MainPage2ViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<RecommendAdsData> getRecommendAdsLiveData(){
        return adsLiveData;
    }

    public void loadRecommendAds(){
        LiveData<Resource2<RecommendAdsData>> source=
            AdsRepository.getInstance().loadAds();
        adsLiveData.addSource(source, new Observer<Resource2<RecommendAdsData>>() {
            @Override
            public void onChanged(@Nullable Resource2<RecommendAdsData> resource) {
                // Returning before removeSource keeps the mediator observing until the source
                // settles; on failure nothing is set, so adsLiveData keeps its previous value.
                if(resource.isLoading()){
                    return;
                }
                adsLiveData.removeSource(source);
                if(resource.isSuccess()){
                    RecommendAdsData ads=resource.data;
                    if(ads!=null){
                        recommendAds=ads;
                        adsLiveData.setValue(ads);
                    }
                }
            }
        });
    }

    public void loadRecentUse() {
        LiveData<List<ResourceLog>> source =
                RecordRepository.getInstance().getRecentLogs(getApplication());
        recentLogsLiveData.addSource(source, new Observer<List<ResourceLog>>() {
            @Override
            public void onChanged(@Nullable List<ResourceLog> resourceLogs) {
                // With no loading check here, the first emission is treated as final; the divider
                // is inserted into the received list itself so the header row comes before the
                // entries.
                recentLogsLiveData.removeSource(source);
                ResourceLog divider = new ResourceLog();
                divider.setCataid(DIVIDER_RECENT_ID);
                resourceLogs.add(0, divider);
                recentLogsLiveData.setValue(resourceLogs);
            }
        });
    }

    public void loadChannelData() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<Resource2<ResponseData<ChannelData>>> source =
                RecommendRepository.getInstance().fetchChannelData(puid);
        channelLiveData.addSource(source, new Observer<Resource2<ResponseData<ChannelData>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseData<ChannelData>> resource) {
                if (resource.isLoading()) {
                    return;
                }
                channelLiveData.removeSource(source);
                if (resource.isSuccess()) {
                    ResponseData<ChannelData> reply = resource.data;
                    // Any successful reply is published, even one that is null or has a false
                    // status; channelData and the cache change only when the status is true and
                    // the data is non-null.
                    channelLiveData.setValue(reply);
                    if (reply != null && reply.isStatus()) {
                        channelData = reply.getData();
                        if (channelData != null) {
                            saveLastChannel(JsonParser.getInstance().toJson(channelData));
                        }
                    }
                } else {
                    // Publishing null on failure tells observers the load ended without data.
                    channelLiveData.setValue(null);
                }
            }
        });
    }

    public RecommendAdsData getRecommendAds() {
        return recommendAds;
    }

    public LiveData<ChannelData> loadLastChannel() {
        final MutableLiveData<ChannelData> liveData = new MutableLiveData<>();
        // The prefs read runs on the io scheduler and the result is delivered on the main thread,
        // where MutableLiveData.setValue must be called. A null result leaves liveData without a
        // value.
        Observable.create(
                new ObservableOnSubscribe<ChannelData>() {
                    @Override
                    public void subscribe(ObservableEmitter<ChannelData> e) throws Exception {
                        e.onNext(readLastChannel());
                        e.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<ChannelData>() {
                            @Override
                            public void accept(ChannelData channelData) throws Exception {
                                if (channelData != null) {
                                    liveData.setValue(channelData);
                                }
                            }
                        });
        return liveData;
    }

    public LiveData<Resource2<ResponseData<RefreshData>>> fetchRefreshData() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return RecommendRepository.getInstance().fetchRefresh(puid);
    }

    /**
     * This blocks on a preferences read, so it is meant to be called off the main thread, as
     * loadLastChannel does. It reads the same file and key that saveLastChannel writes, and
     * returns an empty ChannelData rather than null when nothing is stored.
     */
    public ChannelData readLastChannel() {
        Context context = getApplication().getApplicationContext();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String prefName = "sp_mainpage_data";
        String json = SharedPrefs.getString2(context, prefName, puid + KEY_LAST_CHANNEL, "");
        if (CommonUtils2.isBlank(json)) {
            return new ChannelData();
        }
        return JsonParser.getInstance().fromJson(json, ChannelData.class);
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    public LiveData<Boolean> updateRecentLog(ResourceLog log, int isHide) {
        return RecordRepository.getInstance().updateRecordStatus(getApplication(), log, isHide);
    }

    public LiveData<Boolean> updateRecentLogState(ResourceLog log) {
        return RecordRepository.getInstance().removeRecord(getApplication(), log);
    }

    public LiveData<Resource2<String>> submitRecentLog(ResourceLog log, int count) {
        return RecordRepository.getInstance().uploadRecord(log, count);
    }

    /**
     * Example: no tag is stored yet, so the read returns 0; the server sends 42, which differs, so
     * the whole page prefs file is cleared, 42 is written and true is returned. Calling again with
     * 42 returns false and writes nothing. The channel cache lives in a separate file and is not
     * cleared.
     */
    public boolean updateLoadTag(RefreshData data) {
        if (null == data) {
            return false;
        }
        long loadTag = data.getTaskTimestamp();
        boolean shouldReload = false;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String prefName = PREF_MAINPAGE_PAGE;
        long lastLoadTag = SharedPrefs.getLong2(getApplication(), prefName, puid + KEY_LAST_LOAD_TAG, 0L);
        if (loadTag != lastLoadTag) {
            shouldReload = true;
        }
        if (shouldReload) {
            // Clearing before the put matters; in the reverse order the clear would also erase the
            // tag just written.
            SharedPrefs.clearPrefs(getApplication(), prefName);
            SharedPrefs.putLong(getApplication(), prefName, puid + KEY_LAST_LOAD_TAG, loadTag);
        }
        return shouldReload;
    }


    /**
     * The key includes the puid, so each account keeps its own cached channel.
     */
    public void saveLastChannel(String data) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        SharedPrefs.putString(getApplication().getApplicationContext(), "sp_mainpage_data",
                puid + KEY_LAST_CHANNEL, data);
    }

    public LiveData<List<ResourceLog>> getRecentLogs() {
        return recentLogsLiveData;
    }

    /**
     * Example with maxRecentSize 5: 8 logs in mode 0 give a divider, 5 logs and a footer (7 rows);
     * in mode 1 they give a divider, 8 logs and a footer (10 rows). 3 logs give a divider and 3
     * rows, and an empty or null list gives the divider alone.
     */
    public List<ResourceLog> buildRecentList(int displayMode){
        this.displayMode = displayMode;
        List<ResourceLog> result=new ArrayList<>();
        ResourceLog divider=new ResourceLog();
        divider.setCataid(DIVIDER_RECENT_ID);
        result.add(divider);
        if (recentLogs == null || recentLogs.isEmpty()) {
            return result;
        }
        int size = recentLogs.size();
        if (this.displayMode == 0) {
            int subsize = Math.min(maxRecentSize, size);
            // addAll copies the entries of the subList view into result, so result holds its own
            // references.
            result.addAll(recentLogs.subList(0, subsize));
        } else {
            result.addAll(recentLogs);
        }
        // The footer depends on the total size and not on the mode, so it appears in both modes
        // whenever there are more logs than the cap.
        if (size > maxRecentSize) {
            ResourceLog footer = new ResourceLog();
            footer.setCataid(FOOTER_RECENT_ID);
            result.add(result.size(), footer);
        }
        return result;
    }

    public ChannelData getChannelData() {
        return channelData;
    }

    public LiveData<ResponseData<ChannelData>> getChannelLiveDataView() {
        return channelLiveData;
    }
}
