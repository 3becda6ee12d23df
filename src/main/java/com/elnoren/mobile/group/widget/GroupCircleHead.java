/*
 * Builds a group avatar from several member photos or shows a single image. setPhotoList rewrites
 * each URL, then picks a layout by count: one URL fills the view with a rounded image, while two,
 * three or four and more inflate a matching layout whose ImageViews take URLs in depth-first
 * order. Each image first shows the placeholder drawable, then a bitmap loaded from PathUtils'
 * cache path if one loads, otherwise the URL goes to ImageLoadUtils. The other setters replace the
 * content with one full-size ImageView.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.ImageUrls;
import app.common.storage.PathUtils;
import app.util2.ImageLoader2;
import app.lib.image.loader.ImageSize;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import lib.app.reminder.data.ImageLoadUtils;
import app.net.http2.QueryStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * 群头像
 */

public class GroupCircleHead extends RelativeLayout {

    /**
     * Used for the ImageLoadUtils call in loadImage.
     */
    public Context context;
    public ImageLoader2 imageLoader;
    public ImageSize imageSize;
    public List<String> photoUrls;
    public boolean loaded;

    public GroupCircleHead(Context context) {
        this(context, null);
    }

    public GroupCircleHead(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupCircleHead(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.imageLoader = ImageLoader2.getInstance();
        int width = context.getResources().getInteger(R.integer.avatar_width);
        int height = context.getResources().getInteger(R.integer.avatar_height);
        imageSize = new ImageSize(width, height);
    }

    /**
     * Needs photoUrls set and non-empty, which setPhotoList ensures; one photo gets a
     * RoundedImageView with corner radius 60 and no border instead of an inflated layout.
     */
    private void addHeadViews() {
        if (photoUrls.size() == 1) {
            RoundedImageView imageView = new RoundedImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            setPadding(0, 0, 0, 0);
            addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setImageResource(R.drawable.ic_group_head_item);
            imageView.setCornerRadius(60.0F);
            imageView.setBorderWidth(0.0F);
            loadImage(photoUrls.get(0), imageView, true);
        } else if (photoUrls.size() == 2) {
            addLayoutResource(R.layout.group_head_item_2);
        } else if (photoUrls.size() == 3) {
            addLayoutResource(R.layout.group_head_item_3);
        } else if (photoUrls.size() >= 4) {
            addLayoutResource(R.layout.group_head_item_4);
        }
    }


    /**
     * The inflated layout spans the width and is centered; padding is zeroed so it uses the full
     * area.
     */
    private void addLayoutResource(int id) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setPadding(0, 0, 0, 0);
        addView(inflateLayout(id), params);
    }

    /**
     * Inflating with a null parent gives the root no layout params from its XML; addLayoutResource
     * supplies them.
     */
    private LinearLayout inflateLayout(int id) {
        LinearLayout ll = (LinearLayout) LayoutInflater.from(getContext()).inflate(id, null);
        fillImageViews(ll, 0);
        return ll;
    }

    /**
     * Caps how many children are filled at each LinearLayout level.
     */
    public final static int MAX_COUNT = 4;

    /**
     * Walks the tree depth-first: nested LinearLayouts recurse and any other child must be an
     * ImageView, which takes the URL at startIndex. The returned index is the next unused URL, so
     * later sub-layouts continue the count; two rows of two images get URLs 0, 1, then 2, 3. A
     * layout holding more ImageViews than URLs would index past the list.
     */
    private int fillImageViews(ViewGroup viewGroup, int startIndex) {

        for (int i = 0; i < viewGroup.getChildCount() && i < MAX_COUNT; i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof LinearLayout) {
                startIndex = fillImageViews((LinearLayout) v, startIndex);
            } else {
                ImageView iv = (ImageView) v;
                setViewParams(iv);
                loadImage(photoUrls.get(startIndex), iv, false);
                startIndex++;
            }
        }
        return startIndex;

    }

    /**
     * Each tile is half this view's layout width and height less 2 pixels, so 100 by 100 gives 49
     * by 49; this view must already have LayoutParams with fixed sizes.
     */
    private void setViewParams(ImageView iv) {
        iv.setImageResource(R.drawable.ic_group_head_item);
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        params.width = (getLayoutParams().width - 2) / 2;
        params.height = (getLayoutParams().height - 2) / 2;
        iv.setLayoutParams(params);

    }

    /**
     * The placeholder is set first so an empty URL or a pending load still shows the default head;
     * a cached bitmap is shown at once, rounded only on the single-photo path.
     */
    private void loadImage(String url, final ImageView iv, boolean isRound) {
        iv.setImageResource(R.drawable.ic_group_head_item);
        if (QueryStrings.isEmpty(url)) {
            return;
        }
        String cachePath = PathUtils.getCachePath(url);
        Bitmap bmp = ImageLoader2.loadBitmap(cachePath);
        if (bmp != null) {
            if (isRound) {
                displayRounded(bmp, iv);
            } else {
                iv.setImageBitmap(bmp);
            }
        } else {
            ImageLoadUtils.loadImage(context, url, iv, R.drawable.ic_group_head_item);
        }
    }

    /**
     * Radius in raw pixels, not scaled for density.
     */
    private final int ROUND_PIXELS = 10;

    /** Shows the bitmap with corners rounded by ROUND_PIXELS. */
    private void displayRounded(Bitmap bitmap, ImageView imageView) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        drawable.setCornerRadius(ROUND_PIXELS);
        imageView.setImageDrawable(drawable);
    }

    public void setDefaultHead() {
        // setDefaultHead, setImageBitmap and setImageResource remove earlier children before
        // adding a view, as setPhotoList does.
        removeAllViews();
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.ic_group_head_item);
        setPadding(0, 0, 0, 0);
        addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The given bitmap is always rounded by ROUND_PIXELS.
     */
    public void setImageBitmap(Bitmap bitmap) {
        removeAllViews();
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        setPadding(0, 0, 0, 0);
        addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        displayRounded(bitmap, imageView);
    }


    public void setImageResource(int resId) {
        removeAllViews();
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        //默认头像
        resId = resId < 1 ? R.drawable.ic_group_head_item : resId;
        setPadding(0, 0, 0, 0);
        addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setImageResource(resId);
    }


    /**
     * photoUrls is replaced only on the non-empty path; a null or empty list keeps the old list
     * but shows the default head.
     */
    public void setPhotoList(List<String> photos) {
        removeAllViews();
        if (photos == null || photos.isEmpty()) {
            setDefaultHead();
        } else {
            photoUrls = new ArrayList<>();
            for (int i = 0; i < photos.size(); i++) {
                // Each URL passes through ImageUrls.toSquareUrl with 120 before use.
                photoUrls.add(ImageUrls.toSquareUrl(photos.get(i), 120));
            }
            addHeadViews();

        }

    }

    /**
     * The URL is converted here and again in setPhotoList, then shown through the one-photo
     * branch.
     */
    public void setUrl(String url){
        List<String> strings = new ArrayList<>();
        strings.add(ImageUrls.toSquareUrl(url, 120));
        setPhotoList(strings);
    }
}
