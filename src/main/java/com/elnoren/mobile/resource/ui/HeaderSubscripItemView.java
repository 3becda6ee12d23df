/*
 * Builds four equal-width text items in a horizontal row from a fixed array of labels. Each item's
 * click listener captures its position, and onItemClick maps that position to one listener method,
 * so the label array and the if chain must stay in the same order.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The row of entries at the head of the collection: study room, frequently used, downloads and
 * the cloud disk; a tap reaches the matching method of the listener.
 */
public class HeaderSubscripItemView extends LinearLayout {

    public interface OnItemClickListener {
        void onStudyRoomClick();

        void onCommonUseClick();

        void onDownloadClick();

        void onCloudClick();
    }

    private OnItemClickListener listener;

    public HeaderSubscripItemView(Context context) {
        this(context, null);
    }

    public HeaderSubscripItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The array order fixes the index: 0 study room, 1 frequently used, 2 downloads, 3 cloud.
        int[] texts = {R.string.add_menu_study_room, R.string.common_use_header, R.string.header_downloads,
                R.string.header_cloud};
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < texts.length; i++) {
            // Copied into a final local so the anonymous listener can capture this item's
            // position.
            final int index = i;
            TextView item = new TextView(context);
            item.setText(texts[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(index);
                }
            });
            // Zero width with weight 1 makes the four items share the row's width equally.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private void onItemClick(int index) {
        // Clicks made before a listener is set are dropped.
        if (listener == null) {
            return;
        }
        if (index == 0) {
            listener.onStudyRoomClick();
        } else if (index == 1) {
            listener.onCommonUseClick();
        } else if (index == 2) {
            listener.onDownloadClick();
        } else {
            // The else branch catches index 3 and any higher index, so a fifth label without its
            // own branch would also call onCloudClick.
            listener.onCloudClick();
        }
    }
}
