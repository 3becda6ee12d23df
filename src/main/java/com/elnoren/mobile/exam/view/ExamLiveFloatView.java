/*
 * Floating camera preview added straight to the WindowManager as a panel that takes no focus and
 * passes outside touches to the window behind. show attaches it and hide detaches it. After each
 * attach it sizes the window to the preview, computes drag limits from the full display size and
 * places it at the saved position, or at a default near the top right which is then saved.
 * Dragging moves the window within those limits and saves every new position in
 * FloatPositionStore.
 */
package com.elnoren.mobile.exam.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

import app.speech.ScreenUtils;
import app.core.mobile.exam.floatwindow.FloatPositionStore;
import app.net.http2.StatusBarUtil;

public class ExamLiveFloatView extends FrameLayout {

    public View rootView;

    public TextureView previewView;

    /**
     * Raw pointer position from the last DOWN or MOVE, so each move applies only the change since
     * the previous event.
     */
    public float touchStartX = 0;
    public float touchStartY = 0;

    /**
     * Computed after attach; until then they are 0, so a drag clamps the window to the origin.
     */
    public int maxX;
    public int maxY;

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    public ExamLiveFloatView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ExamLiveFloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ExamLiveFloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        initWindowParams();
        rootView = inflate(getContext(), R.layout.view_streamer_exam, this);
        previewView = findViewById(R.id.sv_previewer);
        previewView.setOpaque(true);
    }

    private void initWindowParams() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // 子窗口，不可获取焦点
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  // 不获取焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 窗口外的触摸事件交给后方窗口
        layoutParams.gravity = Gravity.START | Gravity.TOP; // 将画面原点落在左上角
    }

    public void hide() {
        try {
            rootView.setVisibility(GONE);
            if (isAttachedToWindow()) {
                // inflate with this as parent returns this view, so these are the window params in
                // use; keeping them lets the next show re-add the window with the same size and
                // position. Any exception is printed and swallowed.
                layoutParams = (WindowManager.LayoutParams) rootView.getLayoutParams();
                windowManager.removeView(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        // Adding only when detached avoids adding the same view twice.
        if (!isAttachedToWindow()) {
            windowManager.addView(this, layoutParams);
        }
        rootView.setVisibility(VISIBLE);
    }

    public TextureView getPreviewView() {
        return previewView;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // post任务保证在当前所有视图事务完成后立即执行
        post(() -> {
            int width = previewView.getWidth();
            int height = previewView.getHeight();
            layoutParams.width = width;
            layoutParams.height = height;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display display = windowManager.getDefaultDisplay();
            // getRealMetrics 获取包括状态栏&虚拟按键在内的屏幕宽高
            display.getRealMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            // Example: a screen 1080 wide and a preview 300 wide give maxX 780, and the default x
            // is 780 minus 10dp in pixels.
            maxX = screenWidth - width;
            maxY = screenHeight - height;
            if (FloatPositionStore.hasSavedPosition()) {
                layoutParams.x = FloatPositionStore.getSavedX();
                layoutParams.y = FloatPositionStore.getSavedY();
            } else {
                int statusHeight = StatusBarUtil.getStatusBarHeight(getContext());
                int defaultOffsetX = ScreenUtils.dpToPx(getContext(), 10);
                int defaultOffsetY = ScreenUtils.dpToPx(getContext(), 55);
                int x = maxX - defaultOffsetX;
                int y = statusHeight + defaultOffsetY;
                layoutParams.x = x;
                layoutParams.y = y;
                FloatPositionStore.saveX(x);
                FloatPositionStore.saveY(y);
            }
            windowManager.updateViewLayout(ExamLiveFloatView.this, layoutParams);
        });
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float xMove = event.getRawX() - touchStartX;
                float yMove = event.getRawY() - touchStartY;
                // Example: x 100 dragged by +50 gives 150; 800 with maxX 780 clamps to 780; a
                // negative result clamps to 0.
                int moveX = layoutParams.x + (int) xMove;
                int moveY = layoutParams.y + (int) yMove;
                int x = moveX >= 0 ? moveX : 0;
                int y = moveY >= 0 ? moveY : 0;
                x = x <= maxX ? x : maxX;
                y = y <= maxY ? y : maxY;
                FloatPositionStore.saveX(x);
                FloatPositionStore.saveY(y);
                layoutParams.x = x;
                layoutParams.y = y;
                windowManager.updateViewLayout(this, layoutParams);
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                break;
        }
        // Consuming every event, DOWN included, is what keeps the later MOVE events coming to this
        // view.
        return true;
    }
}
