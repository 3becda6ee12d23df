package app.core.mobile.study.home.mainpage.widget.banner;

import android.widget.ImageView;

/**
 * How a banner puts the picture at url into one of its image views, with rounded corners of
 * cornerPx pixels (0 for square corners).
 */
public interface ImageLoadStrategy {

    void loadImage(ImageView imageView, String url, int cornerPx);
}
