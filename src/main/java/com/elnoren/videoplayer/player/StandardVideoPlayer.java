package com.elnoren.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.videoplayer.base.ABSVideoPlayer;

/**
 * The standard player of the family: the base controls and fullscreen, plus the hook that puts
 * danmaku back in line with playback.
 */
public class StandardVideoPlayer extends ABSVideoPlayer {

    public StandardVideoPlayer(Context context) {
        super(context);
    }

    public StandardVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    /** Brings the danmaku in line with the play state again, e.g. once its room is joined. */
    public void refreshDanmu() {
        onDanmuStateChange();
    }
}
