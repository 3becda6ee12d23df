package com.elnoren.mobile.exam.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elnoren.facedetection.widget.AspectRatio;
import com.elnoren.mobile.R;

import app.speech.ScreenUtils;
import shared.lib.exam.face.position.Store;
import face.sdk.core.camera.Size2;

public class FaceCollectionFloatWindow extends FrameLayout {

    public interface TapListener {
        void onSingleTap();
    }

    private ExamCameraView cameraView;
    private TapListener clickListener;
    private View contentView;

    private WindowManager windowManager;

    private int statusBarHeight;

    private GestureDetector gestureDetector;

    public TapListener getOnClickListener() {
        return clickListener;
    }

    public void setOnClickListener(TapListener clickListener) {
        this.clickListener = clickListener;
    }

    public ExamCameraView getCameraView() {
        return cameraView;
    }

    public FaceCollectionFloatWindow(@NonNull Context context) {
        super(context);
        initView();
    }

    public FaceCollectionFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FaceCollectionFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.face_collection_float_view, this, true);
        cameraView = contentView.findViewById(R.id.vCamera);
        // Facing 1 is the starting camera; resume() and the controller's hFlip check use the same
        // value.
        cameraView.setFacing(1);
        cameraView.setPictureAutoRotate(false);
        cameraView.setEnablePreviewFrame(true);
        contentView.setOnTouchListener(touchListener);

        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    /**
     * If reset is false, the window is added but its content is hidden, so isShowing() reports
     * false until resume().
     */
    public void show(boolean reset, int screenOrientation) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        cameraView.setScreenOrientation(screenOrientation);

        cameraView.setAspectRatio(AspectRatio.of(16, 9));
        // The 1280x720 preview size matches the 16:9 aspect ratio set just above.
        cameraView.setPreviewSize(new Size2(1280, 720));

        ViewGroup.LayoutParams layoutParams = cameraView.getLayoutParams();
        if (layoutParams != null) {
            // In portrait the preview is 25x30 dp, and 100x120 dp otherwise; both keep a 5:6
            // width-to-height ratio.
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.width = ScreenUtils.dpToPx(getContext(), 25);
                layoutParams.height = ScreenUtils.dpToPx(getContext(), 30);
            } else {
                layoutParams.width = ScreenUtils.dpToPx(getContext(), 100);
                layoutParams.height = ScreenUtils.dpToPx(getContext(), 120);
            }
            cameraView.setLayoutParams(layoutParams);
        }

        // With NOT_FOCUSABLE and NOT_TOUCH_MODAL, keys and touches outside the window still reach
        // the activity underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        params.gravity = Gravity.TOP | Gravity.LEFT;

        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;

        statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // The view is measured unconstrained before being attached so its natural width can be
        // used to place it against the right edge.
        contentView.measure(widthSpec, heightSpec);

        int viewWidth = contentView.getMeasuredWidth();
        int viewHeight = contentView.getMeasuredHeight();

        // Reuse the last saved position, otherwise place near the top-right corner below the status bar
        int offsetX, offsetY;
        if (Store.hasSaved()) {
            offsetX = Store.getX();
            offsetY = Store.getY();
        } else {
            // For example, on a 1080 px wide screen with a 300 px view and a 30 px margin, offsetX
            // is 750.
            int margin = dpToPx(getContext(), 10);
            offsetX = screenWidth - viewWidth - margin;
            offsetY = statusBarHeight + dpToPx(getContext(), 55);
            // The default position is saved at once, so later shows reuse it through Store.
            Store.setX(offsetX);
            Store.setY(offsetY);
        }

        params.x = offsetX;
        params.y = offsetY;
        windowManager.addView(this, params);

        // The content is hidden only after addView, so the window stays attached and resume() only
        // needs to make it visible.
        if (!reset)
            contentView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return contentView.getVisibility() == View.VISIBLE;
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // The view's screen position is recorded at touch-down; each scroll places it at that
        // start plus the total finger travel since down, not the per-event delta.
        private int startX;
        private int startY;

        @Override
        public boolean onDown(MotionEvent e) {
            int[] location = new int[2];
            contentView.getLocationOnScreen(location);
            startX = location[0];
            startY = location[1];
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float offsetX = e2.getRawX() - e1.getRawX();
            float offsetY = e2.getRawY() - e1.getRawY();
            // This assumes the content view is the window root and carries
            // WindowManager.LayoutParams, as it does after addView.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) contentView.getLayoutParams();
            int x = (int) (startX + offsetX);
            int y = (int) (startY + offsetY);
            // Every drag step is saved so the next show() reuses the latest position.
            Store.setX(x);
            Store.setY(y);
            params.x = x;
            params.y = y;

            windowManager.updateViewLayout(contentView, params);

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (clickListener != null)
                clickListener.onSingleTap();
            return true;
        }
    };

    public void close() {
        try {
            cameraView.stop();
            windowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private WindowManager.LayoutParams savedParams;

    public void dismiss() {
        try {
            // The current window params are kept so resume() can add the window back at the same
            // place.
            savedParams = (WindowManager.LayoutParams) contentView.getLayoutParams();
            cameraView.hidePreview();
            cameraView.stop();
            contentView.setVisibility(View.GONE);
            // removeView is skipped when the view is not attached, so calling dismiss twice does
            // not throw.
            if (isAttachedToWindow())
                windowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        cameraView.hidePreview();
        // The window is added again only when dismiss() removed it; on the first show it is still
        // attached and savedParams is null.
        if (savedParams != null && !isAttachedToWindow())
            windowManager.addView(this, savedParams);
        contentView.setVisibility(View.VISIBLE);
        // The camera is restarted only if it is not already open, always with facing 1.
        if (!cameraView.isCameraOpened())
            switchFacing(1);
    }

    public void switchFacing(int facing) {
        // Switching does nothing while the content is hidden. Facing 0 takes a preview capture
        // before the camera is stopped, so the last frame stays visible.
        if (contentView.getVisibility() == View.VISIBLE) {
            if (facing == 0) {
                cameraView.capturePreview();
            }
            cameraView.stop();
            cameraView.setFacing(facing);
            cameraView.start();
        }
    }

    public void setPreviewEnabled(boolean enable) {
        if (enable) {
            cameraView.capturePreview();
        } else {
            cameraView.hidePreview();
        }
    }

    public static int dpToPx(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
