package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.widget.TextView;

import com.elnoren.mobile.group.DynamicRecommend;

import app.net.http2.DisplayUtils;

/**
 * The line over a recommended item of the shared-note feed: what is recommended.
 */
public class ShareDynamicItemTopView extends TextView {

    public ShareDynamicItemTopView(Context context) {
        super(context);
        int padding = DisplayUtils.dp2px(context, 15);
        setPadding(padding, padding / 2, padding, padding / 2);
    }

    public void setDynamicRecommendInfo(DynamicRecommend recommend) {
        setText("推荐：" + ShareDynamicRecommendItemView.nameOf(recommend));
    }
}
