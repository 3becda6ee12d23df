/*
 * A black FrameLayout that shows a web-layer video attachment as a cover view placed over an empty
 * container that later holds a player. setAttachmentDom supplies the data and the orientation. A
 * play click on the cover asks the VideoListener for playable data through a callback. A result of
 * 1 hides the cover and plays the video in a VideoView made by a VideoViewHolder. Completion, or
 * the callback registered on the holder, shows the cover again, and long presses inside the player
 * go to this view's long-click listener.
 */
package com.elnoren.webkit.layer.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.webkit.layer.bean.AttDom;
import com.elnoren.webkit.layer.bean.AttVideoUploadInfo;
import com.elnoren.mobile.player.resource.model.VideoData;
import com.elnoren.webkit.layer.video.VideoCoverView;
import com.elnoren.webkit.layer.video.VideoView;

import app.lifecycle.AppManager;
import app.video.holder.VideoViewHolder;
import app.widget.ToastUtils2;

public class AttVideoDomView extends FrameLayout implements VideoCoverView.PlayListener  {
    private FrameLayout container;
    private VideoCoverView coverView;
    private VideoView videoView;
    /**
     * Created on the first loadVideo call and kept for every later play on this view.
     */
    private VideoViewHolder videoHelper;
    private AttDom attDom;
    private VideoListener videoListener;
    /**
     * Kept so long presses raised by the player, not only by this view, reach the same listener.
     */
    private View.OnLongClickListener longClickListener;
    private boolean portrait;

    public AttVideoDomView(@NonNull Context context) {
        this(context, null);
    }

    public AttVideoDomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttVideoDomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    /**
     * The container is added before the cover, so the cover draws above any player later placed in
     * the container.
     */
    private void initViews(){
        container = new FrameLayout(getContext());
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        coverView = new VideoCoverView(getContext());
        addView(coverView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);
    }

    /**
     * If attDom or its attachment is null, the orientation and cover keep their values from the
     * previous call. A player that already exists is given the new attachment too.
     */
    public void setAttachmentDom(AttDom attDom) {
        this.attDom = attDom;
        if (this.attDom != null && this.attDom.getAttachment() != null){
            AttVideo att_video = this.attDom.getAttachment().getAtt_video();
            // Orientation comes from the source size: 720x1280 is portrait, and equal sides count
            // as landscape. Without a video model the view counts as landscape.
            portrait = att_video != null && att_video.getVideoWidth() < att_video.getVideoHeight();
            coverView.setVideoInfo(att_video);
            coverView.setPlayListener(this);
            if (videoView != null){
                videoView.setAttachment(this.attDom.getAttachment());
            }
        }
    }

    public AttDom getAttachmentDom() {
        return attDom;
    }

    /** The video has its DOM data and bounds, so its width can be read. */
    public boolean isPrepared() {
        return attDom != null && attDom.getDomBounds() != null;
    }

    /**
     * Returns 0 without attDom. With attDom but no bounds, the call on the null bounds throws, so
     * check isPrepared first.
     */
    public int getVideoWidth() {
        return attDom != null ? attDom.getDomBounds().getWidth() : 0;
    }


    /**
     * Stores the listener as well as registering it, so VideoEventListener.onLongPress can invoke
     * it with this view.
     */
    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        this.longClickListener = l;
        super.setOnLongClickListener(l);
    }

    /**
     * Uses the video file title first, then the att_dalnetia name, else an empty string. It
     * expects attDom and its attachment to be non-null.
     */
    private String getVideoTitle(){
        Attachment attachment = attDom.getAttachment();
        return  attachment.getAtt_video() != null ? attachment.getAtt_video().getFileTitle() :
                attachment.getAtt_dalnetia() != null ? attachment.getAtt_dalnetia().getName() : "";
    }

    public void setUploadInfo(AttVideoUploadInfo uploadInfo){
        if (coverView != null){
            coverView.setUploadInfo(uploadInfo);
        }
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Nothing happens without a listener or attDom. Null data is ignored, and a result other than
     * 1 shows the returned message as a toast instead of playing.
     */
    @Override
    public void onPlayClick() {
        if (videoListener != null && attDom != null){
            videoListener.requestVideoData(attDom.getAttachment(), new VideoListener.VideoDataCallback() {
                @Override
                public void onVideoData(VideoData videoData) {
                    if (videoData != null) {
                        if (videoData.getResult() == 1) {
                            loadVideo(videoData);
                        } else {
                            ToastUtils2.showToast(AppManager.getInstance().getApp(), videoData.getMsg());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onVideoPlay() {
        if (videoListener != null && attDom!= null){
            videoListener.onVideoPlay(attDom.getAttachment());
        }
    }

    /**
     * The cover is hidden before anything else. When the holder is not in use, a new VideoView is
     * created and added to the container. Otherwise the current videoView is reused. That
     * reference is null after the holder's callback has run, and then nothing plays.
     */
    private void loadVideo(VideoData videoData){
        coverView.setVisibility(View.GONE);
        if (videoHelper == null){
            videoHelper = new VideoViewHolder();
            // This callback shows the cover again and drops the player reference, so the next play
            // must create a new view.
            videoHelper.setListener(() -> {
                coverView.setVisibility(View.VISIBLE);
                videoView = null;
            });
        }
        if (!videoHelper.isInUse()){
            videoView = videoHelper.createVideoView(getContext());
            ViewGroup.LayoutParams videoLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(videoView, videoLayoutParams);
        }
        String videoTitle = getVideoTitle();
        if (videoView != null){
            videoView.setVideoViewListener(new VideoEventListener());
            videoView.setAttachment(attDom == null ? null : attDom.getAttachment());
            // Stopping first makes a reused player restart with the new data instead of continuing
            // the old stream.
            videoView.stopPlayback();
            videoView.playVideo(videoData, videoTitle);
            videoView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isPortrait() {
        return portrait;
    }

    public class VideoEventListener implements VideoView.VideoViewListener {

        /**
         * The player is hidden, not removed, and the cover returns so a later click can load the
         * video again.
         */
        @Override
        public void onComplete() {
            if (videoView != null){
                videoView.setVisibility(View.GONE);
            }
            coverView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLongPress() {
            if (longClickListener != null){
                longClickListener.onLongClick(AttVideoDomView.this);
            }
        }
    }

    /**
     * The host fetches playable data and answers through the callback. onVideoPlay relays the
     * cover's play event with the attachment.
     */
    public interface VideoListener {
        void requestVideoData(Attachment attachment, VideoDataCallback callback);
        void onVideoPlay(Attachment attachment);

        interface VideoDataCallback {
            void onVideoData(VideoData videoData);
        }
    }
}
