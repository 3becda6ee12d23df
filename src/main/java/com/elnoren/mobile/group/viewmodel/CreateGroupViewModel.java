/*
 * Passes group creation and department lookup requests straight to the GroupApiRepository
 * singleton and returns its LiveData unchanged, holding no state of its own. No account data is
 * read here, so every id comes from the caller, who observes the returned LiveData for the
 * Resource2 result.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.fanzhou.to.TData;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.fanzhou.loader.Data1;
import com.fanzhou.loader.Result;

import app.network.Resource2;
import group.api.repo.GroupApiRepository;

import java.util.Map;

public class CreateGroupViewModel extends AndroidViewModel {

    public CreateGroupViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource2<Result<Group>>> createGroup(String tbid,
                                                    String name,
                                                    String fid,
                                                    String createrMobile,
                                                    String discription) {
        return GroupApiRepository.getInstance().createGroup(tbid, name, fid, createrMobile, discription);
    }

    /**
     * The map goes to createGroupByMap as given, so the caller chooses every request field.
     */
    public LiveData<Resource2<TData<Group>>> createGroupByMap(Map<String, String> maps) {
        return GroupApiRepository.getInstance().createGroupByMap(maps);
    }

    public LiveData<Resource2<Data1<ContactsDepartmentInfo>>> getDepartmentInfo(String fid, String puFrom) {
        return GroupApiRepository.getInstance().getDepartmentInfo(fid, puFrom);
    }
}
