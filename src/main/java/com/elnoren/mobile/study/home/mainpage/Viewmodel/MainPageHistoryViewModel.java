/*
 * Pages through the account's recommendation history, keeping every loaded item in historyItems
 * and publishing each page response through responseLiveData. currentPage and totalPage change
 * only on a successful, non-null response. loadNextPage always asks for the page after
 * currentPage, so calling it again after a failure requests the same page.
 */
package com.elnoren.mobile.study.home.mainpage.Viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.study.account.AccountManager;

import app.network.Resource2;
import app.home.recommend.RecommendRepository;

import java.util.ArrayList;
import java.util.List;

public class MainPageHistoryViewModel extends AndroidViewModel {
    public MediatorLiveData<RecommendResponse> responseLiveData = new MediatorLiveData<>();
    public List<RecommendData> historyItems = new ArrayList<RecommendData>();
    public int currentPage = 0;
    public int totalPage = 0;

    public MainPageHistoryViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Both counters start at 0, so this reports the last page before anything has loaded.
     */
    public boolean isLastPage() {
        return totalPage <= currentPage;
    }

    public void loadNextPage() {
        final int nextPage = currentPage + 1;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<Resource2<RecommendResponse>> source =
                RecommendRepository.getInstance()
                        .fetchPageRecommend(nextPage, puid);
        responseLiveData.addSource(source, new Observer<Resource2<RecommendResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<RecommendResponse> resources) {
                if (resources.isLoading()) {
                    return;
                }
                responseLiveData.removeSource(source);
                if (resources.isSuccess()) {
                    RecommendResponse response = resources.data;
                    if (response != null) {
                        // Page 1 replaces the list and later pages append to it; with 2 pages
                        // loaded, the next call requests page 3 and adds its items. An error
                        // publishes null, while a result that is neither success nor error
                        // publishes nothing.
                        if (nextPage == 1) {
                            historyItems.clear();
                        }
                        if (resources.data.getData() != null) {
                            historyItems.addAll(resources.data.getData());
                        }
                        currentPage = nextPage;
                        totalPage = (int) response.getTotalPage();
                    }
                    responseLiveData.setValue(response);
                } else if (resources.isError()) {
                    responseLiveData.setValue(null);
                }
            }
        });
    }

    public List<RecommendData> getHistoryItems() {
        return historyItems;
    }

    public MediatorLiveData<RecommendResponse> getResponseLiveDataView() {
        return responseLiveData;
    }
}
