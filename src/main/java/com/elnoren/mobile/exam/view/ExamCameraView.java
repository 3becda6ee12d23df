/*
 * A camera view that overlays two extra children: a full-size image holding a frozen preview
 * snapshot and an 18dp hint strip at the bottom. When the camera opens with facing 1 and the
 * aspect ratio is 16:9, the texture is shifted, horizontally when screenOrientation is 1 and
 * vertically otherwise. The same pixel offsets are stored so that capturePreview can shift its
 * snapshot to match the moved texture. A snapshot that is showing when the camera reopens is
 * hidden one second later by a posted task.
 */
package com.elnoren.mobile.exam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.facedetection.widget.AspectRatio;
import com.elnoren.facedetection.widget.CameraView;
import com.elnoren.mobile.R;

import app.speech.ScreenUtils;

public class ExamCameraView extends CameraView {
    /**
     * Full-size ImageView, GONE until capturePreview shows it.
     */
    public ImageView previewImage;
    /**
     * Hidden for good once screenOrientation is set to 1.
     */
    public TextView collectingHint;
    public int screenOrientation;
    // 避免在同一旋转角度下下重复放置偏移量
    public int displayRotation = -1;
    /**
     * Pixel offsets written by the apply methods and reused by capturePreview as the snapshot's
     * translation.
     */
    public int previewOffsetX;
    public int previewOffsetY;
    /**
     * Posted from onCameraOpened and removed on detach.
     */
    public Runnable hidePreviewTask = new Runnable() {
        @Override
        public void run() {
            hidePreview();
        }
    };

    public ExamCameraView(Context context) {
        this(context, null);
    }

    public ExamCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExamCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createPreviewImage();
        createCollectingHint();
        setupFacingListener();
    }

    private void setupFacingListener() {
        addCallback(new Callback() {
            @Override
            public void onCameraOpened(CameraView cameraView) {
                // Only facing 1 gets offsets and the delayed hide; other facings keep whatever
                // offsets were set before.
                if (cameraView.getFacing() == 1) {
                    if (screenOrientation == 1) {
                        applyLandscapeOffset();
                    } else {
                        applyPortraitOffset();
                    }
                    // 预览图可见时延时隐藏
                    if (previewImage.getVisibility() == View.VISIBLE) {
                        postDelayed(hidePreviewTask, 1000L);
                    }
                }
            }
        });
    }

    private void createPreviewImage() {
        previewImage = new ImageView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        previewImage.setLayoutParams(params);
        // MATRIX scaling draws the bitmap unscaled from the top-left, so the translation set in
        // capturePreview fully controls its placement.
        previewImage.setScaleType(ImageView.ScaleType.MATRIX);
        addView(previewImage);
        previewImage.setVisibility(GONE);
    }

    private void createCollectingHint() {
        collectingHint = new TextView(getContext());
        collectingHint.setText(R.string.exam_face_collecting);
        collectingHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        collectingHint.setTextColor(Color.parseColor("#FFFFFF"));
        collectingHint.setGravity(Gravity.CENTER);
        collectingHint.setSingleLine();
        collectingHint.setEllipsize(TextUtils.TruncateAt.END);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#40000000"));
        collectingHint.setBackground(gradientDrawable);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Replaces the WRAP_CONTENT height with a fixed 18dp.
        params.height = ScreenUtils.dpToPx(getContext(), 18);
        params.gravity = Gravity.BOTTOM;
        collectingHint.setLayoutParams(params);
        addView(collectingHint);
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        // The hint is only ever hidden here, never shown again.
        if (screenOrientation == 1 && collectingHint != null) {
            collectingHint.setVisibility(GONE);
        }
    }

    /**
     * Copies the current texture frame into the overlay and shifts it by the offset for the
     * current orientation; exceptions are printed and swallowed, and a missing texture leaves the
     * overlay as it was.
     */
    public void capturePreview() {
        try {
            TextureView textureView = getTextureView();
            if (textureView == null) return;
            Bitmap view = textureView.getBitmap();
            previewImage.setVisibility(VISIBLE);
            if (screenOrientation == 1) {
                // The matrix is set only for a non-zero offset, so a zero offset keeps any matrix
                // applied earlier.
                if (previewOffsetX != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postTranslate(previewOffsetX, 0);
                    previewImage.setImageMatrix(matrix);
                }
            } else {
                if (previewOffsetY != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postTranslate(0, previewOffsetY);
                    previewImage.setImageMatrix(matrix);
                }
            }
            previewImage.setImageBitmap(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only 90 and 270 pass through; any other display rotation gives 0. Facing 1 returns 360 minus
     * that value, so 90 becomes 270 and 0 becomes 360.
     */
    public int getPictureRotation() {
        int rotation = 0;
        int displayRotation = getCameraDisplayOrientation();
        if (displayRotation == 90) {
            rotation = Math.abs(displayRotation) % 360;
        } else if (displayRotation == 270) {
            rotation = Math.abs(displayRotation);
        }
        // 前置摄像头取反向角度
        return getFacing() == 1 ? -rotation + 360 : rotation;
    }

    @Override
    public void onOrientationChanged(int rotation) {
        // Reacts only to actual changes, and reapplies the offset only when screenOrientation is
        // 1.
        if (displayRotation != rotation) {
            this.displayRotation = rotation;
            if (screenOrientation == 1) {
                applyLandscapeOffset();
            }
        }
    }

    /**
     * Rotations 90 and 270 both give the same -15dp shift; other rotations, or a ratio other than
     * 16:9, keep the previous offset and translation.
     */
    private void applyLandscapeOffset() {
        // 摄像头为16:9且旋转90或270度时，预览画面横向偏移15dp
        if (AspectRatio.of(16, 9).equals(getAspectRatio())) {
            TextureView textureView = getTextureView();
            if (textureView == null) {
                return;
            }
            if (displayRotation == 90) {
                previewOffsetX = ScreenUtils.dpToPx(getContext(), -15);
                textureView.setTranslationX(previewOffsetX);
            } else if (displayRotation == 270) {
                previewOffsetX = ScreenUtils.dpToPx(getContext(), -15);
                textureView.setTranslationX(previewOffsetX);
            }
        }
    }

    private void applyPortraitOffset() {
        // 摄像头为16:9时，预览画面纵向偏移-34dp
        if (AspectRatio.of(16, 9).equals(getAspectRatio())) {
            TextureView textureView = getTextureView();
            if (textureView == null) {
                return;
            }
            // Pixel value of -34dp, stored for capturePreview and applied to the texture at once.
            previewOffsetY = ScreenUtils.dpToPx(getContext(), -34);
            textureView.setTranslationY(previewOffsetY);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending hide so it cannot run after the view leaves the window.
        removeCallbacks(hidePreviewTask);
    }

    @Override
    public void setFacing(int facing) {
        super.setFacing(facing);
    }

    @Override
    public void addCallback(@NonNull Callback listener) {
        super.addCallback(listener);
    }

    @Override
    public void removeCallback(@NonNull Callback listener) {
        super.removeCallback(listener);
    }

    public void hidePreview() {
        // Clears the bitmap as well as hiding it, so the overlay no longer holds the snapshot.
        previewImage.setImageBitmap(null);
        previewImage.setVisibility(GONE);
    }

    @Override
    public void stop() {
        super.stop();
    }
}
