/*
 * Shows a reply's image in a rounded view, chosen from a remote URL or a local file. setImage
 * stores the image and display mode, and loadImage runs again from onSizeChanged, because nothing
 * loads before the view has a measured width. Each load builds an ImageInfo from the source plus
 * the view's size. It requests a bitmap through Glide only when that ImageInfo differs from the
 * last one. The bitmap is then either center-cropped or enlarged and centered, depending on how
 * its size compares to the view's.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.ImageLoader2;
import app.util2.ImageUrls;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.Objects;

/**
 * 回复条目图片
 * com.elnoren.mobile.note.widget.ReplyItemImageView
 */
public class ReplyItemImageView extends RoundedImageView {

    /**
     * The source and view size of the latest request; the Glide callback compares against it by
     * identity to drop stale results.
     */
    public ImageInfo imageInfo;
    public TopicImage topicImage;
    public int displayMode;

    public ReplyItemImageView(Context context) {
        this(context, null);
    }

    public ReplyItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Not clickable by default.
        setClickable(false);
    }

    public void setImage(TopicImage image, int displayMode) {
        this.topicImage = image;
        this.displayMode = displayMode;
        loadImage();
    }

    private void loadImage() {
        // Before layout the size is unknown, so the request waits until onSizeChanged calls this
        // again.
        if (getMeasuredWidth() <= 0) {
            return;
        }
        ImageInfo info = getImageInfo();
        if (info != null) {
            ImageInfo.setWidth(info, getMeasuredWidth());
            ImageInfo.setHeight(info, getMeasuredHeight());
            // If the URL and size are the same as the last request, no reload happens, so repeated
            // setImage calls with the same image are cheap.
            if (isDifferentInfo(info)) {
                imageInfo = info;
                final RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.bg_img_default)
                        .error(R.drawable.bg_img_default)
                        .fallback(R.drawable.bg_img_default);
                // Glide.with can throw for a destroyed activity; exceptions thrown while starting
                // the request are only printed.
                try {
                    com.bumptech.glide.Glide
                            .with(getContext())
                            .asBitmap()
                            .apply(options)
                            .load(ImageInfo.getImageUrl(imageInfo))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // Skips the bitmap if the context is destroyed or a newer
                                    // request has replaced imageInfo since this one started.
                                    if (!ImageLoader2.isDestroyed(getContext())
                                            && info == imageInfo && resource != null) {
                                        setImageBitmapData(resource);
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // When there is no usable source, the view is handed to ImageLoader2 with the default
            // background drawable instead.
            ImageLoader2.loadImage(getContext(), "", this, R.drawable.bg_img_default, R.drawable.bg_img_default);
        }
    }

    private boolean isDifferentInfo(ImageInfo info) {
        // Identical references, including both null, count as unchanged.
        if (info == this.imageInfo) return false;
        if (info == null) return true;
        return !info.equals(imageInfo);
    }

    private ImageInfo getImageInfo() {
        if (topicImage == null || !hasImageSource(topicImage)) {
            return null;
        }
        ImageInfo info = new ImageInfo();
        if (!TextUtils.isEmpty(topicImage.getImgUrl())) {
            // Without both dimensions the raw URL is used; otherwise ImageUrls builds a sized URL
            // for the display mode.
            if (topicImage.getWidth() == 0 || topicImage.getHeight() == 0) {
                ImageInfo.setImageUrl(info, topicImage.getImgUrl());
            } else {
                int width = topicImage.getWidth();
                int height = topicImage.getHeight();
                String url = ImageUrls.getSizedUrl(topicImage.getImgUrl(), width, height, displayMode);
                ImageInfo.setImageUrl(info, url);
            }
        } else {
            // Reached only when hasImageSource found an existing local file.
            ImageInfo.setImageUrl(info, topicImage.getLocalPath());
        }
        return info;
    }

    private boolean hasImageSource(TopicImage image) {
        if (image == null) {
            return false;
        }
        // A non-empty remote URL is enough; a local path must name an existing regular file.
        if (!TextUtils.isEmpty(topicImage.getImgUrl())) {
            return true;
        } else {
            return !TextUtils.isEmpty(topicImage.getLocalPath()) && new File(topicImage.getLocalPath()).isFile();
        }
    }

    private void setImageBitmapData(Bitmap b) {
        if (b == null) {
            return;
        }
        // A bitmap at least half the view size on both axes is center-cropped. For a 400x300 view,
        // a 250x200 bitmap passes (500≥400, 400≥300). A 150x150 bitmap fails, is doubled to
        // 300x300 and centered without cropping.
        if (b.getWidth() * 2 >= ImageInfo.getWidth(imageInfo) &&
                b.getHeight() * 2 >= ImageInfo.getHeight(imageInfo)) {
            setScaleType(ScaleType.CENTER_CROP);
        } else {
            Matrix matrix = new Matrix();
            matrix.postScale(2.0f, 2.0f); //长和宽放大缩小的比例
            b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            setScaleType(ScaleType.CENTER);
        }
        setImageBitmap(b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        loadImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Request key: two instances are equal when URL, width and height all match, and hashCode uses
     * the same three fields.
     */
    public static class ImageInfo {

        public String imageUrl;
        public int width;
        public int height;

        /**
         * Static setters return the value just stored.
         */
        public static int setWidth(ImageInfo info, int width){
            info.width=width;
            return info.width;
        }

        public static int setHeight(ImageInfo info, int height){
            info.height=height;
            return info.height;
        }

        public static String setImageUrl(ImageInfo info, String url){
            info.imageUrl=url;
            return info.imageUrl;
        }

        public static int getWidth(ImageInfo info) {
            return info.width;
        }

        public static int getHeight(ImageInfo info) {
            return info.height;
        }

        public static String getImageUrl(ImageInfo info) {
            return info.imageUrl;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ImageInfo imageInfo = (ImageInfo) o;
            return width == imageInfo.width &&
                    height == imageInfo.height &&
                    Objects.equals(imageUrl, imageInfo.imageUrl);
        }

        @Override
        public int hashCode() {
            return Objects.hash(imageUrl, width, height);
        }
    }

}
