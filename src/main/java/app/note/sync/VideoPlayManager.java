/*
 * Resolves an attached video to something playable, then either opens it in the player activity or
 * downloads it. Every public entry point first looks up a stored FileRelation by objectId2, then
 * objectId, then URL, and getLocalFile uses that relation to decide whether a cached file already
 * exists. When no URL is stored, a play URL comes from VideoPlayUrlLoader or from a crc-based
 * media request. That URL is written back to the relation store before the video is downloaded or
 * played. Downloads go through one DownloadStatusUtils instance under a key built from both object
 * ids, and an optional PlayInterceptor can take over playback, conversion waits and failures.
 */
package app.note.sync;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.ui.VideoViewActivity;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TMsg;

import app.api.ApiUrls2;
import app.cloud.upload.VideoPlayUrlLoader;
import app.resources.DownloadListener2;
import app.download.DownloadStatusUtils;
import app.core.download.DownloadEntry;
import app.net.http2.QueryStrings;
import app.widget.ToastUtils2;
import app.net.util.HttpHelper;
import app.note.store.FileRelationDao;
import com.google.gson.reflect.TypeToken;
import app.common.storage.PathUtils;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.util2.CommonUtils2;
import json.JsonParser;

import java.io.File;
import java.util.UUID;

/**
 * 视频播放管理。处理本地和网络播放，都可以和缓存联系在一起。
 */
public class VideoPlayManager {

    /**
     * Optional hooks that replace parts of the default handling. Only the return value of
     * interceptLocalPlay is read, by openPlayer; the other two methods are called for their effect
     * and their results are ignored.
     */
    public interface PlayInterceptor {

        /**
         * Called by playOrDownload when the download it started is cancelled or fails.
         */
        boolean interceptPlay(AttVideo attVideo);

        /**
         * Returning true makes openPlayer skip launching VideoViewActivity for this path.
         */
        boolean interceptLocalPlay(String path, AttVideo attVideo);

        /**
         * Called when the play-URL request reports the video as "converting" or "waiting"; without
         * an interceptor the server message is shown as a toast instead.
         */
        boolean interceptDownload(AttVideo attVideo);
    }

    /**
     * Download engine used by downloadFile; getResourceEntry reads entries through the static
     * DownloadStatusUtils.findEntry with the same key format.
     */
    public DownloadStatusUtils resourceCache;
    /**
     * Must also implement LifecycleOwner, because the URL loaders and fetchRemoteUrl cast it to
     * observe their results.
     */
    public Context context;
    /**
     * May be null; every use checks it first and then falls back to a toast, to doing nothing, or
     * to the built-in player.
     */
    public PlayInterceptor playInterceptor;

    public VideoPlayManager(Context context) {
        this.context = context;
        this.resourceCache = new DownloadStatusUtils(context);
    }

    /**
     * The field is read when each callback fires rather than when a request starts, so a
     * replacement set mid-request takes effect.
     */
    public void setPlayInterceptor(PlayInterceptor playInterceptor) {
        this.playInterceptor = playInterceptor;
    }

