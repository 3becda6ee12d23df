/*
 * Shows one image thumbnail and loads it only once the view has a measured size. bind and
 * onSizeChanged both call loadImage, which builds an ImageInfo of the URL or local path plus the
 * current size. A Glide bitmap request is made only when that info differs from currentInfo, and a
 * finished bitmap is shown only if its request is still the latest. Small bitmaps are doubled and
 * centered; larger ones are center-cropped.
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
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;

import app.util2.ImageLoader2;
import app.util2.ImageUrls;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.Objects;

public class DynamicItemImageView extends BorderImageView {
    public TopicImage image;
    public int targetSize; // 目标尺寸，只有一张时是720，否则是320
    /**
     * The latest request: it is compared by identity in the Glide callback to drop stale results,
     * and by equals to skip repeat loads.
     */
    public ImageInfo currentInfo;

    public DynamicItemImageView(Context context) {
        this(context, null);
    }

    public DynamicItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
    }

    // 尺寸确定后再加载图片
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width is 0 before the first layout, so a bind at that point loads nothing and the load
        // happens here once the size is known.
        loadImage();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void bind(@NonNull TopicImage image, int targetSize) {
        this.image = image;
        this.targetSize = targetSize;

        loadImage();
    }

    private void loadImage() {
        if (getMeasuredWidth() <= 0) {
            return;
        }
        final ImageInfo info = getImageInfo();
        if (info != null) {
            // The request is keyed by view size as well, so a resize with the same URL loads
            // again.
            info.width = getMeasuredWidth();
            info.height = getMeasuredHeight();
            if (isInfoChanged(info)) {
                currentInfo = info;
                RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.bg_img_default)
                        .error(R.drawable.bg_img_default)
                        .fallback(R.drawable.bg_img_default);
                try {
                    // Exceptions thrown while building or starting the request are printed, and
                    // the view keeps what it already showed.
                    Glide.with(getContext())
                            .asBitmap()
                            .apply(options)
                            .load(currentInfo.url)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // 仅当仍是最新的请求时才显示
                                    if (!ImageLoader2.isFinishing(getContext())
                                            && info == currentInfo
                                            && resource != null) {
                                        // info == currentInfo compares identity: if a later bind
                                        // or resize made a newer request, this older result is
                                        // dropped.
                                        setImageBitmapData(resource);
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // With currentInfo cleared, the next loadable bind always issues a request;
            // ImageLoader2 is given the default drawable as placeholder and error.
            currentInfo = null;
            ImageLoader2.loadImage(getContext(), "", this, R.drawable.bg_img_default, R.drawable.bg_img_default);
        }
    }

    /**
     * A remote URL is enough; without one, the local path must name an existing file.
     */
    private boolean isLoadable(TopicImage image) {
        if (image == null) {
            return false;
        }
        if (!TextUtils.isEmpty(this.image.getImgUrl())) {
            return true;
        } else return !TextUtils.isEmpty(this.image.getLocalPath())
                && new File(this.image.getLocalPath()).isFile();
    }

    /**
     * Holds the URL or path only; loadImage fills in width and height.
     */
    @Nullable
    private ImageInfo getImageInfo() {
        if (image != null && isLoadable(image)) {
            ImageInfo imageInfo = new ImageInfo();
            if (!TextUtils.isEmpty(image.getImgUrl())) {
                // 填充大小
                if (image.getWidth() == 0 || image.getHeight() == 0) {
                    imageInfo.url = image.getImgUrl();
                } else {
                    int width = image.getWidth();
                    int height = image.getHeight();
                    // With known dimensions, the URL goes through ImageUrls.getImageUrl along with
                    // targetSize; otherwise the raw URL is used.
                    imageInfo.url = ImageUrls.getImageUrl(image.getImgUrl(), width, height, targetSize);
                }
            } else {
                // Local files are loaded by path when no remote URL exists.
                imageInfo.url = image.getLocalPath();
            }
            return imageInfo;
        }
        return null;
    }

    private boolean isInfoChanged(ImageInfo info) {
        if (info == currentInfo) {
            return false;
        }
        if (info == null) {
            return true;
        }
        return !info.equals(currentInfo);
    }

    private void setImageBitmapData(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Example in a 320x320 view: a 150x150 bitmap (300 < 320) is doubled to 300x300 and
        // centered without cropping. A 200x100 bitmap also doubles, to 400x200, because its height
        // alone is under half. A 200x200 bitmap is center-cropped as is.
        if (bitmap.getWidth() * 2 < currentInfo.width
                || bitmap.getHeight() * 2 < currentInfo.height) {
            Matrix matrix = new Matrix();
            matrix.postScale(2, 2);
            bitmap = Bitmap.createBitmap(
                    bitmap, 0, 0,
                    bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            setScaleType(ImageView.ScaleType.CENTER);
        } else {
            setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        setImageBitmap(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Equality and hash use URL, width and height, so two requests for the same source at the same
     * size count as equal.
     */
    public class ImageInfo {
        public int width;
        public int height;
        public String url;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || ImageInfo.class != o.getClass()) {
                return false;
            }
            ImageInfo info = (ImageInfo) o;
            return width == info.width && height == info.height && Objects.equals(url, info.url);
        }

        @Override
        public int hashCode() {
            return Objects.hash(url, width, height);
        }
    }
}
