/*
 * Builds group search requests for GroupSearchRepository and exposes a MediatorLiveData of group
 * results that this class itself never writes. getGroupList fills in the parameter map and hands
 * back the repository's LiveData.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.group.Group;
import com.fanzhou.to.TData;

import app.net.http2.QueryStrings;
import app.network.Resource2;
import group.api.repo.GroupSearchRepository;

import java.util.HashMap;
import java.util.Map;

public class GroupModel extends AndroidViewModel {

    public final GroupSearchRepository repository;

    public MediatorLiveData<TData<Group>> groupData = new MediatorLiveData<>();

    public GroupModel(@NonNull Application application) {
        super(application);
        repository = GroupSearchRepository.getInstance();
    }

    public LiveData<Resource2<TData<Group>>> getGroupList(String searchText, String circleId, int page, Map<String, Object> parmas) {
        // A non-null map from the caller is changed in place. circleId is added only when
        // searchText is empty, and it is added as a string, so a null circleId becomes "null".
        if (parmas == null) {
            parmas = new HashMap<>();
        }
        if (QueryStrings.isEmpty(searchText)) {
            parmas.put("circleId", "" + circleId);
        }
        return repository.findGroups(searchText, page, parmas);
    }

    public MediatorLiveData<TData<Group>> getGroupData() {
        return groupData;
    }
}
