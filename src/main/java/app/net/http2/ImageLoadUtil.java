package app.net.http2;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads an image (URL or file path) into a view, with a placeholder while it loads.
 */
public class ImageLoadUtil {

    public static void loadImage(Context context, String url, ImageView view, int placeholder, int error) {
        if (ContextUtils.isFinishing(context)) {
            return;
        }
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeholder).error(error)).into(view);
    }

    public static void load(Context context, String path, ImageView view, int placeholder) {
        loadImage(context, path, view, placeholder, placeholder);
    }
}
