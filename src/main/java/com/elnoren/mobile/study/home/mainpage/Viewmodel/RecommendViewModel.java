/*
 * Drives the recommendation feed for one channel. loadRecommendPage serves the general feed with
 * refresh and load-more paging; loadFilteredPage serves a channel list with a sort order. Both
 * publish through the shared responseLiveData and share loadedPage and totalPages, so switching
 * between them continues from the other's paging state. The general feed also saves its page
 * number and last response in shared preferences, keyed by account and currentChannel;
 * restoreLoadPage and loadCachedResponse read these back, so setCurrentChannel must run before
 * them. The remaining methods send praise, dislike, report and view-tracking requests, and
 * drainExpired picks out which viewed items are ready to report.
 */
package com.elnoren.mobile.study.home.mainpage.Viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelSortType;
import com.elnoren.mobile.study.home.mainpage.bean.PraiseItem;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import app.network.Resource2;
import app.util2.SharedPrefs;
import app.home.recommend.RecommendRepository;
import app.home.channelfilter.RecommendListModel;
import app.log.Logger;
import json.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public class RecommendViewModel extends AndroidViewModel {
    /**
     * Keys in this file combine the puid, an underscore, the channel id (0 when no channel is set)
     * and one of these suffixes. For example, puid u1 and channel 7 give u1_7_last_data.
     */
    public static final String PREF_MAINPAGE_DATA = "sp_mainpage_data";
    public static final String KEY_LAST_DATA = "_last_data";
    public static final String KEY_LAST_LOAD_PAGE = "_mainpage_last_loadpage";

    public RecommendListModel dataHelper = new RecommendListModel();
    public MediatorLiveData<RecommendResponse> responseLiveData = new MediatorLiveData<>();
    public ChannelItem currentChannel;
    public int loadedPage = 0;
    /**
     * Set from isRefresh in loadRecommendPage and from isLoadMore in loadFilteredPage, so its
     * meaning depends on which loader ran last.
     */
    public boolean filterOn = false;
    public int totalPages = 0;
    /**
     * Position within the refresh sequence. Only loadRecommendPage sets it, and each refresh
     * requests one past it.
     */
    public int loadedIndex = 0;
    public ChannelSortType sortType;

    public RecommendViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    public boolean isFilterOn() {
        return filterOn;
    }

    public void saveCachedResponse(String json) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String prefName = PREF_MAINPAGE_DATA;
        int channelId = currentChannel == null ? 0 : currentChannel.getId();
        SharedPrefs.putString(getApplication().getApplicationContext(), prefName,
                puid + "_" + channelId + KEY_LAST_DATA, json);
    }

    /**
     * Reads the cache on the calling thread through the trampoline scheduler and delivers on the
     * main thread. A null read becomes an empty response. Observers see a value only when the
     * response carries a non-null data list.
     */
    public MutableLiveData<RecommendResponse> loadCachedResponse() {
        final MutableLiveData<RecommendResponse> liveData = new MutableLiveData<>();
        Observable.create(
                new ObservableOnSubscribe<RecommendResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<RecommendResponse> e) throws Exception {
                        RecommendResponse recommendData = readCachedResponse();
                        if (recommendData == null) {
                            recommendData = new RecommendResponse();
                        }
                        e.onNext(recommendData);
                        e.onComplete();
                    }
                })
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<RecommendResponse>() {
                            @Override
                            public void accept(RecommendResponse recommendData) throws Exception {
                                if (recommendData != null && recommendData.getData() != null) {
                                    liveData.setValue(recommendData);
                                }
                            }
                        });
        return liveData;
    }

    /**
     * The stored page is kept per channel, so currentChannel must be set first. With nothing
     * stored, loadedPage resets to 0.
     */
    public void restoreLoadPage() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        loadedPage = getSavedLoadPage(puid);
    }

    /**
     * With both counters at 0, this is already true before anything has loaded.
     */
    public boolean isLastPage() {
        return loadedPage >= totalPages;
    }

    private RecommendResponse readCachedResponse() {
        Context context = getApplication().getApplicationContext();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String prefName = PREF_MAINPAGE_DATA;
        int channelId = currentChannel == null ? 0 : currentChannel.getId();
        String json = SharedPrefs.getString2(context, prefName, puid + "_" + channelId + KEY_LAST_DATA, "");
        return JsonParser.getInstance().fromJson(json, RecommendResponse.class);
    }

    private void saveLoadPage() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String prefName = "sp_mainpage_page";
        int channelId = currentChannel == null ? 0 : currentChannel.getId();
        SharedPrefs.putInt(getApplication().getApplicationContext(), prefName,
                puid + "_" + channelId + KEY_LAST_LOAD_PAGE, loadedPage);
    }

    /**
     * The name argument takes the place of the puid in the key, so it must be the account puid to
     * match what saveLoadPage writes.
     */
    public int getSavedLoadPage(String name) {
        Context context = getApplication().getApplicationContext();
        String prefName = "sp_mainpage_page";
        int channelId = currentChannel == null ? 0 : currentChannel.getId();
        return SharedPrefs.getInt2(context, prefName, name + "_" + channelId + KEY_LAST_LOAD_PAGE, 0);
    }

    public RecommendListModel getDataHelper() {
        return dataHelper;
    }

    public LiveData<RecommendResponse> getResponseLiveDataView() {
        return responseLiveData;
    }

    /**
     * Chooses the page and index from the flags. Refresh asks for the next page with the next
     * index (type 0); load-more asks for the next page with index 1; a plain load repeats the
     * current page, or page 1 if none is loaded. Example: loadedPage 2 and loadedIndex 3 give page
     * 3 index 4 on refresh, page 3 index 1 on load-more, and page 2 index 1 otherwise.
     */
    public void loadRecommendPage(boolean isRefresh, boolean isLoadMore) {
        filterOn = isRefresh;
        int type = isRefresh ? 0 : 1;
        int index;
        final int page;
        if (isRefresh) {
            page = loadedPage + 1;
            index = loadedIndex + 1;
        } else if (isLoadMore) {
            page = loadedPage + 1;
            index = 1;
        } else {
            page = loadedPage == 0 ? 1 : loadedPage;
            index = 1;
        }
        int channelId = currentChannel == null ? 0 : currentChannel.getId();
        Logger.debug("mainpage", "page: " + page + "      index: " + index + "   channel:" + channelId);
        // Only load-more stops at the end, and only once totalPages is known; a refresh may
        // request a page past the last one.
        if (isLoadMore && totalPages > 0 && page > totalPages) {
            // 已超过最后一页
            return;
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // A success with a true status goes through processRecommend before observers see it.
        // Anything else is wrapped unchanged in a new LiveData, so the observer below handles both
        // paths the same way.
        LiveData<Resource2<RecommendResponse>> recommendHourly =
                Transformations.switchMap(
                        RecommendRepository.getInstance()
                                .fetchRecommend(puid, page, type, index, channelId),
                        resources -> {
                            if (resources.isSuccess() && resources.data != null && resources.data.isStatus()) {
                                return RecommendRepository.getInstance().processRecommend(resources);
                            }
                            MutableLiveData<Resource2<RecommendResponse>> liveData = new MutableLiveData<>();
                            liveData.postValue(resources);
                            return liveData;
                        });

        int finalIndex = index;
        responseLiveData.addSource(recommendHourly, new Observer<Resource2<RecommendResponse>>() {
            @Override
            public void onChanged(Resource2<RecommendResponse> resources) {
                if (resources.isLoading()) {
                    return;
                }
                responseLiveData.removeSource(recommendHourly);
                // Paging state changes only on success, so after a failure the same page is
                // requested again. The page number and the response JSON are then saved under the
                // current channel for restoreLoadPage and loadCachedResponse.
                if (resources.isSuccess() && resources.data != null && resources.data.isStatus()) {
                    loadedPage = page;
                    loadedIndex = finalIndex;
                    totalPages = (int) resources.data.getTotalPage();
                    responseLiveData.setValue(resources.data);
                    saveLoadPage();
                    saveCachedResponse(JsonParser.getInstance().toJson(resources.data));
                } else {
                    responseLiveData.setValue(null);
                }
            }
        });
    }

    /**
     * Unlike loadRecommendPage, this does not save the page or cache the response, and it leaves
     * loadedIndex unchanged. A non-load-more call requests page 1 whenever a channel is set,
     * because the end check can only stop pages above 1.
     */
    public void loadFilteredPage(boolean isLoadMore) {
        filterOn = isLoadMore;
        int page = 1;
        if (isLoadMore) {
            page = loadedPage + 1;
        }
        Logger.debug("mainpage filter", "page: " + page + "      index: ");
        if (totalPages > 0 && page > totalPages) {
            return;
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (currentChannel == null) {
            return;
        }
        int channelId = currentChannel.getId();
        // When the id is -100, the parent channel's id is sent instead. trackRecommendClick and
        // reportViewedItems apply the same mapping.
        if (channelId == -100) {
            channelId = currentChannel.getParentId();
        } else {
            channelId = currentChannel.getId();
        }
        String sort = sortType == null ? "default" : sortType.getSort();
        LiveData<Resource2<RecommendResponse>> recommendHourly =
                Transformations.switchMap(
                        RecommendRepository.getInstance()
                                .fetchChannelRecommend(puid, page, channelId, sort),
                        resources -> {
                            if (resources.isSuccess() && resources.data != null && resources.data.isStatus()) {
                                return RecommendRepository.getInstance().processRecommend(resources);
                            }
                            MutableLiveData<Resource2<RecommendResponse>> liveData = new MutableLiveData<>();
                            liveData.postValue(resources);
                            return liveData;
                        });

        int finalPage = page;
        responseLiveData.addSource(recommendHourly, new Observer<Resource2<RecommendResponse>>() {
            @Override
            public void onChanged(Resource2<RecommendResponse> resources) {
                if (resources.isLoading()) {
                    return;
                }
                responseLiveData.removeSource(recommendHourly);
                if (resources.isSuccess() && resources.data != null && resources.data.isStatus()) {
                    loadedPage = finalPage;
                    totalPages = (int) resources.data.getTotalPage();
                    responseLiveData.setValue(resources.data);
                } else {
                    responseLiveData.setValue(null);
                }
            }
        });
    }

    /**
     * Fire and forget: it subscribes on the io scheduler with no handlers, so the caller gets no
     * result back.
     */
    public void dislikeRecommend(RecommendData data) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        RecommendRepository.getInstance().setPraiseStatus(getApplication(), puid, data.getId())
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    public void praiseRecommend(RecommendData data) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        PraiseItem item = new PraiseItem();
        item.setRecommendId(data.getId());
        item.setPuid(puid);
        RecommendRepository.getInstance().savePraise(getApplication(), item)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    public LiveData<Resource2<TData<PraiseResult>>> getNotePraise(ResNote note) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return RecommendRepository.getInstance().submitPraise(note.getCid(), puid);
    }

    public LiveData<Resource2<ResponseData>> reportRecommend(int reportType, RecommendData data) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return RecommendRepository.getInstance().fetchRecommendDetail(puid, reportType, data.getId() + "");
    }


    public LiveData<Resource2<TData<PraiseResult>>> praiseNote(ResNote notice) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return RecommendRepository.getInstance().fetchPraiseResult(notice.getCid(), puid);
    }

    public LiveData<Resource2<String>> trackRecommendClick(RecommendData data) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String tab = data.getStatId();
        int channelId = currentChannel == null ? 0 : currentChannel.getId();
        if (channelId == -100) {
            channelId = currentChannel.getParentId();
        }
        return RecommendRepository.getInstance().fetchDataPayload(puid, tab, channelId);
    }

    /**
     * 取出1秒前的数据
     */
    public List<RecommendData> drainExpired(List<RecommendData> tempItems, List<RecommendData> filterCaches) {
        // Moves everything in filterCaches into the result and empties filterCaches. Then, while
        // holding the tempItems lock, it takes every item stamped at least 1000 ms ago, removes it
        // from tempItems and resets its timeTag to 0; items with timeTag 0 are skipped. Example:
        // items stamped now-1500, now-400 and 0 leave only the first drained.
        List<RecommendData> expired = new ArrayList<>();
        expired.addAll(filterCaches);
        filterCaches.clear();
        synchronized (tempItems) {
            long now = System.currentTimeMillis();
            ListIterator<RecommendData> iterator = tempItems.listIterator();
            while (iterator.hasNext()) {
                RecommendData data = iterator.next();
                if (data.getTimeTag() > 0 && now - data.getTimeTag() >= 1000) {
                    expired.add(data);
                    data.setTimeTag(0);
                    iterator.remove();
                }
            }
            return expired;
        }
    }

    /**
     * Joins the stat ids with commas and drops the trailing one, so items a and b give a,b. An
     * empty list sends nothing and returns a LiveData holding no value.
     */
    public LiveData<Resource2<String>> reportViewedItems(List<RecommendData> items) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String param = "";
        for (RecommendData t : items) {
            param += t.getStatId() + ",";
        }
        if (param.length() > 0) {
            param = param.substring(0, param.length() - 1);
            int channelId = currentChannel == null ? 0 : currentChannel.getId();
            if (channelId == -100) {
                channelId = currentChannel.getParentId();
            }
            LiveData<Resource2<String>> source =
                    RecommendRepository.getInstance().postDataPayload(puid, param, channelId);
            return source;
        }
        return new MutableLiveData<>();
    }

    public void setCurrentChannel(ChannelItem channelItem) {
        currentChannel = channelItem;
    }

    public void setSortType(ChannelSortType sortType) {
        this.sortType = sortType;
    }

    public ChannelItem getCurrentChannel() {
        return currentChannel;
    }
}
