/*
 * A draggable floating control panel that hosts four tool icons (laser pointer, spotlight,
 * controller up, controller down). Raw touches reach a GestureDetector whose listener works out
 * which icon was under the finger at touch-down and highlights it. Scrolling moves the whole panel
 * by translation, kept within the screen, the status bar and any shown keyboard. Taps and long
 * presses are reported to a DragListener as a region code from 0 to 4, and every up or cancel
 * restores the normal icons and calls onRelease.
 */
package com.elnoren.study.screencast.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.study.screencast.R;

import app.core.util.KeyboardUtils;
import app.net.http2.DisplayUtils;

public class ScreenCastDragView extends LinearLayout {

    public static final String TAG = "DragView";

    public ImageView laserPainterView;  // 激光笔
    public ImageView spotlightView;     // 聚光灯
    public ImageView controllerUpView;    // 控制器-上
    public ImageView controllerDownView;  // 控制器-下

    public GestureDetector gestureDetector;
    public DragListener dragListener;

    /**
     * Set true by a long press and false by a single tap or a scroll, so after a
     * long-press-then-drag it reads false again.
     */
    public boolean dragging = false;

    public int screenWidth;  // 屏幕宽度
    public int screenHeight;   // 屏幕高度
    /**
     * Stays 0 if the system dimension cannot be found, and then the vertical clamps only use the
     * screen edges.
     */
    public int statusBarHeight;    // 状态栏高度

    public ScreenCastDragView(@NonNull Context context) {
        this(context, null);
    }

