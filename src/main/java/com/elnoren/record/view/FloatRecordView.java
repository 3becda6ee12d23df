/*
 * Shows a small recording ball in its own window that the user can drag and tap. The constructor
 * gets the window manager and layout parameters, builds a gesture detector and inflates the ball
 * layout into this view. Every touch goes to that detector. A press records where the view sits on
 * screen, a scroll moves the window by the finger's travel from that spot, and a single tap calls
 * the stored click listener. Attaching starts the looping ball animation unless the paused flag
 * was set beforehand, in which case the pause image and text are shown.
 */
package com.elnoren.record.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.libhtmleditor.R;

import app.speech.ScreenUtils;
import app.registry.ServiceRegistry;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 录音时的小悬浮球
 */

public class FloatRecordView extends LinearLayout {

    private ImageView ballView;
    private TextView timeView;
    private AnimationDrawable animation;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams = null;

    public FloatRecordView(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // Parameters from the provider take precedence; a null result falls back to default
        // WindowManager.LayoutParams, so the field is never null after construction.
        layoutParams = ServiceRegistry.getLayoutParamsProvider().getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
        }
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());

        initViews(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The paused flag is read only here, so setPause has to be called before the view is
        // attached to change how it first appears.
        if (!paused) {
            ballView.setBackgroundResource(R.drawable.voice_record_ball_anim);
            animation = (AnimationDrawable) ballView.getBackground();
            animation.setOneShot(false);
            animation.start();
        } else {
            showPausedState();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animation != null) {
            animation.stop();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect outRect = new Rect();
        getWindowVisibleDisplayFrame(outRect);
        int statusBarHeight = outRect.top;
        return gestureDetector.onTouchEvent(event);
    }

    private int downX; // down时悬浮球的x轴位置
    private int downY; // down时悬浮球的y轴位置
    private int statusBarHeight = 0; // 状态栏高度
    private GestureDetector gestureDetector;

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Stores the view's on-screen top-left at touch-down; onScroll adds the finger's total
            // travel to this fixed origin instead of summing per-event deltas.
            int[] location = new int[2];
            inflatedView.getLocationOnScreen(location);
            downX = location[0];
            downY = location[1];
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // 根据触点的x,y轴移动距离，计算出悬浮球从初始位置还要移动多少距离
            float floatX = e2.getRawX() - e1.getRawX();
            // e1 is the down event. Example: down at raw (100, 400), now at (130, 450), status bar
            // 60: floatX = 30 and floatY = 50 - 60 = -10, so the window moves to (downX + 30,
            // downY - 10).
            float floatY = e2.getRawY() - e1.getRawY() - statusBarHeight;
            // 悬浮球的layoutParams
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) inflatedView.getLayoutParams();
            // 悬浮球从down时的位置，位移后的新位置
            layoutParams.x = (int) (downX + floatX);
            layoutParams.y = (int) (downY + floatY);
            // 将变化后的layoutParams更新
            windowManager.updateViewLayout(inflatedView, layoutParams);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (clickListener != null) {
                clickListener.onClick(FloatRecordView.this);
            }
            return true;
        }
    };

    private View inflatedView;

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns the root, so inflatedView is this view;
        // onScroll's cast of its layout params only works once it has been added through
        // WindowManager.
        inflatedView = inflater.inflate(R.layout.voice_recording_ball, this, true);
        ballView = (ImageView) findViewById(R.id.iv);
        timeView = (TextView) findViewById(R.id.tvTime);
    }

    private OnClickListener clickListener;

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is stored here and super is not called, so clicks arrive only through the
        // detector's single-tap callback, with this view as the source.
        clickListener = l;
    }

    /**
     * 是否是暂停状态
     */
    private boolean paused = false;

    /**
     * Only stores the flag; while attached, call showPausedState or startAnimation to change what
     * is shown.
     */
    public void setPause(boolean pause) {
        this.paused = pause;
    }

    public void setText(String text) {
        timeView.setText(text);
    }

    public void startAnimation() {
        ballView.setBackgroundResource(R.drawable.voice_record_ball_anim);
        animation = (AnimationDrawable) ballView.getBackground();
        animation.setOneShot(false);
        animation.start();
    }

    /**
     * ms is an elapsed duration, and formatting in GMT maps it straight to hours, minutes and
     * seconds. Example: 65000 gives "01:05"; 3725000 passes the one-hour cutoff and gives
     * "1:02:05".
     */
    public void updateTime(long ms) {
        SimpleDateFormat formatter;
        if (ms >= 3600000) {
            formatter = new SimpleDateFormat("H:mm:ss");
        } else {
            formatter = new SimpleDateFormat("mm:ss");
        }
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String time = formatter.format(ms);
        timeView.setText(time);
    }

    public void showPausedState() {
        // animation is null when neither attach nor startAnimation has created it.
        if (null != animation)
            animation.stop();
        timeView.setText(R.string.record_continue_record);
        ballView.setBackgroundResource(R.drawable.view_record_pause);
    }
}
