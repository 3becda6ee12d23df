/*
 * Shows a list of recommended videos as one horizontal row of equal-sized thumbnails. Every item
 * gets the same width and height. The constructor precomputes those sizes from the screen width
 * and dimension resources. setImages picks a size from the item count, then builds one
 * HomeVideoImageView per item. It also rewrites each item's image URL to a sized variant before
 * binding it to its view.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendVideo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.net.http2.DisplayUtils;
import app.util2.ImageUrls;

import java.util.List;

/**
 * <pre>
 *     desc   : 图片区域容器
 * </pre>
 */

public class RecommendVideoLayout extends LinearLayout {

    /**
     * Corner radius in pixels, converted from 4dp.
     */
    public int radius;

    /**
     * Gap in pixels between neighbouring thumbnails, read from a dimension resource.
     */
    public int imageDivider;
    public int oneMinHeight;
    public int maxHeight;
    public int mediumHeight;

    /**
     * Row width available for thumbnails: the screen width minus 30dp of horizontal space.
     */
    public int contentWidth;
    public int twoColumnWidth;
    public int threeColumnWidth;

    public RecommendVideoLayout(Context context) {
        this(context, null);
    }

    public RecommendVideoLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendVideoLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int screenWidth = DisplayUtils.getScreenWidth(context);
        radius = DisplayUtils.dp2px(context, 4.0F);
        imageDivider = (int) context.getResources().getDimension(R.dimen.home_image_divider);
        oneMinHeight = (int) context.getResources().getDimension(R.dimen.home_image_one_min_height);
        contentWidth = screenWidth - DisplayUtils.dp2px(context, 30.0F);
        maxHeight = (int) context.getResources().getDimension(R.dimen.home_image_max_height);
        // Two thumbnails share the row minus one gap, e.g. contentWidth 1000 and imageDivider 20
        // give (1000 - 20) / 2 = 490; integer division drops any odd pixel.
        twoColumnWidth = (contentWidth - imageDivider) / 2;
        mediumHeight = (int) context.getResources().getDimension(R.dimen.home_image_Medium_height);
        // Three thumbnails share the row minus two gaps, e.g. (1000 - 40) / 3 = 320.
        threeColumnWidth = (contentWidth - imageDivider * 2) / 3;
    }

    /**
     * Returns {width, height}. One image spans the full content width at maxHeight. Two or more
     * images are square cells; any count of three or more uses the three-column width.
     */
    private int[] calculateImageSize(int imageCount) {
        int imageWidth;
        int imageHeight;
        if (imageCount == 1) {
            imageWidth = contentWidth;
            imageHeight = maxHeight;
        } else if (imageCount == 2) {
            imageWidth = twoColumnWidth;
            imageHeight = twoColumnWidth;
        } else {
            imageWidth = threeColumnWidth;
            imageHeight = threeColumnWidth;
        }
        return new int[]{imageWidth, imageHeight};
    }

    public void setImages(List<RecommendVideo> images) {
        // A null or empty list only hides the row and returns, so views from an earlier call stay
        // attached while hidden.
        if (images == null || images.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        // Clears views from any earlier call so repeated binds do not stack up.
        removeAllViews();
        int count = images.size();
        int[] imageSize = calculateImageSize(count);
        int imgWidth = imageSize[0];
        int imgHeight = imageSize[1];
        for (int i = 0; i < count; i++) {
            final RecommendVideo picture = images.get(i);
            final HomeVideoImageView imageView = new HomeVideoImageView(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.width = imgWidth;
            layoutParams.height = imgHeight;
            // Only items after the first get a left margin, so the gaps sit between thumbnails and
            // not before the first one.
            layoutParams.leftMargin = i > 0 ? imageDivider : 0;
            layoutParams.rightMargin = 0;
            imageView.setLayoutParams(layoutParams);
            addView(imageView);
            // Overwrites the bean's own URL with the sized one, so the caller's list objects are
            // changed in place.
            picture.setImageUrl(resizeImageUrl(picture.getImageUrl(), imgWidth, imgHeight));
            imageView.bind(picture);
        }
        // Re-shows the row in case an earlier empty list hid it.
        setVisibility(View.VISIBLE);
    }

    private void applyCorners(RoundedImageView image, int index, int cnt) {
        if (cnt == 1) {     //一个图
            image.setCornerRadius(radius, radius, radius, radius);
        } else if (cnt == 2) {      //两个图
            if (index == 0) {       //左侧圆角
                image.setCornerRadius(radius, 0, radius, 0);
            } else {                //右侧圆角
                image.setCornerRadius(0, radius, 0, radius);
            }
        } else {
            if (index == 0) {       //左侧圆角
                image.setCornerRadius(radius, 0, radius, 0);
            } else if (index == 1) {        //无圆角
                image.setCornerRadius(0, 0, 0, 0);
            } else {                //右侧圆角
                image.setCornerRadius(0, radius, 0, radius);
            }
        }
    }

    /**
     * Builds the sized image URL through ImageUrls, passing the target pixel size and a fixed mode
     * argument of 1.
     */
    private String resizeImageUrl(String imageUrl, int width, int height) {
        return ImageUrls.toSizedUrlWithMode(imageUrl, width, height, 1);
    }
}
