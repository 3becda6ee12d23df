package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * The group avatar under the name its list rows use: a {@link GroupCircleHead} that takes either
 * the group's member photos or its logo.
 */
public class GroupHead extends GroupCircleHead {

    public GroupHead(Context context) {
        super(context);
    }

    public GroupHead(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(List<String> photos) {
        setPhotoList(photos);
    }

    public void setImage(String url) {
        setUrl(url);
    }
}
