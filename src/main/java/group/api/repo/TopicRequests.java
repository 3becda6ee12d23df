/*
 * Calls the TopicApi endpoints for topics, replies, praise, comments and content data, and builds
 * the short text naming who praised a topic. Each network method reads the current account's id,
 * builds a TopicApi client, enqueues one call and returns a new MediatorLiveData before the reply
 * arrives. A reply with a status from 200 to 299 posts its body; other statuses post nothing. Only
 * submitTopicEdit, praiseTopic and deleteTopic post null on a transport failure; every other
 * method has an empty onFailure, so its LiveData then stays without a value.
 */
package group.api.repo;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.branch.TopicVideoTagList;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;

import app.contacts.SessionManager;
import group.api.TopicApi;
import app.network.ApiClients;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Singleton repository for topic requests. Each method starts one asynchronous call and returns a
 * LiveData that receives at most one value: the body when the response reports success, and for
 * some calls null when the request fails.
 */
public class TopicRequests {

    public static TopicRequests instance;

    /**
     * Creates the instance on the first call; the repeated null check inside the lock keeps two
     * racing threads from each building one.
     */
    public static TopicRequests getInstance() {
        if (instance == null) {
            synchronized (TopicRequests.class) {
                if (instance == null) {
                    instance = new TopicRequests();
                }
            }
        }
        return instance;
    }

    /**
     * 提交话题编辑
     */
    public LiveData<TData<TopicEditResult>> submitTopicEdit(Map<String, Object> queryMap) {
        final MediatorLiveData<TData<TopicEditResult>> result = new MediatorLiveData<>();
        String url = "https://forum.example/";
        // addTopic gets the puid and the caller's map unchanged; every field of the submitted
        // topic must already be in queryMap.
        final Call<TData<TopicEditResult>> findCall = ApiClients.createRequest(url, true).create(TopicApi.class)
                .addTopic(AccountManager.getInstance().getAccount().getPuid(), queryMap);
        findCall.enqueue(new Callback<TData<TopicEditResult>>() {
            @Override
            public void onResponse(Call<TData<TopicEditResult>> call, Response<TData<TopicEditResult>> response) {
                // Only a successful response is posted. If response.isSuccessful() is false, the LiveData
                // keeps no value and observers are never called.
                if (response.isSuccessful()) {
                    // A null body from a 204 or 205 reply is posted too, and observers see it the
                    // same way as the null posted on a failure.
                    TData<TopicEditResult> topicEditData = response.body();
                    result.postValue(topicEditData);
                }
            }

            // On a network error the returned LiveData receives null, so callers can tell an error
            // apart from a pending request.
            @Override
            public void onFailure(Call<TData<TopicEditResult>> call, Throwable t) {
                result.postValue(null);
            }
        });
        return result;
    }

    /**
     * 点赞
     */
    public LiveData<TData<PraiseResult>> praiseTopic(String topicId) {
        MediatorLiveData<TData<PraiseResult>> result = new MediatorLiveData<>();
        String url = "https://forum.example/";
        final Call<TData<PraiseResult>> findCall = ApiClients.createRequest(url, true).create(TopicApi.class)
                .addTopicPraise(topicId, AccountManager.getInstance().getAccount().getPuid());
        findCall.enqueue(new Callback<TData<PraiseResult>>() {
            @Override
            public void onResponse(Call<TData<PraiseResult>> call, Response<TData<PraiseResult>> response) {
                if (response.isSuccessful()) {
                    TData<PraiseResult> favoriteBeanData = response.body();
                    result.postValue(favoriteBeanData);
                }
            }

            @Override
            public void onFailure(Call<TData<PraiseResult>> call, Throwable t) {
                // Null here marks a transport failure; a rejected status posts nothing, so
                // observers see null only for failures such as no connection or a timeout.
                result.postValue(null);
            }
        });
        return result;
    }

