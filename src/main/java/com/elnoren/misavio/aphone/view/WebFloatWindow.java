/*
 * A draggable floating button in a system overlay window above other apps, which reports taps to a
 * WebFloatClickListener. showWithIcon adds it near the right edge of the screen. Touches pass
 * through a GestureDetector that moves the window on a drag and calls the listener on a single
 * tap. showWithIcon must run before remove or any drag, because the window manager and the window
 * layout params are set up there.
 */
package com.elnoren.misavio.aphone.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.speech.ScreenUtils;

public class WebFloatWindow extends FrameLayout {
    public WindowManager windowManager;
    public View floatView;
    public TextView contentText;
    public WebFloatClickListener clickListener;

    public WebFloatWindow(@NonNull Context context) {
        super(context);
        initView();
    }

    public WebFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WebFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with attach set to true returns this FrameLayout, so floatView is the overlay
        // view itself and visibility changes apply to the whole window.
        floatView = LayoutInflater.from(getContext()).inflate(R.layout.web_float_button, this, true);
        contentText = floatView.findViewById(R.id.tv_content);
        floatView.setOnTouchListener(touchListener);
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public void show() {
        floatView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        floatView.setVisibility(View.GONE);
    }

    public WebFloatClickListener getOnClickListener() {
        return clickListener;
    }

    /**
     * An overload kept apart from View's click listener; only the single-tap gesture calls it.
     */
    public void setOnClickListener(WebFloatClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void  showWithIcon(boolean visible, int iconType) {

        // Icon type 1 swaps in the live icon; any other value keeps the layout's background.
        if (iconType == 1) {
            contentText.setBackgroundResource(R.drawable.ic_live_float_button);
        }

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        //设置LayoutParam
        WindowManager.LayoutParams layoutParams=null;
        // TYPE_APPLICATION_OVERLAY is used from API 26 on and TYPE_PHONE before that.
        int type=Build.VERSION.SDK_INT<26?WindowManager.LayoutParams.TYPE_PHONE:WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        // Not focusable and not touch-modal, so the app underneath keeps its keys and any touches
        // outside the button.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,PixelFormat.RGBA_8888);
        layoutParams.gravity=Gravity.LEFT | Gravity.TOP;
        Point pointS = new Point();
        windowManager.getDefaultDisplay().getSize(pointS);
        int screenWidth = pointS.x;
        int screenHeight = pointS.y;
        int statusBarHeight = 0;

        //获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // 获取View的实际宽度
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The button is measured with no limits before it is attached, so its natural width is
        // known when placing it.
        floatView.measure(w, h);
        int floatButtonWidth = floatView.getMeasuredWidth();
        int floatButtonHeight = floatView.getMeasuredHeight();
        // Right-aligned: on a 1080 px wide screen with a 150 px button, x=930. y is 92dp minus the
        // status bar height, measured from the top-left because gravity is left-top.
        layoutParams.x = screenWidth - floatButtonWidth;
        layoutParams.y = (ScreenUtils.dpToPx(getContext(),92) - ScreenUtils.getStatusBarHeight(getContext()));

        // When visible is false the window is still added and then hidden, so a later show works
        // without adding it again.
        windowManager.addView(WebFloatWindow.this, layoutParams);

        if (!visible) {
            hide();
        }
    }

    public boolean isFloatVisible() {
        return floatView.getVisibility() == View.VISIBLE;
    }

    public boolean isFloatVisibleFlag() {
        return floatView.getVisibility() == View.VISIBLE;
    }

    public void remove() {
        // Must follow a showWithIcon call, since windowManager is only assigned there.
        windowManager.removeView(WebFloatWindow.this);
    }

    public GestureDetector gestureDetector;
    public OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };
    public android.view.GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        public int startX;
        public int startY;

        @Override
        public boolean onDown(MotionEvent e) {
            // The drag offset is applied to the window's layout origin captured at touch down.
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) floatView.getLayoutParams();
            startX = lp.x;
            startY = lp.y;
            // Returning true claims the gesture, so scroll and tap callbacks follow.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The total offset since touch down is added to the origin saved in onDown. For
            // example, an origin y of 200 and a finger moved 30 px down give y=230. No layout slot
            // is updated here.
            float disX = e2.getRawX() - e1.getRawX();
            float disY = e2.getRawY() - e1.getRawY();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) floatView.getLayoutParams();
            lp.x = (int) (startX + disX);
            lp.y = (int) (startY + disY);
            windowManager.updateViewLayout(floatView, lp);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A drag does not end in a single tap, so only taps reach the listener.
            if (clickListener != null) {
                clickListener.onFloatClick();
            }
            return true;
        }
    };

    public interface WebFloatClickListener{
        public void onFloatClick();
    }

}
