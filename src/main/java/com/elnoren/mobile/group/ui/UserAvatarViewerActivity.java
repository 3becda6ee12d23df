/*
 * Full-screen viewer for one avatar image whose URL arrives as imageUrl in the intent's args
 * bundle. onCreate sets the full-screen window flags, inflates the layout and calls initViews,
 * which starts the scale-in animation, configures the zoomable PhotoView and calls loadImage.
 * loadImage fetches the bitmap at original size with Glide and shows a spinner while it loads. On
 * failure it shows a tap-to-retry background; on success it shows the image and enables a
 * long-press save popup. A confirmed single tap on the image closes the screen.
 */
package com.elnoren.mobile.group.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.PhotoView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.base.popup.PopupManager;
import app.lifecycle.BaseActivity;
import app.util2.ImageLoader2;
import e.g.u.v0.topicutil.PhotoUrlUtils;

public class UserAvatarViewerActivity extends BaseActivity {

    public PhotoView photoView;
    public RelativeLayout containerLayout;
    /**
     * Holds the URL from the intent; each load attempt overwrites it with the form returned by
     * PhotoUrlUtils.fixPhotoUrl.
     */
    public String imageUrl;
    public ProgressBar loadingBar;
    public Bundle args;

    private void initViews() {
        containerLayout = findViewById(R.id.rlContainer);
        Animation animation = AnimationUtils.loadAnimation(this,R.anim.scale_user_avatar);
        containerLayout.startAnimation(animation);
        photoView = findViewById(R.id.ivImage);
        loadingBar = findViewById(R.id.pbLoading);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Zoom is limited to 1x to 2x, the two values the double-tap handler toggles between.
        photoView.setMinimumScale(1f);
        photoView.setMaximumScale(2f);
        photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                finish();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any scale below 2 jumps to 2 (for example, 1.4 becomes 2.0); at 2 it returns to
                // 1.
                if (photoView.getScale() < 2) {
                    photoView.setScale(2f);
                } else {
                    photoView.setScale(1.0f);
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
        loadImage();
    }

    private void loadImage() {
        imageUrl = PhotoUrlUtils.fixPhotoUrl(imageUrl);
        // override(Integer.MIN_VALUE) equals Glide's SIZE_ORIGINAL, so the bitmap keeps its source
        // dimensions. dontTransform skips Glide's fitting, which leaves the display to PhotoView's
        // FIT_CENTER.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().dontTransform().override(Integer.MIN_VALUE);
        com.bumptech.glide.Glide.with(this).asBitmap().apply(options).load(imageUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                // Clearing the click listener removes a retry handler left from an earlier
                // failure, so taps during loading do not start another request.
                photoView.setOnClickListener(null);
                photoView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                loadingBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // Callbacks that arrive after the activity has started finishing do nothing, so
                // the views of a closing screen are not touched.
                if (isFinishing()) {
                    return;
                }
                loadingBar.setVisibility(View.GONE);
                photoView.setBackgroundResource(R.drawable.ic_default_image_load_failed);
                // tapping the failure placeholder retries the load
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadImage();
                    }
                });
            }

            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                if (isFinishing()) {
                    return;
                }
                // The spinner is hidden before the bitmap check, so a null or recycled bitmap
                // leaves an empty view with no spinner and no long-press save.
                loadingBar.setVisibility(View.GONE);
                if (bitmap == null || bitmap.isRecycled())
                    return;
                if (photoView != null) {
                    photoView.setImageBitmap(bitmap);
                    photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    setupLongClickSave(bitmap);
                }
            }
        });
    }

    /**
     * true adds FLAG_FULLSCREEN through the window attributes, plus FLAG_LAYOUT_NO_LIMITS so the
     * content can extend under the system bars; false clears both flags.
     */
    private void setFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate and setContentView, so the first layout
        // already uses the full screen.
        setFullScreen(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_avatar_viewer);
        // The launching intent must carry an args bundle here.
        args = getIntent().getBundleExtra("args");
        imageUrl = args.getString("imageUrl");
        initViews();
    }

    private void setupLongClickSave(final Bitmap bitmap) {
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The bitmap is checked again at press time because it may have been recycled
                // since it was shown.
                if (bitmap == null || bitmap.isRecycled()) {
                    return false;
                }
                showSaveDialog(bitmap);
                return true;
            }
        });
    }

    private void showSaveDialog(final Bitmap bitmap) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.pw_put_image_to_gallery, null);
        // The popup fills the screen and takes focus; tapping its viewContainer area dismisses it.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popup_window);
        view.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // The popup is centred on the activity's own viewContainer view and also registered with
        // PopupManager.
        popupWindow.showAtLocation((View) findViewById(R.id.viewContainer), Gravity.CENTER, 0, 0);
        PopupManager.getInstance().add(popupWindow);
        Button btnSave = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the save call, so it closes whatever the save
                // does.
                popupWindow.dismiss();
                ImageLoader2.saveImage(UserAvatarViewerActivity.this, bitmap);
            }
        });
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }
}
