/*
 * Keeps a local record of file attachments from chat messages and pushes it to a server, one
 * request per conversation. Incoming and deleted messages are turned into MessageFileInfo rows on
 * a background executor, and each such change schedules a main-thread message that starts a sync
 * two seconds later. The sync reads the rows still waiting to be sent, groups them by conversation
 * and posts each group as an add/delete JSON payload in the "attach_info" form field. Separate
 * calls pin or unpin, delete and clear attachments remotely. Those calls change local rows only
 * when the server answers with result 1.
 */
package app.video.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.MessageFileInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.hyphenate.chat.EMMessage;

import json.gson.GsonProvider;
import app.net.util.HttpHelper;
import app.core.task.BackgroundTask;
import e.g.i.e.e.c.TaskExecutor;
import app.contacts.dao.ContactPersonInfoDao;
import app.misavio.settings.ApiUrls;
import app.attachment.AttachmentParser;
import app.attachment.AttachmentText;
import app.base2.BaseManager;
import app.base2.ThreadPools;
import app.chat.message.AttachmentCache;
import chat.store.MessageFileDao;
import app.async.TaskCallback;
import json.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentSyncManager extends BaseManager {
    /**
     * Lazily created shared instance. It holds the application context so that no Activity is kept
     * alive by it.
     */
    private static AttachmentSyncManager instance;
    /**
     * What value the handler checks for. The handler has no other case, so every other message is
     * ignored.
     */
    private static final int MSG_REFRESH = 1;
    /**
     * Shared background executor used for every task submitted in this class, including database
     * access and HTTP posts.
     */
    private static Executor executor = ThreadPools.getExecutor();

    /**
     * Runs on the main looper. It only debounces sync requests; syncPendingAttachments itself
     * hands the real work to a background task, so the main thread is never blocked.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    syncPendingAttachments();
                    break;
            }
        }
    };

    /**
     * Returns the one shared manager, creating it on first use with the application context taken
     * from whatever context is passed.
     */
    public static AttachmentSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new AttachmentSyncManager(context.getApplicationContext());
        }
        return instance;
    }

    public AttachmentSyncManager(Context context) {
        super(context);
    }

    /**
     * Accepts only the attachment type codes listed below. Any other code, or a null attachment,
     * makes buildFileInfo drop the message.
     */
    public boolean isSupportedAttachment(Attachment attachment) {
        if (attachment == null) return false;

        int att = attachment.getAttachmentType();
        if (att == 18) return true;
        if (att == 38) return true;
        if (att == 3) return true;
        if (att == 2) return true;
        if (att == 10) return true;
        if (att == 11) return true;
        if (att == 41) return true;
        if (att == 39) return true;
        if (att == 8) return true;
        if (att == 1) return true;
        if (att == 4) return true;
        if (att == 6) return true;
        if (att == 37) return true;

        return false;
    }

    /**
     * Takes the attachment from AttachmentCache by message id first. Only when the cache has no
     * entry does it parse the message's "attachment" string attribute. It returns null when there
     * is no attachment, when parsing fails or when the type is not supported, so callers must
     * check for null before saving.
     */
    public MessageFileInfo buildFileInfo(EMMessage message) {
        String msgId = message.getMsgId();

        Attachment attachment = AttachmentCache.getInstance().getAttachment(msgId);
        if (attachment == null) {
            String attStr = message.getStringAttribute("attachment", null);
            if (TextUtils.isEmpty(attStr)) return null;

            attachment = AttachmentParser.parseAttachment(attStr);
            if (attachment == null) return null;
        }

        if (!isSupportedAttachment(attachment)) {
            return null;
        }
        MessageFileInfo vo = new MessageFileInfo();
        // The conversation id is the message's recipient, and the sender uid is stored as tuid for
        // the name lookup below.
        vo.setConversationId(message.getTo());
        vo.setAttachment(attachment);
        vo.setTitle(AttachmentText.getAttachmentTitle(attachment));
        vo.setSend_time(message.getMsgTime());
        String uid = message.getFrom();
        vo.setTuid(uid);
        vo.setMsgId(msgId);
        // 查询名字
        ContactPersonInfo contactPersonInfo = null;
        // A failure in the contact lookup is only logged; the row is still returned, just without
        // a name.
        try {
            contactPersonInfo = ContactPersonInfoDao.getInstance(context).resolveByUid(uid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (contactPersonInfo != null) {
            vo.setName(contactPersonInfo.getName());
        }
        return vo;
    }

    /**
     * Stamps status 1 and inserts the row. It runs on the caller's thread, which is a background
     * task in saveReceivedMessage.
     */
    public void saveFileInfo(MessageFileInfo vo) {
        vo.setStatus(1);
        MessageFileDao.getInstance(context).insert(vo);
    }

    /**
     * Handles a deleted message in a background task. If a local row can be marked deleted, only a
     * sync is scheduled. Otherwise a new row with status 3 is built and inserted, so the next sync
     * sends it to the server as a deletion.
     */
    public void updateMessageStatus(EMMessage message) {
        BackgroundTask<Void> task = new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                boolean r = MessageFileDao.getInstance(context).markAsDeleted(message.getMsgId());
                if (r) {
                    // Removing any pending refresh before posting a new one debounces the syncs.
                    // For example, three changes 500 ms apart cause a single sync 2000 ms after
                    // the last one, not three syncs.
                    handler.removeMessages(MSG_REFRESH);
                    handler.sendEmptyMessageDelayed(MSG_REFRESH, 2000);
                    return null;
                }
                // No refresh is scheduled when the message has no supported attachment, because
                // nothing was written.
                MessageFileInfo vo = buildFileInfo(message);
                if (vo != null) {
                    vo.setStatus(3);
                    MessageFileDao.getInstance(context).insert(vo);

                    handler.removeMessages(MSG_REFRESH);
                    handler.sendEmptyMessageDelayed(MSG_REFRESH, 2000);
                }
                return null;
            }
        };

        TaskExecutor.getInstance().submit(task, executor).execute();
    }

    /**
     * Records an attachment from a received message off the main thread and schedules a debounced
     * sync. Messages without a supported attachment are ignored.
     */
    public void saveReceivedMessage(EMMessage message) {
        BackgroundTask<Void> task = new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                MessageFileInfo vo = buildFileInfo(message);
                if (vo != null) {
                    saveFileInfo(vo);

                    handler.removeMessages(MSG_REFRESH);
                    handler.sendEmptyMessageDelayed(MSG_REFRESH, 2000);
                }
                return null;
            }

        };
        TaskExecutor.getInstance().submit(task, executor).execute();
    }

    /**
     * Loads the rows waiting to be sent, splits them into one batch per conversation and uploads
     * each batch. The returned list is not used by anyone here.
     */
    public void syncPendingAttachments() {
        BackgroundTask<List<MessageFileInfo>> task = new BackgroundTask<List<MessageFileInfo>>() {
            @Override
            public List<MessageFileInfo> doInBackground() {
                List<MessageFileInfo> list = MessageFileDao.getInstance(context).listPendingSync();
                if (list == null || list.isEmpty()) {
                    return list;
                }
                List<ConversationSyncBatch> batches = groupByConversation(list);
                if (batches == null || batches.isEmpty()) {
                    return list;
                }
                for (ConversationSyncBatch batch : batches) {
                    uploadBatch(batch);
                }
                return list;
            }

        };
        TaskExecutor.getInstance().submit(task, executor).execute();
    }

    /**
     * Builds one request for a conversation. Rows with status 3 go under "delete" as {"msgId": id}
     * objects, and all other rows go under "add" as whole objects. For example, rows [A(1), B(3),
     * C(1)] give delete [{msgId:B}] and add [A, C]. Every batch from groupByConversation holds at
     * least one row, so at least one key is always present.
     */
    public void uploadBatch(ConversationSyncBatch batch) {
        Map<String, Object> info = new HashMap<>();

        // Works on a copy, so batch.infos still holds every row for updateSyncState and for
        // saveBatch after the request.
        List<MessageFileInfo> infos = new ArrayList<>(batch.infos);
        List<Map<String, String>> delete = new ArrayList<>();
        // entries with status 3 are sent as deletions instead of additions
        for (int i = infos.size() - 1; i >= 0; i--) {
            // The loop walks from the end, so removing index i never shifts entries that have not
            // been visited yet.
            MessageFileInfo vo = infos.get(i);
            int status = vo.getStatus();
            if (status == 3) {
                infos.remove(i);
                Map<String, String> msgInfo = new HashMap<>();
                msgInfo.put("msgId", vo.getMsgId());
                delete.add(msgInfo);
            }
        }
        if (delete.size() > 0) {
            info.put("delete", delete);
        }
        if (infos.size() > 0) {
            info.put("add", infos);
        }

        String json = JsonParser.getInstance().toJson(info);
        Map<String, String> params = new HashMap<>();
        params.put("attach_info", json);

        String url = ApiUrls.updateChatAttachmentUrl(batch.conversationId);

        // url and params are stored on the batch because checkUploadResult reads them from its
        // background task.
        batch.url = url;
        batch.params = params;

        // This only submits the HTTP request. The state update below runs right away, without
        // waiting for the server's answer.
        checkUploadResult(batch);

        // Sets sync state 2 on every row in the batch, both the additions and the deletions.
        MessageFileDao.getInstance(context).updateSyncState(batch.infos, 2);
    }

    /**
     * Posts the batch's prepared form and hands saveBatch true only when the response parses and
     * its result is 1. Network or parse exceptions are logged, and saveBatch is then not called at
     * all.
     */
    private void checkUploadResult(ConversationSyncBatch batch) {
        BackgroundTask task = new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                String result = null;
                try {
                    result = HttpHelper.postForm(batch.url, batch.params);
                    TData<String> r = GsonProvider.fromJson(result, new TypeToken<TData<String>>() {
                    }.getType());
                    MessageFileDao.getInstance(context).saveBatch(r != null && r.getResult() == 1, batch.infos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        TaskExecutor.getInstance().submit(task, executor).execute();
    }

    /**
     * Groups rows by conversation id in order of first appearance, using a linear search over the
     * batches built so far. TextUtils.equals treats two null ids as equal, so rows with no
     * conversation id share one batch. It returns null on a null or empty list.
     */
    private List<ConversationSyncBatch> groupByConversation(List<MessageFileInfo> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<ConversationSyncBatch> batches = new ArrayList<>();
        for (MessageFileInfo vo : list) {
            vo.getAttachment();
            vo.clearAttachStr();

            // The id is read before it is cleared from the row. It then travels only in the batch,
            // and from there in the request URL.
            String cid = vo.getConversationId();
            vo.setConversationId(null);

            ConversationSyncBatch batch = null;
            for (int i = 0; i < batches.size(); i++) {
                ConversationSyncBatch b = batches.get(i);
                if (TextUtils.equals(b.conversationId, cid)) {
                    batch = b;
                    break;
                }
            }
            if (batch == null) {
                batch = new ConversationSyncBatch();
                batch.conversationId = cid;
                batches.add(batch);
            }
            batch.infos.add(vo);
        }
        return batches;
    }

    /**
     * Sends a "top" entry with the same top value for each message id, for example ids [a, b] with
     * top 1 give {"top":[{"msgId":"a","top":1},{"msgId":"b","top":1}]}. It returns without doing
     * anything on an empty id list or an empty conversation id.
     */
    public void setTopAttachments(String cid, int top, TaskCallback callback, final String... msgIds) {
        if (msgIds == null || msgIds.length == 0) return;
        if (TextUtils.isEmpty(cid)) return;

        try {
            JSONObject info = new JSONObject();
            JSONArray topItems = new JSONArray();
            for (String mid : msgIds) {
                JSONObject item = new JSONObject();
                item.put("msgId", mid);
                item.put("top", top);
                topItems.put(item);
            }
            info.put("top", topItems);

            Map<String, String> params = new HashMap<>();
            params.put("attach_info", info.toString());

            final String url = ApiUrls.updateChatAttachmentUrl(cid);

            BackgroundTask<TData<String>> task = new BackgroundTask<TData<String>>() {
                @Override
                public TData<String> doInBackground() {
                    String result = null;
                    try {
                        result = HttpHelper.postForm(url, params);
                        TData<String> r = GsonProvider.fromJson(result, new TypeToken<TData<String>>() {
                        }.getType());
                        // When the server reports result 1, the local rows for these ids are
                        // deleted.
                        if (r != null && r.getResult() == 1) {
                            MessageFileDao.getInstance(context).deleteByMsgIds(msgIds);
                        }
                        return r;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            // The callback receives the parsed response. It receives null when the post or the
            // parsing threw, since that case returns null, and also when the task reports an
            // error.
            TaskExecutor.getInstance().submit(task, executor).setCallback(new app.core.task.TaskCallback<TData<String>>() {
                @Override
                public void onComplete(TData<String> data) {
                    if (callback != null) {
                        callback.onPostExecute(data);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (callback != null) {
                        callback.onPostExecute(null);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to remove the given message ids from a conversation's attachments as
     * {"delete":[{"msgId":id},...]}. The matching local rows are deleted only after the server
     * answers with result 1.
     */
    public void deleteAttachments(String cid, TaskCallback callback, final String... msgIds) {
        if (msgIds == null || msgIds.length == 0) return;
        if (TextUtils.isEmpty(cid)) return;

        try {
            JSONObject deleteObj = new JSONObject();
            JSONArray delete = new JSONArray();
            for (String mid : msgIds) {
                JSONObject item = new JSONObject();
                item.put("msgId", mid);
                delete.put(item);
            }
            deleteObj.put("delete", delete);

            Map<String, String> params = new HashMap<>();
            params.put("attach_info", deleteObj.toString());

            final String url = ApiUrls.updateChatAttachmentUrl(cid);

            BackgroundTask<TData<String>> task = new BackgroundTask<TData<String>>() {
                @Override
                public TData<String> doInBackground() {
                    String result = null;
                    try {
                        result = HttpHelper.postForm(url, params);
                        TData<String> r = GsonProvider.fromJson(result, new TypeToken<TData<String>>() {
                        }.getType());
                        if (r != null && r.getResult() == 1) {
                            MessageFileDao.getInstance(context).deleteByMsgIds(msgIds);
                        }
                        return r;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            TaskExecutor.getInstance().submit(task, executor).setCallback(new app.core.task.TaskCallback<TData<String>>() {
                @Override
                public void onComplete(TData<String> data) {
                    if (callback != null) {
                        callback.onPostExecute(data);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (callback != null) {
                        callback.onPostExecute(null);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends {"deleteAll": true} for the conversation. Every local row of that conversation is
     * removed only when the server answers with result 1.
     */
    public void clearAllAttachments(final String conversationId, TaskCallback callback) {
        if (TextUtils.isEmpty(conversationId)) return;

        try {
            JSONObject deleteObj = new JSONObject();
            deleteObj.put("deleteAll", true);

            Map<String, String> params = new HashMap<>();
            params.put("attach_info", deleteObj.toString());

            final String url = ApiUrls.updateChatAttachmentUrl(conversationId);

            BackgroundTask<TData<String>> task = new BackgroundTask<TData<String>>() {
                @Override
                public TData<String> doInBackground() {
                    String result = null;
                    try {
                        result = HttpHelper.postForm(url, params);
                        TData<String> r = GsonProvider.fromJson(result, new TypeToken<TData<String>>() {
                        }.getType());
                        if (r != null && r.getResult() == 1) {
                            MessageFileDao.getInstance(context).deleteByConversation(conversationId);
                        }
                        return r;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            TaskExecutor.getInstance().submit(task, executor).setCallback(new app.core.task.TaskCallback<TData<String>>() {
                @Override
                public void onComplete(TData<String> data) {
                    if (callback != null) {
                        callback.onPostExecute(data);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (callback != null) {
                        callback.onPostExecute(null);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same {"deleteAll": true} request as clearAllAttachments but never touches local
     * rows, whatever the server answers. The callback receives the parsed response, or null on
     * failure.
     */
    public void clearRemoteAttachments(final String conversationId, TaskCallback callback) {
        if (TextUtils.isEmpty(conversationId)) return;

        try {
            JSONObject deleteObj = new JSONObject();
            deleteObj.put("deleteAll", true);

            Map<String, String> params = new HashMap<>();
            params.put("attach_info", deleteObj.toString());

            final String url = ApiUrls.updateChatAttachmentUrl(conversationId);

            BackgroundTask<TData<String>> task = new BackgroundTask<TData<String>>() {
                @Override
                public TData<String> doInBackground() {
                    String result = null;
                    try {
                        result = HttpHelper.postForm(url, params);
                        TData<String> r = GsonProvider.fromJson(result, new TypeToken<TData<String>>() {
                        }.getType());
                        if (r != null) {
                            r.getResult();
                        }
                        return r;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            TaskExecutor.getInstance().submit(task, executor).setCallback(new app.core.task.TaskCallback<TData<String>>() {
                @Override
                public void onComplete(TData<String> data) {
                    if (callback != null) {
                        callback.onPostExecute(data);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (callback != null) {
                        callback.onPostExecute(null);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries one conversation's rows through a sync. groupByConversation fills conversationId and
     * infos, uploadBatch adds url and params, and checkUploadResult reads all four.
     */
    private static class ConversationSyncBatch {
        String conversationId;
        String url;
        Map<String, String> params;
        List<MessageFileInfo> infos = new ArrayList<>();
    }
}
