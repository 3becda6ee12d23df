/*
 * Inflates a cover layout into the frame and binds a RecommendVideo to it: Glide loads the image
 * URL into the cover, and the duration text is set and hidden when empty.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendVideo;

/**
 * A video's cover on the home page: the image, a play mark over it and the duration in its corner
 * (hidden when the video has none).
 */
public class HomeVideoImageView extends FrameLayout {

    public ImageView coverView;
    public TextView durationView;

    public HomeVideoImageView(Context context) {
        this(context, null);
    }

    public HomeVideoImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeVideoImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this view, so the findViewById calls below find the layout's children.
        inflate(context, R.layout.home_video_image, this);
        coverView = findViewById(R.id.iv_cover);
        durationView = findViewById(R.id.tv_duration);
    }

    public void bind(RecommendVideo video) {
        // A null video leaves the previous cover and duration in place.
        if (video == null) {
            return;
        }
        Glide.with(getContext()).load(video.getImageUrl()).into(coverView);
        String duration = video.getDuration();
        durationView.setText(duration);
        // TextUtils.isEmpty treats null and "" alike, and both hide the label.
        durationView.setVisibility(TextUtils.isEmpty(duration) ? View.GONE : View.VISIBLE);
    }
}
