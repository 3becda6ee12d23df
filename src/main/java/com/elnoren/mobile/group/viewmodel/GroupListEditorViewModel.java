/*
 * Group list editing actions that forward to GroupApiRepository, sending an id from the current
 * account as the first argument, with a blank id replaced by an empty string.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.SimpleData;

import app.util2.CommonUtils2;
import app.network.Resource2;
import group.api.repo.GroupApiRepository;

public class GroupListEditorViewModel extends AndroidViewModel {
    public GroupListEditorViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource2<SimpleData>> addGroupToList(String puid, String classId, String folderId) {
        // The account's puid is sent here.
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (CommonUtils2.isBlank(uid)) uid = "";
        return GroupApiRepository.getInstance().addGroupToList(uid, puid, classId, folderId);
    }

    public LiveData<Resource2<SimpleData>> removeList(String puid) {
        // removeList sends the account's uid instead, followed by the caller's puid.
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (CommonUtils2.isBlank(uid)) uid = "";
        return GroupApiRepository.getInstance().removeList(uid, puid);
    }
}
