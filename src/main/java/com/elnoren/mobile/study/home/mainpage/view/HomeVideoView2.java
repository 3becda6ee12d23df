/*
 * Shows up to four video columns in a fixed layout: the constructor inflates the layout, looks up
 * four item slots and works out the thumbnail size once, then bindColumns fills one slot per
 * column with a title, a joined subtitle and a sized thumbnail with a duration. Clicks on a bound
 * slot go to the ColumnListener given to setListener, which may be set before or after binding
 * because the click handler reads the field only when tapped.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendVideo;

import app.net.http2.DisplayUtils;
import app.util2.ImageUrls;
import app.home.mainpage.callback.ColumnListener;

import java.util.List;

public class HomeVideoView2 extends ConstraintLayout {
    public View firstItem;
    public View secondItem;
    public View thirdItem;
    public View fourthItem;
    /**
     * Width of each of two side-by-side thumbnails: the screen width minus 30dp of outer space and
     * one divider, halved. For example, a 1080px screen at density 3 with a 30px divider gives
     * (1080 - 90 - 30) / 2 = 480.
     */
    public int itemWidth;
    public int imageHeight;
    public ColumnListener listener;

    public void setListener(ColumnListener listener) {
        this.listener = listener;
    }

    public HomeVideoView2(Context context) {
        this(context, null);
    }

    public HomeVideoView2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeVideoView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.home_video_style2, this);
        firstItem = findViewById(R.id.item1);
        secondItem = findViewById(R.id.item2);
        thirdItem = findViewById(R.id.item3);
        fourthItem = findViewById(R.id.item4);
        int width = DisplayUtils.getScreenWidth(getContext());
        itemWidth = (width - DisplayUtils.dpToPx(getContext(), 30) - (int) getResources().getDimension(R.dimen.home_image_divider)) / 2;
        imageHeight = (int) getResources().getDimension(R.dimen.home_image_Medium_height);
    }

    public void bindColumns(List<ColumnData> columns) {
        if (columns == null || columns.isEmpty()) return;
        View[] items = new View[4];
        items[0] = firstItem;
        items[1] = secondItem;
        items[2] = thirdItem;
        items[3] = fourthItem;
        // Columns past the fourth are dropped because there are only four slots; with fewer than
        // four, the unused slots are not touched and keep their earlier content and click handler.
        if (columns.size() > 4) {
            columns = columns.subList(0, 4);
        }
        for (int i = 0; i < columns.size(); i++) {
            final ColumnData column = columns.get(i);
            // A null column skips its slot entirely, including the click handler, but the index
            // still advances so later columns keep their positions.
            if (column == null) continue;
            View item = items[i];
            HomeVideoImageView imageView = item.findViewById(R.id.v_video);
            AppCompatTextView titleView = item.findViewById(R.id.tv_title);
            AppCompatTextView contentView = item.findViewById(R.id.tv_content1);
            // The click handler is attached before the info check, so a column with no info still
            // reports clicks.
            bindClickListener(item, column);
            ColumnInfo columnInfo = column.getInfo();
            // A column without info skips the rest of its slot's binding; later columns still bind.
            if (columnInfo == null) continue;
            titleView.setText(columnInfo.getField1());
            contentView.setText(columnInfo.getField2() + " " + columnInfo.getField3());
            String durationText = columnInfo.getField4();
            String thumb = columnInfo.getThumb();
            // The URL is rewritten to request the size computed in initViews, so every slot asks
            // for the same dimensions.
            thumb = getThumbnailUrl(thumb, itemWidth, imageHeight);
            RecommendVideo video = new RecommendVideo();
            video.setImageUrl(thumb);
            video.setDuration(durationText);
            imageView.bind(video);
        }
    }

    private String getThumbnailUrl(String url, int width, int height) {
        return ImageUrls.toSizedUrlWithMode(url, width, height, 1);
    }

    private void bindClickListener(View view, final ColumnData column) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColumnClick(column);
                }
            }
        });
    }
}
