/*
 * Plays a single video with IjkMediaPlayer on a TextureRenderView and offers forwarding, saving to
 * a chosen DalneTia folder and saving to the gallery from a long-press popup. onCreate resolves
 * the path, either from the "attVideo_path" extra, the attachment's file path or a
 * VideoPlayManager lookup, and castOrPlay then either hands it to ClassCastScreenManager or
 * attaches the render view. The surface-created callback calls startPlayer, which prepares
 * asynchronously, and onPrepared starts playback only if displayState already targets
 * STATE_PLAYING. Two fields split the state: playerState is what the player is actually in and
 * displayState is where it should go. A background thread posts a position update to the UI
 * handler every 500 ms while the volatile playing flag stays true.
 */
package com.elnoren.mobile.note.ui;

import android.Manifest;
import android.support.v4.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.Loader;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardVideoInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.widget.SectorProgressView;
import com.elnoren.mobile.widget.media.TextureRenderView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.loader.Result;

import app.network.NetworkManager;
import app.net.http2.HttpHelper;
import app.lifecycle.BaseActivity;
import app.base.popup.PopupManager;
import app.resources.DownloadListener2;
import app.download.DownloadStatusUtils;
import app.api.ApiUrls2;
import app.cloud.upload.CloudChooseHelper;
import app.cloud.upload.DalneTiaSaver;
import app.cloud.upload.FileUploadTask2;
import app.forward.AttachmentFactory;
import app.note.sync.VideoPlayManager;
import app.core.main.widget.media.RenderView;
import app.common.storage.AppStorage;
import app.common.storage.PathUtils;
import app.cookie2.HttpConfig;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Is the listener for its own buttons and the seek bar, and holds all player, UI and
 * upload/download state in public fields read by the inner callbacks.
 */
