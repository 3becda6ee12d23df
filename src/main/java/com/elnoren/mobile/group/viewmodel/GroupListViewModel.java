/*
 * Group list actions for the current account, each building one GroupApiRepository request and
 * returning its LiveData for the caller to observe. Most methods first read an id from
 * AccountManager's current account, uid or puid depending on the method, and send an empty string
 * when CommonUtils2.isBlank reports it blank. The repository call each method makes, not the
 * method's name, determines what is requested.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Data2;
import com.fanzhou.loader.Result;

import app.util2.CommonUtils2;
import app.network.Resource2;
import group.api.repo.GroupApiRepository;

public class GroupListViewModel extends AndroidViewModel {
    public GroupListViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource2<Result>> quitGroup(String puid, boolean isHomePage, String content) {
        // isHomePage selects the home list request, keyed by the account's puid and without
        // content; otherwise the general list is loaded with the account's uid and the content
        // string.
        if (isHomePage) {
            String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
            if (CommonUtils2.isBlank(uid)) uid = "";
            return GroupApiRepository.getInstance().loadHomeGroupList(uid, puid);
        }
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (CommonUtils2.isBlank(uid)) uid = "";
        return GroupApiRepository.getInstance().loadGroupList(uid, puid, content);
    }

    public LiveData<Resource2<Data2<DynamicDataInfo>>> loadDynamicData(String puid) {
        // No account id is read here; the caller's puid goes straight through.
        return GroupApiRepository.getInstance().loadDynamicData(puid);
    }

    public LiveData<Resource2<Result>> joinGroup(String classId) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (CommonUtils2.isBlank(puid)) puid = "";
        // The literal "1" is passed as given; joinGroupByBbsid below sends the same arguments to
        // quitGroup instead.
        return GroupApiRepository.getInstance().joinGroup(puid, classId, "1");
    }

    public LiveData<Resource2<Result>> joinGroupByBbsid(String classId) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (CommonUtils2.isBlank(puid)) puid = "";
        return GroupApiRepository.getInstance().quitGroup(puid, classId, "1");
    }

    public LiveData<Resource2<Result>> topGroup(String classId, String folderId) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (CommonUtils2.isBlank(puid)) puid = "";
        return GroupApiRepository.getInstance().modifyGroup(puid, classId, folderId);
    }

    /**
     * followCircle and shieldCircle both send the account's uid, but in different positions:
     * changeStatus takes it first, changeRole takes classId first.
     */
    public LiveData<Resource2<Result>> followCircle(String classId, int status) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (CommonUtils2.isBlank(uid)) uid = "";
        return GroupApiRepository.getInstance().changeStatus(uid, classId, status);
    }

    public LiveData<Resource2<Result>> shieldCircle(String classId, int status) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (CommonUtils2.isBlank(uid)) uid = "";
        return GroupApiRepository.getInstance().changeRole(classId, uid, status);
    }

    /**
     * Issues a loadMembers request with the account's puid and the caller's puid.
     */
    public LiveData<Resource2<Result>> deleteGroup(String puid) {
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (CommonUtils2.isBlank(uid)) uid = "";
        return GroupApiRepository.getInstance().loadMembers(uid, puid);
    }

    /**
     * Issues searchGroups, passing groupName as the third argument.
     */
    public LiveData<Resource2<Result>> untopGroup(String puid, String groupName) {
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (CommonUtils2.isBlank(uid)) uid = "";
        return GroupApiRepository.getInstance().searchGroups(uid, puid, groupName);
    }

    public LiveData<Resource2<Data2<Group>>> loadGroupPage(String puid, int pageIndex, int pageSize, int groupType) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (CommonUtils2.isBlank(uid)) uid = "";
        // This is the only method here that also sends the account's fid, normalized the same way
        // as uid.
        String fid = AccountManager.getInstance().getCurrentAccount().getFid();
        if (CommonUtils2.isBlank(fid)) fid = "";
        return GroupApiRepository.getInstance().loadGroupPage(uid, fid, puid, pageIndex, pageSize, groupType);
    }

    /**
     * Issues loadMessages with the caller's puid first, the account's uid second, then pageIndex.
     */
    public LiveData<Resource2<Result>> changeTopStatus(String puid, int pageIndex) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (CommonUtils2.isBlank(uid)) uid = "";
        return GroupApiRepository.getInstance().loadMessages(puid, uid, pageIndex);
    }

    public LiveData<Resource2<Result>> praiseTopic(String puid, boolean isHomePage) {
        // The id is read before branching, so both topic requests get the same normalized value,
        // placed after the caller's puid.
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (CommonUtils2.isBlank(uid)) uid = "";
        if (isHomePage) {
            return GroupApiRepository.getInstance().loadHomeTopics(puid, uid);
        }
        return GroupApiRepository.getInstance().loadTopics(puid, uid);
    }
}
