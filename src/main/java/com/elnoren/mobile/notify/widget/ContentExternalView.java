/*
 * Row view for an external reading list that inflates item_externallistview into itself and binds
 * an ExternalReadListInfo's icon and name into the avatar and name views found there.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.ExternalReadListInfo;
import com.fanzhou.widget.CircleImageView;

import app.util2.ImageLoader2;

/**
 * 外部阅读列表项：头像与名称
 */
public class ContentExternalView extends RelativeLayout implements View.OnClickListener {

    public TextView nameView;
    public CircleImageView avatarView;
    public ExternalReadListInfo info;
    public Context context;

    public ContentExternalView(Context context) {
        this(context, null);
        this.context = context;
    }

    public ContentExternalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_externallistview, this);
        avatarView = (CircleImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
    }

    /**
     * Stores info, runs the resetView hook, then loads the icon with the default head portrait as
     * placeholder; info must not be null, since its getters are called directly.
     */
    public void setExternalText(ExternalReadListInfo info) {
        this.info = info;
        resetView();
        ImageLoader2.loadImage(context, info.getIcon(), avatarView, R.drawable.icon_user_head_portrait);
        nameView.setText(info.getName());
    }


    /**
     * Empty hook that runs before each bind.
     */
    public void resetView() {
    }

    /**
     * Click handler with no body; this class never registers the view as its own listener.
     */
    @Override
    public void onClick(View v) {
    }
}