    //这个方法会重新获取播放链接，慎用！
    public void playVideo(AttVideo attVideo, DownloadListener2 downloadListener) {
        // This check runs before any lookup, so an offline call returns after the toast without
        // notifying downloadListener.
        if (!CommonUtils2.isNetworkConnected(context)) {
            ToastUtils2.showToast(context,"网络已断开");
            return;
        }

        // Never null: findFileRelation falls back to an unsaved relation built from the video's
        // URL and ids.
        final FileRelation relation = findFileRelation(attVideo);
        if (!QueryStrings.isEmpty(relation.getUrl())) {
            // A stored URL short-circuits both remote lookups and is downloaded under the same key
            // that getResourceEntry queries.
            downloadFile(buildCacheKey(attVideo), relation.getUrl(), downloadListener);
        } else if (!QueryStrings.isEmpty(attVideo.getObjectId2())) {
            // This branch runs only when no URL is stored; objectId2 takes precedence over
            // objectId, which is handled through fetchRemoteUrl below.
            new VideoPlayUrlLoader(context, attVideo)
                    .loadPlayUrl((LifecycleOwner) context, new TaskCallback<Result>() {
                        @Override
                        public void onComplete(Result msg) {
                            // Status 1 with non-null data carries the play URL as a String; any
                            // other status may carry a conversion state in data.
                            if (msg.getStatus() == 1) {
                                if (msg.getData() != null) {
                                    String url = (String) msg.getData();
                                    // The fresh URL is set on the relation and upserted before
                                    // getLocalFile runs, so the cache check below looks at the
                                    // path derived from the new URL.
                                    relation.setUrl(url);
                                    removeRelation(relation);
                                    File file = getLocalFile(relation);
                                    // If a file is already cached at the relation's local path or
                                    // at the URL-derived path, the call completes at once without
                                    // a download.
                                    if (file != null && file.exists()) {
                                        downloadListener.onComplete(buildCacheKey(attVideo));
                                    } else {
                                        downloadFile(buildCacheKey(attVideo), url,
                                                downloadListener);
                                    }
                                } else {
                                    ToastUtils2.showMessage(context, "暂时无法播放，请稍后再试…");
                                }
                            } else {
                                if (msg.getData() != null) {
                                    String data = (String) msg.getData();
                                    // Only these two states are reported here; other non-null data
                                    // values show no message, though onError still follows.
                                    if (QueryStrings.isEqual("converting", data) ||
                                            QueryStrings.isEqual("waiting", data)) {
                                        if (playInterceptor != null) {
                                            playInterceptor.interceptDownload(attVideo);
                                        } else {
                                            ToastUtils2.showToast(context, msg.getMessage());
                                        }
                                    }
                                } else {
                                    ToastUtils2.showToast(context, msg.getMessage());
                                }
                            }
                            // Reached on every completed load; the listener gets onError only when
                            // no URL was loaded.
                            if (msg.getStatus() != 1 || msg.getData() == null) {
                                downloadListener.onError(buildCacheKey(attVideo), null);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Loader failures are passed on with the exception and the same cache
                            // key.
                            downloadListener.onError(buildCacheKey(attVideo), e);
                        }
                    });
        } else if (!QueryStrings.isEmpty(attVideo.getObjectId())) {
            // A null or unsuccessful result, or an error, is reported to the listener via onError.
            fetchRemoteUrl(relation, new TaskCallback<TMsg<String>>() {
                @Override
                public void onComplete(TMsg<String> msg) {
                    if (msg != null && msg.getResult() == 1) {
                        // getLocalFile sees the URL that fetchRemoteUrl stored on this same
                        // relation object before it called back.
                        File file = getLocalFile(relation);
                        if (file != null && file.exists()) {
                            downloadListener.onComplete(buildCacheKey(attVideo));
                        } else {
                            // Downloads from the URL fetchRemoteUrl just stored in the relation.
                            downloadFile(buildCacheKey(attVideo), relation.getUrl(), downloadListener);
                        }
                    } else {
                        downloadListener.onError(buildCacheKey(attVideo), null);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    downloadListener.onError(buildCacheKey(attVideo), e);
                }
            });
        } else {
            ToastUtils2.showToast(context,"暂时无法播放，请稍后再试…");
            // With no ids and no stored URL there is no key to report, so the listener gets null
            // for both arguments.
            downloadListener.onError(null, null);
        }
    }

    /**
     * Upserts the relation: the first non-empty field among objectid, crc and url that matches a
     * stored row picks the matching update, otherwise a new row is inserted. Example: a fallback
     * relation with crc "x", a freshly set URL and no stored rows falls through all three lookups
     * and is inserted.
     */
    private void removeRelation(FileRelation relation) {
        FileRelationDao fileRelationDao = FileRelationDao.getInstance(context);
        // The relation's objectid field holds the video's objectId2, hence the ObjectId2 DAO
        // methods; crc likewise holds objectId and pairs with the ObjectId methods.
        if (!QueryStrings.isEmpty(relation.getObjectid()) && fileRelationDao.findByObjectId2(relation.getObjectid()) != null) {
            fileRelationDao.updateByObjectId2(relation);
        } else if (!QueryStrings.isEmpty(relation.getCrc()) && fileRelationDao.findByObjectId(relation.getCrc()) != null) {
            fileRelationDao.updateByObjectId(relation);
        } else if (!QueryStrings.isEmpty(relation.getUrl()) && fileRelationDao.findByUrl(relation.getUrl()) != null) {
            fileRelationDao.updateByUrl(relation);
        } else {
            fileRelationDao.insertRelation(relation);
        }
    }

    private void downloadFile(String key, String url, DownloadListener2 downloadListener2) {
        // An empty URL returns without touching the listener, so callers get neither onComplete
        // nor onError in that case.
        if (QueryStrings.isEmpty(url)) {
            return;
        }
        // The save path depends on the URL alone; getLocalFile and playOrDownload use the same
        // derivation to find the finished file.
        String savePath = PathUtils.getLocalPath(url);
        resourceCache.download(key, url, savePath, downloadListener2);
    }

    /**
     * Plays from cache when possible. Otherwise, if an id is missing it streams a loaded URL
     * directly; if both objectId and URL are present it downloads first through
     * playWithNetworkCheck.
     */
    public void play(AttVideo attVideo) {
        FileRelation fileRelation = findFileRelation(attVideo);
        final File file = getLocalFile(fileRelation);

        // A cached file plays even when offline, because the network check comes later.
        if (file != null && file.exists()) {
            openPlayer(file.getAbsolutePath(), attVideo);
            return;
        }

        String videoId = attVideo.getObjectId();
        String videoUrl = attVideo.getUrl();
        // If either identifier is missing, the URL from VideoPlayUrlLoader goes straight to the
        // player instead of being downloaded.
        if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(videoUrl)) {
            new VideoPlayUrlLoader(context, attVideo).loadPlayUrl((LifecycleOwner) context, new TaskCallback<Result>() {
                @Override
                public void onComplete(Result msg) {
                    if (msg.getStatus() == 1) {
                        if (msg.getData() != null) {
                            String url = (String) msg.getData();
                            if (!QueryStrings.isBlank(url)) {
                                // In this branch the network is checked only after the URL
                                // arrives.
                                if (!CommonUtils2.isNetworkConnected(context)) {
                                    ToastUtils2.showToast(context, "网络已断开");
                                    return;
                                }
                                if (!QueryStrings.isBlank(url)) {
                                    fileRelation.setUrl(url);
                                    removeRelation(fileRelation);
                                    openPlayer(url, attVideo);
                                } else {
                                    fileRelation.setUrl(url);
                                    removeRelation(fileRelation);
                                    openPlayer(url, attVideo);
                                }
                            } else {
                                ToastUtils2.showToast(context, "暂时无法播放，请稍后再试…");
                            }
                        } else {
                            ToastUtils2.showToast(context, "暂时无法播放，请稍后再试…");
                        }
                    } else {
                        if (msg.getData() != null) {
                            String data = (String) msg.getData();
                            if (QueryStrings.isEqual("converting", data) ||
                                    QueryStrings.isEqual("waiting", data)) {
                                if (playInterceptor != null) {
                                    playInterceptor.interceptDownload(attVideo);
                                } else {
                                    ToastUtils2.showToast(context, msg.getMessage());
                                }
                            } else {
                                ToastUtils2.showToast(context, msg.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {

                }
            });
            // Returns whatever the async outcome; the code below handles only videos with both
            // objectId and URL.
            return;
        }
        if (!CommonUtils2.isNetworkConnected(context)) {
            ToastUtils2.showToast(context,"网络已断开");
            return;
        }

        // Without a stored URL the crc-based lookup runs first; on success playback goes through
        // the network check with the fetched URL.
        if (QueryStrings.isEmpty(fileRelation.getUrl())) {
            fetchRemoteUrl(fileRelation, new TaskCallback<TMsg<String>>() {
                @Override
                public void onComplete(TMsg<String> msg) {
                    // A null result, a result other than 1, or a request error ends silently.
                    if (msg != null) {
                        if (msg.getResult() == 1) {
                            playWithNetworkCheck(attVideo, fileRelation);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        } else {
            playWithNetworkCheck(attVideo, fileRelation);
        }

    }

    /**
     * On a mobile connection with a file length of at least 1024 the user must confirm first;
     * otherwise the video is played from cache or downloaded directly.
     */
    private void playWithNetworkCheck(AttVideo attVideo, FileRelation fileRelation) {
        //如果是移动网络，判断视频大小开始给出提示
        if (CommonUtils2.isMobileConnected(context) && attVideo.getFileLength() >= 1024) {
            confirmMobilePlay(fileRelation, attVideo);
        } else {
            playOrDownload(fileRelation, attVideo);
        }
    }

    /**
     * 点击的文件播放，如果不存在就下载
     */
    public void playOrDownload(final FileRelation fileRelation, final AttVideo attVideo) {
        // Checks the cache first; with no cached file and no stored URL it returns without any
        // feedback.
        File file = getLocalFile(fileRelation);
        if (file != null && file.exists()) {
            openPlayer(file.getAbsolutePath(), attVideo);
        } else {
            if (QueryStrings.isEmpty(fileRelation.getUrl())) {
                return;
            } else {
                // Downloads under the shared cache key, so the entry is visible through
                // getResourceEntry, and reports cancellation or failure only to the interceptor.
                downloadFile(buildCacheKey(attVideo), fileRelation.getUrl(), new DownloadListener2() {
                    @Override
                    public void onPrepare() {

                    }

                    @Override
                    public void onCancel(String key) {
                        if (playInterceptor != null) {
                            playInterceptor.interceptPlay(attVideo);
                        }
                    }

                    @Override
                    public void onComplete(String key) {
                        // The finished file is opened from the URL-derived path, which is where
                        // downloadFile saved it.
                        String path = PathUtils.getLocalPath(fileRelation.getUrl());
                        openPlayer(path, attVideo);
                    }

                    @Override
                    public void onProgress(String key, long curCount, long totalCount, long incervalCount) {

                    }

                    @Override
                    public void onStart(String key) {

                    }

                    @Override
                    public void onError(String key, Throwable e) {
                        if (playInterceptor != null) {
                            playInterceptor.interceptPlay(attVideo);
                        }
                    }

                    @Override
                    public boolean beforeStart(String key, Context context, long total, long current) {
                        return false;
                    }

                    @Override
                    public void onPause(String key) {

                    }
                });
            }
        }
    }

    /**
     * Asks for confirmation before using mobile data; the cancel button has no listener, so only
     * confirming continues with playOrDownload.
     */
    private void confirmMobilePlay(final FileRelation fileRelation, final AttVideo attVideo) {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessageText("当前为2G/3G/4G网络,\n是否仍要播放视频?");
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playOrDownload(fileRelation, attVideo);
            }
        });
        dialog.show();
    }

    /**
     * Requests the media URL for the relation's crc on a background task and delivers the parsed
     * TMsg while bound to the lifecycle of context.
     */
    private void fetchRemoteUrl(final FileRelation fileRelation, final TaskCallback<TMsg<String>> callback) {
        final String url = ApiUrls2.getMediaUrl(fileRelation.getCrc());
        TaskExecutor
                .getInstance()
                .submit(new BackgroundTask<TMsg<String>>() {
                    @Override
                    public TMsg<String> doInBackground() {
                        TMsg<String> tMsg = null;
                        try {
                            // Any exception from the request or the JSON parse is caught and
                            // yields a null result, which callers treat as failure.
                            String body = HttpHelper.fetchString(url);
                            tMsg = JsonParser.getInstance().fromJson(body,
                                    new TypeToken<TMsg<String>>() {
                                    }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return tMsg;
                    }
                })
                .observe((LifecycleOwner) context, new TaskCallback<TMsg<String>>() {
                    @Override
                    public void onComplete(TMsg<String> msg) {
                        if (msg != null) {
                            // On result 1 the message text is the URL. It is stored on the
                            // caller's relation object and upserted before the callback runs,
                            // which playVideo and play rely on.
                            if (msg.getResult() == 1) {
                                FileRelationDao fileRelationDao = FileRelationDao.getInstance(context);
                                fileRelation.setUrl(msg.getMsg());
                                removeRelation(fileRelation);
                            }
                        }

                        // The callback receives the message whether or not it succeeded, including
                        // a null one.
                        if (callback != null) {
                            callback.onComplete(msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * Example: objectId "a1" and objectId2 "b2" give "a1_b2"; a null id is concatenated as the
     * text "null".
     */
    private String buildCacheKey(AttVideo attVideo) {
        return attVideo.getObjectId() + "_" + attVideo.getObjectId2();
    }

    /**
     * Uses the same key that playVideo and playOrDownload download under.
     */
    public DownloadEntry getResourceEntry(AttVideo attVideo) {
        return DownloadStatusUtils.findEntry(buildCacheKey(attVideo));
    }

    /**
     * Looks up a stored relation by objectId2, then objectId, then URL, skipping empty values. If
     * none matches, it returns a new unsaved relation with objectId in crc and objectId2 in
     * objectid, which is stored only when removeRelation later runs on it.
     */
    private FileRelation findFileRelation(AttVideo attVideo) {
        FileRelationDao fileRelationDao = FileRelationDao.getInstance(context);
        if(!QueryStrings.isEmpty(attVideo.getObjectId2())){
            FileRelation fileRelation = fileRelationDao.findByObjectId2(attVideo.getObjectId2());
            if (fileRelation != null) {
                return fileRelation;
            }
        }
        if(!QueryStrings.isEmpty(attVideo.getObjectId())){
            FileRelation fileRelation = fileRelationDao.findByObjectId(attVideo.getObjectId());
            if (fileRelation != null) {
                return fileRelation;
            }
        }
        if(!QueryStrings.isEmpty(attVideo.getUrl())){
            FileRelation fileRelation = fileRelationDao.findByUrl(attVideo.getUrl());
            if (fileRelation != null) {
                return fileRelation;
            }
        }
        FileRelation fileRelation = new FileRelation();
        fileRelation.setUrl(attVideo.getUrl());
        fileRelation.setCrc(attVideo.getObjectId());
        fileRelation.setObjectid(attVideo.getObjectId2());

        return fileRelation;
    }

    /**
     * Uses the same lookup as play; returns null when no cached file exists.
     */
    public File getVideoFile(AttVideo attVideo) {
        return getLocalFile(findFileRelation(attVideo));
    }

    public boolean isDownloaded(AttVideo attVideo) {
        File file = getLocalFile(findFileRelation(attVideo));
        return file != null && file.exists();
    }

    /**
     * 本地文件存在时直接播放
     */
    public void playLocal(AttVideo attVideo) {
        // Does nothing when the file is missing; it never downloads or fetches a URL.
        File file = getLocalFile(findFileRelation(attVideo));
        if (file != null && file.exists()) {
            openPlayer(file.getPath(), attVideo);
        }
    }

    /**
     * With an empty key it builds an unsaved relation with a random UUID as crc. Otherwise it
     * looks the key up as objectId and, if nothing is found, builds an unsaved relation that uses
     * the key as crc.
     */
    private FileRelation findOrCreateRelation(String key, String attachUrl) {
        if (QueryStrings.isEmpty(key)) {
            FileRelation relation = new FileRelation();
            relation.setUrl(attachUrl);
            relation.setCrc(UUID.randomUUID().toString());
            return relation;
        } else {
            FileRelationDao fileRelationDao = FileRelationDao.getInstance(context);
            FileRelation relation = fileRelationDao.findByObjectId(key);
            if (relation == null) {
                relation = new FileRelation();
                relation.setUrl(attachUrl);
                relation.setCrc(key);
            }
            return relation;
        }

    }

    /**
     * Prefers the relation's stored local path, then the path PathUtils derives from its URL;
     * returns null when neither file exists or there is no URL.
     */
    private File getLocalFile(FileRelation relation) {
        if (relation == null) {
            return null;
        }

        File file;
        String filePath = relation.getLocalPath();
        if (!QueryStrings.isEmpty(filePath)) {
            file = new File(filePath);
            if (file.exists()) {
                return file;
            }
        }
        if (QueryStrings.isEmpty(relation.getUrl())) {
            return null;
        }
        filePath = PathUtils.getLocalPath(relation.getUrl());
        file = new File(filePath);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    /**
     * filePath may be a local file or a remote URL, because play passes fetched URLs here.
     */
    private void openPlayer(String filePath, AttVideo attVideo) {
        if (playInterceptor != null &&
                playInterceptor.interceptLocalPlay(filePath, attVideo)) {
            return;
        }
        Intent intent = new Intent(context, VideoViewActivity.class);
        intent.putExtra("attVideo_path", filePath);
        // The video is wrapped in an Attachment and passed together with the path as intent
        // extras.
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(29);
        attachment.setAtt_video(attVideo);
        intent.putExtra("videoAttachment", attachment);
        context.startActivity(intent);
    }

}
