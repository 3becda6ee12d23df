/*
 * Keeps a list of pending uploads as one JSON array in private SharedPreferences and sends each
 * one's file as a multipart POST on its own thread. The record methods rewrite the whole array and
 * broadcast a record-update intent. The upload methods share two static maps: one marks which
 * upids have a live upload, the other holds listeners per upid. Every listener callback is posted
 * to the main thread. A pause or cancel only drops the upid from the running map; the worker
 * thread notices once its request returns and then drops its result, so listeners hear only the
 * stop.
 */
package app.core.store.db;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.upload.entity.UploadFileInfo;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.api.ApiUrls3;
import app.common.upload.record.UploadActions;
import app.net.http2.HttpHelper;
import app.resources.DownloadListener2;

/**
 * The pending book and audio uploads: their records (kept on the device until the upload is
 * done or deleted) and the uploads themselves, one thread each, with their listeners (the upload
 * dialect of {@link DownloadListener2}). A finished upload is removed from the records and
 * {@link UploadActions#ACTION_RECORD_UPDATE} is broadcast.
 */
public class UploadManager {

    /**
     * Status values sent through onUploadStatusChanged; cancelUpload reports 0, which has no
     * constant here.
     */
    public static final int STATUS_UPLOADING = 1;
    public static final int STATUS_PAUSED = 2;

    /**
     * Name of the preference file and of the key under which all records are stored as one JSON
     * array string.
     */
    private static final String PREFS = "upload_records";
    private static final String KEY_RECORDS = "records";

    /**
     * Set by the first UploadManager made, whether through getInstance or the public constructor;
     * later constructions do not replace it.
     */
    private static UploadManager instance;
    /**
     * Maps each upid to its worker thread; a key being present is what isUploading means, and
     * removing the key is how pause, cancel and completion end an upload. Static, so every
     * instance shares it, guarded by locking on the map itself.
     */
    private static final Map<String, Thread> running = new HashMap<>();
    /**
     * Listeners per upid, kept whether or not an upload runs; each list is copy-on-write so
     * main-thread delivery can iterate while other threads add or remove.
     */
    private static final Map<String, List<DownloadListener2>> listeners = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;

    public UploadManager(Context context) {
        this.context = context.getApplicationContext();
        synchronized (UploadManager.class) {
            if (instance == null) {
                instance = this;
            }
        }
    }

