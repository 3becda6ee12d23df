/*
 * Keeps a persisted list of download tasks and runs each one as a resumable HTTP download; it also
 * subscribes, unsubscribes and loads the current user's resources by folder. Tasks live in a
 * synchronized list that is saved as JSON in shared preferences after changes. The running set
 * holds the task ids whose background thread may keep copying, and removing an id there is how
 * pause, cancel and remove stop a transfer. Per-task listeners and folder listeners are called on
 * the main thread through mainHandler. Subscription changes go to the server first and reach the
 * local ResourceDao only when the server reports success.
 */
package app.resources;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.loader.DataLoadThread;
import com.fanzhou.loader.Result;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.api.ApiUrls2;
import app.base.AppContext;
import app.base2.ThreadPools;
import app.cookie2.HttpConfig;
import app.lifecycle.AppInfo2;
import app.resource.table.ResourceDao;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The download centre's tasks (kept across runs, downloaded one file per task with resume) and
 * the user's subscribed resources by folder (subscribe, unsubscribe, load a folder, folder change
 * listeners). Listener callbacks arrive on the main thread.
 */
public class DownloadManager {

    private static final String PREFS = "download_center_tasks";
    private static final String KEY_TASKS = "tasks";
    private static DownloadManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Insertion order is kept, so getTasks returns newest last; multi-step reads and changes lock
     * on this list itself.
     */
    private final List<DownloadTask> tasks = Collections.synchronizedList(new ArrayList<DownloadTask>());
    /**
     * Listeners by task id, guarded by locking the map; listenersOf hands out a copy so events can
     * be delivered without the lock.
     */
    private final Map<String, List<DownloadListener2>> listeners = new HashMap<>();
    /**
     * Ids whose download thread may go on. start adds them; pause, cancel, delete, remove and the
     * end of runDownload take them out, and the copy loop checks this set on each chunk.
     */
    private final Set<String> running = Collections.synchronizedSet(new HashSet<String>());
    private final List<FolderListener> folderListeners = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();
    private OkHttpClient client;

    /** Told when the user's folders change. */
    public interface FolderListener {
        void onStart();

        void onChanged();

        void onDeleted();
    }

    /** Receives the resources of one folder for the account they were loaded for. */
    public interface FolderResourceCallback {
        void onStart();

        void onLoaded(long folderId, List<Resource> resources, Account account);
    }

    /** Outcome of subscribing or unsubscribing a resource. */
    public interface ResourceClickListener {
        void onStart();

        void onSuccess(Context context, List<Resource> resources, boolean success, String message);

        void onFailure(Context context, List<Resource> resources, boolean success, String message);
    }

    /**
     * Falls back to AppContext; if getInstance(Context) runs first, the caller's application
     * context is used instead.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager(AppContext.getContext());
        }
        return instance;
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null && context != null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context.getApplicationContext());
                }
            }
        }
        return getInstance();
    }

    DownloadManager(Context context) {
        this.context = context;
        // Tasks are restored in the constructor, so the first getInstance call reads shared
        // preferences.
        load();
    }

    // ------------------------------------------------------------------ tasks

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void load() {
        if (context == null) {
            return;
        }
        String json = prefs().getString(KEY_TASKS, null);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // A parse failure is caught below and leaves the task list empty instead of failing
            // construction.
            List<DownloadTask> saved = gson.fromJson(json, new TypeToken<List<DownloadTask>>() {}.getType());
            if (saved != null) {
                for (DownloadTask t : saved) {
                    // a download that was running when the app ended is paused now
                    if (t.getDownloadState() == DownloadState.DOWNLOADING) {
                        t.setDownloadState(DownloadState.PAUSE);
                    }
                    tasks.add(t);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void save() {
        if (context == null) {
            return;
        }
        String json;
        // The copy is taken under the lock so toJson never walks a list that is being changed;
        // apply then writes in the background.
        synchronized (tasks) {
            json = gson.toJson(new ArrayList<>(tasks));
        }
        prefs().edit().putString(KEY_TASKS, json).apply();
    }

    /** All tasks, newest last. */
    public List<DownloadTask> getTasks() {
        synchronized (tasks) {
            // Callers get a copy, so they can iterate while downloads add or remove tasks.
            return new ArrayList<>(tasks);
        }
    }

