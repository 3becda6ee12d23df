package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.video.upload.VideoUploadManager;

/**
 * A video in a chat bubble: its cover, which also shows the progress of the video's upload.
 */
public class AutoVideoView extends FrameLayout {
    /** Which side of the chat the bubble is on. */
    public enum TYPE {TYPE_CHAT_LEFT, TYPE_CHAT_RIGHT}

    public AutoVideoCoverView coverView;
    private TYPE type = TYPE.TYPE_CHAT_LEFT;

    public AutoVideoView(Context context) {
        this(context, null);
    }

    public AutoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverView = new AutoVideoCoverView(context);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public TYPE getType() {
        return type;
    }

    /** The upload the cover shows the progress of (null when none). */
    public void setVideoInfo(VideoUploadManager.VideoTask task) {
        coverView.setVideoInfo(task);
    }
}
