/*
 * Stacks a play mark centred over an AutoVideoView in a frame. bindVideo chooses the bubble side
 * from the message direction and loads a cover image into the video view. It returns false when
 * neither URL is available.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.hyphenate.chat.EMMessage;

/**
 * The bubble of a video message: the video's cover with a play mark over it.
 */
public class VideoMessageView extends FrameLayout {
    /**
     * The play mark sits in this class's own coverView field. The cover picture goes into
     * videoView.coverView, which is a different view.
     */
    public AutoVideoView videoView;
    public ImageView coverView;

    public VideoMessageView(Context context) {
        this(context, null);
    }

    public VideoMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new AutoVideoView(context);
        addView(videoView);
        coverView = new ImageView(context);
        // This is added after the video view, so the play icon draws above it. Its centre gravity
        // keeps it in the middle of the frame.
        coverView.setImageResource(R.drawable.ic_play_tag);
        addView(coverView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Shows the video of a message; false when it has no cover to show. */
    public boolean bindVideo(EMMessage message, String remoteUrl, AttVideo video) {
        // Messages this device sent take the right-side chat type; all others take the left-side
        // type.
        videoView.setType(message.direct() == EMMessage.Direct.SEND ? AutoVideoView.TYPE.TYPE_CHAT_RIGHT : AutoVideoView.TYPE.TYPE_CHAT_LEFT);
        // The attachment's cover URL is tried first. When the attachment is null or has no cover,
        // remoteUrl is used instead.
        String cover = video != null ? video.getCoverUrl() : null;
        if (TextUtils.isEmpty(cover)) {
            cover = remoteUrl;
        }
        if (TextUtils.isEmpty(cover)) {
            // When both sources are empty, nothing is loaded, so the caller has to handle the case
            // with no cover.
            return false;
        }
        Glide.with(getContext()).load(cover).into(videoView.coverView);
        return true;
    }
}
