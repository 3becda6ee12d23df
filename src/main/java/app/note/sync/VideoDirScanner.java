/*
 * Walks a directory tree recursively, groups the files accepted by VideoFileFilter by their parent
 * directory, and returns the groups sorted. scanAsync runs scanDirs on TaskExecutor and lets
 * overlapping callers share one scan: while scanning is set, new callbacks only join
 * pendingCallbacks. When the scan completes or fails, its handler notifies them all, clears the
 * list and resets the flag. The scan checks scanTask's cancel flag before each directory entry.
 */
package app.note.sync;

import com.elnoren.mobile.note.bean.VideoDirBean;
import com.elnoren.mobile.note.bean.VideoFileBean;

import app.attachment.popup.VideoFileFilter;
import app.core.lib.async.AsyncJob;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * description: 视频文件夹扫描：扫描SD卡视频文件，然后以文件夹作为ROOT
 */
public class VideoDirScanner {
    /**
     * Result list filled by addVideoFile and sorted in place by scanDirs; this same list object is
     * what callers receive.
     */
    public List<VideoDirBean> videoDirs = new ArrayList<>();

    public FileFilter fileFilter;

    public List<TaskCallback<List<VideoDirBean>>> pendingCallbacks = new ArrayList<>();
    public boolean scanning = false;
    public AsyncJob<List<VideoDirBean>> scanTask;

    public VideoDirScanner() {
        fileFilter = new VideoFileFilter();
    }

    public boolean isScanning() {
        return scanning;
    }

    public void scanAsync(File rootDir, TaskCallback<List<VideoDirBean>> callback) {
        // Every caller is queued, and all queued callers are notified when the scan ends.
        if (scanning) {
            pendingCallbacks.add(callback);
        } else {
            pendingCallbacks.add(callback);
            scanning = true;
            scanTask = TaskExecutor.getInstance().execute(new BackgroundTask<List<VideoDirBean>>() {
                @Override
                public List<VideoDirBean> doInBackground() {
                    return scanDirs(rootDir);
                }
            });
            scanTask.execute(new TaskCallback<List<VideoDirBean>>() {
                @Override
                public void onComplete(List<VideoDirBean> data) {
                    // Callbacks are notified in the order they were added; clearing the list and
                    // the flag afterwards lets the next scanAsync call start a new scan.
                    for (TaskCallback<List<VideoDirBean>> taskCallback : pendingCallbacks) {
                        taskCallback.onComplete(data);
                    }
                    pendingCallbacks.clear();
                    scanning = false;
                }

                @Override
                public void onError(Throwable e) {
                    for (TaskCallback<List<VideoDirBean>> taskCallback : pendingCallbacks) {
                        taskCallback.onError(e);
                    }
                    pendingCallbacks.clear();
                    scanning = false;
                }
            });
        }
    }

    /**
     * Only the first directory is scanned; an empty argument throws.
     */
    public List<VideoDirBean> scanDirs(File... dirs) {
        scanDirectory(dirs[0]);
        Collections.sort(videoDirs);
        return videoDirs;
    }

    private void scanDirectory(File dir) {
        // Directories are listed through the same filter, so a subdirectory is descended into only
        // if the filter accepts it; a directory that cannot be listed gives null and is skipped.
        File[] files = dir.listFiles(fileFilter);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (scanTask != null && scanTask.isCanceled()) {
                break;
            }
            if (file.isDirectory()) {
                scanDirectory(file);
            } else {
                addVideoFile(file);
            }
        }
    }

    private void addVideoFile(File file) {
        VideoDirBean videoDir = null;
        File parentDir = file.getParentFile();
        // Linear search by parent directory, so each directory gets a single group no matter how
        // many of its files are found.
        for (VideoDirBean dir : videoDirs) {
            if (dir.getDir().equals(parentDir)) {
                videoDir = dir;
                break;
            }
        }
        if (videoDir == null) {
            videoDir = new VideoDirBean(parentDir);
            videoDirs.add(videoDir);
        }
        VideoFileBean videoFile = new VideoFileBean(file.getAbsolutePath());
        videoDir.getVideoList().add(videoFile);
    }
}
