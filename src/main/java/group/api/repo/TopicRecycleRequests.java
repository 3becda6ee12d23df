/*
 * Sends the recycle-bin requests, each mapped to one TopicApi endpoint: listing the bin,
 * recoverTopic, recoverTopicFolder, clearRecycleBin, getRecycleResource and deleteRecycleResource.
 * Every method reads the current account's puid first, then builds a TopicApi client, enqueues one
 * call and returns a new MediatorLiveData at once. A 2xx reply posts its body, a transport failure
 * posts the object from failure, and any other status posts nothing. The endpoints take the puid
 * in different argument positions, so each call's order must match its TopicApi method.
 */
package group.api.repo;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;

import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.branch.TopicRecycleList;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import exception.message.ExceptionMessages;
import group.api.TopicApi;
import app.network.ApiClients;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Singleton repository for recycle-bin requests. Successful responses post their body, and
 * network failures post a result of 0 with the failure's message.
 */
public class TopicRecycleRequests {

    public static TopicRecycleRequests instance;

    /**
     * Lazily creates the shared instance; the check is repeated inside the lock so threads that
     * raced past the first check build only one.
     */
    public static TopicRecycleRequests getInstance() {
        if (instance == null) {
            synchronized (TopicRecycleRequests.class) {
                if (instance == null) {
                    instance = new TopicRecycleRequests();
                }
            }
        }
        return instance;
    }

    /**
     * 获取回收站
     */
    public LiveData<TData<TopicRecycleList>> getRecycledTopics(String resId, String termId) {
        // Read before the request is built, so the account signed in at call time is the one sent.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        MediatorLiveData<TData<TopicRecycleList>> result = new MediatorLiveData<>();
        String url = "https://forum.example/";
        // getRecycleTopicList takes the puid first, then resId and termId; the order here must
        // match that method's parameters.
        Call<TData<TopicRecycleList>> findCall = ApiClients.createRequest(url, true).create(TopicApi.class)
                .getRecycleTopicList(puid, resId, termId);
        findCall.enqueue(new Callback<TData<TopicRecycleList>>() {
            @Override
            public void onResponse(Call<TData<TopicRecycleList>> call, Response<TData<TopicRecycleList>> response) {
                if (response.isSuccessful()) {
                    // A successful reply with no body, such as a 204 or 205, posts null.
                    result.postValue(response.body());
                }
            }

            // Network failures post a failed result so observers are notified.
            @Override
            public void onFailure(Call<TData<TopicRecycleList>> call, Throwable t) {
                result.postValue(failure(t));
            }
        });
        // The LiveData is empty when returned; observers get the value once the callback posts it.
        return result;
    }

    /**
     * 还原回收站
     */
    public LiveData<TData<String>> restoreTopic(String resId, String uuid) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        String url = "https://forum.example/";
        // recoverTopic takes resId first and the puid second, unlike the listing call.
        Call<TData<String>> findCall = ApiClients.createRequest(url, true).create(TopicApi.class)
                .recoverTopic(resId, puid, uuid);
        findCall.enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable t) {
                result.postValue(failure(t));
            }
        });
        return result;
    }

    /**
     * 删除文件夹
     */
    public LiveData<TData<String>> deleteRecycledTopic(String resId, String uuid) {
        // Each method reads the puid afresh, so a switch of account between two calls changes what
        // the next call sends.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        String url = "https://forum.example/";
        // Sends the same three values in the same order as restoreTopic, but to the
        // recoverTopicFolder endpoint.
        Call<TData<String>> findCall = ApiClients.createRequest(url, true).create(TopicApi.class)
                .recoverTopicFolder(resId, puid, uuid);
        findCall.enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable t) {
                // Reached on transport errors such as no connection or a timeout, not on error
                // statuses, which go to onResponse.
                result.postValue(failure(t));
            }
        });
        return result;
    }

    /**
     * 清空回收站
     */
    public LiveData<TData<String>> removeTopic(String termId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        String url = "https://forum.example/";
        // clearRecycleBin gets only the puid and termId; no resId or uuid is sent.
        Call<TData<String>> findCall = ApiClients.createRequest(url, true).create(TopicApi.class)
                .clearRecycleBin(puid, termId);
        findCall.enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                // Any status outside 200 to 299 leaves this LiveData without a value.
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable t) {
                result.postValue(failure(t));
            }
        });
        return result;
    }

    /**
     * 获取话题详情
     */
    public LiveData<TData<TopicBody>> getTopicDetail(String uuid) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        MediatorLiveData<TData<TopicBody>> result = new MediatorLiveData<>();
        String url = "https://forum.example/";
        // The body is fetched from getRecycleResource with the puid and the uuid alone.
        Call<TData<TopicBody>> findCall = ApiClients.createRequest(url, true).create(TopicApi.class)
                .getRecycleResource(puid, uuid);
        findCall.enqueue(new Callback<TData<TopicBody>>() {
            @Override
            public void onResponse(Call<TData<TopicBody>> call, Response<TData<TopicBody>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<TopicBody>> call, Throwable t) {
                result.postValue(failure(t));
            }
        });
        return result;
    }

    /**
     * 根据回收站id获取topic
     */
    public LiveData<TData<String>> deleteRecycleResource(String recycleKey, String uuid) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        String url = "https://forum.example/";
        // deleteRecycleResource receives the puid, then recycleKey, then uuid, in that order.
        Call<TData<String>> findCall = ApiClients.createRequest(url, true).create(TopicApi.class)
                .deleteRecycleResource(puid, recycleKey, uuid);
        findCall.enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable t) {
                result.postValue(failure(t));
            }
        });
        return result;
    }

    /**
     * Generic so each callback can post it into its own LiveData type; only errorMsg is set, from
     * ExceptionMessages, and the other fields keep TData's defaults.
     */
    private static <T> TData<T> failure(Throwable t) {
        TData<T> data = new TData<>();
        data.setErrorMsg(ExceptionMessages.getErrorMessage(t));
        return data;
    }
}
