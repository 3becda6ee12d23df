/*
 * Shows one image, given by the imgUrl intent extra, at screen width in a PhotoView. loadImage
 * shows a locally cached copy when there is one, otherwise downloads it behind a progress bar and
 * saves it to the same cache path. fitBitmap then sets the view's minimum size from the screen and
 * bitmap sizes.
 */
package com.elnoren.mobile.rss.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.PhotoView;

import app.base.BaseActivity;
import app.common.storage.PathUtils;
import app.lib.image.loader.ImageLoadListener;
import app.util2.ImageLoader2;
import app.net.http2.BitmapUtils;

/**
 * 查看RSS图片界面
 */
public class RssImageActivity extends BaseActivity {

    // ========== 常量定义========
    public final int minWidthDivisor = 4;

    // ==========变量声明==========
    public PhotoView photoView = null;
    public String imgUrl;
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();
    public ProgressBar progressBar;

    // ==========方法定义部分==========
    // ==========父类方法重写==========

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.alpha_out);
        // finish and the hold/fade transition run before the default back handling.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss_img);

        photoView = (PhotoView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.loadPressBar);
        imgUrl = getIntent().getStringExtra("imgUrl");
        loadImage();
    }

    // ==========工具方法========
    private void loadImage() {
        // The cache path derived from the URL is read here and written after a download, so a
        // later view of the same URL skips the network.
        final String path = PathUtils.getCachePath(imgUrl);
        Bitmap cache = imageLoader.getCachedBitmap(path);
        if (cache != null) {
            fitBitmap(cache);
            progressBar.setVisibility(View.GONE);
        } else {
            imageLoader.loadImage(imgUrl, new ImageLoadListener() {
                @Override
                public void onStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                    if (loadedImage != null) {
                        fitBitmap(loadedImage);
                        BitmapUtils.saveBitmap(loadedImage, path);
                    }
                }
            });
        }
    }

    private void fitBitmap(Bitmap bitmap) {
        // 根据图片的Width和Height按照比例显示
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Rect rect = new Rect();
        int width = dm.widthPixels;
        // rect is never filled, so rect.top is 0 and height is the full screen height.
        int height = dm.heightPixels - rect.top;
        int innerWidth = bitmap.getWidth();
        int innerHeight = bitmap.getHeight();
        int newHeight = 0;
        // Bitmaps narrower than a quarter of the screen get four times their height, e.g. on a
        // 1080-wide screen a 200x300 bitmap gives 200 < 270, so 1200. Wider ones scale to screen
        // width: 540x1200 gives 1200*1080/540 = 2400.
        if (innerWidth < width / minWidthDivisor) {
            newHeight = innerHeight * minWidthDivisor;
        } else {
            newHeight = innerHeight * width / innerWidth;
        }
        // On a 1920-high screen the 2400 case keeps 2400 while 1200 is raised to 1920, so the view
        // is at least one screen tall and always screen wide.
        if (newHeight > height) {
            photoView.setMinimumHeight(newHeight);
            photoView.setMinimumWidth(width);
        } else {
            photoView.setMinimumHeight(height);
            photoView.setMinimumWidth(width);
        }
        photoView.setImageBitmap(bitmap);
    }
}
