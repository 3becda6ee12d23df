/*
 * A full-screen activity that plays one VideoItem through a VideoView. onCreate reads the item and
 * the exit flag from the intent and picks the address with playUrl. It then either shows the error
 * text or starts playback, resuming at a saved position. onPause records the position while the
 * video plays, onSaveInstanceState stores it under "position", onCreate reads it back after
 * recreation, and onDestroy stops playback.
 */
package com.elnoren.videoplayer.simple;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnoren.mobile.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoItem;

import java.util.List;

/**
 * Plays one video full screen: the course intro video or a cloud-disk video of a course task.
 * Extras: "videoItem" (a {@link VideoItem}; its first clarity with an address is played) and
 * "videoCompleteExist" (close the screen when the video ends).
 */
public class ExtendPlayerActivity extends Activity {

    public static final String EXTRA_VIDEO_ITEM = "videoItem";
    public static final String EXTRA_COMPLETE_EXIT = "videoCompleteExist";

    private VideoView videoView;
    private TextView errorView;
    private VideoItem videoItem;
    private boolean exitOnComplete;
    /**
     * Playback position in milliseconds from VideoView. It is set on pause and restored from the
     * saved state, so a recreated screen resumes there.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extend_player);
        videoView = findViewById(R.id.extend_video_view);
        errorView = findViewById(R.id.extend_player_error);
        TextView titleView = findViewById(R.id.extend_player_title);
        findViewById(R.id.extend_player_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without extras, the item and the flag keep their defaults of null and false, so the
        // screen shows only the error text.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoItem = extras.getParcelable(EXTRA_VIDEO_ITEM);
            exitOnComplete = extras.getBoolean(EXTRA_COMPLETE_EXIT, false);
        }
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position", 0);
        }
        String url = playUrl(videoItem);
        if (videoItem != null) {
            titleView.setText(videoItem.getName());
        }
        // With no usable address, the error is shown and no listeners or URI are set on the video
        // view.
        if (TextUtils.isEmpty(url)) {
            showError();
            return;
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (exitOnComplete) {
                    finish();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showError();
                // Returning true marks the error as handled, so the completion listener is not
                // called afterwards and the screen does not close on errors.
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(url));
        // Zero means a fresh start or no saved position, so no seek is needed.
        if (position > 0) {
            videoView.seekTo(position);
        }
        videoView.start();
    }

    /** The address of the first clarity that has one (HD comes first), or null. */
    public static String playUrl(VideoItem item) {
        // Walks the clarity list in order, skipping null entries and empty URLs; for example,
        // [null, empty URL, "u"] returns "u". Any missing link in the chain (item, address or
        // list) gives null.
        if (item == null || item.getAddress() == null) {
            return null;
        }
        List<ClarityItem> list = item.getAddress().getCarityList();
        if (list == null) {
            return null;
        }
        for (ClarityItem c : list) {
            if (c != null && !TextUtils.isEmpty(c.getUrl())) {
                return c.getUrl();
            }
        }
        return null;
    }

    private void showError() {
        errorView.setVisibility(View.VISIBLE);
    }

    public VideoItem getVideoItem() {
        return videoItem;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video updates the position, so pausing an already paused video keeps the
        // position saved earlier.
        if (videoView != null && videoView.isPlaying()) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Stops playback before the activity is torn down so the media player is released.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
