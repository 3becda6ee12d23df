/*
 * A draggable floating button shown in a system overlay window above other apps, which reports
 * taps to a PPTFloatClickListener. setup adds the view to the WindowManager at a position taken
 * from FloatLayoutManager and records its slot there under this class's name. Drags keep that slot
 * updated, and remove clears both the slot and the window. setup must run before remove or any
 * drag, since the window manager and the window layout params only exist after it.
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

import app.course.api.FloatLayoutManager;
import app.speech.ScreenUtils;

public class PPTActiveFloatWindow extends FrameLayout {
    public WindowManager windowManager;
    public View floatView;
    public TextView contentText;
    public PPTFloatClickListener clickListener;

    public PPTActiveFloatWindow(@NonNull Context context) {
        super(context);
        initView();
    }

    public PPTActiveFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PPTActiveFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with attach set to true returns the parent, so floatView is this FrameLayout
        // itself. show, hide and the layout-params cast in the gesture listener therefore act on
        // the whole overlay window.
        floatView = LayoutInflater.from(getContext()).inflate(R.layout.ppt_active_float_button, this, true);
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

    public PPTFloatClickListener getOnClickListener() {
        return clickListener;
    }

    /**
     * This overloads View's listener setter rather than replacing it. The stored listener is
     * called only from the single-tap gesture.
     */
    public void setOnClickListener(PPTFloatClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void  setup(boolean visible) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        //设置LayoutParam
        WindowManager.LayoutParams layoutParams=null;
        // Overlay windows need TYPE_APPLICATION_OVERLAY from API 26 on; older versions use
        // TYPE_PHONE.
        int type=Build.VERSION.SDK_INT<26?WindowManager.LayoutParams.TYPE_PHONE:WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        // Not focusable, so keys still reach the app below. Not touch-modal, so touches outside
        // the button pass to the windows behind it.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,PixelFormat.RGBA_8888);
        // With left-top gravity, x and y are offsets from the screen's top-left corner.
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
        floatView.measure(w, h);
        int floatButtonWidth = floatView.getMeasuredWidth();
        int floatButtonHeight = floatView.getMeasuredHeight();
        layoutParams.x = screenWidth - floatButtonWidth;
        layoutParams.y = (ScreenUtils.dpToPx(getContext(),92) - ScreenUtils.getStatusBarHeight(getContext()));

        // The class's own old slot is cleared before a position is requested. The new slot is then
        // stored with a 72dp size and the chosen coordinates.
        FloatLayoutManager.getInstance().removeSlot(PPTActiveFloatWindow.class.getName());
        FloatLayoutManager.Slot slot = FloatLayoutManager.getInstance().getLayoutPosition(getContext());
        layoutParams.x = slot.getPosX();
        layoutParams.y = slot.getPosY();
        FloatLayoutManager.getInstance().putSlot(PPTActiveFloatWindow.class.getName(),
                new FloatLayoutManager.Slot()
                        .setSize(ScreenUtils.dpToPx(getContext(),72))
                        .setPosX(layoutParams.x)
                        .setPosY(layoutParams.y));

        // The window is added even when it should not be visible and is hidden right after, so a
        // later show needs no second add.
        windowManager.addView(PPTActiveFloatWindow.this, layoutParams);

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

    /**
     * The slot is released before the window goes away.
     */
    public void remove() {
        FloatLayoutManager.getInstance().removeSlot(PPTActiveFloatWindow.class.getName());
        windowManager.removeView(PPTActiveFloatWindow.this);
    }

    public GestureDetector gestureDetector;
    /**
     * Every touch on the button goes to the gesture detector, which sorts it into taps and drags.
     */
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
            // Drag start is the window layout position at touch down, so moves are offsets from where
            // the window was, not from the raw touch point.
            WindowManager.LayoutParams position = (WindowManager.LayoutParams) floatView.getLayoutParams();
            startX = position.x;
            startY = position.y;
            // Returning true claims the gesture, so the detector goes on to deliver scroll and tap
            // events.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Offsets are measured from the down event rather than summed from distanceX and
            // distanceY, so rounding does not build up. Example: a start x of 900 and a finger
            // moved 40 px left give x=860.
            float disX = e2.getRawX() - e1.getRawX();
            float disY = e2.getRawY() - e1.getRawY();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) floatView.getLayoutParams();
            lp.x = (int) (startX + disX);
            lp.y = (int) (startY + disY);

            // The slot follows every move, so FloatLayoutManager always holds the button's current
            // place.
            FloatLayoutManager.getInstance().putSlot(PPTActiveFloatWindow.class.getName(),
                    new FloatLayoutManager.Slot()
                            .setSize(ScreenUtils.dpToPx(getContext(),72))
                            .setPosX(lp.x)
                            .setPosY(lp.y));

            windowManager.updateViewLayout(floatView, lp);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A drag does not end in a single tap, so moving the button does not trigger the
            // listener.
            if (clickListener != null) {
                clickListener.onFloatClick();
            }

            return true;
        }
    };

    public interface PPTFloatClickListener{
        public void onFloatClick();
    }

}
