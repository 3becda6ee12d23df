/*
 * Exposes contact, message and department-configuration queries to the UI by forwarding every call
 * to a ContactRepository obtained once in the constructor. Each method returns the repository's
 * LiveData unchanged and adds no caching, mapping or state of its own, so all request behaviour
 * lives in the repository.
 */
package com.elnoren.study.contacts.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.fanzhou.to.TData;
import com.fanzhou.to.TMsg;
import com.fanzhou.to.TMsgList;
import com.fanzhou.to.TMsgList2;

import app.contacts2.ContactRepository;

import java.util.Map;

public class ContactAllViewModel extends AndroidViewModel {


    /**
     * Set once in the constructor from ContactRepository.getInstance(); because it is public,
     * callers can also use it directly.
     */
    public final ContactRepository repository;


    public ContactAllViewModel(@NonNull Application application) {
        super(application);

        repository = ContactRepository.getInstance();
    }

    public LiveData<TMsg<String>> getMessage(String uid) {
        return repository.requestMessageById(uid);
    }

    public LiveData<TMsg<String>> requestMessage(String url, String allSelectItems, String uid) {
        return repository.requestMessageWithFields(url, allSelectItems, uid);
    }

    public LiveData<TData<CreateDeptData.Deptconfig>> getDeptConfig(String id) {
        return repository.requestDeptConfig(id);
    }

    public LiveData<TMsg<String>> getMessageWithParams(String id, Map<String, String> params) {
        return repository.requestMessageWithParams(id, params);
    }

    public LiveData<TData<CreateDeptData.Deptconfig>> getDeptConfigById(String deptconf) {
        return repository.requestDeptConfigById(deptconf);
    }

    public LiveData<TMsgList2<ListContactsDepartmentInfo>> listDepartments(String url, int size) {
        return repository.requestListDepartByPidInfo(url, size);
    }

    public LiveData<TMsgList<ContactPersonInfo>> listContactsByDept(String orgId, String deptId) {
        return repository.requestContactsByDept(orgId, deptId);
    }

    /**
     * The keyword and puid are forwarded as given, with no trimming or empty check here, so an
     * empty keyword reaches the repository.
     */
    public LiveData<TMsgList<ContactPersonInfo>> searchContacts(String orgId, String keyword, String puid) {
        return repository.requestSearchContactsByDept(orgId, keyword, puid);
    }
}