    //编辑话题本身
    public LiveData<TData<String>> saveLcydInfo(Map<String, Object> queryMap) {
        // puid is read once before the request is built, so the account at call time is the one
        // sent.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        // This call, updateLcydInfo, getTopicVideoTags and addComment use a different base URL
        // from the forum calls.
        String url = "https://content.example/";
        // Sent to the updateData endpoint, while updateLcydInfo, which carries the same comment,
        // goes to addData.
        Call<TData<String>> findCall = ApiClients.createRequest(url, true).create(TopicApi.class).updateData(puid, queryMap);
        findCall.enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    TData<String> topicEditData = response.body();
                    result.postValue(topicEditData);
                }
            }

            // A transport failure leaves the LiveData without a value; observers are never called
            // for it.
            @Override
            public void onFailure(Call<TData<String>> call, Throwable t) {

            }
        });
        return result;
    }

//  从软链标签中获取视频
    public LiveData<TData<TopicVideoTagList>> getTopicVideoTags(String tagId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        MediatorLiveData<TData<TopicVideoTagList>> result = new MediatorLiveData<>();
        String url = "https://content.example/";
        // The tag id and puid are the only inputs; the reply is decoded as a TopicVideoTagList.
        Call<TData<TopicVideoTagList>> findCall = ApiClients.createRequest(url, true).create(TopicApi.class).getTopicVideoTags(puid, tagId);
        findCall.enqueue(new Callback<TData<TopicVideoTagList>>() {
            @Override
            public void onResponse(Call<TData<TopicVideoTagList>> call, Response<TData<TopicVideoTagList>> response) {
                if (response.isSuccessful()) {
                    TData<TopicVideoTagList> favoriteBeanData = response.body();
                    result.postValue(favoriteBeanData);
                }
            }

            @Override
            public void onFailure(Call<TData<TopicVideoTagList>> call, Throwable t) {

            }
        });
        return result;
    }

    //编辑话题本身
    public LiveData<TData<String>> updateLcydInfo(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        String url = "https://content.example/";
        // Same arguments as saveLcydInfo but sent to addData; the caller's params map goes through
        // unchanged.
        Call<TData<String>> findCall = ApiClients.createRequest(url, true).create(TopicApi.class).addData(puid, params);
        findCall.enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    TData<String> topicEditData = response.body();
                    result.postValue(topicEditData);
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable t) {

            }
        });
        return result;
    }


    /**
     * 获取话题详情
     */
    public LiveData<TData<TopicBody>> getTopicBody(String uuid, String refId, int page, Map<String, Object> queryMap) {
        final MediatorLiveData<TData<TopicBody>> result = new MediatorLiveData<>();
        // The detail comes from the forum host, while the edits through saveLcydInfo and
        // updateLcydInfo go to the content host.
        String url = "https://forum.example/";

        // TextUtils.isEmpty is true for null and for "", so either one selects the topicId branch.
        // For example uuid "42" with refId null adds topicId=42, while refId "abc" adds uuid=abc
        // and uuid itself is not sent.
        if (TextUtils.isEmpty(refId)) {
            // This writes into the caller's map, so queryMap must be non-null and mutable, and a
            // map reused across calls keeps the key from the earlier one; a key from the other
            // branch is not removed.
            queryMap.put("topicId", uuid);
        } else {
            queryMap.put("uuid", refId);
        }
        // page travels as its own argument, outside queryMap.
        final Call<TData<TopicBody>> findCall = ApiClients.createRequest(url, true).create(TopicApi.class)
                .getTopicDetail(AccountManager.getInstance().getAccount().getPuid(), page, queryMap);
        findCall.enqueue(new Callback<TData<TopicBody>>() {
            @Override
            public void onResponse(Call<TData<TopicBody>> call, Response<TData<TopicBody>> response) {
                if (response.isSuccessful()) {
                    TData<TopicBody> topicBodyData = response.body();
                    result.postValue(topicBodyData);
                }
            }

            @Override
            public void onFailure(Call<TData<TopicBody>> call, Throwable t) {

            }
        });
        // Returned before the detail arrives; queryMap has already been changed by then.
        return result;
    }

    /**
     * 话题回复列表
     */
    public LiveData<TDataList<TopicReply>> getTopicReplies(String refId, int page, Map<String, String> queryMap) {

        final MediatorLiveData<TDataList<TopicReply>> result = new MediatorLiveData<>();
        String url = "https://forum.example/";

        // Unlike getReplyPage, this takes a map of strings and identifies the topic by refId and a
        // page number.
        final Call<TDataList<TopicReply>> listCall = ApiClients.createRequest(url, true).create(TopicApi.class)
                .getReplies(AccountManager.getInstance().getAccount().getPuid(), refId, page, queryMap);
        listCall.enqueue(new Callback<TDataList<TopicReply>>() {
            @Override
            public void onResponse(Call<TDataList<TopicReply>> call, Response<TDataList<TopicReply>> response) {
                // The list comes back as a TDataList posted whole; moving to another page means
                // calling again with a new page number.
                if (response.isSuccessful()) {
                    TDataList<TopicReply> topicReplyTDataList = response.body();
                    result.postValue(topicReplyTDataList);
                }
            }

            @Override
            public void onFailure(Call<TDataList<TopicReply>> call, Throwable t) {

            }
        });
        return result;
    }

    /**
     * 回复列表
     */
    public LiveData<TDataList<TopicReply>> getReplyPage(Long topicId, String floorUuid, int order, Map<String, Object> queryMap) {

        final MediatorLiveData<TDataList<TopicReply>> result = new MediatorLiveData<>();
        String url = "https://forum.example/";
        // topicId is a boxed Long and is passed on as is, so a null id reaches the API call
        // unchanged; floorUuid and order go with it.
        final Call<TDataList<TopicReply>> listCall = ApiClients.createRequest(url, true).create(TopicApi.class)
                .getTopicReplies(AccountManager.getInstance().getAccount().getPuid(), topicId, floorUuid, order, queryMap);
        listCall.enqueue(new Callback<TDataList<TopicReply>>() {
            @Override
            public void onResponse(Call<TDataList<TopicReply>> call, Response<TDataList<TopicReply>> response) {
                if (response.isSuccessful()) {
                    TDataList<TopicReply> topicReplyTDataList = response.body();
                    result.postValue(topicReplyTDataList);
                }
            }

            // Transport failures post nothing, so a page that fails to load gives observers no
            // callback.
            @Override
            public void onFailure(Call<TDataList<TopicReply>> call, Throwable t) {

            }
        });
        return result;
    }

    /**
     * 组长设置的话题置顶、置精、位移、删除
     */
    public LiveData<TData<String>> deleteReply(String refId, String operation) {
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        String url = "https://forum.example/";
        // The refId (a topic's id, or a
        // note's cid) is sent as given, a null one as "null". It also passes the account uid, not
        // the puid used by the other calls.
        final Call<TData<String>> listCall = ApiClients.createRequest(url, true).create(TopicApi.class)
                .deleteReply(String.valueOf(refId), operation, AccountManager.getInstance().getAccount().getUid());
        listCall.enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            // As in the other calls without a failure branch, a transport error leaves the
            // LiveData empty.
            @Override
            public void onFailure(Call<TData<String>> call, Throwable t) {

            }
        });
        return result;
    }

    /**
     * 话题删除
     */
    public LiveData<TData<String>> deleteTopic(String uuid, String operate) {
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        String url = "https://forum.example/";
        // The puid comes third here, after uuid and operate, matching deleteTopic's parameter
        // order.
        final Call<TData<String>> listCall = ApiClients.createRequest(url, true).create(TopicApi.class)
                .deleteTopic(uuid, operate, AccountManager.getInstance().getAccount().getPuid());
        listCall.enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable t) {
                // Null is posted on a transport failure, so observers are called even when no
                // reply arrives.
                result.postValue(null);
            }
        });
        return result;
    }

    /**
     * 话题编辑 保存
     */
    public LiveData<TData<TopicEditResult>> updateTopic(String resId, Map<String, Object> queryMap) {
        final MediatorLiveData<TData<TopicEditResult>> result = new MediatorLiveData<>();
        String url = "https://forum.example/";
        // resId + "" turns a null resId into the text "null"; a non-null one is sent unchanged.
        final Call<TData<TopicEditResult>> listCall = ApiClients.createRequest(url, true).create(TopicApi.class)
                .updateTopic(resId + "", AccountManager.getInstance().getAccount().getPuid(), queryMap);

        listCall.enqueue(new Callback<TData<TopicEditResult>>() {
            @Override
            public void onResponse(Call<TData<TopicEditResult>> call, Response<TData<TopicEditResult>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<TopicEditResult>> call, Throwable t) {

            }
        });
        return result;
    }

    /**
     * 取消点赞
     */
    public LiveData<TData<PraiseResult>> cancelPraise(String topicId) {
        MediatorLiveData<TData<PraiseResult>> result = new MediatorLiveData<>();
        String url = "https://forum.example/";
        final Call<TData<PraiseResult>> listCall = ApiClients.createRequest(url, true).create(TopicApi.class)
                .cancelTopicPraise(topicId, AccountManager.getInstance().getAccount().getPuid());
        listCall.enqueue(new Callback<TData<PraiseResult>>() {
            @Override
            public void onResponse(Call<TData<PraiseResult>> call, Response<TData<PraiseResult>> response) {
                // A 2xx reply posts its body, which may be null when the reply has none.
                if (response.isSuccessful()) {
                    TData<PraiseResult> praiseResult = response.body();
                    result.postValue(praiseResult);
                }
            }

            // Unlike praiseTopic, a transport failure posts nothing here.
            @Override
            public void onFailure(Call<TData<PraiseResult>> call, Throwable t) {

            }
        });
        return result;
    }

    /**
     * 构造点赞文本
     */
    public LiveData<String> buildPraiseText(SessionManager sessionManager, List<PraiseUser> praiseUsers) {
        // A MediatorLiveData is used as a plain MutableLiveData; nothing is added as a source.
        MutableLiveData<String> finalText = new MediatorLiveData<>();
        String praiseNames = "";
        // At most the first three users are named; for four users A, B, C, D the loop stops after
        // C.
        for (int i = 0; i < praiseUsers.size() && i < 3; i++) {
            PraiseUser praiseUser = praiseUsers.get(i);

            String remarkUname = null;
            // With a session manager the name comes from getRemarkOrDefaultByUid, keyed by the uid
            // as text and given the user name as fallback; without one the plain user name is
            // used.
            if (sessionManager != null) {
                remarkUname = sessionManager.getRemarkOrDefaultByUid(praiseUser.getUid() + "", praiseUser.getUname());
            } else {
                remarkUname = praiseUser.getUname();
            }
            // A user whose name resolves to null is skipped, adding neither name nor separator.
            if (remarkUname != null) {
                // A separator follows only the first two names, and never the last user in the
                // list; so A and B give "A、B" and A, B, C, D give "A、B、C".
                if (i < 2 && i < praiseUsers.size() - 1) {
                    praiseNames += remarkUname + "、";
                } else {
                    praiseNames += remarkUname;
                }
            }
        }
        // A separator left after the last named user is removed.
        if (praiseNames.endsWith("、")) {
            // Example: A, B with B's name null builds "A、", which becomes "A" here. At most one
            // trailing separator can occur, since a skipped name adds none.
            praiseNames = praiseNames.substring(0, praiseNames.length() - 1);
        }
        // A space always follows, so an empty list or all-null names still yield " ".
        praiseNames += " ";
        // postValue delivers later on the main thread, so getValue right after this call can still
        // return null even though the text is ready.
        finalText.postValue(praiseNames);
        return finalText;
    }

    /**
     * Posts a comment map with the puid to the content host's addComment; a transport failure
     * posts nothing.
     */
    public LiveData<TData<String>> addComment(Map<String, Object> queryMap) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        String url = "https://content.example/";
        Call<TData<String>> findCall = ApiClients.createRequest(url, true).create(TopicApi.class).addComment(puid, queryMap);
        findCall.enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    TData<String> topicEditData = response.body();
                    result.postValue(topicEditData);
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable t) {

            }
        });
        return result;
    }
}
