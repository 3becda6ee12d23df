/*
 * Plays one video attachment and offers forwarding and saving for it. onCreateView runs initView,
 * which creates the player, its controls and the danmaku manager. onViewCreated then reads the
 * "videoAttachment" argument and calls loadVideo, so the player must already exist by that point.
 * loadVideo asks VideoPlayHelper to resolve a play URL, and its callback then casts to a screen,
 * hands file URLs to AttachmentVideoActivity, or builds a VideoItem and plays it. A long press
 * opens a popup to forward, save to the gallery or save to cloud; remote URLs are first downloaded
 * through OkDownload into a cache file. Fields such as videoItem, cloudObject and downloadFile are
 * written by one step and read by later ones.
 */
package app.player.media.attachment;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardVideoInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.live.voicelive.DanmakuTagModel;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.player.danmu.view.VideoReportView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.AttachmentVideoPlayer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.tbruyelle.rxpermissions2.RxPermissions;

import json.JsonParser;
import app.common.storage.AppStorage;
import app.common.storage.PathUtils;
import app.net.http2.HttpHelper;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.lifecycle.WeakHandlerFragment;
import app.network.NetworkManager;
import app.util2.CommonUtils2;
import app.speech.ScreenUtils;
import app.cloud.upload.CloudChooseHelper;
import app.cloud.upload.DalneTiaSaver;
import app.forward.AttachmentFactory;
import app.study.mobile.player.ScreenshotSaver;
import live.danmaku.chat.ChatRoomManager;
import app.study.videoplayer.callback.listener.BaseProgressListener;
import app.core.player.listener.callback.ScreenshotCallback;
import app.core.video.player.listener.VideoAllCallBack;
import app.core.video.player.listener.VisibilityListener;
import app.core.video.danmu.DanmuListener;
import app.danmu.DanmuPlayer;
import app.danmu.DanmuBackgroundStyle;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import app.study.videoplayer.dialog.WifiDialogListener;
import app.core.player.utils.OrientationHelper;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachmentVideoFragment extends WeakHandlerFragment {
    /**
     * Found in the layout by initView; most methods use it without a null check, so they are only
     * valid after onCreateView.
     */
    public AttachmentVideoPlayer player;
    /**
     * Created disabled in initView; the lock button sets it to the opposite of the lock state, and
     * the fullscreen flows toggle it.
     */
    public OrientationHelper orientationHelper;
    /**
     * Replaced by a new popup on every long press; click handlers dismiss whichever instance is
     * currently stored here.
     */
    public PopupWindow optionsPopup;
    public Handler handler = new Handler();
    public Attachment attachment;
    /**
     * Created in onViewCreated before loadVideo uses it; its listener is set in loadVideo.
     */
    public VideoPlayHelper cloudLoader;
    /**
     * Null until playVideo builds it from the resolved URLs; share, save and the error retry all
     * read it.
     */
    public VideoItem videoItem;
    /**
     * The ChatRoomManager singleton, assigned in setupDanmu during initView; released in
     * onDestroy.
     */
    public ChatRoomManager danmakuManager;
    public PlaybackListener playerListener;
    /**
     * Set only when a save needs a remote download; releasePlayer cancels it in the non-landscape
     * branch.
     */
    public DownloadTask downloadTask;
    /**
     * Cache file for the URL being saved; prepareVideo sets it and the download's taskEnd reads it
     * back.
     */
    public File downloadFile;
    /**
     * The object delivered with the resolved URL in onPlayUrl; buildNoteVideoAttachment returns
     * null while it is still unset.
     */
    public CloudObject cloudObject;
    /**
     * Counts play errors for onPlayError: errors 1 and 2 retry in SD, error 3 and later only show
     * a toast; nothing in this class resets it.
     */
    public int clickCount = 0;

    /**
     * Returns 0 before initView has created the player, otherwise the player's current playing
     * position.
     */
    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPositionWhenPlaying();
        }
        return 0;
    }

    /**
     * Wraps the current attachment as a type-51 note-video attachment. It returns the attachment
     * as-is when it already has type 51, and returns null until onPlayUrl has stored a
     * cloudObject.
     */
    public Attachment buildNoteVideoAttachment() {
        if (this.attachment.getAttachmentType() == 51) {
            return attachment;
        }
        if (cloudObject != null) {
            String coverUrl = "";
            Attachment attachment = null;

            attachment = new Attachment();
            attachment.setAttachmentType(51);

            AttNoteVideo attNoteVideo = new AttNoteVideo();
            // The name comes from cloudObject first; if that is empty, it falls back to the
            // att_video title, then the att_dalnetia name, then "".
            String fileName = StringUtils3.isEmpty(cloudObject.getFilename()) ? ((this.attachment.getAtt_video() != null) ? this.attachment.getAtt_video().getFileTitle() : (this.attachment.getAtt_dalnetia() != null) ? this.attachment.getAtt_dalnetia().getName() : "") : cloudObject.getFilename();
            attNoteVideo.setFileTitle(fileName);
            if (!StringUtils3.isEmpty(fileName)) {
                // Takes the extension after the last dot: "lesson.mp4" gives "mp4", while "lesson"
                // has lastIndexOf -1, so substring(0) keeps the whole name.
                attNoteVideo.setType(fileName.substring(fileName.lastIndexOf(".") + 1));
            }
            coverUrl = cloudObject.getScreenshot();
            attNoteVideo.setCoverUrl(coverUrl);
            // Length and size come from the player only when it exists; otherwise they stay at the
            // AttNoteVideo defaults.
            if (player != null) {
                attNoteVideo.setVideoLength(player.getDuration());
                attNoteVideo.setVideoWidth(player.getCurrentVideoWidth());
                attNoteVideo.setVideoHeight(player.getCurrentVideoHeight());
            }

            attNoteVideo.setFileLength(cloudObject.getLength());

            // Ids are copied from att_video when present, otherwise from att_dalnetia; with
            // neither, both stay empty.
            String resId = "";
            String dataId = "";
            if (this.attachment.getAtt_video() != null) {
                resId = this.attachment.getAtt_video().getResid();
                dataId = this.attachment.getAtt_video().getObjectId2();
            } else if (this.attachment.getAtt_dalnetia() != null) {
                resId = this.attachment.getAtt_dalnetia().getResid();
                dataId = this.attachment.getAtt_dalnetia().getFileId();
            }
            attNoteVideo.setResid(resId);
            attNoteVideo.setObjectId2(dataId);
            // The full original attachment is stored as JSON so shareVideo can unwrap it and
            // forward the original rather than the wrapper.
            String attachmentJson = JsonParser.get().toJson(this.attachment);
            attNoteVideo.setSubObjectJsonString(attachmentJson);
            attachment.setAtt_noteVideo(attNoteVideo);
            return attachment;
        }

        return null;
    }

    /**
     * Dereferences player directly, so it is only valid after initView.
     */
    public boolean isPlayerActive() {
        return player.isActive();
    }

    /**
     * Passes the position and duration reported by the player on to playerListener and drops the
     * secondary progress; initView installs it.
     */
    public class VideoProgressListener extends BaseProgressListener {

        @Override
        public void onProgress(int secProgress, int currentPosition, int duration) {
            if (playerListener != null) {
                // playerListener may still be unset, since setPlayerListener is optional.
                playerListener.onProgressUpdate(currentPosition, duration);
            }
        }
    }

    /**
     * Called from the back button and from onDestroy. In landscape it only leaves fullscreen; the
     * download cancel and callback removal happen only in the other branch.
     */
    private void releasePlayer() {
        // 横屏时先退出全屏
        if (orientationHelper != null && orientationHelper.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            player.backFromFullscreen();
        } else {
            if (downloadTask != null) {
                // Cancelling the task stops a pending save download from finishing into the
                // gallery or cloud after the user leaves.
                downloadTask.cancel();
            }
            // Detaching the callback stops long press, error retry and play-start events from
            // reaching this fragment.
            player.setVideoAllCallBack(null);
        }
    }

    /**
     * Forwards the playing video. It needs a built videoItem with a clarity list, and picks the HD
     * URL, falling back to SD; if both are blank it returns silently.
     */
    private void shareVideo() {
        if (videoItem == null || videoItem.getAddress() == null || videoItem.getAddress().getCarityList() == null) {
            ToastUtils2.show(getContext(), "视频不存在!");
            return;
        }

        if (videoItem != null) {
            String url = getHdUrl();
            if (StringUtils3.isBlank(url)) {
                url = getSdUrl();
            }

            if (StringUtils3.isBlank(url)) {
                return;
            }

            // tempAttachment starts as the shown attachment and is replaced by the embedded
            // original when a note video carries one.
            ArrayList<Attachment> attachs = new ArrayList<Attachment>();
            Attachment tempAttachment = attachment;
            if (tempAttachment != null) {
                String attachmentJson = null;
                // The JSON was stored by buildNoteVideoAttachment; an empty string keeps the
                // wrapper itself.
                if (tempAttachment.getAtt_noteVideo() != null) {
                    attachmentJson = attachment.getAtt_noteVideo().getSubObjectJsonString();
                    if (!StringUtils3.isEmpty(attachmentJson)) {
                        tempAttachment = (Attachment) JsonParser.get().fromJson(attachmentJson, new TypeToken<Attachment>() {}.getType());
                    }
                }
                // Parsing can yield null, and in that case nothing is forwarded.
                if (tempAttachment == null) {
                    return;
                }
                // att_video attachments are forwarded with a ForwardVideoInfo whose local path is
                // the chosen play URL and whose image and thumbnail are the cover URL.
                if (tempAttachment.getAtt_video() != null) {
                    attachs.add(tempAttachment);
                    List<ForwardVideoInfo> videoInfoList = new ArrayList<>();
                    ForwardVideoInfo videoInfo = new ForwardVideoInfo();
                    videoInfo.setLocalPath(url);
                    videoInfo.setImgUrl(tempAttachment.getAtt_video().getCoverUrl());
                    videoInfo.setThumbnailUrl(tempAttachment.getAtt_video().getCoverUrl());
                    videoInfoList.add(videoInfo);
                    SourceData sourceData = new SourceData();
                    sourceData.setVideoInfoList(videoInfoList);
                    AttachmentFactory.forward(getActivity(), 3, sourceData, attachs, 0);
                } else if (tempAttachment.getAtt_dalnetia() != null) {
                    SourceData sourceData = new SourceData();
                    sourceData.setSourceType(18);
                    attachs.add(tempAttachment);
                    AttachmentFactory.forward(getActivity(), 1, sourceData, attachs, 0);
                }
            }
        }
    }

    /**
     * Picks ids in the order att_video, att_dalnetia, att_noteVideo, with empty strings when none
     * is present, and loads the danmaku room for them. loadRoomInfo takes the resource id first.
     */
    private void reportPlayRecord() {
        AttVideo attVideo = attachment.getAtt_video();
        String objectId = "";
        String resourceId = "";
        if (attVideo != null) {
            objectId = attachment.getAtt_video().getObjectId2();
            resourceId = attachment.getAtt_video().getResid();
        } else if (attachment.getAtt_dalnetia() != null) {
            objectId = attachment.getAtt_dalnetia().getFileId();
            resourceId = attachment.getAtt_dalnetia().getResid();
        } else if (attachment.getAtt_noteVideo() != null) {
            objectId = attachment.getAtt_noteVideo().getObjectId2();
            resourceId = attachment.getAtt_noteVideo().getResid();
        }

        if (danmakuManager != null) {
            danmakuManager.loadRoomInfo(resourceId, objectId, false);
        }

    }

    /**
     * Returns the URL of the first clarity item typed "HD", or "" when there is no address or no
     * match. The list is iterated without a null check; buildVideoItem always sets one.
     */
    private String getHdUrl() {
        VideoAddress videoAddress = videoItem.getAddress();
        if (videoAddress == null) return "";

        List<ClarityItem> clarityItems = videoAddress.getCarityList();
        // For an item from buildVideoItem the HD entry is always first, so this returns hdUrl even
        // when it is blank, and callers then test for blank.
        for (ClarityItem item : clarityItems) {
            if (StringUtils3.isEqual("HD", item.getType())) {
                return item.getUrl();
            }
        }

        return "";
    }

    /**
     * Same lookup as getHdUrl for type "SD"; buildVideoItem only adds an SD entry when sdUrl is
     * not blank.
     */
    private String getSdUrl() {
        VideoAddress videoAddress = videoItem.getAddress();
        if (videoAddress == null) return "";

        List<ClarityItem> clarityItems = videoAddress.getCarityList();
        for (ClarityItem item : clarityItems) {
            if (StringUtils3.isEqual("SD", item.getType())) {
                return item.getUrl();
            }
        }

        return "";
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Hides the soft keyboard through the window token of the focused view; with no focused
        // view it does nothing. It runs before the orientation toggle in the fullscreen handler.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Shows the cover, then resolves a play URL through cloudLoader. Resolution starts only after
     * the storage permission is granted, while the danmaku room load at the end runs at once.
     */
    private void loadVideo() {
        showCoverImage();
        if (this.attachment.getAtt_video() != null || this.attachment.getAtt_dalnetia() != null || this.attachment.getAtt_noteVideo() != null) {
            // The spinner stays until onPlayUrl or onError hides it.
            player.getLoadingView().setVisibility(View.VISIBLE);
            cloudLoader.setListener(new VideoPlayHelper.PlayListener() {
                @Override
                public void onPlayUrl(String url, CloudObject cloudObject) {
                    // Stored for buildNoteVideoAttachment, which needs the resolved file data.
                    AttachmentVideoFragment.this.cloudObject = cloudObject;
                    player.getLoadingView().setVisibility(View.GONE);
                    // These stay empty when cloudObject is null. shouldCastToScreen then gets url
                    // plus three "" values and, unless url is http(s) and casting is on, returns
                    // false.
                    String httphd = "";
                    String http = "";
                    String httpmd = "";
                    if (cloudObject != null) {
                        httphd = cloudObject.getHttphd();
                        http = cloudObject.getHttp();
                        httpmd = cloudObject.getHttpmd();
                    }
                    if (shouldCastToScreen(url, httphd, http, httpmd)) {
                        // This branch dereferences cloudObject again, so it runs only when a
                        // cloudObject came with the URL, or when url itself is http(s) with
                        // casting on.
                        castToScreen(url, cloudObject.getHttphd(), cloudObject.getHttp(), cloudObject.getHttpmd());
                    } else {
                        // A "file" URL is not played here; the attachment goes to
                        // AttachmentVideoActivity and this host finishes.
                        if (!CommonUtils2.isEmpty(url) && url.startsWith("file")) {
                            openPlayerActivity();
                        } else {
                            // The cover is reloaded if something hid the thumbnail layout while
                            // the URL was resolving.
                            if (player.getThumbImageViewLayout().getVisibility() == View.GONE) {
                                showCoverImage();
                            }
                            // The resolved url fills playVideo's first slot, which becomes the HD
                            // clarity; httphd fills the second and http fills the third, which
                            // becomes SD when it is not blank.
                            playVideo(url, httphd, http);
                        }
                    }
                }

                @Override
                public void onError() {
                    player.getLoadingView().setVisibility(View.GONE);
                }
            });
            // RxPermissions delivers the grant result asynchronously, so playAttachment runs after
            // loadVideo has returned.
            new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                cloudLoader.playAttachment(getActivity(), attachment);
                            } else {
                                ToastUtils2.showToast(getContext(), getResources().getString(com.fanzhou.R.string.public_permission_external_storage_failed));
                            }
                        }
                    });
            // Runs whether or not the permission is later granted.
            reportPlayRecord();
        }

    }

    /**
     * Passes the same attachment under the "videoAttachment" key that onViewCreated reads, then
     * finishes the host 1200 ms later so the new screen can open first. If the fragment is
     * detached by then, nothing is finished.
     */
    private void openPlayerActivity() {
        Intent intent = new Intent(getContext(), AttachmentVideoActivity.class);
        intent.putExtra("videoAttachment", attachment);
        getContext().startActivity(intent);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }, 1200);
    }

    // 保存到云盘
    private void saveToCloud() {
        // Three paths: an attachment with att_video is saved by reference after a folder is
        // chosen; an attachment without att_video does nothing; a null attachment goes through the
        // permission and URL path below.
        if (attachment != null) {

            if (attachment.getAtt_video() != null) {
                CloudChooseHelper.launch(getContext(), new CloudChooseHelper.FolderChooseCallback() {
                    @Override
                    public void onChosen(DalneTiaFile1 video, DalneTiaFile1 folder) {
                        DalneTiaSaver saver = DalneTiaSaver.getInstance(getContext());
                        // The save result message is shown as-is, whatever the result code.
                        saver.saveAttachment(getContext(), attachment, video, folder, new DalneTiaSaver.SaveCallback() {
                            @Override
                            public void onSaveResult(int result, String msg) {
                                ToastUtils2.show(getContext(), msg);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        } else {
            // After the grant, the HD URL of videoItem decides the route; a blank URL shows the
            // same toast string as a denied permission.
            new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                if (videoItem != null) {
                                    String url = getHdUrl();
                                    if (StringUtils3.isBlank(url)) {
                                        ToastUtils2.showToast(getContext(), getResources().getString(com.fanzhou.R.string.public_permission_external_storage_failed));
                                        return;
                                    }
                                    // startsWith("http") already matches "https". Remote URLs
                                    // pause playback and go through prepareVideo with type 1
                                    // (cloud); anything else is treated as a local path.
                                    if (url.startsWith("http") || url.startsWith("https")) {
                                        player.onVideoPause();
                                        prepareVideo(url, 1);
                                    } else {
                                        saveLocalFileToCloud(url);
                                    }
                                }
                            } else {
                                ToastUtils2.showToast(getContext(), getResources().getString(com.fanzhou.R.string.public_permission_external_storage_failed));
                            }
                        }
                    });
        }
    }

    // 保存相册
    private void saveToGallery() {

        // Same flow as the null-attachment path of saveToCloud, but with type 2, so the file ends
        // up in the gallery through saveFileToAlbum.
        new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            if (videoItem != null) {
                                String url = getHdUrl();
                                if (StringUtils3.isBlank(url)) {
                                    ToastUtils2.showToast(getContext(), getResources().getString(com.fanzhou.R.string.public_permission_external_storage_failed));
                                    return;
                                }
                                // Playback pauses before the cache lookup or download starts; a
                                // local path is copied at once.
                                if (url.startsWith("http") || url.startsWith("https")) {
                                    player.onVideoPause();
                                    prepareVideo(url, 2);
                                } else {
                                    saveFileToAlbum(url);
                                }
                            }
                        } else {
                            ToastUtils2.showToast(getContext(), getResources().getString(com.fanzhou.R.string.public_permission_external_storage_failed));
                        }
                    }
                });
    }


    /**
     * Loads the cover for the first kind that has one, in the order att_video cover, att_dalnetia
     * thumbnail, att_noteVideo cover. A cached file at the derived cover path is preferred over
     * the network URL.
     */
    private void showCoverImage() {
        if (attachment == null) {
            return;
        }

        AttVideo attVideo = attachment.getAtt_video();
        AttDalneTiaFile dalneTiaFile = attachment.getAtt_dalnetia();
        AttNoteVideo attNoteVideo = attachment.getAtt_noteVideo();

        if (attVideo == null && dalneTiaFile == null && attNoteVideo == null) {
            return;
        }

        // The thumbnail layout is hidden up front; setThumbnail makes it visible again once a
        // bitmap arrives.
        player.getThumbImageViewLayout().setVisibility(View.GONE);

        String url = "";
        String coverPath = "";

        if (attVideo != null && !StringUtils3.isEmpty(attVideo.getCoverUrl())) {
            url = attVideo.getCoverUrl();
            coverPath = PathUtils.getCoverPath(attVideo.getCoverUrl());
        } else if (dalneTiaFile != null && !StringUtils3.isEmpty(dalneTiaFile.getThumbnail())) {
            url = dalneTiaFile.getThumbnail();
            coverPath = PathUtils.getCoverPath(dalneTiaFile.getThumbnail());
        } else if (attNoteVideo != null && !StringUtils3.isEmpty(attNoteVideo.getCoverUrl())) {
            url = attNoteVideo.getCoverUrl();
            coverPath = PathUtils.getCoverPath(attNoteVideo.getCoverUrl());
        }

        // When no cover path can be derived, neither source is tried.
        if (StringUtils3.isBlank(coverPath)) {
            return;
        }

        File coverFile = new File(coverPath);
        if (!StringUtils3.isBlank(coverPath) && coverFile.isFile()) {
            // Glide's RESOURCE disk cache keeps the decoded, center-cropped result, with a
            // placeholder shown while loading and a fallback image used when the model is null.
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .fallback(R.drawable.ic_default_chat_image)
                    .centerCrop();

            Glide.with(this)
                    .asBitmap()
                    .apply(options)
                    .load(coverFile)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // The load is asynchronous, so the result is dropped if the activity
                            // was destroyed or the bitmap recycled in the meantime.
                            if (ImageLoader2.isActivityDestroyed(getActivity())) {
                                return;
                            }

                            if (bitmap == null || bitmap.isRecycled()) {
                                return;
                            }

                            setThumbnail(bitmap);
                        }
                    });

        } else {
            // With no local cover file, the network URL is used, and a blank URL loads nothing.
            if (StringUtils3.isBlank(url)) {
                return;
            }

            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .fallback(R.drawable.ic_default_chat_image)
                    .centerCrop();

            Glide.with(this)
                    .asBitmap()
                    .apply(options)
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // Same guards as the local-file load before the bitmap is scaled and
                            // installed.
                            if (ImageLoader2.isActivityDestroyed(getActivity())) {
                                return;
                            }

                            if (bitmap == null || bitmap.isRecycled()) {
                                return;
                            }

                            setThumbnail(bitmap);
                        }
                    });
        }
    }

    /**
     * Builds a focusable, full-screen popup with a transparent background, centered over the
     * player. Forward and gallery dismiss it after acting, while cloud saving leaves it showing.
     */
    private void showOptionsPopup() {
        View pwView = LayoutInflater.from(getContext()).inflate(R.layout.pw_attachment_video_options, null);
        optionsPopup = new PopupWindow(pwView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        optionsPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        optionsPopup.setOutsideTouchable(false);
        optionsPopup.setAnimationStyle(R.style.popup_window);
        optionsPopup.showAtLocation(player, Gravity.CENTER, 0, 0);

        TextView tvForward = pwView.findViewById(R.id.tv_forward);
        tvForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVideo();
                optionsPopup.dismiss();
            }
        });

        TextView tvSaveToGallery = pwView.findViewById(R.id.tv_save_gallery);
        tvSaveToGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToGallery();
                optionsPopup.dismiss();
            }
        });

        TextView tvSaveToCloud = pwView.findViewById(R.id.tv_save_cloud);
        tvSaveToCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToCloud();
            }
        });

        TextView tvCancel = pwView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsPopup.dismiss();
            }
        });
    }

    /**
     * Wires every player control and callback, then attaches a new DanmuPlayer and calls
     * setupDanmu. Runs from onCreateView, before loadVideo.
     */
    private void initView(View view) {
        DanmuPlayer danmuPlayer = new DanmuPlayer();
        player = (AttachmentVideoPlayer) view.findViewById(R.id.videoPlayer);
        // releasePlayer runs before finish so a landscape player leaves fullscreen, or a pending
        // download and the callbacks are cleared.
        player.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releasePlayer();
                getActivity().finish();
            }
        });
        // Auto-rotation stays off; orientation changes only through orientationHelper on the
        // fullscreen button and on leaving fullscreen.
        player.setShowFullAnimation(false);
        player.setRotateViewAuto(false);
        player.setAutoFullWithSize(true);

        orientationHelper = new OrientationHelper(getActivity(), player);
        orientationHelper.setEnabled(false);
        // Hides the keyboard, toggles the orientation, then calls createCopy on the player.
        player.setFullscreenButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                hideKeyboard();
                orientationHelper.toggleOrientation();
                player.createCopy(getContext(), true, true);
            }
        });
        player.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onLongPress(MotionEvent event) {
                showOptionsPopup();
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                // The cover views are removed once the video is prepared, so they no longer sit
                // over the frames.
                player.getThumbImageViewLayout().removeAllViews();
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                // 出错后切换到标清重试
                clickCount++;
                if (clickCount < 3) {
                    player.setDefaultClarity("SD");
                    player.playVideoItem(videoItem, false, videoItem.getName());
                    player.startPlayLogic();
                } else {
                    ToastUtils2.showLong(getContext(), "视频播放线路存在错误");
                }
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                // Toggling again returns to the orientation used before fullscreen.
                orientationHelper.toggleOrientation();
            }

            @Override
            public void onPlayStarted(String url, Object... objects) {
                //同步播放进度到弹幕
                if (danmakuManager != null) {
                    // The danmaku position is synced only when the room is connected.
                    if (danmakuManager.isConnected()) {
                        danmakuManager.seek(player.getCurrentPositionWhenPlaying());
                    }
                }
                // Screenshots stay hidden once playback starts, matching
                // setShotscreenEnable(false) below.
                player.getShotScreenButton().setVisibility(View.GONE);
                if (playerListener != null) {
                    playerListener.onPlayStateChanged();
                }
            }

            @Override
            public void onClarityClick(String url, Object... objects) {
                // 关闭弹幕输入框
                if (danmakuManager != null) {
                    // Any open danmaku input dialog is closed before the clarity menu (and below,
                    // the speed menu) is used.
                    danmakuManager.dismissInputDialog();
                }
            }

            @Override
            public void onSpeedClick(String url, Object... objects) {
                if (danmakuManager != null) {
                    danmakuManager.dismissInputDialog();
                }
            }
        });
        player.setLockClickListener(new VisibilityListener() {
            @Override
            public void onLockClick(View view, boolean lock) {
                // While the screen is locked, sensor-driven orientation is turned off; unlocking
                // turns it back on.
                orientationHelper.setEnabled(!lock);
            }
        });

        //截屏
        player.setShotscreenEnable(false);
        // The listener saves a captured frame through ScreenshotSaver, but the button is disabled
        // above and hidden on play start.
        player.setShotScreenButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.takeScreenshot(new ScreenshotCallback() {
                    @Override
                    public void onScreenshot(Bitmap bitmap) {
                        ScreenshotSaver.save(getActivity(), bitmap);
                    }
                });
            }
        });

        //显示播放中间按钮
        player.setShowCenterPlayButton(true);

        player.setIsTouchWiget(true);

        //显示分享按钮
        if (player.getShareButton() != null) {
            // The share button exists only in some player layouts, hence the null check; it
            // forwards through shareVideo.
            player.getShareButton().setVisibility(View.VISIBLE);
            player.setShareButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareVideo();
                }
            });
        }


        //网络非WiFi环境提示
        player.setWifiDialogClickListener(new WifiDialogListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
                // Cancelling the non-Wi-Fi prompt closes the screen; confirming needs no action
                // here.
                getActivity().finish();
            }
        });

        player.setDanmuListener(new DanmuListener() {
            @Override
            public void onDanmuSwitch(boolean isPlayerDanmuSwitch) {
                // Uses the same id priority as reportPlayRecord, but updateRoomState takes the
                // object id before the resource id.
                String objectId = "";
                String resourceId = "";
                if (attachment.getAtt_video() != null) {
                    objectId = attachment.getAtt_video().getObjectId2();
                    resourceId = attachment.getAtt_video().getResid();
                } else if (attachment.getAtt_dalnetia() != null) {
                    objectId = attachment.getAtt_dalnetia().getFileId();
                    resourceId = attachment.getAtt_dalnetia().getResid();
                } else if (attachment.getAtt_noteVideo() != null) {
                    objectId = attachment.getAtt_noteVideo().getObjectId2();
                    resourceId = attachment.getAtt_noteVideo().getResid();
                }
                if (danmakuManager != null) {
                    danmakuManager.updateRoomState(getContext(), objectId, resourceId, isPlayerDanmuSwitch);
                }
            }

            @Override
            public void onSendClick() {
                if (danmakuManager != null) {
                    danmakuManager.showInputDialog(getContext());
                }
            }
        });
        // Progress then flows player → VideoProgressListener → playerListener.
        player.setVideoProgressListener(new VideoProgressListener());
        if (player.getMoreButton() != null) {
            player.getMoreButton().setVisibility(View.VISIBLE);
        }
        // The player must hold the DanmuPlayer before setupDanmu hands the same instance to the
        // manager.
        player.setDanmuManager(danmuPlayer);
        setupDanmu(danmuPlayer);
    }
    /**
     * Opens the cast web page with the local path and the three URLs, titled by the first
     * available file name or "", then finishes the host because playback moves to the cast target.
     */
    private void castToScreen(String localFilePath,
                              String hd,
                              String sd,
                              String netdisk) {
        String title = this.attachment.getAtt_video() != null ? this.attachment.getAtt_video().getFileTitle() :
                this.attachment.getAtt_dalnetia() != null ? this.attachment.getAtt_dalnetia().getName() :
                        this.attachment.getAtt_noteVideo() != null ? this.attachment.getAtt_noteVideo().getFileTitle() : "";
        ClassCastScreenManager.getInstance().openCastWebPage(getContext(), localFilePath, hd, sd, netdisk, title);
        getActivity().finish();
    }

    /**
     * Reuses a cached download when the cache file for this URL already exists; otherwise it
     * downloads first. playType 2 saves to the gallery, any other value saves to cloud.
     */
    private void prepareVideo(String videoPlayUrl, final int playType) {
        //实例化File
        String filePath = PathUtils.getVideoCachePath(videoPlayUrl);
        downloadFile = new File(filePath);
        if (downloadFile != null && downloadFile.exists()) {
            if (playType == 2) {
                saveFileToAlbum(downloadFile.getAbsolutePath());
            } else {
                saveLocalFileToCloud(downloadFile.getAbsolutePath());
            }
        } else {
            downloadVideo(videoPlayUrl, playType);
        }
    }

    private void downloadVideo(final String videoPlayUrl, final int playType) {

        // OkDownload takes header values as lists, so each header is a one-element list: the app
        // user agent and the system language.
        Map<String, List<String>> reqHeaderFields = new HashMap<>();
        List<String> userAgentList = new ArrayList<>();
        userAgentList.add(HttpHelper.userAgent);
        List<String> languageList = new ArrayList<>();
        languageList.add(NetworkManager.getSystemLanguage());
        reqHeaderFields.put("User-Agent", userAgentList);
        reqHeaderFields.put("Accept-Language", languageList);

        //新建下载任务
        downloadTask = new DownloadTask.Builder(videoPlayUrl, downloadFile)
                .setFilename(videoItem.getFileName())
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(false)
                .setHeaderMapFields(reqHeaderFields)
                .build();
        //附加监听器，下载结束后按类型保存文件
        downloadTask.enqueue(new DownloadListener() {
            @Override
            public void taskStart(@NonNull DownloadTask task) {
            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            }

            @Override
            public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {
            }

            @Override
            public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {
            }

            @Override
            public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {

            }

            @Override
            public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause failedCause) {

            }

            @Override
            public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                // Only a completed download whose file exists is saved; cancel or error causes end
                // silently.
                if (cause == EndCause.COMPLETED && downloadFile != null && downloadFile.exists()) {
                    if (playType == 2) {
                        saveFileToAlbum(downloadFile.getAbsolutePath());
                    } else {
                        saveLocalFileToCloud(downloadFile.getAbsolutePath());
                    }
                }
            }

            @Override
            public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
            }
        });
    }

    private VideoItem buildVideoItem(String hdUrl, String fileName, String httpUrl, String sdUrl) {
        VideoItem item = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> clarityItems = new ArrayList<>();

        ClarityItem hdClarity = new ClarityItem();
        hdClarity.setType("HD");
        hdClarity.setUrl(hdUrl);
        hdClarity.setClarityString(getString(R.string.clarity_HD));
        clarityItems.add(hdClarity);

        if (!StringUtils3.isBlank(sdUrl)) {
            ClarityItem sdClarity = new ClarityItem();
            sdClarity.setType("SD");
            sdClarity.setUrl(sdUrl);
            sdClarity.setClarityString(getString(R.string.clarity_SD));
            clarityItems.add(sdClarity);
        }

        address.setCarityList(clarityItems);

        item.setAddress(address);
        item.setName(fileName);

        return item;
    }

    /**
     * The URL is checked in the order HD, then http, then SD. A non-http(s) or empty result never
     * casts; otherwise casting depends on the cast status being on (1).
     */
    private boolean shouldCastToScreen(String localFilePath, String hdUrl, String httpUrl, String sdUrl) {
        String url = hdUrl;

        if (StringUtils3.isBlank(url)) {
            if (!StringUtils3.isBlank(httpUrl)) {
                url = httpUrl;
            } else if (!StringUtils3.isBlank(sdUrl)) {
                url = sdUrl;
            } else {
                url = "";
            }
        }

        if (!url.startsWith("http") && !url.startsWith("https")) {
            return false;
        }
        return ClassCastScreenManager.getInstance().getStatus() == 1;
    }

    private void playVideo(String hdUrl, String httpUrl, String sdUrl) {

        // The title is the first available name: att_video file title, att_dalnetia name,
        // att_noteVideo file title, otherwise "".
        String fileName = this.attachment.getAtt_video() != null ? this.attachment.getAtt_video().getFileTitle() :
                this.attachment.getAtt_dalnetia() != null ? this.attachment.getAtt_dalnetia().getName() :
                        this.attachment.getAtt_noteVideo() != null ? this.attachment.getAtt_noteVideo().getFileTitle() : "";

        // videoItem is replaced on each call, so later share and save actions use the latest
        // resolved URLs.
        videoItem = buildVideoItem(hdUrl, fileName, httpUrl, sdUrl);
        player.playVideoItem(videoItem, false, videoItem.getName());
        // A subtitle loads only when the item carries a subtitle URL.
        if (!StringUtils3.isBlank(videoItem.getSubtitleUrl())) {
            player.loadSubtitle(videoItem.getSubtitleUrl());
        }
        player.setDismissControlTime(4000);
        player.getTitleTextView().setVisibility(View.VISIBLE);
        player.getBackButton().setVisibility(View.VISIBLE);
        player.getSpeedButton().setVisibility(View.VISIBLE);
        player.setFullscreenButtonVisibility(View.VISIBLE);
        // Controls are made visible before startPlayLogic begins playback.
        player.startPlayLogic();
    }

    /**
     * Scales the cover to fill the screen along its longer side and centers it in a new
     * RelativeLayout used as the player thumbnail. A landscape 1280x720 bitmap on a
     * 1080-pixel-wide screen gets scale 0.84375, giving about 1080x608; a portrait or square
     * bitmap is scaled by screen height over its height.
     */
    private void setThumbnail(Bitmap bitmap) {
        if (bitmap == null) return;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scale = 0;
        if (bitmapWidth > bitmapHeight) {
            scale = (float) ScreenUtils.getScreenWidthPixels(getContext()) / bitmapWidth;
        } else {
            scale = (float) ScreenUtils.getScreenHeightPixels(getContext()) / bitmapHeight;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // createBitmap with the matrix produces the scaled copy; filtering is on for smoother
        // scaling.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(newBitmap.getWidth(), newBitmap.getHeight());
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView thumbnailImage = new ImageView(getContext());
        thumbnailImage.setImageBitmap(newBitmap);
        thumbnailImage.setLayoutParams(lp);
        relativeLayout.addView(thumbnailImage);
        player.setThumbImageView(relativeLayout);
        player.getThumbImageViewLayout().setVisibility(View.VISIBLE);
    }

    /**
     * Uploads an existing local file into the chosen cloud folder and shows the returned message.
     * A missing file shows nothing, and cancelling the chooser does nothing.
     */
    private void saveLocalFileToCloud(String localPath) {
        final File localFile = new File(localPath);
        if (localFile.exists()) {
            CloudChooseHelper.launch(getContext(), new CloudChooseHelper.FolderChooseCallback() {
                @Override
                public void onChosen(DalneTiaFile1 video, DalneTiaFile1 folder) {
                    DalneTiaSaver saver = DalneTiaSaver.getInstance(getContext());
                    saver.saveFile(getContext(), localFile, video, folder, new DalneTiaSaver.SaveCallback() {
                        @Override
                        public void onSaveResult(int result, String msg) {
                            ToastUtils2.show(getContext(), msg);
                        }
                    });
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    private void saveFileToAlbum(String localPath) {
        if (CommonUtils2.isBlank(localPath)) return;
        if (localPath.startsWith("file://"))
            localPath = localPath.replace("file://", "");
        File storage = AppStorage.get().getDir("chaoxingmobile_images");
        // A timestamp name keeps repeated saves of the same video from overwriting each other.
        File dest = new File(storage, System.currentTimeMillis() + ".mp4");
        File file = new File(localPath);
        if (!file.exists()) return;
        ImageLoader2.copyFile(new File(localPath), dest);
        // 最后通知图库更新
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("datetaken", System.currentTimeMillis());
        localContentValues.put("mime_type", "video/mp4");
        localContentValues.put("_data", dest.getAbsolutePath());
        getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
        ToastUtils2.show(getContext(), "视频已保存到相册");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the player here so it exists before onViewCreated calls loadVideo.
        View view = inflater.inflate(R.layout.fragment_normal_video, null);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // releasePlayer runs before player.release, then the orientation listener and the danmaku
        // manager are released.
        super.onDestroy();
        releasePlayer();
        player.release();
        if (orientationHelper != null) {
            orientationHelper.releaseListener();
        }
        if (danmakuManager != null) {
            danmakuManager.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing and resuming follow the fragment lifecycle.
        player.onVideoPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        player.onVideoResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        cloudLoader = new VideoPlayHelper(getActivity());
        if (args != null) {
            attachment = args.getParcelable("videoAttachment");
            if (attachment != null) {
                if (attachment.getAtt_video() != null || attachment.getAtt_dalnetia() != null || attachment.getAtt_noteVideo() != null) {
                    loadVideo();
                }
            } else {
                getActivity().finish();
            }
        } else {
            getActivity().finish();
        }
    }

    /**
     * When not yet playing, the start offset is stored and playback begins from it; during
     * playback it seeks directly. Does nothing before initView.
     */
    public void seekTo(long start) {
        if (player != null) {
            if (!player.isInPlayingState()) {
                player.setSeekOnStart(start);
                player.startPlayLogic();
            } else {
                player.seekTo(start);
            }
        }
    }

    /**
     * Connects the ChatRoomManager singleton to this player. Own danmaku are recognised by
     * comparing the sender uid in tag key 1 with the current account uid, and the callback gives
     * the manager position, seek ability and pause/resume hooks.
     */
    private void setupDanmu(DanmuPlayer danmuPlayer) {
        //弹幕初始化
        if (player == null) return;
        danmakuManager = ChatRoomManager.getInstance(getContext());
        // Danmaku are marked unavailable until joining the room succeeds.
        player.setDanmuAvailability(false, true);
        danmakuManager.setPlaying(true);
        danmakuManager.setupDanmu(getContext(), danmuPlayer, new DanmuBackgroundStyle.PlayerSettingsListener() {
            @Override
            public boolean matches(BaseDanmaku danmakuItem) {
                //判断弹幕是否由当前用户发送
                String currentSendId = AccountManager.getInstance().getCurrentAccount().getUid();

                // Items without a DanmakuTagModel tag never count as sent by the current user.
                Object object = danmakuItem.getTag(1);
                if (object != null && object instanceof DanmakuTagModel) {
                    DanmakuTagModel danmakuTagModel = (DanmakuTagModel) object;
                    if (StringUtils3.isEqual(currentSendId, danmakuTagModel.getSendUid())) {
                        return true;
                    }
                }

                return false;
            }
        });
        danmakuManager.setCallback(new ChatRoomManager.PlayerCallback() {
            @Override
            public long getPosition() {
                // Returns -1 when not in a playing state, so the manager can tell there is no
                // valid position.
                if (player.isInPlayingState()) {
                    return player.getCurrentPositionWhenPlaying();
                }
                return -1;
            }

            @Override
            public void onJoinResult(boolean success) {
                // Refreshes the danmaku whether or not joining the room succeeded.
                player.refreshDanmu();
            }

            @Override
            public void showReport(VideoReportView reportView) {
                // The report view replaces anything already in the upper view, then the upper view
                // is shown.
                if (reportView != null && player.getUpperView() != null) {
                    player.getUpperView().removeAllViews();
                    player.getUpperView().addView(reportView);
                    player.getUpperView().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDialogShown() {
                // Opening a danmaku dialog pauses only a playing video, and dismissing resumes
                // only when the player is still in a playing state.
                if (player != null && player.isInPlayingState()) {
                    player.onVideoPause();
                }
            }

            @Override
            public void onDialogDismissed() {
                if (player != null && player.isInPlayingState()) {
                    player.onVideoResume();
                }
            }

            @Override
            public boolean canSeek() {
                return player.canSeek();
            }
        });
    }

    /**
     * Takes a screenshot immediately and passes the bitmap to the given callback; the callback is
     * not kept.
     */
    public void setScreenshotCallback(ScreenshotCallback callback) {
        player.takeScreenshot(callback);
    }

    /**
     * Optional; VideoProgressListener and onPlayStarted only call it when it is set.
     */
    public void setPlayerListener(PlaybackListener listener) {
        playerListener = listener;
    }

    /**
     * Implemented by the host to receive progress from VideoProgressListener and play-start
     * notices from onPlayStarted.
     */
    public interface PlaybackListener {
        void onProgressUpdate(long position, long duration);

        void onPlayStateChanged();
    }
}
