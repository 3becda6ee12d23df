/*
 * Keeps one lazily created instance that sends one topic request per send() call. send() reports
 * the start, builds the parameters with an empty title and content and the attachments serialized
 * as JSON, and enqueues TopicApi.addTopic with the account's puid. Retrofit then calls one of the
 * two callbacks, and each ends in onPostExecute.
 */
package app.main.mobile.group;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.study.account.model.Account;
import com.fanzhou.to.TData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.async.TaskCallback;
import app.network.ApiClients;
import json.JsonParser;
import group.api.TopicApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Posts a topic made only of attachments (such as a group chat card) to a group in the name of
 * the given account. The callback gets onPreExecute first, then onPostExecute with the server's
 * TData, or with null when the request fails.
 */
public class TopicSender {

    private static TopicSender instance;

    /**
     * Synchronized so concurrent first calls get the same instance.
     */
    public static synchronized TopicSender getInstance() {
        if (instance == null) {
            instance = new TopicSender();
        }
        return instance;
    }

    public void send(Context context, Group group, Account account, List<Attachment> attachments, final TaskCallback callback) {
        if (callback != null) {
            callback.onPreExecute();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("bbsid", group.getBbsid());
        params.put("topicTitle", "");
        params.put("topicContent", "");
        // All attachments travel as one JSON string in a single parameter.
        params.put("attachment", JsonParser.getInstance().toJson(attachments));
        // enqueue runs the request in the background; the callbacks run later, after send() has
        // returned.
        ApiClients.createRequest("https://forum.example/", true).create(TopicApi.class)
                .addTopic(account.getPuid(), params)
                .enqueue(new Callback<TData<TopicEditResult>>() {
                    @Override
                    public void onResponse(Call<TData<TopicEditResult>> call, Response<TData<TopicEditResult>> response) {
                        if (callback != null) {
                            // Only a 2xx status passes the body on; any other status gives the
                            // callback null, the same as a network failure.
                            callback.onPostExecute(response.isSuccessful() ? response.body() : null);
                        }
                    }

                    @Override
                    public void onFailure(Call<TData<TopicEditResult>> call, Throwable t) {
                        if (callback != null) {
                            callback.onPostExecute(null);
                        }
                    }
                });
    }
}
