/*
 * Carries out the banner's loading step with Glide.
 */
package app.core.mobile.study.home.mainpage.widget.banner;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads banner pictures with Glide, cropped to fill the page and rounded when asked.
 */
public class BannerImageLoader implements ImageLoadStrategy {

    @Override
    public void loadImage(ImageView imageView, String url, int cornerPx) {
        // Crops first, then rounds, so the corners are cut from the picture as it fills the view.
        // A radius of 0 or less gets a plain center crop.
        RequestOptions options = cornerPx > 0
                ? new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(cornerPx))
                : new RequestOptions().centerCrop();
        Glide.with(imageView.getContext()).load(url).apply(options).into(imageView);
    }
}
