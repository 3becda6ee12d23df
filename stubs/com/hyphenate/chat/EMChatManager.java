// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Conversations and messages of the logged-in user. They are kept in a SQLite database of the app
 * (one per user), so a message sent is listed and read back, also after a restart. There is no IM
 * server here: a message sent is stored as delivered; messages that arrive are handed in through
 * {@link #receiveMessages(List)} and reach the listeners like pushed ones.
 */
public class EMChatManager {
    private final EMClient client;
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Store store;

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /** Opens the store of the user who logged in and loads it. */
    synchronized void open(Context context, String user) {
        if (store != null) {
            store.close();
        }
        conversations.clear();
        store = user == null ? null : new Store(context, "im_" + user.replaceAll("[^A-Za-z0-9_.-]", "_") + ".db");
        loadAllConversations();
    }

    synchronized void close() {
        if (store != null) {
            store.close();
            store = null;
        }
        conversations.clear();
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public synchronized void loadAllConversations() {
        if (store == null) {
            return;
        }
        Cursor c = store.getReadableDatabase().query("message", new String[]{"json"}, null, null, null, null, "time");
        try {
            while (c.moveToNext()) {
                try {
                    EMMessage m = EMMessage.fromJson(new JSONObject(c.getString(0)));
                    conversationOf(m, true).add(m);
                } catch (JSONException ignored) {
                    // a row that can't be read is skipped
                }
            }
        } finally {
            c.close();
        }
        Cursor e = store.getReadableDatabase().query("conversation", new String[]{"id", "type", "ext"}, null, null, null, null, null);
        try {
            while (e.moveToNext()) {
                getConversation(e.getString(0), EMConversation.EMConversationType.valueOf(e.getString(1)), true)
                        .setExtFieldLoaded(e.getString(2));
            }
        } finally {
            e.close();
        }
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    public synchronized EMConversation getConversation(String id) {
        return id == null ? null : conversations.get(id);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return getConversation(id, type, false);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation c = getConversation(id);
        if (c == null && createIfNotExists && id != null) {
            c = new EMConversation(this, id, type);
            conversations.put(id, c);
        }
        return c;
    }

    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        EMConversation c = conversations.remove(id);
        if (c == null) {
            return false;
        }
        if (deleteMessages) {
            c.clearAllMessages();
        }
        if (store != null) {
            store.getWritableDatabase().delete("conversation", "id=?", new String[]{id});
        }
        return true;
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation c : conversations.values()) {
            EMMessage m = c.getMessage(msgId, false);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    /**
     * Sends a message: it is stored in its conversation, marked delivered and its status callback
     * told. Without a logged-in user it fails with {@link EMError#USER_NOT_LOGIN}.
     */
    public void sendMessage(EMMessage message) {
        EMCallBack callback = message.statusCallback();
        if (!client.isLoggedInBefore()) {
            message.setStatus(EMMessage.Status.FAIL);
            if (callback != null) {
                callback.onError(EMError.USER_NOT_LOGIN, "not logged in");
            }
            return;
        }
        if (message.getFrom() == null) {
            message.setFrom(client.getCurrentUser());
        }
        message.setStatus(EMMessage.Status.INPROGRESS);
        if (message.getBody() instanceof EMFileMessageBody) {
            EMFileMessageBody body = (EMFileMessageBody) message.getBody();
            if (body.getLocalUrl() != null && !new File(body.getLocalUrl()).exists()) {
                message.setStatus(EMMessage.Status.FAIL);
                saveMessage(message);
                if (callback != null) {
                    callback.onError(EMError.FILE_NOT_FOUND, "file not found: " + body.getLocalUrl());
                }
                return;
            }
            if (body.getRemoteUrl() == null && body.getLocalUrl() != null) {
                // Nothing is uploaded in this stub. The remote URL becomes a file URI of the local
                // path, so a later download only copies the local file. The real SDK uploads the
                // attachment and sets the URL it gets from the server.
                body.setRemoteUrl(Uri.fromFile(body.getLocalUrl()));
            }
        }
        if (!(message.getBody() instanceof EMCmdMessageBody)) {
            saveMessage(message);
        }
        // This stub marks the message as SUCCESS and delivered at once, even if the recipient
        // doesn't exist. The real SDK waits for the server before it reports a status.
        message.setStatus(EMMessage.Status.SUCCESS);
        message.setDelivered(true);
        if (!(message.getBody() instanceof EMCmdMessageBody)) {
            store(message);
        }
        // This stub calls the callback synchronously, on the caller's thread, before sendMessage
        // returns. The real SDK reports send results asynchronously.
        if (callback != null) {
            callback.onProgress(100, null);
            callback.onSuccess();
        }
    }

    /** Stores a message in its conversation without sending it. */
    public void saveMessage(EMMessage message) {
        synchronized (this) {
            conversationOf(message, true).add(message);
        }
        store(message);
    }

    public void importMessages(List<EMMessage> messages) {
        for (EMMessage m : messages) {
            saveMessage(m);
        }
    }

    public void updateMessage(EMMessage message) {
        EMConversation c;
        synchronized (this) {
            c = conversationOf(message, false);
        }
        if (c != null && c.getMessage(message.getMsgId(), false) != null) {
            c.add(message);
            store(message);
        }
    }

    /**
     * This stub ignores the to argument and sends no read receipt; it only marks the local copy as
     * acked and stores it. The real SDK sends the receipt to that user.
     */
    public void ackMessageRead(String to, String msgId) throws HyphenateException {
        EMMessage m = getMessage(msgId);
        if (m != null) {
            m.setAcked(true);
            store(m);
        }
    }

    public void setVoiceMessageListened(EMMessage message) {
        message.setListened(true);
        updateMessage(message);
    }

    /** Fetches the file of a message from its remote URL into its local path. */
    public void downloadAttachment(final EMMessage message) {
        if (!(message.getBody() instanceof EMFileMessageBody)) {
            return;
        }
        final EMFileMessageBody body = (EMFileMessageBody) message.getBody();
        final EMCallBack callback = message.statusCallback();
        if (body.getLocalUrl() == null) {
            body.setLocalUrl(new File(com.hyphenate.util.PathUtil.getInstance().getFilePath(),
                    body.getFileName() != null ? body.getFileName() : message.getMsgId()).getAbsolutePath());
        }
        new Thread(() -> {
            boolean ok = copy(body.getRemoteUrl(), body.getLocalUrl());
            body.setDownloadStatus(ok ? EMFileMessageBody.EMDownloadStatus.SUCCESSED : EMFileMessageBody.EMDownloadStatus.FAILED);
            updateMessage(message);
            if (callback != null) {
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onError(EMError.FILE_NOT_FOUND, "download failed");
                }
            }
        }).start();
    }

    public void downloadFile(final String remoteUrl, final String localFilePath, Map<String, String> headers,
                             final EMCallBack callback) {
        // This stub ignores the headers argument and sends no request headers. The real SDK sends
        // them with the download request.
        new Thread(() -> {
            boolean ok = copy(remoteUrl, localFilePath);
            if (callback != null) {
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onError(EMError.FILE_NOT_FOUND, "download failed");
                }
            }
        }).start();
    }

    /** Messages of all conversations whose text holds the keywords. */
    public List<EMMessage> searchMsgFromDB(String keywords, long timeStamp, int maxCount, String from,
                                           EMConversation.EMSearchDirection direction) {
        List<EMMessage> out = new ArrayList<>();
        List<EMConversation> all;
        synchronized (this) {
            all = new ArrayList<>(conversations.values());
        }
        for (EMConversation c : all) {
            for (EMMessage m : c.snapshot()) {
                if (matches(m, keywords, timeStamp, from, direction)) {
                    out.add(m);
                }
            }
        }
        Collections.sort(out, (a, b) -> Long.compare(a.getMsgTime(), b.getMsgTime()));
        return limit(out, maxCount, direction);
    }

    /**
     * Hands in messages that arrived for this user (there is no server connection to push them):
     * they are stored and the listeners told, on the main thread.
     */
    public void receiveMessages(final List<EMMessage> messages) {
        final List<EMMessage> normal = new ArrayList<>();
        final List<EMMessage> cmd = new ArrayList<>();
        for (EMMessage m : messages) {
            if (m.getType() == EMMessage.Type.CMD) {
                cmd.add(m);
            } else {
                saveMessage(m);
                normal.add(m);
            }
        }
        main.post(() -> {
            for (EMMessageListener l : listeners) {
                if (!normal.isEmpty()) {
                    l.onMessageReceived(normal);
                }
                if (!cmd.isEmpty()) {
                    l.onCmdMessageReceived(cmd);
                }
            }
        });
    }

    static boolean matches(EMMessage m, String keywords, long timeStamp, String from,
                           EMConversation.EMSearchDirection direction) {
        if (from != null && !from.equals(m.getFrom())) {
            return false;
        }
        if (timeStamp > 0) {
            if (direction == EMConversation.EMSearchDirection.UP ? m.getMsgTime() > timeStamp : m.getMsgTime() < timeStamp) {
                return false;
            }
        }
        if (keywords != null && !keywords.isEmpty()) {
            if (m.getBody() instanceof EMTextMessageBody
                    && String.valueOf(((EMTextMessageBody) m.getBody()).getMessage()).contains(keywords)) {
                return true;
            }
            // the app's own content (attachments ...) travels in the attributes; JSON ones are
            // searched in their stored, quoted form
            for (Object value : m.ext().values()) {
                String stored = value instanceof JSONObject || value instanceof org.json.JSONArray
                        ? JSONObject.quote(value.toString()) : String.valueOf(value);
                if (stored.contains(keywords)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    static List<EMMessage> limit(List<EMMessage> list, int maxCount, EMConversation.EMSearchDirection direction) {
        if (maxCount <= 0 || list.size() <= maxCount) {
            return list;
        }
        return direction == EMConversation.EMSearchDirection.UP
                ? new ArrayList<>(list.subList(list.size() - maxCount, list.size()))
                : new ArrayList<>(list.subList(0, maxCount));
    }

    private EMConversation conversationOf(EMMessage m, boolean create) {
        EMConversation.EMConversationType type = EMConversation.msgType2ConversationType(m.getMsgId(), m.getChatType());
        return getConversation(m.conversationId(), type, create);
    }

    private static boolean copy(String remoteUrl, String localPath) {
        if (remoteUrl == null || localPath == null) {
            return false;
        }
        try {
            InputStream in;
            if (remoteUrl.startsWith("file:")) {
                in = new FileInputStream(new File(java.net.URI.create(remoteUrl)));
            } else if (remoteUrl.startsWith("/")) {
                in = new FileInputStream(remoteUrl);
            } else {
                HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
                if (conn.getResponseCode() != 200) {
                    return false;
                }
                in = conn.getInputStream();
            }
            File out = new File(localPath);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            try (InputStream i = in; OutputStream o = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = i.read(buf)) > 0) {
                    o.write(buf, 0, n);
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    synchronized void store(EMMessage m) {
        if (store == null) {
            return;
        }
        try {
            ContentValues v = new ContentValues();
            v.put("id", m.getMsgId());
            v.put("conversation", m.conversationId());
            v.put("time", m.getMsgTime());
            v.put("json", m.toJson().toString());
            store.getWritableDatabase().insertWithOnConflict("message", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (JSONException ignored) {
            // attributes that JSON can't hold stay in memory only
        }
    }

    synchronized void unstore(String msgId) {
        if (store != null) {
            store.getWritableDatabase().delete("message", "id=?", new String[]{msgId});
        }
    }

    synchronized void storeExt(String id, EMConversation.EMConversationType type, String ext) {
        if (store == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("type", type.name());
        v.put("ext", ext);
        store.getWritableDatabase().insertWithOnConflict("conversation", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static final class Store extends SQLiteOpenHelper {
        Store(Context context, String name) {
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE message (id TEXT PRIMARY KEY, conversation TEXT, time INTEGER, json TEXT)");
            db.execSQL("CREATE TABLE conversation (id TEXT PRIMARY KEY, type TEXT, ext TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static final class Uri {
        static String fromFile(String path) {
            return new File(path).toURI().toString();
        }
    }
}
