/*
 * Runs video downloads as a bound Android service. A binder handles start, stop, delete and
 * listener requests, and keeps a map from video id to a DownloadTask2 thread. Each task builds its
 * ScheduleDao inside its own thread and checks the remote size and free external storage. It then
 * runs the download and reports size, pause, errors and completion through a CompositeListener,
 * which passes each event to every registered DownloadEntry. onCreate builds the map, both DAOs
 * and the binder, so binder calls need it first; onDestroy cancels every mapped task and closes
 * the download database.
 */
package com.elnoren.video.download;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;

import com.elnoren.video.database.SSVideoLocalVideoBean;

import app.log.Logger;

import app.core.video.dao.DownloadDao;
import app.download.dao.ProgressDao;
import app.core.video.download.DownloadEntry;
import app.core.video.download.IDownloadCallback;
import app.core.video.download.ScheduleDao;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FileDownloadService extends Service {
    public static final String LOG_TAG = "System.out";

    /**
     * Compared against tasks.size() in startDownload after dead tasks are purged; a request past
     * the limit is answered with onRejected and is not queued.
     */
    public final int maxConcurrentDownloads = 3;

    /**
     * Keyed by video id. An entry stays after its thread ends until startDownload purges it or
     * stopDownload or deleteVideo removes it, so isDownloading can report true for an ended task
     * in between.
     */
    public Map<String, DownloadTask2> tasks;
    public DownloadDao database;
    public ProgressDao localVideoManager;
    public ServiceBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        tasks = new HashMap<>();
        database = DownloadDao.getInstance(FileDownloadService.this);
        localVideoManager = ProgressDao.getInstance(FileDownloadService.this);
        binder = new ServiceBinder();
    }

    @Override
    public void onDestroy() {
        // Tasks are signalled to stop before the database closes, but cancel does not wait for a
        // thread to end.
        cancelAllTasks();
        if(database != null) {
            database.close();
        }
    }

    private void cancelAllTasks() {
        // Cancels every entry, including ended tasks not yet purged; entries are left in the map.
        Iterator i = tasks.keySet().iterator();
        while (i.hasNext()) {
            String videoId = (String)i.next();
            DownloadTask2 task = tasks.get(videoId);
            task.cancel();
        }
    }

    public class ServiceBinder extends IDownloadCallback.Stub {
        public void startDownload(SSVideoLocalVideoBean video, DownloadEntry downloadListener) {
            // A task whose thread has ended (finished, failed or paused) gives up its slot.
            tasks.values().removeIf(task -> !task.isAlive());
            if(isDownloading(video.getVideoId())) {
                // Removing and then re-adding leaves the caller's listener registered once on the
                // running task, which keeps its map entry and is not restarted.
                removeDownloadListener(video.getVideoId(), downloadListener);
                addDownloadListener(video.getVideoId(), downloadListener);
                return;
            }
            // Only tasks still running count toward the limit of three.
            if(tasks.size() >= maxConcurrentDownloads) {
                // Sent to the caller's listener directly, because the task's CompositeListener has
                // an empty onRejected.
                downloadListener.onRejected(video.getVideoId());
                return;
            }
            DownloadTask2 task = new DownloadTask2(downloadListener);
            task.setRemoteUrl(video.getRemoteFileUrl());
            task.setVideoId(video.getVideoId());
            task.setLocalPath(video.getLocalPath());
            // Every download started here begins at offset 0.
            task.setStartPosition(0);
            task.start();
            tasks.put(video.getVideoId(), task);
        }

        public void stopDownload(SSVideoLocalVideoBean video) {
            DownloadTask2 task = tasks.get(video.getVideoId());
            if(task == null) {
                return;
            }
            // cancel() stops the downloader, or makes run() return early if no downloader exists
            // yet; unlike deleteVideo, no onCancel is sent here.
            task.cancel();
            tasks.remove(video.getVideoId());
        }

        public void addDownloadListener(String videoId, DownloadEntry downloadListener) {
            DownloadTask2 task = tasks.get(videoId);
            if(task == null) {
                return;
            }
            task.getListener().addListener(downloadListener);
        }

        public void removeDownloadListener(String videoId, DownloadEntry downloadListener) {
            DownloadTask2 task = tasks.get(videoId);
            if(task == null) {
                return;
            }
            task.getListener().removeListener(downloadListener);
        }

        public void deleteVideo(SSVideoLocalVideoBean video) {
            DownloadTask2 task = tasks.get(video.getVideoId());
            if(task != null) {
                task.cancel();
                // Sent through the task's CompositeListener, so every registered listener hears
                // it, not only the caller.
                task.getListener().onCancel(video.getVideoId());
                tasks.remove(video.getVideoId());
            }
            if(video.getLocalPath() != null) {
                File file = new File(video.getLocalPath());
                if(file.exists()) {
                    // The result of delete is not checked, and a null path or missing file is
                    // skipped.
                    file.delete();
                }
            }
            // Progress is removed whether or not a task for this video was in the map.
            localVideoManager.removeProgress(video.getVideoId());
        }

        public boolean isDownloading(String videoId) {
            return tasks.containsKey(videoId);
        }
    }

    public class CompositeListener implements DownloadEntry {
        /**
         * A set, so adding the same listener twice delivers each event once.
         */
        public Set<DownloadEntry> listeners = new CopyOnWriteArraySet<DownloadEntry>();

        @Override
        public void onProgress(String videoId, int currentSize, int totalSize) {
            // CopyOnWriteArraySet iterates over a snapshot. A listener added or removed from a
            // binder thread while the task thread dispatches does not throw, and the change
            // applies from the next event.
            for(DownloadEntry listener : listeners) {
                listener.onProgress(videoId, currentSize, totalSize);
            }
        }

        @Override
        public void onFileSize(String videoId, int fileSize) {
            for(DownloadEntry listener : listeners) {
                listener.onFileSize(videoId, fileSize);
            }
        }

        @Override
        public void onComplete(String videoId) {
            for(DownloadEntry listener : listeners) {
                listener.onComplete(videoId);
            }
        }

        @Override
        public void onError(String videoId, Exception e) {
            for(DownloadEntry listener : listeners) {
                listener.onError(videoId, e);
            }
        }

        /**
         * Forwards nothing, because startDownload reports a rejection straight to the requesting
         * listener.
         */
        @Override
        public void onRejected(String videoId) {
        }

        @Override
        public void onCancel(String videoId) {
            for(DownloadEntry listener : listeners) {
                listener.onCancel(videoId);
            }
        }

        @Override
        public void onPause(String videoId) {
            for(DownloadEntry listener : listeners ) {
                listener.onPause(videoId);
            }

        }

        public void addListener(DownloadEntry listener) {
            listeners.add(listener);
        }

        public void removeListener(DownloadEntry listener) {
            listeners.remove(listener);
        }

    }

    public class DownloadTask2 extends Thread {
        public ScheduleDao downloader = null;
        public String remoteUrl;
        public String localPath;
        public String videoId;
        public int fileSize;
        public int startPosition;
        /**
         * Each task has its own instance, so listeners of one video never receive another video's
         * events.
         */
        public CompositeListener listener = new CompositeListener();
        private boolean cancelled = false;

        public DownloadTask2(DownloadEntry downloadListener) {
            listener.addListener(downloadListener);
        }

        public void setRemoteUrl(String url) {
            this.remoteUrl = url;
        }

        public void setLocalPath(String path) {
            this.localPath = path;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public String getVideoId() {
            return videoId;
        }

        /**
         * 退出下载
         */
        public synchronized void cancel() {
            // Paired with the synchronized block in run(). Either run() sees this flag and exits
            // before creating a downloader, or the downloader already exists and is stopped here.
            cancelled = true;
            if(downloader != null) {
                downloader.stop();
            }
        }

        @Override
        public void run() {
            // The task builds its own ScheduleDao inside run(); cancel() before the thread
            // reaches this line marks the task cancelled and run() returns without downloading.
            synchronized (this) {
                if (cancelled) {
                    return;
                }
                downloader = new ScheduleDao(localVideoManager, videoId, remoteUrl, localPath, 1, startPosition);
            }
            try {
                downloader.setListener(listener);
                fileSize = downloader.getSize();//得到文件总大小
                // A size of zero or less ends the task with onError and a null exception.
                if (fileSize <= 0) {
                    listener.onError(videoId, null);
                    return;
                }
                listener.onFileSize(videoId, fileSize);
                long availableStorage = getAvailableStorage();
                // The int size is widened to long for the comparison; when free space is short the
                // thread reports onPause and ends.
                if (availableStorage < fileSize) {
                    listener.onPause(videoId);
                    return;
                }
                Logger.info(LOG_TAG, "File Service fileSize " + fileSize);
                downloader.start();
                // onComplete fires only when the downloader reports finished; a stopped or failed
                // run ends silently here, and any exception is passed to onError.
                if (downloader.isFinished()) {
                    // Saved progress is cleared only after a finished download, before listeners
                    // are told.
                    localVideoManager.removeProgress(videoId);
                    // 下载完成
                    if (listener != null) {
                        listener.onComplete(videoId);
                    }
                    Logger.info(LOG_TAG, videoId + " download finished11111111111111111");
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(videoId, e);
            }
        }

        public void setStartPosition(int startPosition) {
            this.startPosition = startPosition;
        }

        public int getFileSize() {
            return fileSize;
        }

        public long getAvailableStorage() {

            // When external storage is not mounted this returns 0, so run() pauses any task with a
            // positive size.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                String storageDirectory = Environment.getExternalStorageDirectory().getPath();
                StatFs stat = new StatFs(storageDirectory);
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                Logger.info(LOG_TAG, "SDCard block size===============" + blockSize);
                Logger.info(LOG_TAG, "SDCard available block count===============" + availableBlocks);
                // Both factors are long, so the product is computed in long; for example,
                // 4096-byte blocks × 250,000 free blocks = 1,024,000,000 bytes.
                return blockSize * availableBlocks;
            } else {
                return 0;
            }

        }

        public CompositeListener getListener() {
            return listener;
        }

        /**
         * Replacing the listener drops any listeners added to the previous CompositeListener;
         * run() hands the downloader whichever instance the field holds at that moment.
         */
        public void setListener(CompositeListener listener) {
            this.listener = listener;
        }
    }
}
