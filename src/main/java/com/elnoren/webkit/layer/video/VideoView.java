package com.elnoren.webkit.layer.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.player.resource.model.VideoData;

import app.video.holder.VideoViewHolder;

/**
 * The one inline player of video attachments in an editor or page, shared by their holders
 * (VideoViewHolder): plays the best address of the video data with controls and tells its
 * listener when the video ends or is held.
 */
public class VideoView extends FrameLayout {

    public android.widget.VideoView player;
    public VideoViewHolder videoViewHolder;
    public VideoViewListener listener;
    public Attachment attachment;
    public String title;

    public VideoView(Context context) {
        super(context);
        player = new android.widget.VideoView(context);
        player.setMediaController(new MediaController(context));
        player.setOnCompletionListener(mp -> notifyComplete());
        player.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onLongPress();
            }
            return listener != null;
        });
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public VideoViewHolder getVideoViewHolder() {
        return videoViewHolder;
    }

    public void setVideoViewHolder(VideoViewHolder holder) {
        this.videoViewHolder = holder;
    }

    public void setVideoViewListener(VideoViewListener listener) {
        this.listener = listener;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    /** Plays the HD address, else the normal, else the small one. */
    public void playVideo(VideoData data, String title) {
        this.title = title;
        if (data == null) {
            return;
        }
        String url = !TextUtils.isEmpty(data.getHd()) ? data.getHd() : !TextUtils.isEmpty(data.getMd()) ? data.getMd() : data.getSd();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        player.setVideoURI(Uri.parse(url));
        player.start();
    }

    public void stopPlayback() {
        player.stopPlayback();
    }

    public void pauseIfPlaying() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    /** Pauses a playing video; true when it was playing. */
    public boolean tryPauseVideo() {
        boolean playing = player.isPlaying();
        pauseIfPlaying();
        return playing;
    }

    /** Ends the video as if it had played to the end. */
    public void notifyComplete() {
        player.stopPlayback();
        if (listener != null) {
            listener.onComplete();
        }
    }

    /** Goes on playing on the screen (context) the holder is in again. */
    public void share(Context context) {
        if (context == getContext() && !player.isPlaying()) {
            player.start();
        }
    }

    public void release() {
        player.stopPlayback();
        player.setOnCompletionListener((MediaPlayer.OnCompletionListener) null);
        listener = null;
        videoViewHolder = null;
    }

    public interface VideoViewListener {
        void onComplete();

        void onLongPress();
    }
}
