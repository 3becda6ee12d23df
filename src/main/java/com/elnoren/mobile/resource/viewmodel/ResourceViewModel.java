/*
 * Loads the feeds for the resource screens: recommended resources, shared data, talent lists,
 * recommended subscriptions and public subscription counts. Each is a single call to the
 * ResourceApiRepository singleton. Account ids are read from AccountManager on every call, so a
 * change of account takes effect on the next load.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.mobile.resource.RecommendSubscripData;
import com.elnoren.mobile.resource.SubscribePublicCnt;
import com.elnoren.mobile.resource.TalentData;
import com.elnoren.mobile.resource.bean.RecommendResourceList;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Data2;
import com.fanzhou.loader.Data3;
import com.fanzhou.loader.Result;

import app.network.Resource2;
import app.resource.v1.remote.ResourceApiRepository;
import app.util2.CommonUtils2;

import java.util.List;

public class ResourceViewModel extends AndroidViewModel {

    public ResourceViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource2<Result<RecommendResourceList>>> loadRecommendResources(int pageNo, int pageSize) {
        // A puid that CommonUtils2.isBlank rejects is replaced with an empty string before it
        // reaches the repository.
        String puidStr = AccountManager.getInstance().getAccount().getPuid();
        return ResourceApiRepository.getInstance().fetchRecommendResources(CommonUtils2.isBlank(puidStr) ? "" : puidStr, pageNo, pageSize);
    }

    public LiveData<Resource2<Data2<SharedData>>> loadSharedData(int pageNo, int pageSize) {
        String userId = AccountManager.getInstance().getAccount().getUid();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // The user id and puid get the same blank-to-empty treatment, while pageNo and pageSize
        // pass through unchecked.
        return ResourceApiRepository.getInstance().fetchSharedData(CommonUtils2.isBlank(userId) ? "" : userId,
                CommonUtils2.isBlank(puid) ? "" : puid, pageNo, pageSize);
    }

    public LiveData<Resource2<Data2<TalentData>>> loadTalentData(int pageNo, int pageSize, int type) {
        return ResourceApiRepository.getInstance().fetchTalentData(pageNo, pageSize, type);
    }

    public LiveData<Resource2<Data3<RecommendSubscripData>>> loadRecommendSubscriptions(String categoryId) {
        // The field list and the trailing flag are fixed; only the category id changes from call
        // to call.
        return ResourceApiRepository.getInstance().fetchRecommendSubscribe(categoryId, "mooc_courseId,subCount", "1");
    }

    public LiveData<Resource2<Result<List<SubscribePublicCnt>>>> loadSubscribePublicCnts(String puidList) {
        return ResourceApiRepository.getInstance().fetchSubscribePublicList(puidList);
    }
}
