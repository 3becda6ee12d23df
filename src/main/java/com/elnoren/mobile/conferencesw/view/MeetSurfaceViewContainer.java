/*
 * Hosts one tracked TextureView for a video tile and remembers it, so callers can check whether a
 * given video is already shown here. addSurfaceView records the view and inserts it beneath the
 * other children. removeSurface and removeView take it out and clear the reference.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class MeetSurfaceViewContainer extends RelativeLayout{
    public OnlineCourseCoverImageView coverImage;
    public TextureView surfaceView;

    public MeetSurfaceViewContainer(Context context) {
        super(context);
    }

    public MeetSurfaceViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetSurfaceViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addSurfaceView(TextureView surfaceView, ViewGroup.LayoutParams params){
        this.surfaceView = surfaceView;
        // Index 0 draws the video below any other children. addView throws IllegalStateException
        // while the view still has a parent, so callers must detach it first.
        super.addView(surfaceView, 0, params);
    }

    public TextureView getMeetingSurfaceView(){
        return surfaceView;
    }

    @Override
    public void removeView(View child) {
        super.removeView(child);
        // Clearing the field keeps getMeetingSurfaceView from returning a view that is no longer a
        // child.
        if(child == surfaceView){
            surfaceView = null;
        }
    }

    @Override
    public void removeViewInLayout(View view) {
        super.removeViewInLayout(view);
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
    }

    public void removeSurface(){
        if(surfaceView != null){ // 确保视图是正常的才去回收处理
            removeView(surfaceView);
        }
    }
}
