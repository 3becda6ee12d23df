/*
 * A RelativeLayout that shows an attachment video: on construction it inflates its layout, sizes
 * the player to a 16:9 box spanning the screen width, and configures the player's buttons and
 * callbacks. playCloudObject supplies the activity, creates the orientation helper, loads a
 * thumbnail and starts the player with an HD entry and an optional SD entry. The fullscreen button
 * does nothing until that call has run. Start clicks and progress updates are passed to an
 * optional VideoListener. seekTo, stopPlayback, pausePlayback and releasePlayer drive the same
 * player afterwards.
 */
package com.elnoren.mobile.player.attachment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.AttachmentVideoPlayer;

import app.common.storage.PathUtils;
import app.net.http2.StringUtils3;
import app.speech.ScreenUtils;
import app.core.mobile.media.MediaShare;
import app.video.config.PlayerConfigBuilder;
import app.core.player.listener.callback.BaseProgressCallback;
import app.core.player.listener.callback.ScreenshotCallback;
import app.core.video.player.listener.VideoAllCallBack;
import app.core.video.player.listener.VisibilityListener;
import app.core.player.utils.OrientationHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentVideoView extends RelativeLayout {

    /**
     * Null until playCloudObject runs, so every use checks for null first.
     */
    public OrientationHelper controller;
    public AttachmentVideoPlayer player;
    /**
     * Set only by playCloudObject; both the fullscreen and screenshot handlers use it.
     */
    public FragmentActivity activity;
    public ViewGroup container;
    /**
     * Optional; each forward to it is skipped while it is null.
     */
    public VideoListener listener;

    /**
     * Callbacks for the host: start-button clicks and playback positions reported by
     * ProgressListener.
     */
    public interface VideoListener {

        void onStartClicked();

        void onProgress(long currentProgress, long totalDuration);
    }

    /**
     * container is looked up in initView, so it exists once any constructor has returned.
     */
    public void setContainerVisible(int visibility) {
        container.setVisibility(visibility);
    }

    public AttachmentVideoView(Context context) {
        super(context);
        initView();
    }

    public void setVideoListener(VideoListener listener) {
        this.listener = listener;
    }

    public AttachmentVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public AttachmentVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflation must come first: findViewById and adjustPlayerHeight both read views and layout
     * params from the inflated layout.
     */
    private void initView() {
        inflate(getContext(), R.layout.view_note_video, this);
        player = findViewById(R.id.vPlayer);
        container = findViewById(R.id.llContainer);
        adjustPlayerHeight();
        new PlayerConfigBuilder()
                .setRotateWithSystem(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(true)
                .setShowFullAnimation(false)
                .setTouchWidgetEnabled(true)
                .setFullscreenClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before playCloudObject both fields are null, so fullscreen clicks are
                        // ignored.
                        if (controller != null && activity != null) {
                            controller.toggleOrientation();
                            player.createCopy(activity, true, true);
                        }
                    }
                })
                .setScreenshotClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured bitmap is shared through activity, which only
                        // playCloudObject sets.
                        player.takeScreenshot(new ScreenshotCallback() {
                            @Override
                            public void onScreenshot(Bitmap bitmap) {
                                MediaShare.shareScreenshot(activity, bitmap);
                            }
                        });
                    }
                })
                .setShowLock(true)
                .setVideoAllCallBack(new PlayerEventListener())
                .setVisibilityListener(new VisibilityListener() {
                    @Override
                    public void onVisibilityChanged(View v, boolean refresh) {
                    }

                })
                .setShowRightContainer(true)
                .setProgressCallback(new ProgressListener())
                .setAdjustLayout(true)
                .setShowSpeed(true)
                .setShowOrientationButton(false)
                .setShowTime(false)
                .build(player);
        // A View keeps one click listener, so this replaces any listener set earlier on the start
        // button and sends clicks only to the VideoListener.
        player.getStartButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStartClicked();
                }
            }
        });
    }

    /**
     * The int cast truncates the quotient before multiplying: a 1080-pixel-wide screen gives
     * 1080/16 = 67.5, cut to 67, times 9 = 603 rather than 607.
     */
    private void adjustPlayerHeight() {
        int aspectRatioWidth = 16;
        int aspectRatioHeight = 9;
        int screenWidthPixels = ScreenUtils.getScreenWidthPixels(getContext());
        int playerHeight = (int) (screenWidthPixels / (float)aspectRatioWidth) * aspectRatioHeight;
        ViewGroup.LayoutParams layoutParams = player.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = playerHeight;
        player.setLayoutParams(layoutParams);
    }

    public void playCloudObject(FragmentActivity activity, final CloudObject cloudObject, String videoName){
        // A null object returns before any field changes, so activity and controller keep their
        // earlier values.
        if(cloudObject == null)return;
        this.activity = activity;
        // Each call makes a new helper bound to the given activity, and it starts disabled.
        controller = new OrientationHelper(activity, player);
        controller.setEnabled(false);
        loadThumbnail(cloudObject.getScreenshot());
        VideoItem item = buildVideoItem(videoName, cloudObject.getHttphd(), cloudObject.getHttp());
        player.playVideoItem(item, false, item.getName());
        player.bindViews();
    }

    /**
     * The HD entry is always added, even when httphd is empty. SD is added only for a non-empty
     * http, so an empty http leaves a one-entry list with HD first.
     */
    private VideoItem buildVideoItem(String videoName, String httphd, String http) {
        VideoItem videoItem = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> list = new ArrayList<>();
        ClarityItem item = new ClarityItem();
        item.setType("HD");
        item.setUrl(httphd);
        item.setClarityString(getContext().getString(R.string.clarity_HD));
        list.add(item);
        if (!StringUtils3.isEmpty(http)) {
            item = new ClarityItem();
            item.setType("SD");
            item.setUrl(http);
            item.setClarityString(getContext().getString(R.string.clarity_SD));
            list.add(item);
        }
        address.setCarityList(list);
        videoItem.setAddress(address);
        videoItem.setName(videoName);
        return videoItem;
    }

    /**
     * When not playing, the position is stored as the start offset and playback is started, so it
     * begins there. When already playing, it seeks directly.
     */
    public void seekTo(long progress){
        if(player != null){
            if(!player.isInPlayingState()){
                player.setSeekOnStart(progress);
                player.startPlayLogic();
            }else{
                player.seekTo(progress);
            }
        }
    }

    /**
     * Reset happens only while the player is in a playing state; otherwise the call does nothing.
     */
    public void stopPlayback() {
        if (player != null && player.isInPlayingState()) {
            player.onPlayerReset();
        }
    }

    public void pausePlayback() {
        if(player != null){
            player.onPlayerResumed();
        }
    }

    /**
     * controller is null if playCloudObject never ran, hence the check. player is always released
     * first.
     */
    public void releasePlayer(){
        player.release();
        if(controller != null){
            controller.releaseListener();
        }
    }

    /**
     * 缩略图
     *
     * @param fromUrl
     */
    private void loadThumbnail(String fromUrl) {
        // A blank URL returns without touching the thumbnail layout. Otherwise the layout is
        // hidden until showThumbnail makes it visible again, and that happens only if a usable
        // bitmap arrives.
        if (StringUtils3.isBlank(fromUrl)) {
            return;
        }
        player.getThumbImageViewLayout().setVisibility(GONE);
        RequestOptions options = null;
        String filePath = PathUtils.getCachedFilePath(fromUrl);
        // With no cache path, the image is loaded from the URL below.
        final File file = StringUtils3.isEmpty(filePath) ? null : new File(filePath);
        // The empty check comes first and short-circuits, so file, which is null in that case, is
        // never dereferenced. A path that is not an existing regular file also falls back to the
        // URL.
        if (StringUtils3.isEmpty(filePath) || !file.isFile()) {
            options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .fallback(R.drawable.ic_default_chat_image).centerCrop();
            Glide.with(this)
                    .asBitmap().apply(options)
                    .load(fromUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // A null or recycled bitmap is dropped, so the thumbnail layout stays hidden.
                    if (resource != null && !resource.isRecycled()) {
                        showThumbnail(resource);
                    }
                }
            });

        } else {
            // Same options as the URL branch; only the load source differs, here the cached file.
            options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .fallback(R.drawable.ic_default_chat_image).centerCrop();
            Glide.with(this)
                    .asBitmap().apply(options)
                    .load(file).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (resource != null && !resource.isRecycled()) {
                        showThumbnail(resource);
                    }
                }
            });

        }
    }

    /**
     * Landscape bitmaps are scaled to the screen width and all others, squares included, to the
     * screen height. For example, 1280x720 on a 1080-pixel-wide screen gives a scale of 0.84375,
     * so the image is 1080 wide and about 608 high.
     */
    private void showThumbnail(Bitmap resource) {
        if (resource == null) {
            return;
        }
        int srcWid = resource.getWidth();
        int srcHei = resource.getHeight();
        float scale;
        if (srcWid > srcHei) {
            scale = (float) ScreenUtils.getScreenWidthPixels(getContext()) / srcWid;//宽度缩放比例
        } else {
            scale = (float) ScreenUtils.getScreenHeightPixels(getContext()) / srcHei;//高度缩放比例
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap scaleBitmap = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight(), matrix, true);
        // The cover keeps the scaled bitmap's exact size and is centered in a fresh wrapper
        // layout, which then becomes the player's thumbnail view.
        RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(scaleBitmap.getWidth(), scaleBitmap.getHeight());
        relLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout relParentLayout = new RelativeLayout(getContext());
        ImageView coverIv = new ImageView(getContext());
        coverIv.setImageBitmap(scaleBitmap);
        coverIv.setLayoutParams(relLayoutParams);
        relParentLayout.addView(coverIv);
        player.setThumbImageView(relParentLayout);
        player.getThumbImageViewLayout().setVisibility(VISIBLE);
    }

    /**
     * Passed to the player through the config builder in initView.
     */
    public class PlayerEventListener extends VideoAllCallBack {
        @Override
        public void onQuitFullscreen(String url, Object... objects) {
            if (controller != null) {
                controller.toggleOrientation();
            }
        }

        @Override
        public void onPrepared(String url, Object... objects) {
            super.onPrepared(url, objects);
        }
    }

    /**
     * Passed to the player through the config builder as its progress callback.
     */
    public class ProgressListener extends BaseProgressCallback {


        @Override
        public void onProgress(int percent, int currPos, int duration) {
            if (listener != null) {
                listener.onProgress(currPos, duration);
            }
        }
    }
}
