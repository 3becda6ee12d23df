/*
 * A translucent overlay that inflates a layout holding one icon and spins it. show starts an
 * endless one-second linear rotation around the icon's center and makes the overlay visible. hide
 * clears the rotation and sets the overlay to GONE. The spinning flag keeps show from restarting a
 * rotation that is already running.
 */
package com.elnoren.webkit.layer.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnoren.mobile.R;

public class UploadWaitingView extends FrameLayout {
    private ImageView iconView;
    private RotateAnimation rotateAnimation;
    private boolean spinning;

    public UploadWaitingView(Context context) {
        this(context, null);
    }

    public UploadWaitingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadWaitingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        setBackgroundColor(Color.parseColor("#26000000"));
        LayoutInflater.from(getContext()).inflate(R.layout.webview_video_waiting, this);
        iconView = (ImageView) findViewById(R.id.iv_waiting);
    }

    /**
     * The animation is cleared only while spinning; the view is set to GONE in either case.
     */
    public void hide() {
        if (spinning){
            iconView.clearAnimation();
        }
        setVisibility(View.GONE);
        spinning = false;
    }

    public void show(){
        // An early return makes repeated show calls cost nothing and keeps the spin from jumping
        // back to 0.
        if (spinning){
            return;
        }
        if (rotateAnimation == null){
            // The animation is built once and reused. It runs from 0 to 359 so that the restart
            // frame does not repeat 0, which equals 360.
            rotateAnimation = new RotateAnimation(0,359,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
        }

        iconView.startAnimation(rotateAnimation);
        setVisibility(View.VISIBLE);
        spinning = true;
    }
}
