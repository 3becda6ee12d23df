/*
 * Lays out remote images in a single horizontal row whose outer corners are rounded. The
 * constructor works out every candidate size once from the screen width and dimension resources.
 * setImages then picks one size for all images through computeImageSize, which falls back to
 * computeSizeFromUrl for a lone image that is not the big type. It creates a RoundedImageView for
 * each URL and loads a thumbnail sized to match. A null or empty list hides the view.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.CommonUtils2;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;
import app.util2.ImageLoader2;

import java.util.List;

public class RecommendImageLayout extends LinearLayout {

    public int oneImageMinHeight;
    public int cornerRadius;
    /**
     * Usable row width: the screen width minus 30dp of outer space. A 1080px screen at density 3
     * gives 990px; with a 15px divider, twoImageSize is (990 - 15) / 2 = 487 and threeImageSize is
     * (990 - 30) / 3 = 320.
     */
    public int contentWidth;
    public int maxHeight;
    public int twoImageSize;
    public int mediumHeight;
    public int threeImageSize;
    public int imageDivider;
    /**
     * Fallback size of 202.5dp by 140dp, used when a lone image's URL is blank or lacks its size
     * parameters.
     */
    public int defaultWidth;
    public int defaultHeight;

    public RecommendImageLayout(Context context) {
        this(context, null);
    }

    public RecommendImageLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendImageLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int screenWidth = ScreenUtils.getScreenWidthPixels(context);
        cornerRadius = ScreenUtils.dpToPx(context, 4);
        imageDivider = (int) context.getResources().getDimension(R.dimen.home_image_divider);
        oneImageMinHeight = (int) context.getResources().getDimension(R.dimen.home_image_one_min_height);
        contentWidth = screenWidth - ScreenUtils.dpToPx(context, 30);
        maxHeight = (int) context.getResources().getDimension(R.dimen.home_image_max_height);
        twoImageSize = (contentWidth - imageDivider) / 2;
        mediumHeight = (int) context.getResources().getDimension(R.dimen.home_image_Medium_height);
        threeImageSize = (contentWidth - imageDivider * 2) / 3;
        defaultWidth = ScreenUtils.dpToPx(context, 202.5f);
        defaultHeight = ScreenUtils.dpToPx(context, 140);
    }

    public void setImages(List<String> imageUrls, String displayType) {
        if (imageUrls == null || imageUrls.isEmpty()) {
            // Hiding leaves any earlier child views in place; they are cleared only when a
            // non-empty list arrives.
            setVisibility(View.GONE);
        } else {
            removeAllViews();
            int imageCount = imageUrls.size();
            // Every image in the row gets the same width and height.
            int[] sizeResult = computeImageSize(imageCount, displayType, imageUrls);
            int imageWidth = sizeResult[0];
            int imageHeight = sizeResult[1];
            for (int i = 0; i < imageCount; ++i) {
                RoundedImageView imageView = new RoundedImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                applyCornerRadius(imageView, i, imageCount);
                imageView.setBorderWidth(R.dimen.home_image_border);
                imageView.setBorderColor(getResources().getColor(R.color.home_image_border));
                int margin;
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.width = imageWidth;
                params.height = imageHeight;
                // Only images after the first get a left margin, so the divider falls between
                // images and not at the edges of the row.
                margin = i > 0 ? imageDivider : 0;
                params.leftMargin = margin;
                params.rightMargin = 0;
                imageView.setLayoutParams(params);
                addView(imageView);
                ImageLoader2.load(getContext(), getThumbnailUrl(imageUrls.get(i), imageWidth, imageHeight), imageView, R.drawable.bg_img_default);
            }
            setVisibility(View.VISIBLE);
        }
    }

    private String getThumbnailUrl(String url, int width, int height) {
        return ImageUrls.toSizedUrlWithMode(url, width, height, 1);
    }

    /**
     * Rounds only the outer corners of the row so the images look like one block. A single image
     * gets all four, the first of several gets its left corners, the last gets its right corners,
     * and middle ones get none. The arguments follow RoundedImageView's order: top-left,
     * top-right, bottom-left, bottom-right.
     */
    private void applyCornerRadius(RoundedImageView imageView, int index, int totalCount) {
        if (totalCount == 1) {
            imageView.setCornerRadius(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
        } else if (totalCount == 2) {
            if (index == 0) {
                imageView.setCornerRadius(cornerRadius, 0, cornerRadius, 0);
            } else {
                imageView.setCornerRadius(0, cornerRadius, 0, cornerRadius);
            }
        } else {
            if (index == 0) {
                imageView.setCornerRadius(cornerRadius, 0, cornerRadius, 0);
            } else if (index < totalCount - 1) {
                imageView.setCornerRadius(0, 0, 0, 0);
            } else {
                imageView.setCornerRadius(0, cornerRadius, 0, cornerRadius);
            }
        }
    }

    //计算图片目标宽高
    private int[] computeImageSize(int imageCount, String displayType, List<String> imageUrls) {
        int imageWidth;
        int imageHeight;
        int[] result = new int[2];
        // A lone image uses the full content width and the max height for PIC1_BIG, and any other
        // type, including null, is sized from its URL. Two images, or three or more, are squares
        // sized so that two or three fit across the row.
        if (imageCount == 1) {
            // 1张
            if ("PIC1_BIG".equals(displayType)) {
                imageWidth = contentWidth;
                imageHeight = maxHeight;
                result[0] = imageWidth;
                result[1] = imageHeight;
            } else {
                return computeSizeFromUrl(imageUrls.get(0));
            }
        } else if (imageCount == 2) {
            //两张
            imageWidth = twoImageSize;
            imageHeight = twoImageSize;
            result[0] = imageWidth;
            result[1] = imageHeight;
        } else {
            //三张及以上
            imageWidth = threeImageSize;
            imageHeight = threeImageSize;
            result[0] = imageWidth;
            result[1] = imageHeight;
        }
        return result;
    }

    //当只有一张并且不是PIC1_BIG的时候，用图片地址中的rw、rh参数计算尺寸
    private int[] computeSizeFromUrl(String url) {
        // Reads the image's own dimensions from the rw and rh query parameters and scales them to
        // the screen. Both must be present and be decimal integers, since Integer.parseInt throws
        // otherwise. A zero in either is replaced by a fixed fallback before the aspect ratio is
        // used.
        int[] result = new int[2];
        if (CommonUtils2.isBlank(url)) {
            result[0] = defaultWidth;
            result[1] = defaultHeight;
        } else {
            int screenWidth = ScreenUtils.getScreenWidthPixels(getContext());
            String width = Uri.parse(url).getQueryParameter("rw");
            String height = Uri.parse(url).getQueryParameter("rh");
            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                int realWidth = Integer.parseInt(width);
                int realHeight = Integer.parseInt(height);
                if (realWidth == 0) {
                    realWidth = 720;
                }
                if (realHeight == 0) {
                    realHeight = 1280;
                }
                int resultWidth, resultHeight;
                // A square image takes 60% of the screen width on each side.
                if (realWidth == realHeight) {
                    //正方形
                    resultWidth = (int) (screenWidth * 0.6);
                    resultHeight = resultWidth;
                } else if (realHeight > realWidth) {
                    //高大于宽
                    resultHeight = (int) (screenWidth * 0.65);
                    resultWidth = realWidth * resultHeight / realHeight;
                    int minWidth = (int) (screenWidth * 0.5);
                    if (resultWidth <= minWidth) {
                        resultWidth = minWidth;
                    }
                } else if (realWidth > realHeight) {
                    //宽大于高
                    resultHeight = (int) (screenWidth * 0.5);
                    resultWidth = realWidth * resultHeight / realHeight;
                    if (resultWidth <= 0) {
                        resultWidth = 1;
                    }
                    if (resultWidth > contentWidth) {
                        resultWidth = contentWidth;
                    }
                } else {
                    resultHeight = 0;
                    resultWidth = 0;
                }
                result[0] = resultWidth;
                result[1] = resultHeight;
            } else {
                result[0] = defaultWidth;
                result[1] = defaultHeight;
            }
        }
        return result;
    }

}
