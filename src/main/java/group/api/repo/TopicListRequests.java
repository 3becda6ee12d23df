/*
 * Wraps the topic-list, batch-delete and add-to-folder server calls behind one shared, lazily
 * created instance. Each public method builds a new MediatorLiveData, creates a TopicApi client,
 * sends the current account's puid with the caller's arguments, enqueues the call and returns the
 * LiveData before any reply arrives. A reply with a status from 200 to 299 posts its body, a
 * transport failure posts the object built by failure, and any other status posts nothing, so the
 * LiveData stays empty.
 */
package group.api.repo;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;

import com.elnoren.mobile.group.branch.TopicList;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import exception.message.ExceptionMessages;
import group.api.TopicApi;
import app.network.ApiClients;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Singleton repository for topic list requests. Successful responses post their body, and network
 * failures post a result of 0 with the failure's message.
 */
public class TopicListRequests {

    public static TopicListRequests instance;

    /**
     * Creates the instance on the first call; the second null check inside the lock keeps two
     * threads that both saw null from each building one.
     */
    public static TopicListRequests getInstance() {
        if (instance == null) {
            synchronized (TopicListRequests.class) {
                if (instance == null) {
                    instance = new TopicListRequests();
                }
            }
        }
        return instance;
    }

    /**
     * 全部话题列表
     */
    public LiveData<TData<TopicList>> getTopicList(String resId, int order, Map<String, Object> queryStr) {
        MediatorLiveData<TData<TopicList>> result = new MediatorLiveData<>();
        String url = "https://forum.example/";
        // The puid is read here, on the caller's thread, so the request belongs to whichever
        // account is signed in when the method is called.
        final Call<TData<TopicList>> listCall = ApiClients.createRequest(url, true).create(TopicApi.class)
                .getTopicList(resId, AccountManager.getInstance().getAccount().getPuid(), order, queryStr);
        listCall.enqueue(new Callback<TData<TopicList>>() {
            @Override
            public void onResponse(Call<TData<TopicList>> call, Response<TData<TopicList>> response) {
                // isSuccessful is true only for status codes 200 to 299; a 404 or 500, for
                // example, posts nothing and observers are never called.
                if (response.isSuccessful()) {
                    // Retrofit gives a null body for a 204 or 205 reply, and that null is posted
                    // as the value.
                    TData<TopicList> topicListData = response.body();
                    result.postValue(topicListData);
                }
            }

            // Network failures post a failed result so observers are notified.
            @Override
            public void onFailure(Call<TData<TopicList>> call, Throwable t) {
                result.postValue(failure(t));
            }
        });
        // Returned before the call completes; the value reaches observers of this object later, on
        // the main thread.
        return result;
    }

    /**
     * 话题删除操作
     */
    public LiveData<TData<String>> deleteTopicsInBatch(String listWithIds, String operate) {
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        String url = "https://forum.example/";
        // listWithIds is sent as one string holding all the ids.
        final Call<TData<String>> findCall = ApiClients.createRequest(url, true).create(TopicApi.class)
                .deleteTopicsInBatch(listWithIds, AccountManager.getInstance().getAccount().getPuid(), operate);
        findCall.enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    TData<String> searchTopicData = response.body();
                    result.postValue(searchTopicData);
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
     * 指定分组批量管理
     */
    public LiveData<TData<String>> addTopicsToFolder(String assignTopicIds, String containerId, String operate) {
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        String url = "https://forum.example/";
        // The ids are sent as one string, with the target container and the operation.
        final Call<TData<String>> findCall = ApiClients.createRequest(url, true).create(TopicApi.class)
                .addTopicsToFolder(assignTopicIds, AccountManager.getInstance().getAccount().getPuid(), containerId, operate);
        findCall.enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    TData<String> topicsGroup = response.body();
                    result.postValue(topicsGroup);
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
     * Builds a result for any payload type that carries only the message ExceptionMessages derives
     * from the throwable; the other fields keep the defaults TData starts with.
     */
    private static <T> TData<T> failure(Throwable t) {
        TData<T> data = new TData<>();
        data.setErrorMsg(ExceptionMessages.getErrorMessage(t));
        return data;
    }
}
