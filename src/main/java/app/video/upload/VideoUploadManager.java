/*
 * Turns a video chosen by URI or from an album into an uploaded attachment: it resolves the file,
 * reads its metadata and thumbnail, compresses it, uploads it, and reports progress to registered
 * listeners. uploadUri and uploadAlbum first check the size and may ask for confirmation off WiFi,
 * then hand each URI to prepareUriTask. prepareUriTask registers a VideoTask and hands it to
 * compressVideo, which passes the result to uploadToCloud. A successful upload builds the
 * attachment, records a local file relation and calls onUploadSuccess. In-flight tasks live in
 * tasksById keyed by the URI string and leave it on success or error, while tasksByPath caches
 * metadata looked up by file path.
 */
package app.video.upload;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.note.bean.FileRelation;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.Result;

import app.base2.ThreadPools;
import app.cloud.upload.FileUploadTask;
import app.common.storage.PathUtils;
import app.reader.net.ActivityUtils;
import app.net.http2.StringUtils3;
import app.util2.ImageLoader2;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.lifecycle.CustomDialog;
import app.media.ImageUploadUtil;
import app.note.store.FileRelationDao;
import app.storage.CacheDirs;
import app.util2.CommonUtils2;
import app.compress.VideoCompressor;
import app.compress.config.CompressConfig;
import app.media.FileSizeUtils;
import app.video.event.VideoCoverEvent;
import e.g.u.v0.topicutil.JsonUtils;
import special.chapter.ConfirmDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadManager {

    /**
     * Lazily created by getInstance with no locking, so the first caller's thread creates it.
     */
    public static VideoUploadManager instance;

    /**
     * Tasks currently being prepared, compressed or uploaded, keyed by the URI string;
     * prepareUriTask uses it to ignore a URI already in flight.
     */
    public Map<String, VideoTask> tasksById = new HashMap<>();
    /**
     * Metadata cache filled by getVideoTask, keyed by file path; entries are never evicted here
     * except when prepareUriTask starts a task whose URI string equals the key.
     */
    public Map<String, VideoTask> tasksByPath = new HashMap<>();
    public Context context;
    public Executor executor;

    /**
     * Notified newest-first; listeners that are Views or Contexts whose activity is destroyed are
     * pruned before every notification.
     */
    public List<UploadListener> listeners = new ArrayList<>();

    /**
     * Shared across all tasks so that compressions started in the same second still get distinct
     * output file names.
     */
    private static final AtomicInteger compressSequence = new AtomicInteger();

    /**
     * Mutable state for one video: identity, source path, metadata read from the file, cover URL
     * and upload progress, read by listeners during callbacks.
     */
    public static class VideoTask {
        public String taskId;
        public String localPath;
        /**
         * Frame taken by extractVideoMetadata; it is also uploaded as the cover image.
         */
        public Bitmap thumbnail;
        public long progress = -1; // -1 while not uploading, otherwise the upload progress
        /**
         * Size in bytes of the file actually uploaded, which is the compressed file when
         * compression succeeds.
         */
        public long fileLength;
        /**
         * Duration in whole seconds, truncated from the millisecond metadata value.
         */
        public long videoLength;
        public String coverUrl;
        public String fileTitle;

        public int videoWidth;
        public int videoHeight;

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public void setFileLength(long fileLength) {
            this.fileLength = fileLength;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setFileTitle(String fileTitle) {
            this.fileTitle = fileTitle;
        }

        public String getTaskId() {
            return taskId;
        }

        public String getLocalPath() {
            return localPath;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public long getVideoLength() {
            return videoLength;
        }

        public String getFileTitle() {
            return fileTitle;
        }

        public int getVideoWidth() {
            return videoWidth;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        public long getProgress() {
            return progress;
        }

        public void setVideoLength(long videoLength) {
            this.videoLength = videoLength;
        }

        public int getVideoHeight() {
            return videoHeight;
        }

        public void setThumbnail(Bitmap thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public long getFileLength() {
            return fileLength;
        }

        public void setProgress(long progress) {
            this.progress = progress;
        }

        public void setVideoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
        }

        public void setVideoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
        }
    }

    /**
     * Stores the application context so the singleton never holds on to an Activity passed in by a
     * caller.
     */
    public static VideoUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoUploadManager(context.getApplicationContext());
        }
        return instance;
    }

    public VideoUploadManager(Context context) {
        this.context = context;
        // Upload tasks started by uploadToCloud run on this shared pool.
        executor = ThreadPools.defaultExecutor();
    }

    public void addListener(UploadListener listener) {
        if (listener == null) {
            return;
        }

        // Duplicates are ignored, so adding the same listener twice still yields one callback per
        // event.
        if (!listeners.contains(listener))
            listeners.add(listener);
        // Registration doubles as a moment to drop listeners whose activity has been destroyed.
        removeDetachedListeners();
    }

    public void removeListener(UploadListener listener) {
        if (listener == null) {
            return;
        }

        listeners.remove(listener);
    }

    private void onUploadSuccess(VideoTask task, Attachment attachment) {
        removeDetachedListeners();
        // Resetting to -1 marks the task as no longer uploading before listeners see it.
        task.setProgress(-1);
        // Removing the id lets the same URI be submitted again later.
        tasksById.remove(task.getTaskId());
        // Iterates from the end so the newest listener is called first, and a listener that
        // removes itself during the callback does not make the loop skip another one.
        for (int i = listeners.size() - 1; i >= 0; --i) {
            listeners.get(i).onTaskSuccess(task, attachment);
        }
    }

    /**
     * 上传过程中的回调
     */
    private void onUploadDone(VideoTask task) {
        // Called on every progress tick from uploadToCloud, not only at the end, so listeners use
        // task.getProgress() to tell where the upload stands.
        removeDetachedListeners();
        for (int i = listeners.size() - 1; i >= 0; --i) {
            listeners.get(i).onTaskDone(task);
        }
    }

    /**
     * Mirrors onUploadSuccess: progress back to -1 and the task dropped from tasksById, so a
     * failed URI can be retried.
     */
    private void onUploadError(VideoTask task, String error) {
        removeDetachedListeners();
        task.setProgress(-1);
        tasksById.remove(task.getTaskId());
        for (int i = listeners.size() - 1; i >= 0; --i) {
            listeners.get(i).onTaskFail(task, error);
        }
    }

    private void notifyStart(VideoTask task) {
        removeDetachedListeners();
        // Progress 0 distinguishes a started task from an idle one at -1.
        task.setProgress(0);
        for (int i = listeners.size() - 1; i >= 0; --i) {
            listeners.get(i).onTaskStart(task);
        }
    }

    public void removeDetachedListeners() {
        // Walks backwards because removeIfDetached may delete the current element, which would
        // shift later indices in a forward loop.
        for (int i = listeners.size() - 1; i >= 0; --i) {
            removeIfDetached(listeners.get(i));
        }
    }

    private void removeIfDetached(UploadListener listener) {
        if (listener == null) {
            return;
        }

        // A View is judged by the activity behind its context; listeners that are neither a View
        // nor a Context are never pruned and stay until removeListener.
        if (listener instanceof View) {
            if (ActivityUtils.isDestroyed(((View) listener).getContext())) {
                listeners.remove(listener);
            }
        } else if (listener instanceof Context) {
            if (ActivityUtils.isDestroyed((Context) listener)) {
                listeners.remove(listener);
            }
        }
    }

    public VideoTask getTask(String taskId) {
        return tasksById.get(taskId);
    }

    /**
     * Returns a cached task for this path, or builds one with thumbnail, dimensions, duration and
     * length on first lookup; returns null when the path is not a regular file.
     */
    public VideoTask getVideoTask(String filePath) {
        VideoTask task = tasksByPath.get(filePath);
        if (task == null) {
            task = new VideoTask();
            // The new task is cached before the file check, so a later call with the same path
            // returns this entry from the cache.
            tasksByPath.put(filePath, task);

            File file = new File(filePath);
            if (!file.isFile()) {
                return null;
            }

            // retrieve video meta
            extractVideoMetadata(filePath, task);

            // Set after metadata extraction, so it holds the on-disk size even if extraction
            // failed part-way.
            task.setFileLength(file.length());
        }
        return task;
    }

    /**
     * Callbacks arrive in the order start, zero or more progress ticks through onTaskDone, then
     * one of success or fail.
     */
    public static interface UploadListener {
        void onTaskStart(VideoTask task);
        void onTaskSuccess(VideoTask task, Attachment attachment);

        void onTaskFail(VideoTask task, String error);
        void onTaskDone(VideoTask task);
    }

    public void uploadUri(final Activity activity, final Uri uri, final String localPath) {
        // 判断媒体文件大小
        long size = FileSizeUtils.getFileSize(new File(uri.getPath()));
        // For content URIs the path-based size is replaced by the MediaStore SIZE column; if the
        // query returns no row, the path-based value is kept.
        if (uri.toString().startsWith("content://")) {
            Cursor sizeCursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.SIZE}, null, null, null);
            if (sizeCursor != null) {
                if (sizeCursor.moveToFirst()) {
                    size = sizeCursor.getLong(0);
                }
                sizeCursor.close();
            }
        }
        // Prompts only when a non-WiFi network is connected and the file exceeds 5 MiB (5,242,880
        // bytes); with no connection, or on WiFi, the upload starts at once.
        if (!CommonUtils2.isWifi(context) && CommonUtils2.isNetworkConnected(context) && size > 5 * 1024 * 1024) {
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setMessage("正在使用非WiFi环境，上传将消耗流量，是否继续");
            dialog.setPositiveButton(R.string.record_upload, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming continues exactly as the no-prompt branch does.
                    prepareUriTask(activity, uri, localPath);
                }
            });
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            prepareUriTask(activity, uri, localPath);
        }
    }

    public void uploadAlbum(final Activity activity, final List<AlbumItem> items) {
        long length = 0;

        // Sizes are summed over the whole selection, so three 2 MiB videos (6 MiB total) trigger
        // the prompt even though each alone would not.
        for (AlbumItem item : items) {
            length += FileSizeUtils.getFileSize(new File(item.getMediaPath()));
        }

        // Same rule as uploadUri, but applied to the combined size of all items.
        if (!CommonUtils2.isWifi(context) && CommonUtils2.isNetworkConnected(context) && length > 5 * 1024 * 1024) {
            CustomDialog dialog = new CustomDialog(activity);
            dialog.setMessage("正在使用非WiFi环境，上传将消耗流量，是否继续");
            dialog.setPositiveButton(R.string.record_upload, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // The dialog is dismissed before the uploads are prepared.
                    uploadAlbumItems(activity, items);
                }
            });
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            uploadAlbumItems(activity, items);
        }
    }

    private void uploadAlbumItems(Activity activity, List<AlbumItem> items) {
        // A null or empty list does nothing.
        if (CommonUtils2.isAnyCollectionEmpty(items)) {
            return;
        }

        for (AlbumItem item : items) {
            // Each media path is parsed as a URI and passed with a null local path, so
            // compressVideo calls notifyStart for every item.
            prepareUriTask(activity, Uri.parse(item.getMediaPath()), null);
        }
    }

    /**
     * Scales the byte count to B, KB, MB or GB and keeps one decimal digit by truncation, not
     * rounding.
     */
    public String formatSize(long size) {
        String formatted = "B";
        if (size / 1024 > 0) {
            if (size / (1024 * 1024 * 1024) > 0) {
                // Example for MB: 5,500,000 bytes gives 5 whole MiB, remainder 257,120, times 10
                // over 1,048,576 is 2, so the result is "5.2MB"; 1,536 bytes gives "1.5KB".
                formatted = size / (1024 * 1024 * 1024) + "." + size % (1024 * 1024 * 1024) * 10 / (1024 * 1024 * 1024) + "GB";
            } else {
                if (size / (1024 * 1024) > 0) {
                    formatted = size / (1024 * 1024) + "." + size % (1024 * 1024) * 10 / (1024 * 1024) + "MB";
                } else {
                    formatted = size / 1024 + "." + size % 1024 * 10 / 1024 + "KB";
                }
            }
        } else {
            formatted = size + "B";
        }
        return formatted;
    }

    /**
     * Fills thumbnail, duration and dimensions on the given task; any exception stops extraction
     * silently, so fields set before the failure stay and later ones keep their previous values.
     */
    public static void extractVideoMetadata(String filePath, VideoTask task) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(filePath);
            // Without a time argument the retriever picks a representative frame; it may be null.
            Bitmap bm = mmr.getFrameAtTime();
            task.setThumbnail(bm);
            // Duration metadata is in milliseconds; 65,432 ms becomes 65 seconds. A missing value
            // makes parseLong throw and ends extraction here, after the thumbnail is already set.
            long duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            task.setVideoLength(duration / 1000L);
            // Frame dimensions are preferred; the width and height metadata are read only when no
            // frame was decoded.
            if (bm != null) {
                task.setVideoWidth(bm.getWidth());
                task.setVideoHeight(bm.getHeight());
            } else {
                String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                task.setVideoWidth(Integer.parseInt(width));
                task.setVideoHeight(Integer.parseInt(height));
            }
        } catch (Exception e) {
            // ignore
        } finally {
            // release can declare IOException on newer platform versions; it is ignored so cleanup
            // never masks the result.
            try { mmr.release(); } catch (java.io.IOException ignored) { }
        }
    }

    /**
     * The URI string is the task id, so submitting the same URI while it is still in flight is a
     * no-op.
     */
    public void prepareUriTask(Context context, Uri uri, final String localPath) {
        final String uriid = uri.toString();
        VideoTask task = tasksById.get(uriid);
        if (task != null) {
            // already added
            return;
        }

        task = new VideoTask();
        task.setTaskId(uriid);
        task.setLocalPath(localPath);

        tasksById.put(uriid, task);
        // Drops any getVideoTask cache entry whose key equals this URI string.
        tasksByPath.remove(uriid);

        final VideoTask finalTask = task;

        // content uri, the file path is read from the media store
        if(uriid.startsWith("content://")) {
            // Queries through the manager's own application context, not the context argument.
            ContentResolver cr = this.context.getContentResolver();
            Cursor cursor = cr.query(uri, null, null, null, null);
            // A null cursor, or a cursor with no rows, is reported as an error, which drops the
            // task from tasksById.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String filePath;
                    try {
                        // 视频ID:MediaStore.Video.Media._ID
                        int id = cursor.getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                        // 视频名称：MediaStore.Video.Media.TITLE
                        String title = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                        // 视频路径：MediaStore.Video.Media.DATA
                        filePath = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        // 视频时长：MediaStore.Video.Media.DURATION
                        int duration = cursor.getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                        // 视频大小：MediaStore.Video.Media.SIZE
                        long size = cursor.getLong(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                        // Width and height from MediaStore are provisional; extractVideoMetadata
                        // below overwrites them when it succeeds.
                        task.setVideoWidth(cursor.getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)));
                        task.setVideoHeight(cursor.getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)));
                    } catch (Exception e) {
                        // A missing column makes getColumnIndexOrThrow throw; the cursor is closed
                        // here because the early return skips the close further down.
                        if (cursor != null)
                            cursor.close();
                        onUploadError(finalTask, "解析视频文件失败!");
                        return;
                    }

                    // An empty DATA column means no file path is known, which is reported as the
                    // same parse error.
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);

                        // retrieve video meta
                        extractVideoMetadata(filePath, task);
                        // The thumbnail is read back from the task because extraction stores it
                        // there rather than returning it.
                        Bitmap thumbnail = task.getThumbnail();
                        // The cover upload runs on its own and does not hold back compression;
                        // coverUrl is filled in whenever it completes.
                        saveThumbnail(task, thumbnail);

                        String fileName = filePath.substring(
                                filePath.lastIndexOf("/") + 1,
                                filePath.length());
                        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1,
                                fileName.length());
                        // Compression and upload continue from here; errors after this point come
                        // from compressVideo or uploadToCloud.
                        compressVideo(task, file);
                    } else {
                        onUploadError(finalTask, "解析视频文件失败!");
                    }
                } else {
                    onUploadError(finalTask, "解析视频文件失败!");
                }
                cursor.close();
            } else {
                onUploadError(finalTask, "解析视频文件失败!");
            }
        } else {
            // video is local file
            File file = new File(uri.getPath());
            // Non-content URIs are treated as plain file paths; a path that is not a regular file
            // falls through to the parse error.
            if (file.isFile()) {
                try {
                    extractVideoMetadata(file.getPath(), task);

                    Bitmap thumbnail = task.getThumbnail();
                    saveThumbnail(task, thumbnail);

                    String fileName = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1, uri.getPath().length());

                    String fileType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                    // The return skips the error report below; only a thrown exception or a
                    // missing file reaches it.
                    compressVideo(task, file);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached when the file does not exist or an exception escaped from the steps above.
            onUploadError(finalTask, "解析视频文件失败!");
        }
    }

    private void saveThumbnail(VideoTask task, Bitmap thumbnail) {
        if (thumbnail == null) {
            return;
        }

        // save to server
        final Bitmap copy = Bitmap.createBitmap(thumbnail);
        // Uploads a copy of the thumbnail, so the task keeps its own bitmap while the copy is
        // consumed.
        ImageUploadUtil.uploadBitmap(context, copy, new ImageUploadUtil.ListUploadCallback() {
            @Override
            public void onSuccess(List<String> urls) {
                Iterator<String> iterator = urls.iterator();
                // Only the first returned URL is used as the cover.
                if (iterator.hasNext()) {
                    String coverUrl = iterator.next();
                    task.setCoverUrl(coverUrl);

                    // The cover is also cached on disk at the local path derived from its URL.
                    String coverFile = PathUtils.getLocalPath(coverUrl);
                    saveCoverImage(new File(coverFile), coverUrl);
                    // The copy is recycled only on this success path, after the URL has been
                    // stored.
                    copy.recycle();
                    return;
                }
            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });
    }

    public void saveCoverImage(File file, String url) {
        // Skipped entirely when the stored context reports destroyed, so no cover file is written
        // and no event is posted.
        if (ActivityUtils.isDestroyed(context)) {
            return;
        }

        ImageLoader2.obtain(context.getApplicationContext())
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // An existing cached file is kept as is, and only a missing one is written
                        // as JPEG at quality 100.
                        if (!file.isFile()) {
                            BufferedOutputStream bos = null;
                            try {
                                bos = new BufferedOutputStream(new FileOutputStream(file));
                                resource.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                bos.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (bos != null) {
                                    try {
                                        bos.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        }
                        // Posted whether the file was just written or already existed, so
                        // subscribers can refresh the cover display.
                        EventBus.getDefault().post(new VideoCoverEvent());
                    }
                });
    }

    /**
     * Compresses the source into the cache video directory, then uploads the compressed file; if
     * compression fails, the original file is uploaded instead.
     */
    private void compressVideo(final VideoTask task, final File file) {
        // An empty local path leads to the start notification here; with a non-empty one,
        // listeners get no onTaskStart from this method.
        if (TextUtils.isEmpty(task.getLocalPath())) {
            notifyStart(task);
        }

        try {
            // The output name has second resolution plus a sequence number, so compressions
            // started in the same second write to different files.
            final String originVideoName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            final File compressVideoFile = new File(CacheDirs.VIDEO_DIR, "VIDEO_" + originVideoName + "_" + compressSequence.incrementAndGet() + ".mp4");
            File parent = compressVideoFile.getParentFile();
            // Creates the cache directory on first use so the compressor can write its output.
            if (!parent.exists()) {
                parent.mkdirs();
            }

            // Runs with a default CompressConfig; results arrive through the listener below.
            VideoCompressor.getInstance().compress(file.getPath(), compressVideoFile.getAbsolutePath(), new CompressConfig(), new VideoCompressor.CompressListener() {
                @Override
                public void onSuccess() {
                    try {
                        // Metadata is read again from the compressed file, so thumbnail, duration
                        // and dimensions describe what is actually uploaded.
                        extractVideoMetadata(compressVideoFile.getPath(), task);
                        String fileName = compressVideoFile.getPath().substring(compressVideoFile.getPath().lastIndexOf("/") + 1);
                        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
                        // Puts the task back under its id so it is present in tasksById during the
                        // upload.
                        tasksById.put(task.getTaskId(), task);
                        uploadToCloud(task, compressVideoFile, compressVideoFile.length(), compressVideoFile.getName(), fileType);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onUploadError(task, "压缩失败!");
                    }
                }

                @Override
                public void onCancel() {
                    // Cancellation is reported as a failure and removes the task from tasksById.
                    onUploadError(task, "压缩失败!");
                }

                @Override
                public void onFailure(Exception exception) {
                    // upload the original file instead
                    try {
                        // Source metadata from prepareUriTask is left unchanged here because the
                        // same file is uploaded.
                        String fileName = file.getPath().substring(file.getPath().lastIndexOf("/") + 1);
                        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
                        uploadToCloud(task, file, file.length(), file.getName(), fileType);
                    } catch (Exception e) {
                        onUploadError(task, "压缩失败!");
                    }
                }

                @Override
                public void onProgress(double percent) {
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            // An IOException thrown while setting up compression counts as a failure before any
            // upload starts.
            onUploadError(task, "压缩失败!");
        }
    }

    /**
     * Starts an upload of the given file on the shared executor and turns the server response into
     * an Attachment, or into an error message for listeners.
     */
    private void uploadToCloud(final VideoTask task, final File file, final long fileLength, final String fileTitle, final String fileType) {
        task.setFileLength(fileLength);
        task.setVideoLength(task.getVideoLength());
        // Captured when the upload starts, so the attachment's creation time is the submit time,
        // not the completion time.
        final long createTime = System.currentTimeMillis();

        FileUploadTask t = new FileUploadTask(file, context, 1);
        FileUploadTask.UploadListener listener = new FileUploadTask.UploadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Result result) {
                String rawData = result.getRawData();
                // An empty response body is treated as a data error rather than an upload failure.
                if (!TextUtils.isEmpty(rawData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(rawData);
                        // The response must carry a true "result" flag; its "data" member is then
                        // parsed as the uploaded file description.
                        if (jsonObject.optBoolean("result")) {
                            DalneTiaFile1 dalneTiaFile = JsonUtils.fromJson(jsonObject.optString("data"), DalneTiaFile1.class);
                            String objid = "";
                            String crc = "";
                            // The server object id is required; without it the resid is also left
                            // empty and the upload counts as failed below.
                            if (dalneTiaFile != null && !TextUtils.isEmpty(dalneTiaFile.getObjectId())) {
                                objid = dalneTiaFile.getObjectId();
                                crc = dalneTiaFile.getResid();
                            }
                            if (!StringUtils3.isEmpty(objid)) {
                                AttVideo video = new AttVideo();
                                video.setResid(crc);
                                video.setCreateTime(createTime);
                                video.setFileLength(fileLength);
                                // Duration and dimensions come from the task, i.e. from the last
                                // metadata extraction of the compressed or original file.
                                video.setVideoLength(task.getVideoLength());
                                video.setUrl("");
                                video.setObjectId("");
                                video.setObjectId2(objid);
                                video.setFileTitle(fileTitle);
                                video.setType(fileType);
                                video.setVideoWidth(task.getVideoWidth());
                                video.setVideoHeight(task.getVideoHeight());
                                // Reads the cover URL at the moment the result arrives, so it
                                // holds whatever saveThumbnail has stored by then, possibly null.
                                video.setCoverUrl(task.getCoverUrl());

                                Attachment attachment = new Attachment();
                                attachment.setAttachmentType(29);
                                attachment.setAtt_video(video);

                                // The local relation is stored before listeners hear of success,
                                // so a success handler can already find it.
                                saveLocalRelation(video, file.getPath());

                                // Success also resets progress and removes the task, which lets
                                // the same URI be uploaded again.
                                onUploadSuccess(task, attachment);
                            } else {
                                onUploadError(task, "上传失败!");
                            }
                        } else {
                            onUploadError(task, "上传失败!");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onUploadError(task, "解析数据异常!");
                    }
                } else {
                    onUploadError(task, "解析数据异常!");
                }
            }

            @Override
            public void onProgress(int progress, int total) {
                // Stores the raw progress value, not a percentage; total is not kept, so listeners
                // only see the count.
                task.setProgress(progress);
                onUploadDone(task);
            }
        };

        t.setListener(listener);
        // Uses the executor from the constructor rather than the task's default one.
        t.executeOnExecutor(executor);
    }

    /**
     * Stores or updates the mapping from a local file path to its uploaded identifiers, matching
     * an existing row by object id 2, then object id, then URL.
     */
    private void saveLocalRelation(AttVideo attachment, String localPath) {
        FileRelation relation = new FileRelation();
        relation.setLocalPath(localPath);
        relation.setUrl(attachment.getUrl());
        relation.setCrc(attachment.getObjectId());
        relation.setObjectid(attachment.getObjectId2());

        FileRelationDao dao = FileRelationDao.getInstance(context);
        // A blank identifier skips that lookup; the first lookup that finds a row updates it and
        // ends the method.
        if (!StringUtils3.isBlank(relation.getObjectid())) {
            FileRelation item = dao.findByObjectId2(relation.getObjectid());
            if (item != null) {
                dao.updateByObjectId2(relation);
                return;
            }
        }

        // Object id is tried only when no row matched object id 2.
        if (!StringUtils3.isBlank(relation.getCrc())) {
            FileRelation item = dao.findByObjectId(relation.getCrc());
            if (item != null) {
                dao.updateByObjectId(relation);
                return;
            }
        }

        // URL is the last identifier tried before inserting.
        if (!StringUtils3.isBlank(relation.getUrl())) {
            FileRelation item = dao.findByUrl(relation.getUrl());
            if (item != null) {
                dao.updateByUrl(relation);
                return;
            }
        }

        // No existing row matched any identifier, so a new relation is added.
        dao.insertRelation(relation);
    }
}
