/*
 * Group actions for the home screen, forwarding to GroupApiRepository with ids from the current
 * account and replacing blank ones with an empty string. Most calls return the repository's
 * LiveData directly. loadJoinedGroups instead pipes its request into the shared groups mediator,
 * so every caller observes one stream that lives as long as the ViewModel. reset detaches a
 * screen's observers from that stream.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Data2;
import com.fanzhou.loader.Result;

import app.util2.CommonUtils2;
import app.network.Resource2;
import group.api.repo.GroupApiRepository;

public class HomeGroupViewModel extends AndroidViewModel {
    /**
     * Shared output of loadJoinedGroups; as a LiveData it keeps the last forwarded resource, so a
     * new observer receives it at once.
     */
    public MediatorLiveData<Resource2<Data2<Group>>> groups = new MediatorLiveData<>();

    public HomeGroupViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource2<Result>> loadGroupList(String puid, boolean isHomePage, String content) {
        if (isHomePage) {
            String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
            if (CommonUtils2.isBlank(uid)) uid = "";
            return GroupApiRepository.getInstance().loadHomeGroupList(uid, puid);
        }
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (CommonUtils2.isBlank(uid)) uid = "";
        return GroupApiRepository.getInstance().loadGroupList(uid, puid, content);
    }

    public LiveData<Resource2<Result>> loadMembers(String puid) {
        // loadMembers and searchGroups both key on the account's puid, followed by the caller's
        // puid.
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (CommonUtils2.isBlank(uid)) uid = "";
        return GroupApiRepository.getInstance().loadMembers(uid, puid);
    }

    public LiveData<Resource2<Result>> searchGroups(String puid, String groupName) {
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (CommonUtils2.isBlank(uid)) uid = "";
        return GroupApiRepository.getInstance().searchGroups(uid, puid, groupName);
    }

    /**
     * Sends pageIndex as the third argument of changeStatus, after the account's uid and the
     * caller's puid.
     */
    public LiveData<Resource2<Result>> setTop(String puid, int pageIndex) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (CommonUtils2.isBlank(uid)) uid = "";
        return GroupApiRepository.getInstance().changeStatus(uid, puid, pageIndex);
    }

    /**
     * Issues joinGroup with the literal "1", whereas joinGroup below issues quitGroup with the
     * same arguments.
     */
    public LiveData<Resource2<Result>> loadMessages(String classId) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (CommonUtils2.isBlank(puid)) puid = "";
        return GroupApiRepository.getInstance().joinGroup(puid, classId, "1");
    }

    public LiveData<Resource2<Result>> joinGroup(String classId) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (CommonUtils2.isBlank(puid)) puid = "";
        return GroupApiRepository.getInstance().quitGroup(puid, classId, "1");
    }

    public LiveData<Resource2<Result>> modifyGroup(String classId, String folderId) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (CommonUtils2.isBlank(puid)) puid = "";
        return GroupApiRepository.getInstance().modifyGroup(puid, classId, folderId);
    }

    public LiveData<Resource2<Data2<Group>>> loadJoinedGroups() {
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (CommonUtils2.isBlank(uid)) uid = "";
        // The literals "1", 1 and 100 are fixed arguments; each call adds the returned LiveData as
        // another source of groups rather than replacing earlier ones.
        LiveData<Resource2<Data2<Group>>> data = GroupApiRepository.getInstance().loadJoinedGroups(uid, "1", 1, 100);
        groups.addSource(data, new Observer<Resource2<Data2<Group>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data2<Group>> resource) {
                // stop following the source once it is no longer loading
                if (!resource.isLoading()) {
                    // Removing the source before setValue still lets this final resource through,
                    // while any later emission from that source is ignored.
                    groups.removeSource(data);
                }
                groups.setValue(resource);
            }
        });
        // The same mediator is returned on every call, so observers registered earlier also see
        // this load.
        return groups;
    }

    public void reset(LifecycleOwner owner) {
        // Only this owner's observers are removed; sources and the last value stay, so observing
        // again redelivers the last resource.
        groups.removeObservers(owner);
    }

    /**
     * Returns the raw MediatorLiveData type, so callers get no generic type checking on its
     * values.
     */
    public static MediatorLiveData getGroups(HomeGroupViewModel viewModel) {
        return viewModel.groups;
    }
}
