/*
 * Folder editing actions for the current account, each forwarding to the GroupApiRepository
 * singleton and returning its LiveData unchanged. saveFolder chooses between creating and renaming
 * according to whether a folder id is given.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.group.bean.CreatedGroupFolder;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Data1;
import com.fanzhou.loader.SimpleData;

import app.util2.CommonUtils2;
import app.network.Resource2;
import group.api.repo.GroupApiRepository;

public class GroupFolderEditorViewModel extends AndroidViewModel {
    public GroupFolderEditorViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource2<Data1<CreatedGroupFolder>>> saveFolder(String folderName, String folderId) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Only uid is normalized: a blank uid becomes an empty string, while puid is passed on
        // exactly as the account returns it.
        if (CommonUtils2.isBlank(uid)) uid = "";
        // A blank folderId selects createFolder; any other id selects renameFolder for that id.
        if (CommonUtils2.isBlank(folderId)) {
            return GroupApiRepository.getInstance().createFolder(uid, puid, folderName);
        }
        return GroupApiRepository.getInstance().renameFolder(uid, puid, folderName, folderId);
    }

    public LiveData<Resource2<SimpleData>> removeFolder(String puid, String folderId) {
        // The first argument here is the account's puid, not its uid, while the puid parameter
        // comes from the caller.
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (CommonUtils2.isBlank(uid)) uid = "";
        return GroupApiRepository.getInstance().removeFolder(uid, puid, folderId);
    }
}
