/*
 * An image view that logs every visibility change, together with whether it is now visible and its
 * current size, under the OnlineCourseSurfaceView tag.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import app.log.Logger;

public class OnlineCourseCoverImageView extends AppCompatImageView {
    public OnlineCourseCoverImageView(Context context) {
        super(context);

    }

    public OnlineCourseCoverImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The size is read right after the change, before any relayout it causes.
        Logger.info("OnlineCourseSurfaceView", "imageView-visivility:" + (visibility==VISIBLE) + "  " + getWidth() + "," + getHeight());
    }
}
