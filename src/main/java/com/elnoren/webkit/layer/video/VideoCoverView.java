/*
 * A FrameLayout that builds its own children in code: a cropped cover image, a centered play
 * button, a length label at the bottom end and a centered upload-progress label. setVideoInfo
 * fills the image and the length from an AttVideo. setUploadInfo swaps the play button for a
 * percentage while an upload is under way. Taps on the play button go to the PlayListener if one
 * is set.
 */
package com.elnoren.webkit.layer.video;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.webkit.layer.bean.AttVideoUploadInfo;

import java.util.Locale;

/**
 * The cover of a video in a web page: its picture, a play button and its length; while the video
 * is still uploading, the upload progress instead of the play button.
 */
public class VideoCoverView extends FrameLayout {

    /** Told when the user asks to play the video, and when it starts playing. */
    public interface PlayListener {
        void onPlayClick();

        void onVideoPlay();
    }

    private final ImageView cover;
    private final TextView playButton;
    private final TextView lengthText;
    private final TextView uploadText;
    private PlayListener playListener;
    private AttVideo video;

    public VideoCoverView(Context context) {
        this(context, null);
    }

    public VideoCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are added in drawing order, so the upload label, added last, sits above the
        // play button at the same center.
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playButton = new TextView(context);
        playButton.setText("\u25B6");
        playButton.setTextColor(Color.WHITE);
        playButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        lengthText = new TextView(context);
        lengthText.setTextColor(Color.WHITE);
        lengthText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        // The 8 dp margin is converted to pixels for this screen; at density 2, for example, it is
        // 16 px on each side.
        int m = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        lp.setMargins(m, m, m, m);
        addView(lengthText, lp);
        uploadText = new TextView(context);
        uploadText.setTextColor(Color.WHITE);
        uploadText.setVisibility(GONE);
        addView(uploadText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playListener != null) {
                    playListener.onPlayClick();
                }
            }
        });
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    /** Shows a video's cover and length. */
    public void setVideoInfo(AttVideo video) {
        this.video = video;
        // A null video is stored but nothing on screen is cleared, so the previous cover and
        // length stay visible; an empty cover URL likewise leaves the old image.
        if (video == null) {
            return;
        }
        if (!TextUtils.isEmpty(video.getCoverUrl())) {
            Glide.with(getContext()).load(video.getCoverUrl()).into(cover);
        }
        lengthText.setText(formatLength(video.getVideoLength()));
    }

    public AttVideo getVideoInfo() {
        return video;
    }

    /** Shows how far the upload of the video has come (sent of total bytes); done shows play again. */
    public void setUploadInfo(AttVideoUploadInfo info) {
        // No info, a size of zero or less, or all bytes sent all count as finished and bring the
        // play button back.
        if (info == null || info.getSize() <= 0 || info.getLength() >= info.getSize()) {
            uploadText.setVisibility(GONE);
            playButton.setVisibility(VISIBLE);
            return;
        }
        // Multiplies in long arithmetic before dividing, so large byte counts don't overflow, and
        // the result truncates; 512 of 2048 bytes gives 25%.
        int percent = (int) (info.getLength() * 100 / info.getSize());
        uploadText.setText(percent + "%");
        uploadText.setVisibility(VISIBLE);
        playButton.setVisibility(GONE);
    }

    /** Seconds as m:ss or h:mm:ss. */
    static String formatLength(long seconds) {
        // Zero or negative lengths show no text. For 3725 s, h = 1, m = 2 and s = 5, giving
        // "1:02:05"; 65 s gives "1:05". Locale.US keeps the digits plain ASCII.
        if (seconds <= 0) {
            return "";
        }
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }
}