    /** The tasks that belong to a parent (book, course resource): enclosure or id prefix match. */
    public List<DownloadTask> getTasks(String parentKey) {
        List<DownloadTask> out = new ArrayList<>();
        if (parentKey == null) {
            return out;
        }
        for (DownloadTask t : getTasks()) {
            // A task matches when its enclosure equals the key or its id starts with it; for
            // example, key "b1" matches id "b1_3". A null key returns an empty list.
            if (parentKey.equals(t.getEnclosure()) || (t.getId() != null && t.getId().startsWith(parentKey))) {
                out.add(t);
            }
        }
        return out;
    }

    public List<DownloadTask> getChildTasks(String parentKey) {
        return getTasks(parentKey);
    }

    public DownloadTask getTask(String id) {
        if (id == null) {
            return null;
        }
        // Linear scan over a copy: the first task with an equal id wins, and a null id finds
        // nothing.
        for (DownloadTask t : getTasks()) {
            if (id.equals(t.getId())) {
                return t;
            }
        }
        return null;
    }

    public DownloadTask findTask(String id) {
        return getTask(id);
    }

    /** Adds (or replaces the task with the same id) without starting it. */
    public void addTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        synchronized (tasks) {
            // getTask locks tasks again, which Java's reentrant locks allow. A different object
            // with the same id is removed and the new one appended, so replacing moves the task to
            // the end. Passing the same object again changes nothing but still saves.
            DownloadTask old = getTask(task.getId());
            if (old != null && old != task) {
                tasks.remove(old);
            }
            if (!tasks.contains(task)) {
                tasks.add(task);
            }
        }
        save();
    }

    public void updateTask(DownloadTask task) {
        addTask(task);
    }

    public void addListener(DownloadTask task, DownloadListener2 listener) {
        if (task == null || listener == null) {
            return;
        }
        synchronized (listeners) {
            // One copy-on-write list per id, created on first use; a listener that is already in
            // it is not added twice.
            List<DownloadListener2> list = listeners.get(task.getId());
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                listeners.put(task.getId(), list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void removeListener(DownloadTask task) {
        if (task != null) {
            synchronized (listeners) {
                listeners.remove(task.getId());
            }
        }
    }

    private List<DownloadListener2> listenersOf(String id) {
        synchronized (listeners) {
            List<DownloadListener2> list = listeners.get(id);
            // The copy is taken under the lock so post can iterate later without holding it; an id
            // with no listeners gives an empty list.
            return list == null ? Collections.<DownloadListener2>emptyList() : new ArrayList<>(list);
        }
    }

    /** Registers the task with a listener; the download starts with start(task). */
    public void download(DownloadTask task, DownloadListener2 listener) {
        addTask(task);
        addListener(task, listener);
    }

    public void startDownload(DownloadTask task) {
        start(task);
    }

    /** Starts (or resumes) the download of a task on a background thread. */
    public void start(final DownloadTask task) {
        // A task without a URL is ignored entirely and is not even added.
        if (task == null || TextUtils.isEmpty(task.getUrl())) {
            return;
        }
        addTask(task);
        // Set.add returns false when the id is already running. A second start during a transfer
        // therefore only re-saves the task and sends no events.
        if (!running.add(task.getId())) {
            return;
        }
        // The state changes in memory only here; it is saved again when the download pauses, fails
        // or finishes.
        task.setDownloadState(DownloadState.DOWNLOADING);
        final String id = task.getId();
        post(new Event() {
            @Override
            public void send(DownloadListener2 l) {
                l.onTaskReady(id);
                l.onStart(id);
            }
        }, id);
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                runDownload(task);
            }
        });
    }

    public void pauseTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        // Taking the id out of running makes the download loop stop before it writes its next
        // chunk.
        running.remove(task.getId());
        // A finished task keeps FINISHED, so pausing it afterwards only re-sends the pause events.
        if (task.getDownloadState() != DownloadState.FINISHED) {
            task.setDownloadState(DownloadState.PAUSE);
        }
        save();
        final String id = task.getId();
        post(new Event() {
            @Override
            public void send(DownloadListener2 l) {
                l.onTaskPaused(id);
                l.onPause(id);
            }
        }, id);
    }

    public void pause(DownloadTask task) {
        pauseTask(task);
    }

    public void stopTask(DownloadTask task) {
        pauseTask(task);
    }

    /** Stops the task, deletes its file and forgets it. */
    public void cancel(DownloadTask task) {
        if (task == null) {
            return;
        }
        running.remove(task.getId());
        // The file is deleted first, then the record. removeTask posts onTaskRemoved before this
        // method posts onCancel, and the task's listener registrations stay in place.
        deleteTask(task);
        removeTask(task);
        final String id = task.getId();
        post(new Event() {
            @Override
            public void send(DownloadListener2 l) {
                l.onCancel(id);
            }
        }, id);
    }

    /** Deletes the downloaded (or partial) file of a task. */
    public void deleteTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        running.remove(task.getId());
        File file = fileOf(task);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /** Forgets a task (its file stays). */
    public void removeTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        running.remove(task.getId());
        synchronized (tasks) {
            // Removes both the stored task with this id and the given object, which may be
            // different instances.
            DownloadTask t = getTask(task.getId());
            if (t != null) {
                tasks.remove(t);
            }
            tasks.remove(task);
        }
        save();
        final String id = task.getId();
        post(new Event() {
            @Override
            public void send(DownloadListener2 l) {
                l.onTaskRemoved(id);
            }
        }, id);
    }

    static File fileOf(DownloadTask task) {
        // With no filePath there is no file, and runDownload fails with an IOException. With a
        // filePath but no fileName, the path names the file itself. Otherwise the two are joined
        // as-is: "dl/" plus "a.pdf" gives dl/a.pdf, so filePath must end with a separator.
        if (task.getFilePath() == null) {
            return null;
        }
        if (task.getFileName() == null) {
            return new File(task.getFilePath());
        }
        // callers build the path as filePath + fileName
        return new File(task.getFilePath() + task.getFileName());
    }

    private OkHttpClient client() {
        if (client == null) {
            client = HttpConfig.baseHost.build();
        }
        return client;
    }

    private void runDownload(final DownloadTask task) {
        final String id = task.getId();
        File file = fileOf(task);
        try {
            if (file == null) {
                throw new IOException("no file path");
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // The bytes already on disk set the resume point. For example, 1000 bytes sends Range:
            // bytes=1000- to ask for the rest.
            long have = file.exists() ? file.length() : 0;
            Request.Builder rb = new Request.Builder().url(task.getUrl());
            if (have > 0) {
                rb.header("Range", "bytes=" + have + "-");
            }
            Response response = client().newCall(rb.build()).execute();
            ResponseBody body = response.body();
            // A non-2xx reply or a missing body counts as failure and goes to the catch below,
            // which pauses the task.
            if (!response.isSuccessful() || body == null) {
                response.close();
                throw new IOException("HTTP " + response.code());
            }
            // Only a 206 reply continues the file. A 200 reply to a range request carries the
            // whole file, so have is reset to 0 and the file is overwritten from the start.
            boolean append = have > 0 && response.code() == 206;
            if (!append) {
                have = 0;
            }
            long len = body.contentLength();
            // The total is the remaining length plus the bytes already held: 1000 held and a
            // Content-Length of 4000 gives 5000. An unknown length (-1) stays -1 until the end.
            final long total = len < 0 ? -1 : len + have;
            task.setTotalSize(total);
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(file, append);
            long done = have;
            long lastNotify = 0;
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    // Checked after each read but before the write, so a paused task drops that
                    // chunk and finishedSize matches the bytes on disk. The state is left as pause
                    // or cancel set it.
                    if (!running.contains(id)) {
                        task.setFinishedSize(done);
                        save();
                        return; // paused or removed
                    }
                    out.write(buf, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    // Progress events go out at most once per 300 ms, so a fast download posts few
                    // runnables; the exact final count is sent after the loop.
                    if (now - lastNotify > 300) {
                        lastNotify = now;
                        notifyProgress(task, done, total);
                    }
                }
            } finally {
                out.close();
                in.close();
                response.close();
            }
            task.setFinishedSize(done);
            // With no Content-Length, the number of bytes received becomes the total.
            if (total < 0) {
                task.setTotalSize(done);
            }
            // A last progress event reports the exact final size, for example 5000 of 5000 at 100
            // percent.
            notifyProgress(task, done, task.getTotalSize());
            task.setDownloadState(DownloadState.FINISHED);
            running.remove(id);
            save();
            final String path = file.getAbsolutePath();
            // Each listener receives all four completion callbacks, one for each dialect it may
            // implement.
            post(new Event() {
                @Override
                public void send(DownloadListener2 l) {
                    l.onTaskFinished(id, path);
                    l.onComplete(id, path);
                    l.onComplete(id);
                    l.onFinish(id, path);
                }
            }, id);
        } catch (final Exception e) {
            // Any failure, including a missing path, a network error or a bad status, leaves the
            // task paused with its partial file, so a later start resumes from the bytes on disk.
            running.remove(id);
            task.setDownloadState(DownloadState.PAUSE);
            save();
            post(new Event() {
                @Override
                public void send(DownloadListener2 l) {
                    l.onTaskError(id);
                    l.onError(id, e);
                }
            }, id);
        }
    }

    private void notifyProgress(DownloadTask task, final long done, final long total) {
        task.setFinishedSize(done);
        final String id = task.getId();
        // done*100 is computed as a long before the cast, and integer division rounds down: 2500
        // of 5000 gives 50. An unknown or zero total reports 0.
        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
        post(new Event() {
            @Override
            public void send(DownloadListener2 l) {
                // fileType is sent as 0 in every progress event.
                l.onTaskProgress(done, total, 0, id);
                l.onProgress(done, total, percent, id);
            }
        }, id);
    }

    private interface Event {
        void send(DownloadListener2 listener);
    }

    private void post(final Event event, final String id) {
        // Listeners are copied now, on the posting thread, so one added after this call misses the
        // event; with no listeners nothing is posted at all.
        final List<DownloadListener2> list = listenersOf(id);
        if (list.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener2 l : list) {
                    // A listener that throws is logged, and the rest still receive the event.
                    try {
                        event.send(l);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // ------------------------------------------------------------------ folders / subscriptions

    public void addFolderListener(FolderListener listener) {
        // A listener that is already registered is not added twice; the copy-on-write list lets a
        // callback add or remove listeners while the list is being walked.
        if (listener != null && !folderListeners.contains(listener)) {
            folderListeners.add(listener);
        }
    }

    public void removeFolderListener(FolderListener listener) {
        folderListeners.remove(listener);
    }

    /** Tells the folder listeners that the folders are reloaded and changed. */
    public void refresh(Context context) {
        // Every listener gets onStart before any listener gets onChanged, all inside one
        // main-thread runnable.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FolderListener l : folderListeners) {
                    l.onStart();
                }
                for (FolderListener l : folderListeners) {
                    l.onChanged();
                }
            }
        });
    }

    /** Loads the current user's subscribed resources of a folder (-1 = top level) from the local store. */
    public void loadFolder(Context context, final long folderId, final FolderResourceCallback callback) {
        // Uses the manager's own context when none is given.
        final Context ctx = context != null ? context.getApplicationContext() : this.context;
        // The account is read on the caller's thread and passed to onLoaded, so the callback knows
        // which user the list was loaded for even if the account changes meanwhile.
        final Account account = AccountManager.getInstance().getAccount();
        if (callback != null) {
            // onStart runs synchronously on the caller's thread, before the query is queued.
            callback.onStart();
        }
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<Resource> list;
                try {
                    list = ResourceDao.getInstance(ctx).listByFolder(account.getUid(), folderId);
                } catch (Exception e) {
                    e.printStackTrace();
                    list = new ArrayList<>();
                }
                final List<Resource> result = list;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded(folderId, result, account);
                        }
                    }
                });
            }
        });
    }

    /** Subscribes the current user to a resource (server first, then the local store). */
    public void subscribe(Context context, final Resource resource, final ResourceClickListener listener) {
        HashMap<String, String> params = new HashMap<>();
        final String uid = AccountManager.getInstance().getAccount().getUid();
        params.put("uid", uid);
        params.put("cataid", resource.getCataid());
        params.put("key", resource.getKey());
        // cataid, key, cfid and content go as separate form fields; cfid is turned into text by
        // string concatenation.
        params.put("cfid", resource.getCfid() + "");
        params.put("content", resource.getContent());
        params.put("version", AppInfo2.version);
        send(context, ApiUrls2.addSubscribe(), params, resource, listener, true, uid);
    }

    /** Cancels the current user's subscription of a resource. */
    public void unsubscribe(Context context, final Resource resource, final ResourceClickListener listener) {
        final String uid = AccountManager.getInstance().getAccount().getUid();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("version", AppInfo2.version);
        try {
            JSONObject o = new JSONObject();
            o.put("cataid", resource.getCataid());
            o.put("key", resource.getKey());
            // The resource is sent as a one-element JSON array of cataid and key. If building the
            // array fails, the request goes out without data.
            params.put("data", "[" + o + "]");
        } catch (Exception e) {
            e.printStackTrace();
        }
        send(context, ApiUrls2.cancelSubscribe(), params, resource, listener, false, uid);
    }

    private void send(final Context context, String url, HashMap<String, String> params, final Resource resource,
                      final ResourceClickListener listener, final boolean add, final String uid) {
        if (listener != null) {
            listener.onStart();
        }
        // The result arrives in onCompleteInBackground. The local store is written there, and
        // listener calls are posted to mainHandler.
        DataLoadThread thread = new DataLoadThread(context, 0, url, params);
        thread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context c, boolean isSuccess, int id, Result result) {
                boolean ok = false;
                String message = result.getMessage();
                List<Resource> list = new ArrayList<>();
                list.add(resource);
                if (isSuccess) {
                    try {
                        JSONObject o = new JSONObject(result.getRawData());
                        // Success needs result 1, or status 1 when result is absent. The message
                        // prefers msg, then errorMsg, then the loader's own message. A body that
                        // is not JSON counts as failure and uses the exception's message.
                        ok = o.optInt("result", o.optInt("status")) == 1;
                        message = o.optString("msg", o.optString("errorMsg", message));
                    } catch (Exception e) {
                        message = e.getMessage();
                    }
                }
                // The local store changes only after the server agrees: add inserts the resource
                // stamped with the user id, and remove deletes it by user, cataid and key. A store
                // error is logged, and success is still reported.
                if (ok) {
                    try {
                        ResourceDao dao = ResourceDao.getInstance(DownloadManager.this.context);
                        if (add) {
                            resource.setOwner(uid);
                            dao.insert(resource);
                        } else {
                            dao.deleteOne(uid, resource.getCataid(), resource.getKey());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final boolean success = ok;
                final String msg = message;
                final List<Resource> out = list;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            if (success) {
                                listener.onSuccess(context, out, true, msg);
                            } else {
                                listener.onFailure(context, out, false, msg);
                            }
                        }
                        // Folder listeners hear onChanged only after a success, and only after the
                        // caller's own listener has been called.
                        if (success) {
                            for (FolderListener l : folderListeners) {
                                l.onChanged();
                            }
                        }
                    }
                });
            }
        });
        thread.loadData();
    }
}
