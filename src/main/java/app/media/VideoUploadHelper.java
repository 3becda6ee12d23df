/*
 * Video upload helpers plus general file utilities, sharing static state across calls: the current
 * FileUploadTask, one progress popup, the last progress values and the cover image URL. The URI
 * entry points resolve a video to a file path, duration, size, title and extension, then check
 * size and network before starting a FileUploadTask. Its JSON result becomes a video Attachment
 * handed to an AttachmentCallback. A second route, uploadFiles, sends files through
 * FileRelationUploadTask and matches the server results to stored FileRelation records by
 * position. A boolean under UPLOAD_TASK_STATE_KEY in shared preferences is set while an upload
 * runs and cleared on dismiss or result. Each new upload overwrites the static task field, so
 * cancel actions affect only the most recent one.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.android.common.utils.NetworkUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.fanzhou.loader.Result;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import app.base2.ThreadPools;
import app.cloud.upload.FileUploadTask;
import app.cloud.upload.UploadProgressPopup;
import app.util2.SharedPrefs;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.note.store.FileRelationDao;
import app.util2.CommonUtils2;
import json.gson.GsonProvider;
import special.chapter.ConfirmDialog;

public class VideoUploadHelper {

    /**
     * Shared-preferences key for a boolean set true in each listener's onStart and false when the
     * popup is dismissed or a result arrives.
     */
    public final static String UPLOAD_TASK_STATE_KEY = "UPLOADTASKSTATE";
    /**
     * Most recently created upload task; startVideoUpload, uploadVideoFileDirect and uploadVideo
     * each overwrite it, and the startVideoUpload dismiss listener may reset it to null.
     */
    public static FileUploadTask uploadTask;
    /**
     * uploadVideo dereferences this directly, so a popup must already exist from initProgressView
     * or startVideoUpload before it is called.
     */
    public static UploadProgressPopup progressView = null;
    /**
     * Last progress pair reported by an upload, kept so initProgressView can redraw a newly shown
     * popup at the current position; reset to 0 when that popup is dismissed.
     */
    public static int lastProgress = 0;
    public static int lastProgressTotal = 0;
    /**
     * Filled asynchronously by uploadCoverBitmap. It is cleared when a cover upload starts and
     * holds that upload's URL once it finishes, so a result read before the cover finishes gets an
     * empty value.
     */
    public static String coverUrl = "";
    public UploadStateListener listener;

    public static FileUploadTask getUploadTask() {
        return uploadTask;
    }

    public static FileUploadTask setUploadTask(FileUploadTask task) {
        return uploadTask = task;
    }

    public static UploadProgressPopup getProgressView() {
        return progressView;
    }


    /**
     * 读取文本文件内容
     */
    public static String readTextFile(String path) throws Exception {

        // Stays empty if opening or reading fails, because the catch below swallows the exception
        // and the method returns this value.
        String tempString = "";
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        // Reads in 50 KB chunks into memory; the whole file ends up in one byte array before
        // decoding.
        byte[] buffer = new byte[50 * 1024];
        int length = 0;
        try {
            fis = new FileInputStream(path);
            baos = new ByteArrayOutputStream();

            while ((length = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }

            // new String(byte[]) decodes with the platform default charset.
            tempString = new String(baos.toByteArray());

        } catch (Exception e) {
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return tempString;
    }

    /**
     * Fixed share of the total that uploadVideo adds to its displayed progress.
     */
    public static final float PROGRESS_RATIO = 0.2f;

    public static int setProgress(int progress) {
        return lastProgress = progress;
    }

    public static int setProgressTotal(int progressTotal) {
        return lastProgressTotal = progressTotal;
    }

    /**
     * Creates the popup only on first use and reuses it later, redrawing it at
     * lastProgress/lastProgressTotal so a reopened view resumes where the upload was.
     */
    public static void initProgressView(Context context, View parent) {
        if (progressView == null)
            progressView = new UploadProgressPopup(context, parent);
        progressView.show();
        progressView.updateProgress(lastProgress, lastProgressTotal);
        progressView.setDismissListener(new UploadProgressPopup.DismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing cancels whatever task is current, clears the stored progress and
                // marks no upload as running in shared preferences.
                if (getUploadTask() != null) {
                    getUploadTask().cancel(true);
                }
                setProgress(0);
                setProgressTotal(0);
                SharedPrefs.put(context, UPLOAD_TASK_STATE_KEY, false);
                //自定义取消操作
                if (getProgressView() != null)
                    getProgressView().dismiss();
            }
        });

    }


    /**
     * 选择文件的请求码
     */
    public static final int REQUEST_CODE_SELECT_FILE = 0xFF33;

    /**
     * Callers must match this code in onActivityResult to receive the chosen video from
     * VideoSelectActivity.
     */
    public static final int REQUEST_CODE_SELECT_VIDEO = 0XFF34;

    /**
     * 打开视频选择器
     */
    public static void openVideoSelector(Activity activity) {
        activity.startActivityForResult(new Intent(activity, VideoSelectActivity.class), REQUEST_CODE_SELECT_VIDEO);
    }

    /**
     * pick video
     */
    public static void pickVideo(Activity activity) {
        openVideoSelector(activity);
    }


    /**
     * onSuccess receives records in the order of the submitted paths, including ones that were
     * already uploaded and were not sent again.
     */
    public interface FileRelationCallback {
        void onSuccess(List<FileRelation> relations);

        void onError(String error);
    }

    /**
     * 通用附件回调
     */
    public interface AttachmentCallback {
        void onAttachmentReady(Attachment attachment);

        void onError(String error);
    }

    /**
     * 上传状态回调
     */
    public interface UploadStateListener {
        void onUploadStart();

        void onUploadCancel();

        void onUploadFinish();
    }

    public void setUploadStateListener(UploadStateListener listener) {
        this.listener = listener;
    }

    /**
     * 异步上传文件，获取附件信息列表，返回fileRelation
     */
    public static void uploadFiles(Context context, List<String> paths, FileRelationCallback callback) {
        // Runs on UPLOAD_EXECUTOR; both callback methods are invoked from onPostExecute on the
        // main thread.
        FileRelationUploadTask task = new FileRelationUploadTask(context, paths, callback);
        task.executeOnExecutor(UPLOAD_EXECUTOR);
    }

    /**
     * 按本地路径查找文件关联，不存在则新建
     */
    public static FileRelation findOrCreateRelation(FileRelationDao relationDao, String path) {
        // A newly created record is not saved here; it is stored only once bindRelations gives it
        // upload results.
        FileRelation relation = relationDao.getByPath(path);
        if (relation == null) {
            relation = new FileRelation();
            relation.setLocalPath(path);
        }
        return relation;
    }

    /**
     * 把上传结果依次写入尚未上传的文件关联并保存
     */
    public static List<FileRelation> bindRelations(FileRelationDao relationDao, List<FileRelation> relations, List<FileRelation> uploaded) {
        // Matches by position: with records [A has URL, B empty, C empty] and uploaded [x, y], B
        // gets x and C gets y. If the server returns fewer items, the remaining records stay
        // unbound and unsaved.
        int index = 0;
        for (FileRelation relation : relations) {
            // The index advances only when a record is filled, so the n-th entry in uploaded goes
            // to the n-th record lacking both URL and CRC.
            if (TextUtils.isEmpty(relation.getUrl()) && TextUtils.isEmpty(relation.getCrc()) && index < uploaded.size()) {
                FileRelation uploadedRelation = uploaded.get(index);
                relation.setUrl(uploadedRelation.getUrl());
                relation.setCrc(uploadedRelation.getCrc());
                relation.setSuffix(uploadedRelation.getSuffix());
                relation.setObjectid(uploadedRelation.getObjectid());
                relationDao.save(relation);
                index++;
            }
        }
        // Returns the same list instance it was given, mutated in place.
        return relations;
    }

    /**
     * 把地址依次写入没有地址的文件关联，返回全部地址
     */
    public static List<String> bindUrls(FileRelationDao relationDao, List<FileRelation> relations, List<String> urls) {
        // Unlike bindRelations, this checks only the URL. Records without a URL and with no URL
        // left to assign are omitted from the result, so it can be shorter than relations: records
        // [A=a, B, C] with urls [u] give B=u and result [a, u], while C is left out.
        List<String> result = new ArrayList<>();
        int index = 0;
        for (FileRelation relation : relations) {
            if (TextUtils.isEmpty(relation.getUrl())) {
                if (index < urls.size()) {
                    relation.setUrl(urls.get(index));
                    result.add(relation.getUrl());
                    relationDao.save(relation);
                    index++;
                }
            } else {
                result.add(relation.getUrl());
            }
        }
        return result;
    }


    /**
     * 根据视频 Uri 解析并上传视频
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void uploadVideoUri(Context context, Uri uri, AttachmentCallback callback, View parent) {
        uploadVideoUri(context, uri, callback, parent, true);
    }

    /**
     * 根据视频 Uri 解析并上传视频
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void uploadVideoUri(Context context, Uri uri, AttachmentCallback callback, View parent, boolean needUpload) {
        // Returns after a toast, without calling the callback.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils2.showToast(context, "亲,请检查你的网络连接...");
            return;
        }

        String path;
        String name;
        String postfix;
        long duration = 0;
        long fileSize = 0;
        String title = "";

        if (uri.toString().startsWith("content://")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    try {
                        // getColumnIndexOrThrow throws when the provider lacks a column, which
                        // sends control to the catch and on to the path-resolving fallback.
                        title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        // Duration here is read in milliseconds and converted to seconds, like the
                        // file-path branches, which divide the retriever's millisecond value by 1000.
                        duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000;
                        fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    } catch (Exception e) {
                        // Closed here because the return skips the close after the row handling.
                        if (cursor != null) {
                            cursor.close();
                        }
                        uploadResolvedUri(uri, context, callback, parent);
                        return;
                    }
                    // The cover frame is uploaded asynchronously and in parallel with the video;
                    // its URL is read only when the video result arrives.
                    if (!TextUtils.isEmpty(path)) {
                        Bitmap bt = extractVideoFrame(path);
                        uploadCoverBitmap(context, bt);

                        File file = new File(path);
                        // For "/sdcard/a/clip.mp4" the name is "clip.mp4" and the postfix "mp4"; a
                        // name without a dot yields the whole name as postfix, since lastIndexOf
                        // returns -1.
                        name = path.substring(path.lastIndexOf("/") + 1, path.length());
                        postfix = name.substring(name.lastIndexOf(".") + 1, name.length());

                        uploadVideoWithWifiCheck(context, file, duration, fileSize, title, postfix, callback, parent);
                    } else {
                        if (callback != null) {
                            callback.onError("解析视频文件失败!");
                        }
                    }
                }
                // Also reached when the cursor has no rows, in which case nothing is uploaded and
                // the callback is not called.
                cursor.close();
            }
        } else {
            // Here the title passed on is the file name, while the content branch uses the
            // MediaStore title column.
            File file = new File(uri.getPath());
            if (file.isFile()) {
                try {
                    Bitmap bt = extractVideoFrame(file.getPath());
                    uploadCoverBitmap(context, bt);

                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(uri.getPath());
                    // The retriever returns milliseconds as a string, so "12345" becomes 12
                    // seconds below; a null value makes parseLong throw, which the catch reports
                    // as a parse error.
                    String duration1 = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    mmr.release();
                    name = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1, uri.getPath().length());
                    postfix = name.substring(name.lastIndexOf(".") + 1, name.length());

                    uploadVideoWithWifiCheck(context, file, Long.parseLong(duration1) / 1000, file.length(), file.getName(), postfix, callback, parent);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError("解析视频文件失败!");
                    }
                }
            } else {
                if (callback != null) {
                    callback.onError("解析视频文件失败!");
                }
            }
        }
    }

    /**
     * 根据视频 Uri 解析并直接上传视频
     */
    public static void uploadVideoUriDirect(Context context, Uri uri, AttachmentCallback callback) {
        // Same resolution as uploadVideoUri, but with no network check, no cover upload, no
        // mobile-data prompt and no fallback resolver: a missing column is reported as an error.
        String path;
        String name;
        String postfix;
        long duration = 0;
        long fileSize = 0;
        String title = "";

        if (uri.toString().startsWith("content://")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    try {
                        title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000;
                        fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    } catch (Exception e) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (callback != null) {
                            callback.onError("解析视频文件失败!");
                        }
                        return;
                    }
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        name = path.substring(path.lastIndexOf("/") + 1, path.length());
                        postfix = name.substring(name.lastIndexOf(".") + 1, name.length());

                        uploadVideoFileDirect(context, file, duration, fileSize, title, postfix, callback);
                    } else {
                        if (callback != null) {
                            callback.onError("解析视频文件失败!");
                        }
                    }
                }
                cursor.close();
            }
        } else {
            File file = new File(uri.getPath());
            if (file.isFile()) {
                try {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(uri.getPath());
                    String duration1 = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    mmr.release();
                    name = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1, uri.getPath().length());
                    postfix = name.substring(name.lastIndexOf(".") + 1, name.length());

                    uploadVideoFileDirect(context, file, Long.parseLong(duration1) / 1000, file.length(), file.getName(), postfix, callback);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError("解析视频文件失败!");
                    }
                }
            } else {
                if (callback != null) {
                    callback.onError("解析视频文件失败!");
                }
            }
        }
    }

    public static String formatFileSize(long fileLength) {
        String fileSize;
        // Picks the largest unit with a nonzero whole part and appends one truncated decimal
        // digit: 1536 gives "1.5KB", 5,767,168 gives "5.5MB", and 1023 gives "1023B".
        long size = fileLength / 1024;
        if (size > 0) {
            size = fileLength / 1024 / 1024 / 1024;
            if (size > 0) {
                // 1073741824 is 1024³; the remainder times 10, divided by the unit, gives the
                // tenths digit, truncated rather than rounded.
                fileSize = size + "." + (fileLength % 1073741824L * 10 / 1073741824L) + "GB";
            } else {
                size = fileLength / 1024 / 1024;
                if (size > 0) {
                    fileSize = size + "." + (fileLength % 1048576L * 10 / 1048576L) + "MB";
                } else {
                    fileSize = fileLength / 1024 + "." + (fileLength % 1024 * 10 / 1024) + "KB";
                }
            }
        } else {
            fileSize = fileLength + "B";
        }
        return fileSize;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void uploadResolvedUri(Uri uri, Context context, AttachmentCallback callback, View parent) {
        // Fallback for content URIs whose columns could not be read: the path comes from
        // UriPathResolver and everything else from the file and the metadata retriever.
        String path = UriPathResolver.resolvePath(context, uri);
        String name;
        String postfix;
        File file = new File(path);
        if (file.isFile()) {
            try {
                Bitmap bt = extractVideoFrame(file.getPath());
                uploadCoverBitmap(context, bt);

                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(path);
                String duration1 = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mmr.release();
                // The name and postfix come from the resolved path, as does the title.
                name = path.substring(path.lastIndexOf("/") + 1, path.length());
                postfix = name.substring(name.lastIndexOf(".") + 1, name.length());

                uploadVideoWithWifiCheck(context, file, Long.parseLong(duration1) / 1000, file.length(), file.getName(), postfix, callback, parent);

            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError("解析视频文件失败!");
                }
            }
        } else {
            if (callback != null) {
                callback.onError("解析视频文件失败!");
            }
        }
    }

    /**
     * Files above 5 MB on a mobile network need confirmation; files above 200 MB are always
     * rejected.
     */
    private static final long MAX_WIFI_LIMIT = 5 * 1024 * 1024;
    private static final long MAX_VIDEO_FILE_SIZE = 200 * 1024 * 1024;

    public static void uploadVideoWithWifiCheck(Context context, File file, long videoLength, long fileLength, String title, String type, AttachmentCallback callback, View parent) {
        // The size limit is checked before the network, and the comparison is strict, so a file of
        // exactly 200 MB passes.
        if (fileLength > MAX_VIDEO_FILE_SIZE) {
            if (callback != null) {
                callback.onError("视频文件超过200M");
            }
            return;
        }
        //移动网络，弹框提示
        if (CommonUtils2.isMobileNetwork(context) && fileLength > MAX_WIFI_LIMIT) {
            String wifiTipText = "正在使用非WiFi环境，上传将消耗" + formatFileSize(fileLength) + "流量，是否继续";
            new ConfirmDialog(context)
                    .setMessage(wifiTipText)
                    .setPositiveButton(R.string.record_upload, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startVideoUpload(context, file, videoLength, fileLength, title, type, callback, parent);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            startVideoUpload(context, file, videoLength, fileLength, title, type, callback, parent);
        }
    }

    public static void startVideoUpload(Context context, File file, long videoLength, long fileLength, String title, String type, AttachmentCallback callback, View parent) {
        // Replaces any earlier popup and task in the static fields; the popup is shown only when
        // the task reports onStart.
        progressView = new UploadProgressPopup(context, parent);
        // Captured when the upload is set up, not when it finishes, and stored as the attachment's
        // create time.
        long createTime = System.currentTimeMillis();
        uploadTask = new FileUploadTask(file, context, 1);
        progressView.setDismissListener(new UploadProgressPopup.DismissListener() {
            @Override
            public void onDismiss() {
                // Cancels and forgets the task only while it is still running; a finished task
                // stays in uploadTask.
                if (getUploadTask() != null && getUploadTask().getStatus() == AsyncTask.Status.RUNNING) {
                    getUploadTask().cancel(true);
                    setUploadTask(null);
                }
                SharedPrefs.put(context, UPLOAD_TASK_STATE_KEY, false);
            }
        });
        uploadTask.setListener(new FileUploadTask.UploadListener() {
            @Override
            public void onStart() {
                getProgressView().show();
                SharedPrefs.put(context, UPLOAD_TASK_STATE_KEY, true);
            }

            @Override
            public void onProgress(int current, int total) {
                setProgress(current);
                setProgressTotal(total);
                getProgressView().setProgress(current, total);
            }

            @Override
            public void onResult(Result result) {
                getProgressView().dismiss();
                SharedPrefs.put(context, UPLOAD_TASK_STATE_KEY, false);
                // Expects JSON with a boolean "result" and a "data" object; success additionally
                // requires a non-empty object id in data.
                String json = result.getRawData();
                if (!android.text.TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        boolean flag = jsonObject.optBoolean("result");
                        if (flag) {
                            DalneTiaFile1 cloudFile = GsonProvider.fromJson(jsonObject.optString("data"), DalneTiaFile1.class);
                            String objid = "";
                            String resid = "";
                            if (cloudFile != null && !android.text.TextUtils.isEmpty(cloudFile.getObjectId())) {
                                objid = cloudFile.getObjectId();
                                resid = cloudFile.getResid();
                            }
                            if (!StringUtils3.isEmpty(objid)) {
                                // 上传成功
                                Attachment att = new Attachment();
                                AttVideo video = new AttVideo();
                                video.setResid(resid);
                                video.setCreateTime(createTime);
                                video.setFileLength(fileLength);
                                video.setVideoLength(videoLength);
                                // URL and first object id are left empty; the server object id
                                // goes into the second object-id field, and the resource id into
                                // resid.
                                video.setUrl("");
                                video.setObjectId("");
                                video.setObjectId2(objid);
                                video.setFileTitle(title);
                                video.setType(type);
                                // Reads whatever the cover upload has stored at this moment.
                                video.setCoverUrl(getCoverUrl());
                                att.setAttachmentType(29);
                                att.setAtt_video(video);
                                if (callback != null) {
                                    callback.onAttachmentReady(att);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError("上传失败!");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onError("上传失败!");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError("解析数据异常!");
                        }
                    }
                } else {
                    // An empty response is reported only while the network is connected; with no
                    // connection, the callback is not called.
                    if (CommonUtils2.isNetworkConnected(context)) {
                        if (callback != null) {
                            callback.onError("解析数据异常!");
                        }
                    }
                }
            }
        });
        // Queued on the shared upload executor, unlike uploadVideoFileDirect, which uses
        // AsyncTask's general pool.
        uploadTask.executeOnExecutor(UPLOAD_EXECUTOR);
    }

    /**
     * 上传视频
     *
     * @param file        视频文件
     * @param videoLength 视频长度
     * @param title       视频名称
     */
    public static void uploadVideoFile(Context context, File file, long videoLength, long fileLength, String title, AttachmentCallback callback) {

        // Goes through the FileRelation route instead of FileUploadTask: a file whose record
        // already has a URL or CRC is not resent, and the stored values are returned.
        if (fileLength > MAX_VIDEO_FILE_SIZE) {
            if (callback != null) {
                callback.onError("视频文件超过200M");
            }
            return;
        }

        if (file != null && file.exists()) {
            long uploadTime = System.currentTimeMillis();
            List<String> filePaths = new ArrayList<>();
            filePaths.add(file.getAbsolutePath());
            uploadFiles(context, filePaths, new FileRelationCallback() {
                @Override
                public void onSuccess(List<FileRelation> relations) {
                    // An empty relation list ends here without calling either callback method.
                    if (relations != null && !relations.isEmpty()) {
                        FileRelation relation = relations.get(0);
                        AttVideo video = new AttVideo();
                        video.setCreateTime(uploadTime);
                        video.setFileLength(fileLength);
                        video.setVideoLength(videoLength);
                        // Maps the record's URL, CRC (as the first object id), server object id
                        // and suffix onto the video; no cover URL is set on this route.
                        video.setUrl(relation.getUrl());
                        video.setObjectId(relation.getCrc());
                        video.setObjectId2(relation.getObjectid());
                        video.setFileTitle(title);
                        video.setType(relation.getSuffix());
                        Attachment att = new Attachment();
                        att.setAttachmentType(29);
                        att.setAtt_video(video);
                        if (callback != null) {
                            callback.onAttachmentReady(att);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onError("视频文件不存在!");
            }
        }
    }

    /**
     * 直接上传视频文件
     */
    public static void uploadVideoFileDirect(Context context, File file, long videoLength, long fileLength, String title, String type, AttachmentCallback callback) {
        // A silent variant: no popup, no shared-preferences flag and no cover URL; unlike the
        // other listeners, an empty response is reported regardless of network state.
        if (fileLength > MAX_VIDEO_FILE_SIZE) {
            if (callback != null) {
                callback.onError("视频文件超过200M");
            }
            return;
        }

        long createTime = System.currentTimeMillis();
        uploadTask = new FileUploadTask(file, context, 1);
        uploadTask.setListener(new FileUploadTask.UploadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onResult(Result result) {
                String json = result.getRawData();
                if (!android.text.TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        boolean flag = jsonObject.optBoolean("result");
                        if (flag) {
                            DalneTiaFile1 cloudFile = GsonProvider.fromJson(jsonObject.optString("data"), DalneTiaFile1.class);
                            String objid = "";
                            String resid = "";
                            if (cloudFile != null && !android.text.TextUtils.isEmpty(cloudFile.getObjectId())) {
                                objid = cloudFile.getObjectId();
                                resid = cloudFile.getResid();
                            }
                            if (!StringUtils3.isEmpty(objid)) {
                                // 上传成功
                                Attachment att = new Attachment();
                                AttVideo video = new AttVideo();
                                video.setResid(resid);
                                video.setCreateTime(createTime);
                                video.setFileLength(fileLength);
                                video.setVideoLength(videoLength);
                                video.setUrl("");
                                video.setObjectId("");
                                video.setObjectId2(objid);
                                video.setFileTitle(title);
                                video.setType(type);
                                att.setAttachmentType(29);
                                att.setAtt_video(video);
                                if (callback != null) {
                                    callback.onAttachmentReady(att);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError("上传失败!");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onError("上传失败!");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError("解析数据异常!");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError("解析数据异常!");
                    }
                }
            }
        });
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 使用已有的进度弹窗上传视频
     */
    public static void uploadVideo(File file, Context context, long videoLength, String title, String type, AttachmentCallback callback) {
        // Relies on the existing static progressView, which is not created here.
        uploadTask = new FileUploadTask(file, context, 1);
        long createTime = System.currentTimeMillis();
        progressView.setDismissListener(new UploadProgressPopup.DismissListener() {
            @Override
            public void onDismiss() {
                getUploadTask().cancel(true);
                SharedPrefs.put(context, UPLOAD_TASK_STATE_KEY, false);
            }
        });
        uploadTask.setListener(new FileUploadTask.UploadListener() {
            @Override
            public void onStart() {
                SharedPrefs.put(context, UPLOAD_TASK_STATE_KEY, true);
            }

            @Override
            public void onProgress(int current, int total) {
                setProgress(current);
                setProgressTotal(total);
                // 显示的进度按 0.8 / 0.2 加权
                getProgressView().setProgress((int) (current * 0.8f + total * PROGRESS_RATIO), total);
            }

            @Override
            public void onResult(Result result) {
                getProgressView().dismiss();
                SharedPrefs.put(context, UPLOAD_TASK_STATE_KEY, false);
                String json = result.getRawData();
                if (!android.text.TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        boolean flag = jsonObject.optBoolean("result");
                        if (flag) {
                            DalneTiaFile1 cloudFile = GsonProvider.fromJson(jsonObject.optString("data"), DalneTiaFile1.class);
                            String objid = "";
                            String resid = "";
                            if (cloudFile != null && !android.text.TextUtils.isEmpty(cloudFile.getObjectId())) {
                                objid = cloudFile.getObjectId();
                                resid = cloudFile.getResid();
                            }
                            if (!StringUtils3.isEmpty(objid)) {
                                // 上传成功
                                Attachment att = new Attachment();
                                AttVideo video = new AttVideo();
                                video.setResid(resid);
                                video.setCreateTime(createTime);
                                // The length is read from the file when the result arrives, not
                                // passed in like the other builders.
                                video.setFileLength(file.length());
                                video.setVideoLength(videoLength);
                                video.setUrl("");
                                video.setObjectId("");
                                video.setObjectId2(objid);
                                video.setFileTitle(title);
                                video.setType(type);
                                video.setCoverUrl(getCoverUrl());
                                att.setAttachmentType(29);
                                att.setAtt_video(video);
                                if (callback != null) {
                                    callback.onAttachmentReady(att);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError("上传失败!");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onError("上传失败!");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError("解析数据异常!");
                        }
                    }
                } else {
                    if (CommonUtils2.isNetworkConnected(context)) {
                        if (callback != null) {
                            callback.onError("解析数据异常!");
                        }
                    }
                }
            }
        });
        uploadTask.executeOnExecutor(UPLOAD_EXECUTOR);
    }

    public static String encodeFileToBase64(String filePath) throws Exception {
        // Returns null, not an exception, for an empty path or a path that is not a regular file.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream inputStream = new FileInputStream(file);
        // Reads the whole file into one array sized from its length, so the file must fit in
        // memory.
        byte[] buffer = new byte[(int) file.length()];
        inputStream.read(buffer);
        inputStream.close();
        // Base64.DEFAULT inserts line breaks into the output.
        String base64 = Base64.encodeToString(buffer, Base64.DEFAULT);
        return base64;
    }


    public static boolean writeTextFile(String path, String text) throws Exception {
        // Encodes with the platform default charset and writes through the temp-file path below,
        // without progress reporting.
        ByteArrayInputStream bais = new ByteArrayInputStream(text.getBytes());
        return saveStreamToFile(path, bais, null);
    }

    public interface StreamProgressListener {
        void onStart3();

        void onBytesWritten(long bytesWritten, boolean done);
    }

    /**
     * Writes to "<path>.temp" and replaces the target only after every byte is written, so a
     * failed read leaves an existing target untouched. The method closes the caller's stream in
     * every case, and rethrows any failure as a generic Exception.
     */
    public static boolean saveStreamToFile(String path, InputStream is, StreamProgressListener streamProgressListener) throws Exception {
        if (TextUtils.isEmpty(path)) return false;

        File file = new File(path);
        File tempFile = new File(path + ".temp");

        // Removes a leftover temp file from an earlier run before writing.
        if (tempFile.isFile()) {
            tempFile.delete();
        }

        // 保证目录存在
        File parentFile = file.getParentFile();
        if (!parentFile.isDirectory()) {
            parentFile.mkdirs();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tempFile);
            byte[] buffer = new byte[50 * 1024];
            long bytesRead = 0;
            int length;
            while ((length = is.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
                // Cumulative count: with full 50 KB reads, a 120 KB stream reports 51,200, then
                // 102,400, then 122,880; the done flag passed here is false each time.
                bytesRead += length;
                if (streamProgressListener != null) {
                    streamProgressListener.onBytesWritten(bytesRead, false);
                }
            }
            fos.flush();

            if (file.isFile()) {
                file.delete();
            }

            tempFile.renameTo(file);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("download Error");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 设置视频封面
     */
    public static String setCoverUrl(String coverUrl) {
        return VideoUploadHelper.coverUrl = coverUrl;
    }

    /**
     * 获取视频封面
     */
    public static String getCoverUrl() {
        return coverUrl;
    }


    /**
     * 获取视频的第一帧
     *
     * @param filePath 视频文件
     */
    public static Bitmap extractVideoFrame(String filePath) {
        // Returns null if the source cannot be opened or no frame is produced, since the catch
        // swallows the error.
        Bitmap b = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            b = retriever.getFrameAtTime();
        } catch (Exception e) {
        } finally {
            // A failure while releasing is ignored, so it cannot replace the frame already
            // obtained.
            try { retriever.release(); } catch (java.io.IOException ignored) { }
        }
        return b;
    }

    /**
     * 上传视频封面图片
     */
    public static void uploadCoverBitmap(Context context, Bitmap bitmap) {
        // Cleared first, so a later video result never picks up the previous video's cover; if the
        // upload fails, it stays empty.
        setCoverUrl("");
        BitmapUploader.uploadBitmap(context, bitmap, new BitmapUploader.ListUploadCallback() {
            @Override
            public void onSuccess(List<String> urls) {
                // When several URLs come back, the last one is kept.
                for (String url : urls) {
                    VideoUploadHelper.setCoverUrl(url);
                }
            }

            @Override
            public void onFailure(String failureInfo) {
            }
        });
    }

    /**
     * 判断是否为三星设备（Android 2.3 及以上，且不是 note2 机型）
     */
    public static boolean isSamsungLegacyDevice() {
        String manufacturer = Build.MANUFACTURER;
        int apiLevel = Build.VERSION.SDK_INT;
        String model = Build.MODEL;
        // The manufacturer is trimmed but not lowercased, so its match is case-sensitive, while
        // the model is lowercased before the "note2" exclusion; a null model passes that
        // exclusion.
        return manufacturer != null
                && manufacturer.trim().contains("samsung")
                && apiLevel >= Build.VERSION_CODES.GINGERBREAD
                && (model == null
                || !model.trim().toLowerCase().contains("note2"));
    }


    /**
     * 统计文件夹大小
     */
    public static long directorySize(File f) {
        // A plain file returns its own length; a directory sums its children recursively, and a
        // listing that returns null adds 0.
        long size = 0;
        if (f.isFile()) {
            return f.length();
        }
        File flist[] = f.listFiles();
        if (flist != null) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + directorySize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        }
        return size;
    }

    public static void copyFile(File fromFile, File toFile) {
        FileInputStream ins = null;
        FileOutputStream outs = null;
        try {
            ins = new FileInputStream(fromFile);
            FileChannel fci = ins.getChannel();
            // Copies into "<target>.temp" and renames it to the target only after the transfer;
            // failures are printed, not thrown, so callers get no signal.
            File destFile = new File(toFile.getAbsoluteFile() + ".temp");
            outs = new FileOutputStream(destFile);
            FileChannel fco = outs.getChannel();
            fco.transferFrom(fci, 0, fci.size());
            fci.close();
            ins.close();
            fco.close();
            outs.close();

            destFile.renameTo(toFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outs != null) {
                try {
                    outs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除文件夹或者文件
     */
    public static void deleteRecursively(File file) {
        // Deletes children before the directory itself, because a directory must be empty before
        // it can be deleted.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i] != null) {
                        deleteRecursively(files[i]);
                    }
                }
            }
            // Runs for both branches; for a plain file it is a second delete call on a path that
            // is already gone.
            file.delete();
        }
    }

    /**
     * Shared executor for uploadFiles, startVideoUpload and uploadVideo; it is public and
     * non-final, so reassigning it changes where later uploads run.
     */
    public static Executor UPLOAD_EXECUTOR = ThreadPools.getExecutor();

}