@Deprecated
public class VideoViewActivity extends BaseActivity
        implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    public static final int DISPLAY_MODE_FIT  = 0;
    public static final int DISPLAY_MODE_FILL = 1;

    /**
     * onCreate overwrites videoType with MODE_PORTRAIT after reading the "video_type" extra, so
     * the extra's value is not kept.
     */
    public static final int MODE_PORTRAIT = 1;
    public static final int MODE_LANDSCAPE = 2;

    /**
     * Defaults to true; when false, a long press on the video does not open the options popup.
     */
    public static final String EXTRA_SHOW_BOTTOM_PANEL = "show_bottom_panel";
    /**
     * Identifies the loader that asks for a cast play URL; requestPlayUrl destroys it first so
     * initLoader builds a new loader with new arguments instead of handing back the previous
     * result.
     */
    public static final int CLOUD_LOADER_ID = 152;

    /**
     * isPlayerActive treats IDLE, PREPARING and ERROR as states in which the player must not be
     * started, seeked or queried.
     */
    public static final int STATE_IDLE      =  0;
    public static final int STATE_PREPARING =  1;
    public static final int STATE_PREPARED  =  2;
    public static final int STATE_PLAYING   =  3;
    public static final int STATE_PAUSED    =  4;
    public static final int STATE_COMPLETED =  5;
    public static final int STATE_ERROR     = -1;

    /**
     * Either a local file path or an http(s) URL; while it is empty startPlayer returns without
     * creating a player.
     */
    public String   videoPath           = "";
    public int      progressPosition    = 0;

    public TextureRenderView renderView;
    public FrameLayout       videoContainer;
    public View              clickView;

    /**
     * Volatile because the polling thread reads it as its loop condition while the UI thread
     * clears it on pause, completion, back press and restart.
     */
    public volatile boolean playing;
    /**
     * Separates resuming after a user pause from a fresh start: when false, tapping play seeks to
     * 0, resets the seek bar and starts a new polling thread.
     */
    public boolean pausedByUser = false;

    /**
     * Counts download-retry callbacks from VideoPlayManager; the 21st call gives up with a toast.
     */
    public int retryCount      = 0;
    public int playerState     = STATE_IDLE;
    /**
     * Target state, as opposed to playerState; startPlayback sets it to STATE_PLAYING even before
     * the player is ready, so onPrepared or onSurfaceChanged can start playback later.
     */
    public int displayState    = STATE_IDLE;
    public int videoWidth;
    public int videoHeight;
    public int videoSarNum;
    public int videoSarDen;
    public int videoRotation;
    public int bufferPercent;
    public int surfaceWidth;
    public int surfaceHeight;
    /**
     * A seek asked for before the player was active; onPrepared and onSurfaceChanged apply it, and
     * 0 means nothing is pending.
     */
    public int pendingSeekPosition;

    /**
     * Wall-clock milliseconds recorded when preparation starts, when it finishes, when a seek is
     * issued and when it completes.
     */
    public long prepareStartTime  = 0;
    public long preparedTime      = 0;
    public long lastSeekTime      = 0;
    public long seekCompleteTime  = 0;

    public IjkMediaPlayer   mediaPlayer;
    /**
     * Set when the surface is created and cleared when it is destroyed; startPlayer does nothing
     * without it.
     */
    public RenderView.RenderHolder renderHolder;
    /**
     * Non-null once a gallery download has started; onDestroy and onBackPressed use it to cancel a
     * running DOWNLOAD_TAG download.
     */
    public DownloadStatusUtils fileDownloader;

    public ImageButton playPauseButton;
    public TextView    currentTimeText;
    public TextView    totalTimeText;
    public SeekBar     seekBar;
    public ImageView   coverImage;
    public View        controlView;
    public View        loadingView;

    public PopupWindow optionsPopup;

    public View         uploadView;
    public ProgressBar  uploadProgressBar;
    public TextView     uploadCloseButton, uploadProgressText, reloadButton;
    public View         uploadingView, uploadSuccessView, uploadFailView;

    public View        downloadView;
    public SectorProgressView downloadProgressView;

    public Display display;
    public int     screenWidth;
    public int     screenHeight;

    /**
     * Created while the activity is constructed on the main thread, so its messages and posted
     * runnables run on the UI thread, which lets the polling thread touch views through it.
     */
    public PlaybackHandler playbackHandler = new PlaybackHandler();

    public int    videoType;
    public String sourcePath;
    public String sourceTitle;
    public boolean transferEnabled;
    public boolean showBottomPanel;
    public Attachment attachment;
    /**
     * One tag for every download from this screen; each download-listener callback compares
     * against it before acting.
     */
    public static final String DOWNLOAD_TAG = "videofile";

    public VideoPlayManager videoLoader;

    /**
     * Message 1 hides the controls and message 2 shows them; both are ignored while no player
     * exists.
     */
    public class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mediaPlayer != null) {
                        controlView.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (mediaPlayer != null) {
                        controlView.setVisibility(View.VISIBLE);
                        // Showing the controls re-arms the delayed hide, so they vanish again
                        // after 3 s unless toggled.
                        scheduleControlsHide();
                    }
                    break;
            }
        }
    }

    /**
     * Hides the controls after 3000 ms. The delay is a delayed message 1, so
     * removeMessages(1) in toggleControls also cancels it.
     */
    private void scheduleControlsHide() {
        playbackHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * Built lazily on the first long press; the forward entry is shown only when the "transfer"
     * extra allowed it, and every action dismisses the popup before acting.
     */
    private void createOptionsPopup() {
        View root = LayoutInflater.from(this).inflate(R.layout.pw_play_video_options, null);
        optionsPopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        optionsPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        optionsPopup.setOutsideTouchable(false);
        optionsPopup.setAnimationStyle(R.style.popup_window);
        PopupManager.getInstance().apply(optionsPopup);
        // The root fills the whole window, so a tap anywhere outside the option rows reaches this
        // listener and dismisses the popup.
        root.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOptionsPopup();
            }
        });
        TextView forward = (TextView) root.findViewById(R.id.tv_video_forward);
        if (transferEnabled) {
            forward.setVisibility(View.VISIBLE);
        } else {
            forward.setVisibility(View.GONE);
        }
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOptionsPopup();
                shareVideo();
            }
        });
        TextView saveToDisk = (TextView) root.findViewById(R.id.tv_video_save_cloud);
        saveToDisk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOptionsPopup();
                saveToDalneTia();
            }
        });
        TextView saveToGallery = (TextView) root.findViewById(R.id.tv_video_savetogallery);
        saveToGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOptionsPopup();
                // Saving to the gallery needs WRITE_EXTERNAL_STORAGE; both denial branches show
                // the same toast, with or without a rationale.
                new RxPermissions(VideoViewActivity.this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(
                        (io.reactivex.functions.Consumer<Permission>) response -> {
                            if (response.granted) {
                                copyVideoToGallery();
                            } else if (response.shouldShowRequestPermissionRationale) {
                                ToastUtils2.show(VideoViewActivity.this, R.string.public_permission_external_storage_failed);
                            } else {
                                ToastUtils2.show(VideoViewActivity.this, R.string.public_permission_external_storage_failed);
                            }
                        });
            }
        });
        TextView cancel = (TextView) root.findViewById(R.id.tvViewCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOptionsPopup();
            }
        });
    }

    /**
     * The upload runs only after a folder is chosen, the path is non-empty and storage permission
     * is granted; cancelling the chooser does nothing.
     */
    private void saveToDalneTia() {
        CloudChooseHelper.launch(this, new CloudChooseHelper.FolderChooseCallback() {
            @Override
            public void onChosen(DalneTiaFile1 folder, DalneTiaFile1 parent) {
                if (!TextUtils.isEmpty(videoPath)) {
                    new RxPermissions(VideoViewActivity.this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe((io.reactivex.functions.Consumer<Permission>) response -> {
                        if (response.granted) {
                            uploadFile(folder, parent);
                        } else if (response.shouldShowRequestPermissionRationale) {
                            ToastUtils2.show(VideoViewActivity.this, R.string.public_permission_external_storage_failed);
                        } else {
                            ToastUtils2.show(VideoViewActivity.this, R.string.public_permission_external_storage_failed);
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Builds a forward payload with one ForwardVideoInfo whose local path and image URL are both
     * videoPath and whose thumbnail is empty; the attachment is added only when present.
     */
    private void shareVideo() {
        if (!TextUtils.isEmpty(videoPath)) {
            ArrayList<Attachment> atts = new ArrayList<>();
            if (attachment != null) {
                atts.add(attachment);
            }
            List<ForwardVideoInfo> videos = new ArrayList<>();
            ForwardVideoInfo v = new ForwardVideoInfo();
            v.setLocalPath(videoPath);
            v.setImgUrl(videoPath);
            v.setThumbnailUrl("");
            videos.add(v);
            SourceData data = new SourceData();
            data.setVideoInfoList(videos);
            AttachmentFactory.forward(this, 3, data, atts, 0);
        } else {
            ToastUtils2.showText(VideoViewActivity.this, "视频不存在!");
        }
    }

    public void hideOptionsPopup() {
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
        }
    }


    /**
     * Both pending messages are removed first so a delayed hide from scheduleControlsHide cannot
     * fire right after the controls were shown again; visible controls are hidden at once, hidden
     * ones are shown and re-armed.
     */
    private void toggleControls() {
        if (controlView.getVisibility() == View.VISIBLE) {
            playbackHandler.removeMessages(1);
            playbackHandler.removeMessages(2);
            playbackHandler.sendEmptyMessage(1);
        } else {
            playbackHandler.removeMessages(1);
            playbackHandler.removeMessages(2);
            playbackHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Uses only a cover already in the local cache and does no network fetch; any missing
     * attachment, video or cache path simply leaves the cover unchanged.
     */
    private void loadCoverImage() {
        if (attachment == null)
            return;
        AttVideo video = attachment.getAtt_video();
        if (video == null)
            return;
        String path = PathUtils.getCoverCachePath(video.getCoverUrl());
        if (TextUtils.isEmpty(path))
            return;
        File imgPath = new File(path);
        if (!TextUtils.isEmpty(path) && imgPath.isFile()) {
            com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .error(R.drawable.ic_default_chat_image).centerCrop();
            com.bumptech.glide.Glide.with(this).asBitmap().apply(options).load(imgPath).into(
                    new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap res, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
                            // The Glide callback can arrive after the activity is gone, so nothing
                            // is touched then.
                            if (ImageLoader2.isActivityDestroyed(VideoViewActivity.this))
                                return;
                            // The cover is shown only while the video is not running, so a late
                            // decode does not hide a playing video; the polling thread hides it
                            // again once the position passes 0.
                            if (res != null && !res.isRecycled() && (mediaPlayer == null || !mediaPlayer.isPlaying())) {
                                coverImage.setImageBitmap(res);
                                coverImage.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    /**
     * Must be installed before videoLoader.play so the callbacks below see the outcome; returning
     * true from a callback claims the case and false leaves it to VideoPlayManager.
     */
    private void fetchVideo(AttVideo video) {
        videoLoader.setPlayInterceptor(new VideoPlayManager.PlayInterceptor() {
            @Override
            public boolean interceptPlay(AttVideo video) {
                return false;
            }

            @Override
            public boolean interceptLocalPlay(String path, AttVideo video) {
                // A local file is available, so it becomes the play path and goes through the same
                // cast-or-play route as a path given in the intent.
                videoPath = path;
                castOrPlay();
                return true;
            }

            @Override
            public boolean interceptDownload(final AttVideo video) {
                if (ImageLoader2.isActivityDestroyed(VideoViewActivity.this))
                    return false;
                // Retries play every 2 s: calls 1 through 20 schedule another attempt, and call 21
                // shows the failure toast and returns false, so waiting lasts about 40 s at most.
                retryCount++;
                if (retryCount > 20) {
                    ToastUtils2.showTextRes(VideoViewActivity.this, R.string.video_load_fail);
                    return false;
                } else {
                    playbackHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ImageLoader2.isActivityDestroyed(VideoViewActivity.this))
                                return;
                            videoLoader.play(video);
                        }
                    }, 2000);
                    return true;
                }
            }
        });
    }

    /**
     * Only when the cast manager reports status 1 is the video sent away: an http(s) path opens
     * the cast page and finishes, and an attachment with an object id asks the server for a play
     * URL. The render view is attached in every case, which is what later triggers startPlayer
     * through the surface callback.
     */
    public void castOrPlay() {
        ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
        if (manager.getStatus() == 1) {
            if (videoPath.startsWith("http") || videoPath.startsWith("https")) {
                manager.openCastWebPage(this, videoPath, "", "", "", "");
                finish();
            } else if (attachment != null && attachment.getAtt_video() != null) {
                AttVideo video = attachment.getAtt_video();
                if (!TextUtils.isEmpty(video.getObjectId2())) {
                    requestPlayUrl(video);
                }
            }
        }
        attachRenderView();
    }

    private void requestPlayUrl(AttVideo video) {
        // Destroying first forces initLoader to create a new DataLoader for this video instead of
        // reusing a finished one with the same id.
        getSupportLoaderManager().destroyLoader(CLOUD_LOADER_ID);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls2.ananasStatus(video.getObjectId2()));
        getSupportLoaderManager().initLoader(CLOUD_LOADER_ID, args, new VideoLoaderCallbacks(video));
    }

    /**
     * Views are bound before the path is resolved because castOrPlay, the interceptor and the
     * cover loader all use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String videoPath = intent.getStringExtra("attVideo_path");
        attachment = intent.getParcelableExtra("videoAttachment");
        videoType = intent.getIntExtra("video_type", 0);
        transferEnabled = intent.getBooleanExtra("transfer", true);
        showBottomPanel = intent.getBooleanExtra(EXTRA_SHOW_BOTTOM_PANEL, true);
        videoType = MODE_PORTRAIT;
        videoLoader = new VideoPlayManager(this);
        // Keeps the screen awake for the whole activity, not only while the player runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.view_attachment_video_play);
        renderView = (TextureRenderView) findViewById(R.id.sv);
        videoContainer = (FrameLayout) findViewById(R.id.video_container);
        clickView = findViewById(R.id.clickView);
        clickView.setOnClickListener(this);
        controlView = findViewById(R.id.view_video_ctrl);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        loadingView = findViewById(R.id.pbLoading);
        playPauseButton = (ImageButton) findViewById(R.id.video_ib_play_pause);
        currentTimeText = (TextView) findViewById(R.id.video_tv_current_time);
        totalTimeText = (TextView) findViewById(R.id.video_tv_total_time);
        seekBar = (SeekBar) findViewById(R.id.video_sb_process_play);
        findViewById(R.id.ivBack).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        playPauseButton.setOnClickListener(this);
        // Stays disabled until updateProgressUI enables it, which first happens when the player is
        // prepared.
        playPauseButton.setEnabled(false);
        uploadView = findViewById(R.id.upload_view);
        uploadView.setVisibility(View.GONE);
        uploadProgressBar = (ProgressBar) uploadView.findViewById(R.id.progress_bar);
        uploadCloseButton = (TextView) uploadView.findViewById(R.id.btn_close);
        uploadCloseButton.setOnClickListener(this);
        uploadProgressText = (TextView) uploadView.findViewById(R.id.tv_progress);
        uploadingView = uploadView.findViewById(R.id.rl_upload);
        uploadSuccessView = uploadView.findViewById(R.id.rl_upload_success);
        uploadFailView = uploadView.findViewById(R.id.rl_upload_fail);
        reloadButton = (TextView) uploadView.findViewById(R.id.tv_fail_reload);
        reloadButton.setText("上传失败");
        downloadView = findViewById(R.id.downloadView);
        downloadView.setVisibility(View.GONE);
        downloadProgressView = (SectorProgressView) findViewById(R.id.sector_progress);

        // The local variable shadows the field, so the field is assigned here, after the views
        // exist.
        this.videoPath = videoPath;
        if (TextUtils.isEmpty(videoPath)) {
            if (attachment != null) {
                AttVideo video = attachment.getAtt_video();
                if (video != null) {
                    // Priority when no extra path is given: the attachment's stored file path is
                    // played directly, otherwise VideoPlayManager is asked to find or download it
                    // while the cached cover is shown.
                    if (!TextUtils.isEmpty(video.getFile_path())) {
                        this.videoPath = video.getFile_path();
                        castOrPlay();
                    } else {
                        fetchVideo(video);
                        loadCoverImage();
                        videoLoader.play(video);
                    }
                } else {
                    Toast.makeText(this, "播放路径为空", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "播放路径为空", Toast.LENGTH_LONG).show();
            }
        } else {
            castOrPlay();
        }
    }

    @Override
    public void onClick(View view) {
        final int i = view.getId();
        if (i == R.id.video_ib_play_pause) {
            // Covers both "no player yet" and "player paused"; without a player only the icon and
            // pausedByUser change.
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.video_view_play);
                if (mediaPlayer != null) {
                    playing = true;
                    mediaPlayer.start();
                    // After a user pause the earlier polling thread is still running, since
                    // pausing here does not clear playing, so only a fresh start rewinds to 0 and
                    // starts a new polling thread.
                    if (!pausedByUser) {
                        mediaPlayer.seekTo(0);
                        seekBar.setMax((int) mediaPlayer.getDuration());
                        seekBar.setEnabled(true);
                        startProgressUpdates();
                    }
                }
                pausedByUser = false;
                scheduleControlsHide();
            } else {
                playPauseButton.setImageResource(R.drawable.video_view_pause);
                // This branch is reached only when isPlaying returned true, so the player is
                // non-null here.
                mediaPlayer.pause();
                pausedByUser = true;
            }
        } else if (i == R.id.ivBack) {
            // Releases the player directly rather than through releasePlayer, so playerState and
            // displayState keep their values while the activity finishes.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                playing = false;
            }
            finish();
        } else if (i == R.id.btn_close) {
            uploadView.setVisibility(View.GONE);
        } else if (i == R.id.clickView) {
            toggleControls();
        }
    }

    /**
     * Runs on the loader's background thread, so the two blocking HTTP calls are allowed: first a
     * token request, then the media-info request built from the account puid, resid, object id and
     * token. A missing resid or any exception sets status 0 with a retry-later message; a token
     * response whose "result" is false leaves the Result untouched.
     */
    private void fetchPlayUrl(Result result, AttVideo video) {
        if (video == null)
            return;
        try {
            String resId = video.getResid();
            if (!StringUtils3.isEmpty(resId)) {
                String jsonString = HttpHelper.fetchString(ApiUrls2.panUservalidTokenUrl());
                JSONObject json = new JSONObject(jsonString);
                if (json.optBoolean("result")) {
                    String token = json.optString("_token");
                    String url = ApiUrls2.getMediaInfoUrl(AccountManager.getInstance().getAccount().getPuid(), resId, video.getObjectId2(), token);
                    String jsonInfo = HttpHelper.fetchString(url);
                    parsePlayResponse(result, jsonInfo);
                }
            } else {
                result.setStatus(0);
                result.setMessage("暂时无法播放，请稍后再试….");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage("暂时无法播放，请稍后再试….");
        }
    }

    /**
     * Prefers the "hd" URL and falls back to "sd"; optString returns an empty string for a missing
     * key, so neither present gives status 0 with no message. For example
     * {"result":true,"data":{"hd":"","sd":"u"}} yields status 1 with data "u". A "result" of false
     * copies "msg" and leaves the status as it was; a missing "data" object throws, which
     * fetchPlayUrl's catch turns into status 0.
     */
    private void parsePlayResponse(Result result, String jsonInfo) throws JSONException {
        JSONObject json = new JSONObject(jsonInfo);
        if (json.optBoolean("result")) {
            JSONObject data = json.optJSONObject("data");
            String download = data.optString("hd");
            if (!StringUtils3.isEmpty(download)) {
                result.setStatus(1);
                result.setData(download);
            } else {
                download = data.optString("sd");
                if (StringUtils3.isEmpty(download)) {
                    result.setStatus(0);
                } else {
                    result.setStatus(1);
                    result.setData(download);
                }
            }
        } else {
            String message = json.optString("msg");
            result.setMessage(message);
        }
    }

    /**
     * Cancelling the download keeps its listener from updating this screen; releasing with true
     * also resets displayState.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fileDownloader != null && DownloadStatusUtils.isDownloading(DOWNLOAD_TAG)) {
            DownloadStatusUtils.cancel(DOWNLOAD_TAG);
        }
        if (mediaPlayer != null) {
            releasePlayer(true);
        }
    }

    /**
     * Only a video that is actually playing is marked STATE_PAUSED, so a video the user paused
     * stays paused after onResume. Clearing playing ends the polling thread.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (mediaPlayer != null) {
                playerState = 4;
                playing = false;
                mediaPlayer.pause();
                playPauseButton.setImageResource(R.drawable.video_view_play);
            }
        }
    }

    /**
     * Called both for user drags and for setProgress from the polling thread; progress above the
     * duration is pulled back to it before the labels are updated.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mediaPlayer != null) {
            if (progress > mediaPlayer.getDuration()) {
                progress = (int) mediaPlayer.getDuration();
                this.seekBar.setProgress(progress);
            }
            // The time labels show the player's current position, not the dragged value, so they
            // change only after the seek in onStopTrackingTouch.
            updateProgressUI(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Releases only a player that is currently playing; a paused player is left alone.
     */
    public void stopAndRelease() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playing = false;
        }
    }

    /**
     * Seeks only when the thumb is released, not during the drag; with a 60000 ms duration a
     * progress of 60000 or more seeks to 60000.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBar.getId();
        int progress = seekBar.getProgress();
        long currentTime = 0;
        if (mediaPlayer != null) {
            if(progress < mediaPlayer.getDuration()){
                currentTime = progress;
                mediaPlayer.seekTo(currentTime);
            }else{
                mediaPlayer.seekTo(mediaPlayer.getDuration());
            }
        }
    }

    /**
     * Resumes only what onPause paused and starts a new polling thread because onPause ended the
     * old one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (playerState == STATE_PAUSED && mediaPlayer != null) {
            playing = true;
            startProgressUpdates();
            startPlayback();
            playPauseButton.setImageResource(R.drawable.video_view_pause);
        }
    }

    @Override
    public void onBackPressed() {
        if (fileDownloader != null && DownloadStatusUtils.isDownloading(DOWNLOAD_TAG)) {
            DownloadStatusUtils.cancel(DOWNLOAD_TAG);
        }
        super.onBackPressed();
    }

    /**
     * Minutes are not wrapped into hours: 3725000 ms is 3725 s, so 62 minutes and 5 seconds,
     * giving "62:05".
     */
    private String formatTime(int milliseconds) {
        int seconds = (milliseconds / 1000) % 60;
        int minutes = (milliseconds / 1000) / 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Needs both a path and a surface; callers can invoke it again because the previous player is
     * released first while displayState is kept. The surface is bound before prepareAsync so
     * frames have somewhere to go once preparation ends.
     */
    public void startPlayer() {
        if (TextUtils.isEmpty(videoPath) || renderHolder == null) {
            return;
        }
        releasePlayer(false);
        Context appContext = getApplicationContext();
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            bufferPercent = 0;
            String path = videoPath;
            Map<String, String> param = new HashMap<>();
            // These headers go with setDataSource and are sent when the source is fetched over
            // HTTP.
            param.put("User-Agent", HttpConfig.USER_AGENT);
            param.put("Accept-Language", NetworkManager.getSystemLanguage());
            mediaPlayer.setDataSource(path, param);

            attachPlayerSurface(mediaPlayer, renderHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            prepareStartTime = System.currentTimeMillis();
            mediaPlayer.prepareAsync();
            playerState = STATE_PREPARING;
        } catch (IOException ex) {
            playerState = STATE_ERROR;
            displayState = STATE_ERROR;
            errorListener.onError(mediaPlayer, 1, 0);
        } catch (IllegalArgumentException ex) {
            playerState = STATE_ERROR;
            displayState = STATE_ERROR;
            errorListener.onError(mediaPlayer, 1, 0);
        }
    }

    /**
     * false keeps displayState so a replacement player can still pick up the target state; true,
     * used on destroy, resets it too. Audio focus is abandoned only when a player existed.
     */
    public void releasePlayer(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playerState = STATE_IDLE;
            if (clearTargetState) {
                displayState = STATE_IDLE;
            }
            ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        }
    }

    /**
     * Enables the controls, applies any pending seek and then starts playback only if displayState
     * targets STATE_PLAYING and, when the render view waits for a resize, the surface already
     * matches the video size.
     */
    public IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            preparedTime = System.currentTimeMillis();
            playerState = STATE_PREPARED;
            // updateProgressUI sets the seek bar maximum to the duration and enables the play
            // button and seek bar.
            updateProgressUI(0);
            startProgressUpdates();
            scheduleControlsHide();
            playPauseButton.setImageResource(R.drawable.video_view_play);
            setLoadingVisible(false);
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            int seekToPosition = pendingSeekPosition;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }
            // For example a 1280x720 video on a view that waits for resize starts here only once
            // the surface is 1280x720; otherwise onSurfaceChanged starts it when the sizes match.
            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                    if (!renderView.shouldWaitForResize()
                            || (surfaceWidth == videoWidth && surfaceHeight == videoHeight)) {
                        if (displayState == 3) {
                            startPlayback();
                        } else if (!isMediaPlaying() && seekToPosition == 0) {
                            getCurrentPosition();
                        }
                    }
                }
            } else {
                // With no video size reported yet, for example audio-only sources, playback starts
                // as soon as the target is STATE_PLAYING.
                if (displayState == 3) {
                    startPlayback();
                }
            }
        }
    };

    private boolean isPlayerActive() {
        return mediaPlayer != null
                && playerState != STATE_ERROR
                && playerState != STATE_IDLE
                && playerState != STATE_PREPARING;
    }

    /**
     * Returns 0 rather than touching a player that is missing, idle, preparing or in error.
     */
    public int getCurrentPosition() {
        if (isPlayerActive()) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public boolean isMediaPlaying() {
        return isPlayerActive() && mediaPlayer.isPlaying();
    }

    /**
     * Seeks now when the player is active; otherwise the position is kept and applied by
     * onPrepared or onSurfaceChanged.
     */
    public void seekTo(int position) {
        if (isPlayerActive()) {
            lastSeekTime = System.currentTimeMillis();
            mediaPlayer.seekTo(position);
            pendingSeekPosition = 0;
        } else {
            pendingSeekPosition = position;
        }
    }

    public void updateProgressUI(int progress) {
        seekBar.setMax((int) mediaPlayer.getDuration());
        playPauseButton.setEnabled(true);
        seekBar.setEnabled(true);
        int current = mediaPlayer == null ? 0 : (int) mediaPlayer.getCurrentPosition();
        int total = mediaPlayer != null ? (int) mediaPlayer.getDuration() : 0;
        showProgress(progress, formatTime(current), formatTime(total));
    }

    /**
     * Writes the labels and position without clamping; callers pass values already limited to the
     * duration.
     */
    public void showProgress(int progress, String currentTime, String totalTime) {
        currentTimeText.setText(currentTime);
        totalTimeText.setText(totalTime);
        seekBar.setEnabled(true);
        seekBar.setProgress(progress);
    }

    /**
     * Sets the target state even when the player cannot start yet, so the prepared and surface
     * callbacks start it later.
     */
    public void startPlayback() {
        if (isPlayerActive()) {
            mediaPlayer.start();
            playerState = STATE_PLAYING;
        }
        displayState = STATE_PLAYING;
    }

    /**
     * Sets the video_view_pause icon whether or not a player was actually paused.
     */
    public void pausePlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playPauseButton.setImageResource(R.drawable.video_view_pause);
    }

    /**
     * While playing it only rewinds; otherwise it stops the polling thread and goes through
     * castOrPlay again, which re-attaches the render view.
     */
    public void restartPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
            return;
        }
        playing = false;
        castOrPlay();
    }

    /**
     * Unbinds the surface but keeps the player and its state, so a new surface can be bound in
     * onSurfaceCreated.
     */
    public void detachDisplay() {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    public IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            // Sizes are read back from the player rather than from the callback arguments, and a
            // zero width or height skips the render view update.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            videoSarNum = mp.getVideoSarNum();
            videoSarDen = mp.getVideoSarDen();
            if (videoWidth == 0 || videoHeight == 0)
                return;
            if (renderView != null) {
                renderView.setVideoSize(videoWidth, videoHeight);
                renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
            }
            renderView.requestLayout();
        }
    };

    /**
     * Clearing playing ends the polling thread before onPlaybackComplete resets the seek bar and
     * labels.
     */
    public IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            playerState = STATE_COMPLETED;
            displayState = STATE_COMPLETED;
            playing = false;
            onPlaybackComplete();
        }
    };

    /**
     * Only a rotation change has an effect: it is stored so attachRenderView can reapply it and
     * passed to the render view. Every other event is accepted and ignored.
     */
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    videoRotation = extra;
                    if (renderView != null) {
                        renderView.setVideoRotation(extra);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Only records the error state; no message is shown and the controls stay as they are.
     */
    public IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            playerState = STATE_ERROR;
            displayState = STATE_ERROR;
            return true;
        }
    };

    public IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            bufferPercent = percent;
        }
    };

    public IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            seekCompleteTime = System.currentTimeMillis();
        }
    };

    /**
     * Each callback ignores holders from any view other than renderView, so a stale view cannot
     * change the current surface.
     */
    public RenderView.RenderCallback renderCallback = new RenderView.RenderCallback() {
        @Override
        public void onSurfaceChanged(@NonNull RenderView.RenderHolder holder, int format, int w, int h) {
            if (holder.getRenderView() != renderView) {
                return;
            }
            surfaceWidth = w;
            surfaceHeight = h;
            boolean isValidState = (displayState == STATE_PLAYING);
            // The surface is ready when the render view does not wait for a resize or the new
            // surface size equals the video size; playback then starts if the target is
            // STATE_PLAYING, after applying any pending seek.
            boolean hasValidSize = !renderView.shouldWaitForResize() || (videoWidth == w && videoHeight == h);
            if (mediaPlayer != null && isValidState && hasValidSize) {
                if (pendingSeekPosition != 0) {
                    seekTo(pendingSeekPosition);
                }
                startPlayback();
            }
        }

        @Override
        public void onSurfaceCreated(@NonNull RenderView.RenderHolder holder, int width, int height) {
            if (holder.getRenderView() != renderView) {
                return;
            }
            // This is where a new screen first creates its player: without one startPlayer runs,
            // and with one the existing player is bound to the new surface.
            renderHolder = holder;
            if (mediaPlayer != null) {
                attachPlayerSurface(mediaPlayer, holder);
            } else {
                startPlayer();
            }
        }

        @Override
        public void onSurfaceDestroyed(@NonNull RenderView.RenderHolder holder) {
            if (holder.getRenderView() != renderView) {
                return;
            }
            // The player keeps running state; only its display is cleared until a new surface
            // appears.
            renderHolder = null;
            detachDisplay();
        }
    };

    /**
     * Resets position, labels and seek bar and shows the controls through message 2, which also
     * schedules the hide. With pausedByUser false, the next tap on play seeks to 0 and restarts
     * polling.
     */
    public void onPlaybackComplete() {
        progressPosition = 0;
        seekBar.setProgress(0);
        seekBar.setEnabled(false);
        playPauseButton.setImageResource(R.drawable.video_view_pause);
        playPauseButton.setEnabled(true);
        currentTimeText.setText("00:00");
        setLoadingVisible(false);
        playbackHandler.sendEmptyMessage(2);
    }

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Every call starts a new thread that posts a UI update every 500 ms, about twice a second,
     * until playing turns false through pause, completion, back, restart or the runnable finding
     * no player.
     */
    public void startProgressUpdates() {
        new Thread() {
            @Override
            public void run() {
                try {
                    playing = true;
                    while (playing) {
                        // The player is read on the UI thread, where it is also released; a
                        // released player clears playing, which ends the loop.
                        playbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mediaPlayer == null) {
                                    playing = false;
                                    return;
                                }
                                final int pos = (int) mediaPlayer.getCurrentPosition();
                                if (pos > 0) {
                                    coverImage.setVisibility(View.GONE);
                                }
                                // setProgress triggers onProgressChanged, which also refreshes the
                                // time labels.
                                seekBar.setProgress(pos);
                            }
                        });
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * A null holder clears the player's display; otherwise the holder binds its surface to the
     * player.
     */
    private void attachPlayerSurface(IMediaPlayer player, RenderView.RenderHolder holder) {
        if (player == null)
            return;

        if (holder == null) {
            player.setDisplay(null);
            return;
        }

        holder.bindToMediaPlayer(player);
    }

    /**
     * With an existing player the view is first detached from it and removed from the container,
     * then reconfigured with any known size, sample aspect ratio and rotation and added back.
     * Registering renderCallback connects surface events to startPlayer and startPlayback.
     */
    public void attachRenderView() {
        if (renderView != null) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
                renderView.removeRenderCallback(renderCallback);
                videoContainer.removeView(renderView);
            }
        }
        if (renderView == null)
            return;
        renderView.setAspectRatio(0);
        if (videoWidth > 0 && videoHeight > 0) {
            renderView.setVideoSize(videoWidth, videoHeight);
        }
        if (videoSarNum > 0 && videoSarDen > 0) {
            renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        renderView.setLayoutParams(lp);
        // Added only when it has no parent, which keeps the view from being added twice when no
        // player existed.
        if (renderView.getParent() == null) {
            videoContainer.addView(renderView);
        }
        videoContainer.requestLayout();
        renderView.addRenderCallback(renderCallback);
        renderView.setVideoRotation(videoRotation);

        // The long-press listener is installed here, so the options popup is reachable only after
        // attachRenderView has run.
        clickView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (showBottomPanel) {
                    showOptionsPopup();
                }
                return true;
            }
        });
    }

    /**
     * The popup is created on first use and then reused, centred over the render view.
     */
    public void showOptionsPopup() {
        if (optionsPopup == null)
            createOptionsPopup();
        optionsPopup.showAtLocation(renderView, Gravity.CENTER, 0, 0);
    }

    /**
     * Does nothing when videoPath is not an existing file, such as an http URL; the saver's result
     * message is shown as a toast.
     */
    private void uploadFile(DalneTiaFile1 italic, DalneTiaFile1 lastItalic) {
        final File file = new File(videoPath);
        if (file.exists()) {
            DalneTiaSaver saver = DalneTiaSaver.getInstance(this);
            saver.saveFile(this, file, italic, lastItalic, new DalneTiaSaver.SaveCallback() {
                @Override
                public void onSaveResult(int code, String msg) {
                    ToastUtils2.showText(VideoViewActivity.this, msg);
                }
            });
        }
    }

    /**
     * When the directory is missing it is created and null is returned without copying; otherwise
     * the copy is named with a 14-digit yyyyMMddHHmmss stamp, so two copies in the same second
     * share a name.
     */
    private File copyToGalleryFile(File file) {
        File galleryDir = AppStorage.getInstance().getDirectory("chaoxingmobile_images");
        if (!galleryDir.exists()) {
            galleryDir.mkdirs();
            return null;
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            String dateString = simpleDateFormat.format(date);
            File dest = new File(galleryDir, "视频" + dateString + ".mp4");
            ImageLoader2.copyFileTo(file, dest);
            return dest;
        }
    }

    /**
     * A path that is not an existing file, such as a URL, is paused and downloaded first, and
     * VideoDownloadListener.onCompleted calls back in with the local file. The copy is named by
     * the current milliseconds and registered with MediaStore through its absolute path.
     */
    private void copyVideoToGallery() {
        File galleryDir = AppStorage.getInstance().getDirectory("chaoxingmobile_images");
        final File dest = new File(galleryDir, System.currentTimeMillis() + ".mp4");
        if (!new File(videoPath).exists()) {
            pausePlayer();
            downloadVideo();
            return;
        }
        ImageLoader2.copyFile(new File(videoPath), dest);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, dest.getAbsolutePath());
        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        ToastUtils2.showText(this, "视频已保存到相册");
    }

    private void downloadVideo() {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        // The cache file name is derived from the URL by PathUtils, and the listener deletes that
        // file on cancel or failure.
        String filePath = PathUtils.getDownloadCachePath(videoPath);
        final File file = new File(filePath);
        fileDownloader = new DownloadStatusUtils(getApplicationContext());
        fileDownloader.download(DOWNLOAD_TAG, videoPath, filePath, new VideoDownloadListener(file));
    }

    /**
     * Disables the play button and cover while downloading and re-enables them on completion or
     * failure; callbacks act only for DOWNLOAD_TAG.
     */
    public class VideoDownloadListener implements DownloadListener2 {
        public File file;

        public VideoDownloadListener(File file) {
            this.file = file;
        }

        @Override
        public void onInit() {

        }


        @Override
        public void onCancel(String tag) {
            if (tag.equals(DOWNLOAD_TAG)) {
                if (file.exists())
                    file.delete();
            }
        }

        @Override
        public void onCompleted(String tag) {
            // Once the activity is finishing, the completion neither updates views nor copies the
            // file.
            if (isFinishing())
                return;
            downloadView.setVisibility(View.GONE);
            downloadProgressView.setVisibility(View.GONE);
            playPauseButton.setEnabled(true);
            playPauseButton.setClickable(true);
            playPauseButton.setActivated(true);
            coverImage.setActivated(true);
            coverImage.setEnabled(true);
            coverImage.setClickable(true);
            if (tag.equals(DOWNLOAD_TAG)) {
                // videoPath now points at the downloaded file, so the copy below finds it and
                // takes the local branch instead of downloading again.
                videoPath = file.getPath();
                copyVideoToGallery();
            }
        }

        @Override
        public void onPaused(String tag) {

        }

        @Override
        public void onStarted(String tag) {
            if (tag.equals(DOWNLOAD_TAG)) {
                downloadView.setVisibility(View.VISIBLE);
                downloadProgressView.setVisibility(View.VISIBLE);
                playPauseButton.setEnabled(false);
                playPauseButton.setClickable(false);
                playPauseButton.setActivated(false);
                coverImage.setActivated(false);
                coverImage.setEnabled(false);
                coverImage.setClickable(false);
            }
        }

        @Override
        public boolean onBeforeDownload(String tag, Context context, long offset, long contentLength) {
            return false;
        }

        /**
         * Shows the progress views on every update, so they reappear even if they were hidden
         * meanwhile.
         */
        @Override
        public void onProgress(String tag, long total, long current, long speed) {
            downloadView.setVisibility(View.VISIBLE);
            downloadProgressView.setVisibility(View.VISIBLE);
            downloadProgressView.setProgress(total, current);
        }

        @Override
        public void onFailed(String tag, Throwable e) {
            // View state is restored for any tag, while file deletion and the toast happen only
            // for DOWNLOAD_TAG.
            downloadView.setVisibility(View.GONE);
            downloadProgressView.setVisibility(View.GONE);
            playPauseButton.setEnabled(true);
            playPauseButton.setActivated(true);
            playPauseButton.setClickable(true);
            coverImage.setActivated(true);
            coverImage.setEnabled(true);
            coverImage.setClickable(true);
            if (tag.equals(DOWNLOAD_TAG)) {
                if (file.exists()) {
                    file.delete();
                }
                ToastUtils2.showText(VideoViewActivity.this, "下载视频失败");
            }
        }
    }

    /**
     * Drives the upload panel: uploading view with a progress bar on start, then success or
     * failure views that hide the whole panel 1 s later.
     */
    public FileUploadTask2.UploadListener uploadListener = new FileUploadTask2.UploadListener() {

        @Override
        public void onStart() {
            uploadView.setVisibility(View.VISIBLE);
            uploadingView.setVisibility(View.VISIBLE);
            uploadFailView.setVisibility(View.GONE);
            uploadSuccessView.setVisibility(View.GONE);
            //初始化下进度条
            uploadProgressBar.setProgress(0);
            uploadProgressText.setText("");
        }

        @Override
        public void onProgress2(int current, int total) {
            //更新进度条
            uploadProgressBar.setMax(total);
            uploadProgressBar.setProgress(current);
            // For example current 3 and total 8 give 0.375, times 100 is 37.5, and the int cast
            // truncates it to 37%.
            int progress = (int) (((current * 1.0) / total) * 100);
            uploadProgressText.setText(progress + "%");
        }

        // Results arriving while finishing, null, or with empty raw data are dropped; a JSON parse
        // error is only logged and leaves the panel as it was.
        @Override
        public void onResult(Result result) {
            if (isFinishing()) {
                return;
            }
            if (result == null) {
                return;
            }
            String resp = result.getRawData();
            if (StringUtils3.isEmpty(resp)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(resp);
                if (json.optBoolean("result")) {
                    uploadingView.setVisibility(View.GONE);
                    uploadFailView.setVisibility(View.GONE);
                    uploadSuccessView.setVisibility(View.VISIBLE);
                    uploadView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadView.setVisibility(View.GONE);
                        }
                    }, 1000);
                } else {
                    uploadView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadView.setVisibility(View.GONE);
                        }
                    }, 1000);
                    uploadSuccessView.setVisibility(View.GONE);
                    uploadFailView.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Pairs a loader with the video it asks about; the loader is destroyed after delivering, so
     * each request starts fresh.
     */
    public class VideoLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public AttVideo video;

        public VideoLoaderCallbacks(AttVideo video) {
            this.video = video;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroyed before handling so a later requestPlayUrl for the same id is not answered
            // with this cached result.
            getSupportLoaderManager().destroyLoader(loader.getId());
            if (loader.getId() == CLOUD_LOADER_ID) {
                handleCastResult(result);
            }
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The Bundle carries the "apiUrl" built by requestPlayUrl; the listener below fills
            // the Result on the loader's background thread.
            DataLoader loader = new DataLoader(VideoViewActivity.this, args);
            loader.setOnLoadingListener(new AttVideoLoadingListener(video));
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Runs fetchPlayUrl inside the loader's background work, so both network calls stay off the UI
     * thread.
     */
    public class AttVideoLoadingListener implements DataLoader.OnLoadingListener {

        public AttVideo video;

        public AttVideoLoadingListener(AttVideo video) {
            this.video = video;
        }

        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            if (loader.getId() == CLOUD_LOADER_ID) {
                fetchPlayUrl(result, video);
            }
        }

    }

    /**
     * Only status 1 opens the cast page with the returned URL and closes the activity; any other
     * result shows its message, if it has one.
     */
    private void handleCastResult(Result result) {
        if (result.getStatus() == 1) {
            // The data is the hd or sd URL that parsePlayResponse stored with status 1.
            String url = (String) result.getData();
            ClassCastScreenManager.getInstance().openCastWebPage(this, url, "", "", "", "");
            finish();
        } else if (!TextUtils.isEmpty(result.getMessage())) {
            ToastUtils2.showText(this, result.getMessage());
        }
    }
}
