/*
 * Shows up to three attachment thumbnails of a shared post in one row, plus a "more" icon when
 * there are more than three. Sizes come from the screen width once, in the constructors. The child
 * views are only looked up in onFinishInflate, so the layout must be inflated from XML with those
 * ids before setImageList is called. setImageList sizes each slot and this layout's height, then
 * passes each id to loadImage. loadImage hides the slot for an empty id, or asks ImageLoader2 to
 * load it at the slot's size.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

import app.base.util.ViewFinder;
import app.util2.ImageLoader2;
import app.net.http2.DisplayUtils;

import java.util.List;

/**
 * 动态有附件时显示图片的布局
 */

public class ShareDynamicAttachmentImageLayout extends RelativeLayout {

    public ImageView firstImage;
    public ImageView secondImage;
    public ImageView thirdImage;
    public ImageView fourthImage;
    public View imagesLayout;
    public ImageView moreIcon;

    public ImageView[] imageViews;

    public int screenWidth;
    public int screenHeight;

    public int maxContentWidth;
    public int contentWidth;
    public int singleImageSize;
    public int multiImageSize;
    public int extraSize;

    public ShareDynamicAttachmentImageLayout(Context context) {
        super(context);
        initSizes();
    }

    public ShareDynamicAttachmentImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    private void initSizes() {
        screenWidth = DisplayUtils.getScreenWidth(getContext());
        screenHeight = DisplayUtils.getScreenHeight(getContext());

        // contentWidth is the screen width less 30dp, and every image size below is derived from
        // it.
        contentWidth = screenWidth - DisplayUtils.dpToPx(getContext(), 30);
        maxContentWidth = screenWidth - DisplayUtils.dpToPx(getContext(), 45);

        // For example, if contentWidth is 990 px and 5dp is 15 px, singleImageSize is (990 - 15) /
        // 2 = 487 and multiImageSize is (990 - 30) / 3 = 320; integer division drops any
        // remainder.
        singleImageSize = (contentWidth - DisplayUtils.dpToPx(getContext(), 5)) / 2;
        multiImageSize = (contentWidth - DisplayUtils.dpToPx(getContext(), 10)) / 3;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        firstImage = (ImageView) ViewFinder.findView(this, R.id.iv_image0);
        secondImage = (ImageView) ViewFinder.findView(this, R.id.iv_image);
        thirdImage = (ImageView) ViewFinder.findView(this, R.id.iv_image_2);
        fourthImage = (ImageView) ViewFinder.findView(this, R.id.iv_image_3);
        imagesLayout = ViewFinder.findView(this, R.id.ll_images);
        moreIcon = (ImageView) ViewFinder.findView(this, R.id.iv_more);
        // setImageList fills only these three views in order; firstImage is never loaded and is
        // set GONE on each call.
        imageViews = new ImageView[]{secondImage, thirdImage, fourthImage};
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Up to three slots are filled. Null does nothing. With exactly four images, the one row has
     * no room for a gap, so slot 2 shows image 2 and the row reads image 0, image 1, image 2.
     * More than three images also shows the "more" icon.
     */
    public void setImageList(List<String> imageList) {
        firstImage.setVisibility(GONE);
        if (imageList != null) {
            int imgSize = singleImageSize;
            int imgCount = imageList.size();
            // Zero, one or two images use the larger half-width size, and three or more use the
            // third-width size: 487 or 320 px in the example above.
            if (imgCount > 2) {
                imgSize = multiImageSize;
            }
            for (int i = 0; i < 3; i++) {
                ImageView imgView = imageViews[i];
                ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();
                // Slots are square, and the same width and height go to loadImage so the image is
                // fetched at the slot's size.
                layoutParams.height = imgSize;
                layoutParams.width = imgSize;
                imgView.setLayoutParams(layoutParams);

                // With four images, i = 0 and 1 fall through to the normal path, and i = 2 takes
                // the first branch and loads image 2; i never reaches 3, so the else branch is not
                // used.
                if (imgCount == 4 && i >= 2) {
                    if (i == 2) {
                        loadImage(imgView, imageList.get(i), layoutParams.width, layoutParams.height);
                    } else {
                        int idx = i - 1;
                        if (idx < imageList.size()) {
                            loadImage(imgView, imageList.get(idx), layoutParams.width, layoutParams.height);
                        } else {
                            imgView.setVisibility(INVISIBLE);
                        }
                    }
                    continue;
                }
                if (i < imageList.size()) {
                    loadImage(imgView, imageList.get(i), layoutParams.width, layoutParams.height);
                } else {
                    // INVISIBLE rather than GONE keeps the empty slot's space, so the filled slots
                    // stay in place in the row.
                    imgView.setVisibility(INVISIBLE);
                }
            }

            // Needs layout params from a parent. The row's height is set to the slot size so it
            // fits one row of squares.
            ViewGroup.LayoutParams vgLayoutParams = this.getLayoutParams();
            vgLayoutParams.height = imgSize;
            setLayoutParams(vgLayoutParams);
            if (imageList.size() > 3) {
                moreIcon.setVisibility(View.VISIBLE);
            } else {
                moreIcon.setVisibility(View.GONE);
            }
        }
    }

    private void loadImage(ImageView imageView, String imgObjectId, int width, int height) {
        // An empty id hides the view, so a reused slot does not keep showing an earlier picture.
        if (TextUtils.isEmpty(imgObjectId)) {
            imageView.setVisibility(INVISIBLE);
            return;
        }
        // Set visible again because an earlier call may have hidden this reused slot.
        imageView.setVisibility(VISIBLE);
        ImageLoader2.loadImageWithSize(getContext(), imgObjectId, imageView,
                R.drawable.bg_img_default, R.drawable.bg_img_default, width, height);

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
