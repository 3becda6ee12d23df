package com.elnoren.mobile.login.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.loader.SimpleData;

import account.api.GroupApi;
import app.network.Resource2;
import com.fanzhou.loader.ListData;
import com.elnoren.study.contacts.PersonGroup;
import okhttp3.MultipartBody;

/**
 * What a person's page asks about them (as the signed-in account sees it): following, their
 * groups, shared files; and joining or leaving a group from their lists.
 */
public class UserAboutViewModel extends ViewModel {

    /** Groups a person joined. */
    public static final int TYPE_JOINED = 0;
    /** Groups a person manages. */
    public static final int TYPE_MANAGED = 1;
    public static final int PAGE_SIZE = 20;

    public GroupApi repository = new GroupApi();

    public LiveData<Resource2<ResponseResult<AttentionState>>> checkAttention(String uid, String puid) {
        return repository.getAttentionState(uid, puid);
    }

    /** Whether the person shares files with me. */
    public LiveData<Resource2<ResponseResult<String>>> getGroupInfo(String uid, String puid) {
        return repository.getInviteCode(uid, puid);
    }

    public LiveData<Resource2<ResponseResult<ListData<Group>>>> loadGroupList(String puid, int page) {
        return repository.getGroupList(me().getPuid(), puid, page, PAGE_SIZE, TYPE_JOINED);
    }

    public LiveData<Resource2<ResponseResult<ListData<Group>>>> loadManagedGroups(String puid, int page) {
        return repository.getGroupList(me().getPuid(), puid, page, PAGE_SIZE, TYPE_MANAGED);
    }

    public LiveData<Resource2<ResponseResult<ListData<PersonGroup>>>> loadPersonGroups(MultipartBody body) {
        return repository.getPersonGroups(body);
    }

    /** Leaves the group. */
    public LiveData<Resource2<SimpleData>> fetchGroupDetail(Group group) {
        return repository.joinOrApplyGroup(me().getUid(), me().getPuid(), group.getBbsid());
    }

    /** Joins the group. */
    public LiveData<Resource2<SimpleData>> deleteGroup(Group group) {
        return repository.joinGroup(me().getUid(), me().getPuid(), group.getId());
    }

    private Account me() {
        return AccountManager.getInstance().getAccount();
    }
}
