/*
 * Wraps Retrofit calls to ContactApi in LiveData, so UI code can observe department invites,
 * department and member requests, invite messages, department listings and roster lookups. Every
 * public method builds a fresh client and ContactApi proxy and enqueues one asynchronous call. It
 * then returns a new MediatorLiveData at once, before any reply arrives, and the callback posts
 * into it later. The shared instance from getInstance holds no request state. The listing and
 * roster methods read the current account from AccountManager to fill their query maps.
 */
package app.contacts2;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.fanzhou.to.TData;
import com.fanzhou.to.TMsg;
import com.fanzhou.to.TMsgList;
import com.fanzhou.to.TMsgList2;

import app.network.ApiClients;

import contacts.api.ContactApi;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Each request posts the body of a successful response; a network failure posts null, except in
// the two dept-config requests, whose observers read the value unchecked.
public class ContactRepository {
    /**
     * Stays null until the first getInstance call creates the single shared repository.
     */
    public static ContactRepository instance;

    public static ContactRepository getInstance() {
        if (instance == null) {
            synchronized (ContactRepository.class) {
                // Checked again under the class lock, so two threads that both saw null at the
                // outer test do not each construct an instance.
                if (instance == null) {
                    instance = new ContactRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<TMsg<String>> requestMessageWithFields(String uid, String phone, String email) {
        // No sources are ever added, so the MediatorLiveData acts as a plain settable holder; it
        // starts with no value and is returned before the call completes.
        final MediatorLiveData<TMsg<String>> result = new MediatorLiveData<>();
        // A new client and ContactApi proxy are built on every call; enqueue runs the request
        // asynchronously and reports back through the callback.
        ApiClients.createClient("https://portal.example/", true).create(ContactApi.class).sendInviteMessage(uid, phone, email).enqueue(new Callback<TMsg<String>>() {
            @Override
            public void onResponse(Call<TMsg<String>> call, Response<TMsg<String>> response) {
                // A non-2xx reply posts nothing, so observers get no callback at all rather than a
                // null; a 2xx reply whose body Retrofit leaves null, such as a 204, still posts
                // null.
                if (response.isSuccessful()) {
                    // postValue hands the value to the main thread; if several posts land before
                    // it runs, observers see only the last one.
                    result.postValue(response.body());
                }
            }

            // Network failures post null, so observers can tell a failure from a slow reply.
            @Override
            public void onFailure(Call<TMsg<String>> call, Throwable throwable) {
                result.postValue(null);
            }
        });
        return result;
    }

    public LiveData<TData<CreateDeptData.Deptconfig>> requestDeptConfig(String deptId) {
        final MediatorLiveData<TData<CreateDeptData.Deptconfig>> result = new MediatorLiveData<>();
        // Sends closeDeptInvite with the department id; a successful reply carries a department
        // config.
        ApiClients.createClient("https://portal.example/", true).create(ContactApi.class).closeDeptInvite(deptId).enqueue(new Callback<TData<CreateDeptData.Deptconfig>>() {
            @Override
            public void onResponse(Call<TData<CreateDeptData.Deptconfig>> call, Response<TData<CreateDeptData.Deptconfig>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<CreateDeptData.Deptconfig>> call, Throwable throwable) {

            }
        });
        return result;
    }

    public LiveData<TData<CreateDeptData.Deptconfig>> requestDeptConfigById(String deptId) {
        final MediatorLiveData<TData<CreateDeptData.Deptconfig>> result = new MediatorLiveData<>();
        // Same shape as requestDeptConfig, but the endpoint called is createDeptInvite.
        ApiClients.createClient("https://portal.example/", true).create(ContactApi.class).createDeptInvite(deptId).enqueue(new Callback<TData<CreateDeptData.Deptconfig>>() {
            @Override
            public void onResponse(Call<TData<CreateDeptData.Deptconfig>> call, Response<TData<CreateDeptData.Deptconfig>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<CreateDeptData.Deptconfig>> call, Throwable throwable) {

            }
        });
        return result;
    }

    /**
     * Fetches a single message by id.
     */
    public LiveData<TMsg<String>> requestMessageById(String deptId) {
        final MediatorLiveData<TMsg<String>> result = new MediatorLiveData<>();
        // The request issued is deleteDept with deptId as its only argument, and the reply is a
        // TMsg wrapping a string.
        ApiClients.createClient("https://portal.example/", true).create(ContactApi.class).deleteDept(deptId).enqueue(new Callback<TMsg<String>>() {
            @Override
            public void onResponse(Call<TMsg<String>> call, Response<TMsg<String>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsg<String>> call, Throwable throwable) {
                result.postValue(null);
            }
        });
        return result;
    }

    public LiveData<TMsg<String>> requestMessageWithParams(String deptId, Map<String, String> map) {
        final MediatorLiveData<TMsg<String>> result = new MediatorLiveData<>();
        // Sends deleteUserFromDept with the department id plus the caller's map, passed through
        // unchanged, so the caller decides every extra key.
        ApiClients.createClient("https://portal.example/", true).create(ContactApi.class).deleteUserFromDept(deptId, map).enqueue(new Callback<TMsg<String>>() {
            @Override
            public void onResponse(Call<TMsg<String>> call, Response<TMsg<String>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsg<String>> call, Throwable throwable) {
                result.postValue(null);
            }
        });
        return result;
    }

    public LiveData<TMsgList2<ListContactsDepartmentInfo>> requestListDepartByPidInfo(String pid, int level) {
        // getAccount() is dereferenced directly, so an account must already be set in
        // AccountManager before this is called.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Map<String, String> params = new HashMap();
        params.put("type", "custom");
        // Prefixing "" turns each value into text: level 2 is sent as "2", and a null pid or puid
        // is sent as the text "null" rather than left out.
        params.put("puid", "" + puid);
        params.put("pid", "" + pid);
        params.put("level", "" + level);
        // Page 1 with a page size of 9999 means one request returns the whole list, up to that
        // many departments.
        params.put("cpage", "1");
        params.put("pageSize", "9999");
        params.put("open", "2");
        final MediatorLiveData<TMsgList2<ListContactsDepartmentInfo>> result = new MediatorLiveData<>();
        // Unlike every other request here, this one goes to the directory host rather than the
        // portal host.
        ApiClients.createClient("https://directory.example/", true).create(ContactApi.class).getDepts(params).enqueue(new Callback<TMsgList2<ListContactsDepartmentInfo>>() {
            @Override
            public void onResponse(Call<TMsgList2<ListContactsDepartmentInfo>> call, Response<TMsgList2<ListContactsDepartmentInfo>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsgList2<ListContactsDepartmentInfo>> call, Throwable throwable) {
                result.postValue(null);
            }
        });
        return result;
    }

    public LiveData<TMsgList<ContactPersonInfo>> requestContactsByDept(String deptId, String name) {
        // The lookup is keyed by the signed-in user's uid, with type "byuid".
        String uid = AccountManager.getInstance().getAccount().getUid();
        Map<String, String> params = new HashMap();
        params.put("type", "byuid");
        params.put("deptid", "" + deptId);
        // A null name becomes the text "null" in the query rather than an absent filter.
        params.put("name", "" + name);
        params.put("uid", "" + uid);
        params.put("cpage", "1");
        params.put("pageSize", "9999");
        final MediatorLiveData<TMsgList<ContactPersonInfo>> result = new MediatorLiveData<>();
        ApiClients.createClient("https://portal.example/", true).create(ContactApi.class).getRosterUsers(params).enqueue(new Callback<TMsgList<ContactPersonInfo>>() {
            @Override
            public void onResponse(Call<TMsgList<ContactPersonInfo>> call, Response<TMsgList<ContactPersonInfo>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsgList<ContactPersonInfo>> call, Throwable throwable) {
                result.postValue(null);
            }
        });
        return result;
    }

    public LiveData<TMsgList<ContactPersonInfo>> requestSearchContactsByDept(String callerFid, String deptId, String name) {
        // The account fid is read even when callerFid is supplied, so an account must be present
        // either way.
        String fid = AccountManager.getInstance().getAccount().getFid();
        Map<String, String> params = new HashMap();
        // Falls back to the current account's fid when none is given
        if (TextUtils.isEmpty(callerFid)) {
            // TextUtils.isEmpty is true for both null and a zero-length string, so either sends
            // the account fid, while a callerFid of "42" is sent as "42".
            params.put("fid", "" + fid);
        } else {
            params.put("fid", "" + callerFid);
        }
        params.put("deptid", "" + deptId);
        params.put("name", "" + name);
        // uid is sent as an empty value, whereas requestContactsByDept fills it from the account.
        params.put("uid", "");
        params.put("cpage", "1");
        params.put("pageSize", "9999");
        final MediatorLiveData<TMsgList<ContactPersonInfo>> result = new MediatorLiveData<>();
        // Hits the same getRosterUsers endpoint as requestContactsByDept; only the parameter map
        // differs.
        ApiClients.createClient("https://portal.example/", true).create(ContactApi.class).getRosterUsers(params).enqueue(new Callback<TMsgList<ContactPersonInfo>>() {
            @Override
            public void onResponse(Call<TMsgList<ContactPersonInfo>> call, Response<TMsgList<ContactPersonInfo>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsgList<ContactPersonInfo>> call, Throwable throwable) {
                result.postValue(null);
            }
        });
        return result;
    }
}