    public ScreenCastDragView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenCastDragView(@NonNull Context context,
                              @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Runs from the three-argument constructor after super(); the gestureListener field
     * initializer has already run by then, so the detector gets a non-null listener.
     */
    private void init() {

        screenWidth = DisplayUtils.getScreenWidthPixels(getContext());
        screenHeight = DisplayUtils.getScreenHeightPixels(getContext());

        //获取状态栏高度
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }

        gestureDetector = new GestureDetector(getContext(), gestureListener);
        // Attaching to this layout makes the inflated children direct parts of the panel, so each
        // icon's global rectangle lies inside the panel's own area.
        View flView = LayoutInflater.from(getContext()).inflate(R.layout.study_screencast_screen_control_drag_view, this, true);

        laserPainterView = flView.findViewById(R.id.iv_screen_laser_painter);
        spotlightView = flView.findViewById(R.id.iv_screen_spoltlight);
        controllerUpView = flView.findViewById(R.id.iv_screen_up);
        controllerDownView = flView.findViewById(R.id.iv_screen_down);

        // Being clickable makes super.onTouchEvent return true for ACTION_DOWN, so the view keeps
        // getting the rest of the gesture and the detector sees the moves and the up.
        setClickable(true);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Every event goes to the detector first, so onDown has set the highlight before the up
        // branch below clears it.
        gestureDetector.onTouchEvent(ev);

        // Up and cancel both reset the icons, so a pressed highlight from onDown never stays after
        // the finger lifts or the gesture is stolen.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            laserPainterView.setBackgroundResource(R.drawable.study_screencast_laser_painter_normal);
            spotlightView.setBackgroundResource(R.drawable.study_screencast_spotlight_normal);
            controllerDownView.setBackgroundResource(R.drawable.study_screencast_controller_down_normal);
            controllerUpView.setBackgroundResource(R.drawable.study_screencast_controller_up_normal);

            if (dragListener != null) {
                dragListener.onRelease();
            }
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Takes a DragListener, not a View.OnTouchListener, so this is an overload of the View method
     * that only stores the callback.
     */
    public void setOnTouchListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public DragListener getOnTouchListener() {
        return dragListener;
    }

    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        private int locationX;
        private int locationY;

        private int keyboardHeight;
        private int downX, downY;  // 记录touch事件down时的坐标

        // Snapshot of offsetX and offsetY at touch-down. onScroll adds the total e1-to-e2 movement
        // to it and ignores the per-step distances.
        private int startOffsetX, startOffsetY;  // 起始偏移量

        // Each of these four checks tests the down point, not the current point, against the
        // icon's on-screen visible rectangle. Tap and long-press regions therefore follow where
        // the finger first landed.
        private boolean isOverLaserPainter() {
            Rect rect = new Rect();
            laserPainterView.getGlobalVisibleRect(rect);
            return rect.contains(downX, downY);
        }

        private boolean isOverSpotlight(){
            Rect rect = new Rect();
            spotlightView.getGlobalVisibleRect(rect);
            return rect.contains(downX, downY);
        }

        private boolean isOverControllerUp() {
            Rect rect = new Rect();
            controllerUpView.getGlobalVisibleRect(rect);
            return rect.contains(downX, downY);
        }

        private boolean isOverControllerDown() {
            Rect rect = new Rect();
            controllerDownView.getGlobalVisibleRect(rect);
            return rect.contains(downX, downY);
        }

        @Override
        public boolean onDown(MotionEvent e) {

            int[] location = new int[2];
            getLocationOnScreen(location);
            locationX = location[0];
            locationY = location[1];

            downX = (int) e.getRawX();
            downY = (int) e.getRawY();

            // The order decides overlaps: if two icon rectangles both held the point, the lower
            // code wins. A point on no icon leaves the backgrounds unchanged.
            if (isOverLaserPainter()) {
                highlightRegion(1);
            } else if(isOverSpotlight()){
                highlightRegion(2);
            } else if (isOverControllerUp()) {
                highlightRegion(3);
            } else if (isOverControllerDown()) {
                highlightRegion(4);
            }

            startOffsetX = offsetX;
            startOffsetY = offsetY;

            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            dragging = false;

            int curX = (int) e.getX();
            int curY = (int) e.getY();

            int action = detectRegion();

            if (dragListener != null) {
                dragListener.onSingleTap(action);
            }

            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1,
                                MotionEvent e2,
                                float distanceX,
                                float distanceY) {

            dragging = false;

            // The keyboard height is measured once while it stays shown and cached, then reset to
            // 0 once it is hidden, so later drags may use the full height again.
            if (getContext() instanceof Activity && KeyboardUtils.isKeyboardShown((Activity) getContext())) {
                //键盘弹起
                if (keyboardHeight == 0) {
                    keyboardHeight = KeyboardUtils.getKeyboardHeight((Activity) getContext());
                }
            } else {
                keyboardHeight = 0;
            }

            float moveX = e2.getRawX() - e1.getRawX();
            float moveY = e2.getRawY() - e1.getRawY();

            offsetX = (int) (startOffsetX + moveX);
            offsetY = (int) (startOffsetY + moveY);

            // getLeft() is the layout position before translation, so offsetX is the whole
            // translation. For example, left 100 and a drag of -150 gives -150, which is clamped
            // to -100, putting the left edge at the parent's x 0.
            if (offsetX < 0 && offsetX + getLeft() <= 0) {
                offsetX = -getLeft();
            }

            if (offsetX > 0 && screenWidth - getRight() - offsetX <= 0) {
                offsetX = screenWidth - getRight();
            }

            // Stops the top from going above the status bar. With top 300 and status bar 60,
            // offsetY can go no lower than -240.
            if (offsetY < 0 && offsetY + (getTop() - statusBarHeight) < 0) {
                offsetY = -getTop() + statusBarHeight;
            }

            // Stops the bottom at the screen height minus status bar and keyboard. With screen
            // 1920, status bar 60, bottom 1500 and no keyboard, offsetY can reach at most 360.
            if (offsetY > 0 && screenHeight - statusBarHeight - getBottom() - offsetY - keyboardHeight < 0) {
                String a = "onScroll:   keyBorad" + keyboardHeight;
                String b = "onScroll:   screenHeight" + screenHeight;
                String c = "onScroll:   statusBarHeight" + statusBarHeight;
                String d = "onScroll:   getBottom" + getBottom();
                String e = "onScroll:   mLastDistanceY" + offsetY;
                offsetY = screenHeight - statusBarHeight - getBottom() - keyboardHeight;

            }

            setTranslationX(offsetX);

            String e = "onScroll:   mLastDistanceY" + offsetY;
            // The translation is offsetY itself, so the clamp above alone decides the final
            // position.
            setTranslationY(offsetY);


            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {

            dragging = true;
            int x = (int) e.getX();
            int y = (int) e.getY();

            int action = detectRegion();

            if (dragListener != null) {
                dragListener.onLongPress(action);
            }

            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        // Returns 0 when the down point is on no icon, otherwise 1 to 4 in the same order and with
        // the same codes as the highlight in onDown.
        private int detectRegion() {

            int action = 0;
            if (isOverLaserPainter()) {
                action = 1;
            } else if(isOverSpotlight()){
                action = 2;
            } else if (isOverControllerUp()) {
                action = 3;
            } else if (isOverControllerDown()) {
                action = 4;
            }

            return action;
        }

        // Sets every icon, not only the chosen one, so at most one shows its pressed drawable.
        // Code 0 would show all four as normal.
        private void highlightRegion(int action) {

            laserPainterView.setBackgroundResource(action == 1 ? R.drawable.study_screencast_laser_painter_press
                    : R.drawable.study_screencast_laser_painter_normal);

            spotlightView.setBackgroundResource(action == 2 ? R.drawable.study_screencast_spotlight_press
                    : R.drawable.study_screencast_spotlight_normal);

            controllerUpView.setBackgroundResource(action == 3 ? R.drawable.study_screencast_controller_up_press
                    : R.drawable.study_screencast_controller_up_normal);

            controllerDownView.setBackgroundResource(action == 4 ? R.drawable.study_screencast_controller_down_press
                    : R.drawable.study_screencast_controller_down_normal);
        }
    };

    /**
     * The current translation, kept across gestures so each new drag continues from where the last
     * one left the panel.
     */
    public int offsetX;
    public int offsetY;



    /**
     * Every action argument is the 0-to-4 region code from detectRegion, where 0 means the press
     * began off all icons.
     */
    public interface DragListener {

        /**
         * 单击事件
         */
        void onSingleTap(int action);

        /**
         * 长按事件
         */
        void onLongPress(int action);

        /**
         * 触摸松开
         */
        void onRelease();
    }

}
