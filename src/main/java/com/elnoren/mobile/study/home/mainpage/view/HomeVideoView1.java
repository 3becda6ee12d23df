/*
 * Shows the first ColumnData of a list as a video card. A click on the card passes that column to
 * the ColumnListener, the title comes from field1, and the detail line joins field2 and field3
 * with a space. The cover URL is sized to the screen width less 30 dp and the maximum image
 * height, then bound through HomeVideoImageView with field4 as the duration.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendVideo;

import app.home.mainpage.callback.ColumnListener;
import app.net.http2.DisplayUtils;
import app.util2.ImageUrls;

import java.util.List;

/**
 * Home card of video style 1: the first video column shown large, across the card, with its title
 * and details (field2 and field3) below and its duration (field4) on the cover.
 */
public class HomeVideoView1 extends LinearLayout {
    public HomeVideoImageView imageView;
    public AppCompatTextView titleView;
    public AppCompatTextView contentView;
    /**
     * Read when the click happens, so a listener set after bindColumns still receives clicks.
     */
    public ColumnListener listener;

    public HomeVideoView1(Context context) {
        this(context, null);
    }

    public HomeVideoView1(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeVideoView1(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        inflate(context, R.layout.home_video_style1, this);
        imageView = findViewById(R.id.v_video);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content1);
    }

    public void setListener(ColumnListener listener) {
        this.listener = listener;
    }

    /** Shows the first column; a null or empty list keeps what is shown. */
    public void bindColumns(List<ColumnData> columns) {
        // Only the first column is used, and later entries are ignored.
        if (columns == null || columns.isEmpty() || columns.get(0) == null) {
            return;
        }
        final ColumnData column = columns.get(0);
        // The click listener is set before the info check, so a column without info is still
        // clickable while the texts keep their previous values.
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onColumnClick(column);
            }
        });
        ColumnInfo info = column.getInfo();
        if (info == null) {
            return;
        }
        titleView.setText(info.getField1());
        contentView.setText(info.getField2() + " " + info.getField3());
        // For example, a 1080 px screen at density 3 gives 1080 - 90 = 990 px.
        int width = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dpToPx(getContext(), 30);
        int height = (int) getResources().getDimension(R.dimen.home_image_max_height);
        // A new RecommendVideo carries the sized URL and the duration into the shared cover view.
        RecommendVideo video = new RecommendVideo();
        video.setImageUrl(ImageUrls.toSizedUrlWithMode(info.getThumb(), width, height, 1));
        video.setDuration(info.getField4());
        imageView.bind(video);
    }
}
