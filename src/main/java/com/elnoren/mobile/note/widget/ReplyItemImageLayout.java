/*
 * Lays out up to three reply images as equal squares in a row, with a "more" icon in the
 * bottom-right corner when the reply had more than three. setData copies and trims the list, fills
 * in missing sizes from local files, and then layoutImages rebuilds the child views. Each image
 * gets click and long-click handlers that report to the ImageActionListener. onMeasure makes each
 * image a third of the width less two spacings and the view one square tall, and onLayout places
 * the children left to right. imageCount keeps the original count, while images holds at most
 * three.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;

import app.net.http2.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论回复图片
 *
 */
public class ReplyItemImageLayout extends ViewGroup {
    public List<TopicImage> images = new ArrayList<>();
    public List<ReplyItemImageView> imageViews = new ArrayList<>();
    public ImageActionListener clickListener;
    /**
     * Static, so every instance shares it; each initViews sets it to 10 dp, the gap between
     * images.
     */
    public static int spacing;
    /**
     * Size of the list last given to setData, before trimming to three; a value above 3 adds the
     * more icon.
     */
    public int imageCount;
    public TextView countText;
    /**
     * Created once per layout and added back as the last child whenever imageCount exceeds 3.
     */
    public ImageView moreImageView;

    public interface ImageActionListener {
        /**
         * 图片点击事件
         *
         * @param position 图片位置
         */
        void onImageClick(int position);

        /**
         * 图片长按事件
         *
         * @param view  图片
         * @param image 图片信息
         */
        void onImageLongClick(View view, TopicImage image);
    }

    public ReplyItemImageLayout(Context context) {
        this(context, null);
    }

    public ReplyItemImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        spacing = DisplayUtils.dp2px(getContext(), 10.0F);
        moreImageView = new ImageView(getContext());
        moreImageView.setImageResource(R.drawable.pic_more);
        // The container itself takes no clicks; the handlers sit on each image view.
        setClickable(false);
        setLongClickable(false);
    }

    public boolean isEmptyImages() {
        return images.isEmpty();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void clearImages() {
        // Also drops the stored image views, so the next layoutImages creates new ones.
        images.clear();
        imageViews.clear();
        imageCount = 0;
    }

    /**
     * 设置数据
     */
    public void setData(List<? extends TopicImage> images) {
        clearImages();
        // Null or empty input hides the view and leaves everything cleared.
        if(null == images || images.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        imageCount = images.size();
        for (TopicImage image : images) {
            this.images.add(image);
        }
        if (imageCount > 3) {
            // Removing at index 3 shifts the rest down, so the loop keeps deleting until three
            // remain. For example, five images give an imageCount of 5 and an images list of size
            // 3.
            for (int i = 3; i < this.images.size(); ) {
                this.images.remove(i);
            }
        }
        // Sizes are filled in only for the images that are kept.
        for (TopicImage image : this.images) {
            loadImageSize(image);
        }

        if (isEmptyImages()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            layoutImages(imageCount);
        }
    }

    public void setOnClickAndLongClickListener(ImageActionListener clickListener) {
        this.clickListener = clickListener;
    }

    private void loadImageSize(TopicImage image) {
        // Runs only when the width or height is missing and the local path names an existing file.
        // Decoding with inJustDecodeBounds reads the dimensions without loading pixels.
        if (image.getWidth() == 0 ||
                image.getHeight() == 0) {
            if (!android.text.TextUtils.isEmpty(image.getLocalPath()) && new File(image.getLocalPath()).isFile()) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(image.getLocalPath(), opt);
                opt.inSampleSize = 1;
                opt.inJustDecodeBounds = false;
                image.setWidth(opt.outWidth);
                image.setHeight(opt.outHeight);
            }
        }
    }

    private void layoutImages(int imageCount) {
        // Removes all children and adds one image view per kept image, taking views from
        // imageViews by index and creating the rest.
        removeAllViews();
        int iIndex = 0;
        for (int i = 0; i < images.size(); i++) {
            final TopicImage image = images.get(i);
            // position is captured on each pass, so each click reports its own index in images (0
            // to 2).
            final int position = i;
            ReplyItemImageView iv;
            if (iIndex < imageViews.size()) {
                iv = imageViews.get(iIndex++);
            } else {
                iv = new ReplyItemImageView(getContext());
                imageViews.add(iv);
                iIndex++;
            }
            iv.setCornerRadius(DisplayUtils.dp2px(getContext(), 4.0F));
            iv.setBorderWidth(DisplayUtils.dp2px(getContext(), 1.0F));
            iv.setBorderColor(0xffebebeb);
            iv.setImage(image, 320);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onImageClick(position);
                    }
                }
            });
            iv.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickListener != null) {
                        clickListener.onImageLongClick(iv, image);
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            addView(iv);
        }
        // Uses the original count, so the more icon is added as the fourth child only when the
        // reply had more than three images.
        if (imageCount > 3) {
            addView(moreImageView);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed at the sizes from onMeasure. Example with a width of 1000 px and
        // spacing of 30 px: the size is 313, and the images go at x 0, 343 and 686, so the third
        // stays on the first row because 686 < 1000.
        if (isEmptyImages()) {
            return;
        }
        int childCount = getChildCount();
        Point point = new Point(0, 0);
        View child = getChildAt(0);
        child.layout(point.x, point.y, point.x + child.getMeasuredWidth(), point.y + child.getMeasuredHeight());
        if (childCount == 1) {
            return;
        }
        point.x += child.getMeasuredWidth() + spacing;
        child = getChildAt(1);
        child.layout(point.x, point.y, point.x + child.getMeasuredWidth(), point.y + child.getMeasuredHeight());
        if (childCount == 2) {
            return;
        }
        for (int i = 2; i < childCount; i++) {
            // Index 3 and above can only be the more icon.
            if (i < 3) {
                point.x += child.getMeasuredWidth() + spacing;
                if (point.x >= getMeasuredWidth()) {
                    point.x = 0;
                    point.y += child.getMeasuredHeight() + spacing;
                }
                child = getChildAt(i);
                child.layout(point.x, point.y, point.x + child.getMeasuredWidth(), point.y + child.getMeasuredHeight());
            } else {
                child = getChildAt(i);
                // The more icon is pinned to the bottom-right corner, with its right and bottom
                // edges pulled in by 1 dp.
                child.layout(getMeasuredWidth() - child.getMeasuredWidth(), getMeasuredHeight() - child.getMeasuredHeight(), getMeasuredWidth() - DisplayUtils.dp2px(getContext(), 1.0F), getMeasuredHeight() - DisplayUtils.dp2px(getContext(), 1.0F));
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (isEmptyImages()) {
            setMeasuredDimension(width, 0);
            return;
        }
        // Three squares have two gaps between them, so each side is (width - 2 * spacing) / 3, and
        // the view is exactly one square tall.
        int unwantedSpacing = spacing * 2;
        int size = (width - unwantedSpacing) / 3;
        int measureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            if (i < 3) {
                getChildAt(i).measure(measureSpec, measureSpec);
            } else {
                // The more icon is measured at its natural size, apart from the squares.
                moreImageView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        setMeasuredDimension(width, size);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

}
