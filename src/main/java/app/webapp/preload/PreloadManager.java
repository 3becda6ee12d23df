/*
 * Process-wide entry point for preloading. submitTask turns a PreloadTask into a RealPreloadTask
 * through PreloadDispatcher and keeps it in an LRU map by task key, so repeated submissions for
 * the same key reuse the existing task. cleanUp starts a new thread that removes cached notes
 * older than thirty days from NoteCacheRepository.
 */
package app.webapp.preload;

import android.util.LruCache;

import com.elnoren.mobile.webapp.preload.PreloadTask;
import com.elnoren.mobile.webapp.preload.internal.PreloadDispatcher;
import com.elnoren.mobile.webapp.preload.internal.RealPreloadTask;

import app.util2.CommonUtils2;
import app.webapp.preload.executor.PreloadKeys;
import app.webapp.preload.note.NoteCacheRepository;

public class PreloadManager {
    public static volatile PreloadManager instance;
    // 按任务键缓存已创建的预加载任务
    public LruCache<String, RealPreloadTask> taskCache = new LruCache<>(1024);
    public PreloadDispatcher dispatcher;

    public PreloadManager() {
        PreloadConfig preloadConfig = new PreloadConfig().setCorePoolSize(4).setMaxPoolSize(10);
        dispatcher = new PreloadDispatcher(preloadConfig);
    }

    /**
     * 在后台线程删除30天前缓存的笔记
     */
    private void deleteExpiredNotes() {
        new Thread(() -> {
            // 30L keeps the arithmetic in long, because thirty days is 2,592,000,000 ms, which
            // overflows int; rows whose createTime is below now minus that are removed.
            long min = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;
            NoteCacheRepository.getInstance().deleteNotesBefore(min);
        }).start();
    }

    public static PreloadManager getInstance() {
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    instance = new PreloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 删除过期的笔记缓存
     */
    public void cleanUp() {
        deleteExpiredNotes();
    }

    public void submitTask(PreloadTask task) {
        try {
            if (!PreloadKeys.isPreloadEnabled()) {
                return;
            }
            String taskKey = PreloadKeys.buildTaskKey(task);
            if (CommonUtils2.isNotBlank(taskKey)) {
                RealPreloadTask realPreloadTask = taskCache.get(taskKey);
                // The first time a key is seen, the task is only created and cached. This method
                // posts to the dispatcher only for a repeat key, and then only when the new task
                // compares higher (comparePriority returns 1) or the existing one canLoad; in that
                // case the stored task is replaced first.
                if (realPreloadTask == null) {
                    realPreloadTask = dispatcher.createTask(task);
                    taskCache.put(taskKey, realPreloadTask);
                } else {
                    int priority = task.comparePriority(realPreloadTask.getTask());
                    if (priority == 1 || realPreloadTask.canLoad()) {
                        realPreloadTask.setTask(task);
                        dispatcher.post(realPreloadTask);
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
