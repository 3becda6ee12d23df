/*
 * Full-screen image viewer for the article image paths passed as imageuris, opened at the
 * imageposition index. onCreate hosts an ImagePagerFragment and copies both extras into its
 * arguments. Two helpers, loadImages and layoutImage, build image views from bitmaps and size them
 * to the screen.
 */
package com.elnoren.mobile.rss.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.R;

import app.util2.ImageLoader2;
import app.log.Logger;
import app.base.BaseActivity2;
import app.fragment.ImagePagerFragment;

import java.util.ArrayList;

public class RssChannelContentImageActivity extends BaseActivity2 {

    public final String TAG = RssChannelContentImageActivity.class.getSimpleName();
    public final int preloadCount = 4;
    public ViewPager viewPager;

    public ArrayList<View> imageViews;

    public int currentIndex = -1;

    public ImageLoader2 imageLoader = ImageLoader2.getInstance();

    private View createImageItem() {
        View view = getLayoutInflater().inflate(R.layout.rss_channel_content_image, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        view.setTag(imageView);
        return view;
    }

    private void loadImages() {
        // Initialised from the tapped index and then adjusted so it keeps pointing at the same
        // image once missing bitmaps are skipped.
        currentIndex = getIntent().getIntExtra("imageposition", 0);

        int index = 0;
        int loadedCount = 0;
        String[] uriArray = getIntent().getStringArrayExtra("imageuris");
        if (uriArray != null) {
            while (index < uriArray.length) {
                String target = uriArray[index];
                Logger.d(TAG, "image path from array extra :" + target);
                Bitmap bitmap = imageLoader.loadBitmap(target);
                if (bitmap != null) {
                    imageViews.add(createImageItem());
                    // loadedCount, not index, matches the position of the view just added to
                    // imageViews.
                    layoutImage(bitmap, loadedCount);
                    loadedCount++;
                } else {
                    // Each skipped image before the current one shifts later images down by one.
                    // Example: with [a, missing, c] and index 2, currentIndex becomes 1, which is
                    // still c.
                    if (currentIndex > index) {
                        currentIndex--;
                    }
                }
                index++;
            }
        }
    }

    private void layoutImage(Bitmap bitmap, int position) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Rect rect = new Rect();
        viewPager.getWindowVisibleDisplayFrame(rect);
        int screenWidth = displayMetrics.widthPixels;
        // Visible height excludes the area above the window's visible frame.
        int screenHeight = displayMetrics.heightPixels - rect.top;
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        // Bitmaps narrower than a quarter of the screen get four times their height; others are
        // scaled to screen width. Example: a 540x900 bitmap on a 1080 px screen gives 900 * 1080 /
        // 540 = 1800.
        int destHeight = bmpWidth < screenWidth / 4 ? bmpHeight * 4 : bmpHeight * screenWidth / bmpWidth;

        ImageView imageView = (ImageView) imageViews.get(position).getTag();
        if (destHeight > screenHeight) {
            imageView.setMinimumHeight(destHeight);
            imageView.setMinimumWidth(screenWidth);
        } else {
            imageView.setMinimumHeight(screenHeight);
            imageView.setMinimumWidth(screenWidth);
        }
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the framework restores the existing pager fragment, so adding another
        // would create a duplicate.
        if (fm.findFragmentById(R.id.fl_container) != null) {
            return;
        }
        Fragment listFrag = new ImagePagerFragment();
        Bundle args = new Bundle();
        args.putInt("imageposition", getIntent().getIntExtra("imageposition", 0));
        args.putStringArray("imageuris", getIntent().getStringArrayExtra("imageuris"));
        listFrag.setArguments(args);
        fm.beginTransaction().add(R.id.fl_container, listFrag).commit();
    }

}
