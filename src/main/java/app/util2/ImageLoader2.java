package app.util2;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import e.e.a.u.c_2;
import com.bumptech.glide.request.RequestOptions;

/**
 * 加载图片
 */
public class ImageLoader2 {

    /**
     * 按控件大小加载
     */
    public static void load(Context context, String url, ImageView imageView) {
        // Zero placeholder, error and override values mean no override size, so the view's own
        // size decides.
        loadWithSize(context, url, imageView, 0, 0, 0, 0, true);
    }

    /**
     * 按控件大小加载
     */
    public static void loadOriginal(Context context, String url, ImageView imageView) {
        loadOriginalWithSize(context, url, imageView, 0, 0, 0, 0, true);
    }

    /**
     * 图片大小有默认占位图时，可以指定该默认占位图
     */
    public static void load(Context context, String url, ImageView imageView, int defSize) {
        loadWithSize(context, url, imageView, defSize, defSize, 0, 0, true);
    }

    /**
     * 图片大小有默认占位图时，可以指定该默认占位图
     */
    public static void loadOriginal(Context context, String url, ImageView imageView, int defSize) {
        loadOriginalWithSize(context, url, imageView, defSize, defSize, 0, 0, true);
    }

    /**
     * 图片大小有默认占位图，失败图片默认图时 ，可以指定该默认占位图
     */
    public static void load(Context context, String url, ImageView imageView, int defSize, int defErrorSize) {
        loadWithSize(context, url, imageView, defSize, defErrorSize, 0, 0, true);
    }


    /**
     * 图片大小有默认占位图，失败图片默认图片时 ，可以指定该默认占位图
     */
    public static void loadOriginal(Context context, String url, ImageView imageView, int defSize, int defErrorSize) {
        loadOriginalWithSize(context, url, imageView, defSize, defErrorSize, 0, 0, true);
    }

    /**
     * 图片大小有默认占位图，失败图片默认图片时 ，可以指定该默认占位图
     */
    public static void load(Context context, String url, ImageView imageView, int defSize, int defErrorSize, int overrideWidth, int overrideHeight) {
        loadWithSize(context, url, imageView, defSize, defErrorSize, overrideWidth, overrideHeight, true);
    }


    /**
     * 图片大小有默认占位图，失败图片默认图片时 ，可以指定该默认占位图
     */
    public static void loadOriginal(Context context, String url, ImageView imageView, int defSize, int defErrorSize, int overrideWidth, int overrideHeight) {
        loadOriginalWithSize(context, url, imageView, defSize, defErrorSize, overrideWidth, overrideHeight, true);
    }

    public static void loadWithSize(Context context, String url, ImageView imageView, int defSize, int defErrorSize, int overrideWidth, int overrideHeight, boolean isMatchCommentSize) {
        // The same defErrorSize is passed to both c and b.
        RequestOptions builder = RequestOptions.b(DiskCacheStrategy.a)
                .e(defSize)
                .c(defErrorSize)
                .b(defErrorSize);
        // The override is applied only when both sides are positive; a single positive side is
        // ignored.
        if (overrideWidth > 0 && overrideHeight > 0) {
            builder.a(overrideWidth, overrideHeight);
        }
        if (!isMatchCommentSize) {
            builder.a(DiskCacheStrategy.b).b(true);
        }

        loadWithOptions(context, url, imageView, builder);
    }

    public static void loadOriginalWithSize(Context context, String url, ImageView imageView, int defSize, int defErrorSize, int overrideWidth, int overrideHeight, boolean isMatchCommentSize) {
        // Integer.MIN_VALUE：按原始尺寸
        RequestOptions builder = RequestOptions.b(DiskCacheStrategy.a)
                .e(defSize)
                .c(defErrorSize)
                .b(defErrorSize)
                .d(Integer.MIN_VALUE);
        if (overrideWidth > 0 && overrideHeight > 0) {
            builder.a(overrideWidth, overrideHeight);
        }
        if (!isMatchCommentSize) {
            builder.a(DiskCacheStrategy.b).b(true);
        }
        loadWithOptions(context, url, imageView, builder);
    }

    /**
     * 按照自定义规范加载
     */
    public static void loadWithOptions(Context context, String url, ImageView imageView, RequestOptions imageOptionsBuilder) {
        // A null context or view, or an Activity that is finishing, skips the load without error.
        if (context == null || imageView == null) {
            return;
        }

        if (context instanceof Activity) { //context可能传的是ApplicationContext
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
        }

        // 控件的tag不是加载请求时先清空
        if (!(imageView.getTag() instanceof c_2)) {
            imageView.setTag(null);
        }
        try {
            // Exceptions from building or starting the load are printed and not passed to the
            // caller.
            Glide.f(context).b(imageOptionsBuilder).b().load(url).a(imageView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
