/*
 * Fetches a chat's attachments or message pages from the course API on a background task and hands
 * the outcome to a caller's TaskCallback. Each public method checks the chat id, runs a blocking
 * Retrofit call inside doInBackground, and passes either the result or null through onPostExecute,
 * so callers see every failure only as a null result.
 */
package app.video.upload;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.fanzhou.to.TData;

import app.base2.BaseManager;

import app.async.TaskCallback;

import app.core.task.BackgroundTask;
import e.g.i.e.e.c.TaskExecutor;

import app.misavio.ServerUrls;

import app.net.http2.StringUtils3;

import app.network.ApiClients;

import e.g.u.chat.api.ChatApi;

import retrofit2.Response;

import java.io.IOException;
import java.util.List;

public class AttachmentLoader extends BaseManager {

    public AttachmentLoader(Context context) {
        super(context);
    }

    public void loadAttachments(final String chatId, final TaskCallback callback) {
        // With an empty or null chat id nothing is scheduled and the callback is never invoked, so
        // a caller waiting on it gets no answer.
        if (StringUtils3.isEmpty(chatId)) {
            return;
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<List<Attachment>>() {
            @Override
            public List<Attachment> doInBackground() {
                try {
                    // execute() blocks the thread, which works here because the call runs on the
                    // executor's worker; an IOException is caught and becomes a null result.
                    Response<TData<List<Attachment>>> response = ApiClients.createRequest(ServerUrls.MOOC1_API_URL)
                            .create(ChatApi.class)
                            .getChatAttachments(chatId)
                            .execute();
                    // Only the list inside the TData envelope is returned; a null response or body
                    // yields null.
                    if (response != null && response.body() != null) {
                        TData<List<Attachment>> data = response.body();
                        return data.getData();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).setCallback(new app.core.task.TaskCallback<List<Attachment>>() {
            @Override
            public void onComplete(List<Attachment> result) {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    // The error itself is not passed on; the caller gets null, the same as for an
                    // empty response.
                    callback.onPostExecute(null);
                }
            }
        });
    }

    public void loadAttachmentsPage(final String chatId, final int page, final TaskCallback callback) {
        if (StringUtils3.isEmpty(chatId)) {
            return;
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<String>() {
            @Override
            public String doInBackground() {
                try {
                    // Requests one page of course messages with a fixed page size of 20; both
                    // values travel as strings, so page 3 is sent as "3".
                    Response<String> response = ApiClients.createRequest(ServerUrls.MOOC1_API_URL)
                            .create(ChatApi.class)
                            .listCourseMessages(chatId, "20", "" + page)
                            .execute();

                    if (response != null && response.body() != null) {
                        // The raw response text is handed back unparsed, leaving decoding to the
                        // callback.
                        return response.body();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).setCallback(new app.core.task.TaskCallback<String>() {
            @Override
            public void onComplete(String result) {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onPostExecute(null);
                }
            }
        });
    }
}