    public static synchronized UploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadManager(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Parses the stored array field by field; a field missing from an entry becomes an empty
     * string or 0. If parsing fails midway, the entries read so far are returned, so a damaged
     * store yields an empty or partial list rather than an exception.
     */
    private synchronized List<UploadFileInfo> readAll() {
        List<UploadFileInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs().getString(KEY_RECORDS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                UploadFileInfo info = new UploadFileInfo();
                info.setUpid(o.optString("upid"));
                info.setTitle(o.optString("title"));
                info.setAutor(o.optString("autor"));
                info.setUploadTime(o.optLong("uploadTime"));
                info.setType(o.optInt("type"));
                info.setFilePath(o.optString("filePath"));
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Replaces the whole stored array; apply() writes to disk asynchronously, but the in-memory
     * preferences change at once, so a readAll right after already sees the new list.
     */
    private synchronized void writeAll(List<UploadFileInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (UploadFileInfo info : list) {
                array.put(new JSONObject().put("upid", info.getUpid()).put("title", info.getTitle())
                        .put("autor", info.getAutor()).put("uploadTime", info.getUploadTime())
                        .put("type", info.getType()).put("filePath", info.getFilePath()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs().edit().putString(KEY_RECORDS, array.toString()).apply();
    }

    /** The pending uploads of a type (bookType or audioType), oldest first. */
    public List<UploadFileInfo> getRecords(int type) {
        // Filters in stored order, which is the order in which addRecord appended the records.
        List<UploadFileInfo> records = new ArrayList<>();
        for (UploadFileInfo info : readAll()) {
            if (info.getType() == type) {
                records.add(info);
            }
        }
        return records;
    }

    /**
     * Appends without checking the upid, so adding the same upid twice keeps two records, and
     * deleteRecord later removes both. Synchronized so two read-modify-write calls on the same
     * instance do not lose an entry.
     */
    public synchronized void addRecord(UploadFileInfo info) {
        List<UploadFileInfo> all = readAll();
        all.add(info);
        writeAll(all);
        notifyRecordsChanged();
    }

    /**
     * Keeps every record whose upid differs. A null upid matches nothing, so the list is rewritten
     * unchanged and the broadcast still goes out.
     */
    public synchronized void deleteRecord(String upid) {
        List<UploadFileInfo> all = readAll();
        List<UploadFileInfo> kept = new ArrayList<>();
        for (UploadFileInfo info : all) {
            if (upid == null || !upid.equals(info.getUpid())) {
                kept.add(info);
            }
        }
        writeAll(kept);
        notifyRecordsChanged();
    }

    private void notifyRecordsChanged() {
        Intent intent = new Intent(UploadActions.ACTION_RECORD_UPDATE);
        // Limits the broadcast to this app's own receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** Uploads the record's file (unless it is already uploading); the listeners hear it. */
    public void startUpload(final UploadFileInfo info, DownloadListener2... uploadListeners) {
        final String upid = info.getUpid();
        // Listeners are attached before the running check, so a second call for an upload already
        // in progress still registers its listeners, then returns without a new thread or a status
        // event.
        if (uploadListeners != null) {
            for (DownloadListener2 l : uploadListeners) {
                addListener(upid, l);
            }
        }
        synchronized (running) {
            if (running.containsKey(upid)) {
                return;
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    upload(info);
                }
            });
            // The upid is put in the map before the thread starts, both under the lock; otherwise
            // the thread could reach its isUploading checks before the entry exists and drop its
            // own result.
            running.put(upid, thread);
            thread.start();
        }
        // Posted after the thread has started, so listeners may get the worker's first progress
        // event before STATUS_UPLOADING.
        post(upid, new Event() {
            @Override
            public void send(DownloadListener2 l) {
                l.onUploadStatusChanged(upid, STATUS_UPLOADING);
            }
        });
    }

    private void upload(UploadFileInfo info) {
        final String upid = info.getUpid();
        // A null path and a missing file both reach the failure branch through the exception
        // below.
        final File file = info.getFilePath() == null ? null : new File(info.getFilePath());
        try {
            if (file == null || !file.exists()) {
                throw new IllegalStateException("file not found: " + info.getFilePath());
            }
            // The file's byte count is the total in every progress event: the first reports 0 of
            // it, the last reports total of total, and nothing comes in between.
            final long total = file.length();
            post(upid, new Event() {
                @Override
                public void send(DownloadListener2 l) {
                    l.onUploadProgress(upid, 0, total);
                }
            });
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("file", new FileBody(file));
            // A null title or author is sent as an empty UTF-8 part.
            entity.addPart("title", new StringBody(info.getTitle() == null ? "" : info.getTitle(), Charset.forName("UTF-8")));
            entity.addPart("author", new StringBody(info.getAutor() == null ? "" : info.getAutor(), Charset.forName("UTF-8")));
            // Blocks this worker thread until the server answers; the URL template is filled with
            // the record's type.
            final String response = HttpHelper.postMultipart(String.format(ApiUrls3.UPLOAD_FILE_URL, info.getType()), entity);
            // A pause or cancel during the request has already removed the upid and notified the
            // listeners, so the response is dropped and the record is left in place.
            if (!isUploading(upid)) {
                return;
            }
            // Success means a JSON body whose result field is 1. A null body fails, and a body
            // that is not JSON throws here and also takes the failure path.
            boolean ok = response != null && new JSONObject(response).optInt("result") == 1;
            if (!ok) {
                throw new IllegalStateException(response);
            }
            // The upid leaves the running map before the record is deleted and before listeners
            // are told, so a listener calling isUploading in onUploadSuccess gets false.
            finished(upid);
            deleteRecord(upid);
            post(upid, new Event() {
                @Override
                public void send(DownloadListener2 l) {
                    l.onUploadProgress(upid, total, total);
                    l.onUploadSuccess(upid, 1, response);
                }
            });
        } catch (final Exception e) {
            // Same check as after the request: an upload stopped meanwhile reports nothing more.
            if (!isUploading(upid)) {
                return;
            }
            finished(upid);
            post(upid, new Event() {
                @Override
                public void send(DownloadListener2 l) {
                    // When the server refused the upload, the exception's message is the response
                    // text; the last argument is always 0 here.
                    l.onUploadFailed(upid, e, 0);
                }
            });
        }
    }

    private static void finished(String upid) {
        synchronized (running) {
            running.remove(upid);
        }
    }

    private interface Event {
        void send(DownloadListener2 l);
    }

    /**
     * The list is looked up when the runnable runs on the main thread, not when posting, so a
     * listener removed in between is skipped and one added in between is called.
     */
    private static void post(final String upid, final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadListener2> list;
                synchronized (listeners) {
                    list = listeners.get(upid);
                }
                if (list != null) {
                    for (DownloadListener2 l : list) {
                        event.send(l);
                    }
                }
            }
        });
    }

    /**
     * Only an upload still in the map is reported, so stopping an unknown, finished or already
     * stopped upid posts nothing; the worker thread keeps running until its request returns.
     */
    private static void stop(final String upid, final int status) {
        boolean wasRunning;
        synchronized (running) {
            wasRunning = running.remove(upid) != null;
        }
        if (wasRunning) {
            post(upid, new Event() {
                @Override
                public void send(DownloadListener2 l) {
                    l.onUploadStatusChanged(upid, status);
                    l.onUploadStopped(upid, status);
                }
            });
        }
    }

    /** Stops the upload for good; its record is deleted by the caller. */
    public static void cancelUpload(String upid) {
        stop(upid, 0);
    }

    /** Stops the upload; the record stays and can be uploaded again. */
    public static void pauseUpload(String upid) {
        stop(upid, STATUS_PAUSED);
    }

    public static boolean isUploading(String upid) {
        synchronized (running) {
            return running.containsKey(upid);
        }
    }

    /**
     * A null listener is ignored, and a listener already in the upid's list (by equals) is not
     * added again.
     */
    public static void addListener(String upid, DownloadListener2 l) {
        if (l == null) {
            return;
        }
        synchronized (listeners) {
            List<DownloadListener2> list = listeners.get(upid);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                listeners.put(upid, list);
            }
            if (!list.contains(l)) {
                list.add(l);
            }
        }
    }

    public static void removeListener(String upid, DownloadListener2 l) {
        synchronized (listeners) {
            List<DownloadListener2> list = listeners.get(upid);
            if (list != null) {
                list.remove(l);
            }
        }
    }

    /** The upload service ends: every upload is paused and the listeners are let go. */
    public static void destroy() {
        List<String> ids;
        synchronized (running) {
            // The ids are copied first because pauseUpload removes entries from running during the
            // loop.
            ids = new ArrayList<>(running.keySet());
        }
        for (String upid : ids) {
            pauseUpload(upid);
        }
        synchronized (listeners) {
            listeners.clear();
        }
    }
}
