/*
 * Wraps Glide image loading for views and listeners, plus a set of unrelated static helpers that
 * screens call under many alias names. The static load and loadOriginal overloads fill in defaults
 * and pass through loadWithSize or loadOriginalWithSize, which build RequestOptions and hand them
 * to loadWithOptions. loadWithOptions is the single place that checks the context and view and
 * starts the Glide request. The instance methods are reached through getInstance's lazily created
 * object, though they use no instance state; they load bitmaps for an ImageLoadListener by way of
 * BitmapTarget and convert DisplayImageOptions2 with toRequestOptions. The view tag is shared
 * state: displayImage stores Glide's Request there, and loadWithOptions keeps only such a tag.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fanzhou.image.loader.LoadingException;

import app.base.AppContext;
import app.common.image.loader.DisplayImageOptions2;
import app.lib.image.loader.ImageLoadListener;
import app.lib.image.loader.ImageSize;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.net.http2.BitmapUtils;
import app.net.http2.ContextUtils;
import app.net.http2.CryptoUtils;
import app.net.http2.DisplayUtils;
import app.net.http2.FileUtils2;
import exception.message.ExceptionMessages;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;

/**
 * 加载图片
 */
public class ImageLoader2 {

    /**
     * 按控件大小加载
     */
    public static void load(Context context, String url, ImageView imageView) {
        // Zero override sizes skip the override step in loadWithSize, so Glide sizes the image to
        // the view; true keeps disk and memory caching on.
        loadWithSize(context, url, imageView, 0, 0, 0, 0, true);
    }

    /**
     * 按控件大小加载
     */
    public static void loadOriginal(Context context, String url, ImageView imageView) {
        // Same defaults, but through loadOriginalWithSize, so the image is decoded at its own size
        // rather than the view's.
        loadOriginalWithSize(context, url, imageView, 0, 0, 0, 0, true);
    }

    /**
     * 图片大小有默认占位图时，可以指定该默认占位图
     */
    public static void load(Context context, String url, ImageView imageView, int defSize) {
        // One resource id serves as both the placeholder and the error/fallback picture.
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

    /**
     * Builds options that cache everything on disk, show defSize while loading and defErrorSize on
     * failure or for a null url (Glide's fallback), then starts the load. Example: 200×100 gives a
     * 200×100 decode, while 200×0 leaves sizing to the view.
     */
    public static void loadWithSize(Context context, String url, ImageView imageView, int defSize, int defErrorSize, int overrideWidth, int overrideHeight, boolean isMatchCommentSize) {
        RequestOptions builder = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .placeholder(defSize)
                .error(defErrorSize)
                .fallback(defErrorSize);
        if (overrideWidth > 0 && overrideHeight > 0) {
            builder.override(overrideWidth, overrideHeight);
        }
        // False turns both caches off for this load only, so every such call fetches and decodes
        // again.
        if (!isMatchCommentSize) {
            builder.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        }

        loadWithOptions(context, url, imageView, builder);
    }

    /**
     * Like loadWithSize, but the request first asks for the image's original size; a positive
     * width and height pair then replaces that with a fixed size.
     */
    public static void loadOriginalWithSize(Context context, String url, ImageView imageView, int defSize, int defErrorSize, int overrideWidth, int overrideHeight, boolean isMatchCommentSize) {
        // Integer.MIN_VALUE：按原始尺寸
        RequestOptions builder = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .placeholder(defSize)
                .error(defErrorSize)
                .fallback(defErrorSize)
                .override(Integer.MIN_VALUE);
        // Example: 0×0 keeps the original size, while 300×300 decodes at 300×300 instead.
        if (overrideWidth > 0 && overrideHeight > 0) {
            builder.override(overrideWidth, overrideHeight);
        }
        if (!isMatchCommentSize) {
            builder.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        }
        loadWithOptions(context, url, imageView, builder);
    }

    /**
     * 按照自定义规范加载
     */
    public static void loadWithOptions(Context context, String url, ImageView imageView, RequestOptions imageOptionsBuilder) {
        // A missing context or view makes the call a silent no-op; no placeholder is set either.
        if (context == null || imageView == null) {
            return;
        }

        if (context instanceof Activity) { //context可能传的是ApplicationContext
            Activity activity = (Activity) context;
            // Glide refuses to start a load for a destroyed activity, and a finishing one is about
            // to go, so the load is skipped; other contexts such as the application pass through.
            if (activity.isFinishing()) {
                return;
            }
        }

        // 控件的tag不是加载请求时先清空
        if (!(imageView.getTag() instanceof Request)) {
            // displayImage stores a Glide Request in the view tag, so that value is kept; any
            // other object is cleared before Glide binds to the view.
            imageView.setTag(null);
        }
        try {
            // Glide ties the request to the context's lifecycle; a failure to start is printed and
            // swallowed, so callers get no error signal from here.
            Glide.with(context).load(url).apply(imageOptionsBuilder).into(imageView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // region Shared helpers under the names the screens use

    private static ImageLoader2 instance;

    /**
     * Created once on first call; synchronized so two threads cannot create separate instances.
     */
    public static synchronized ImageLoader2 getInstance() {
        if (instance == null) {
            instance = new ImageLoader2();
        }
        return instance;
    }

    /**
     * Both with overloads and obtain hand back Glide's manager for the given context or support
     * fragment, so loads follow that screen's lifecycle.
     */
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static RequestManager with(Fragment fragment) {
        return Glide.with(fragment);
    }

    public static RequestManager obtain(Context context) {
        return Glide.with(context);
    }

    /** Loads a picture decoded at the given size, with placeholder and error pictures. */
    public static void loadResizedImage(Context context, String url, ImageView imageView, int placeholder, int error,
                                        int width, int height) {
        // Same path as load with sizes: width and height only take effect when both are positive.
        load(context, url, imageView, placeholder, error, width, height);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        load(context, url, imageView, placeholder);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, int error) {
        load(context, url, imageView, placeholder, error);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, int error,
                                 int width, int height) {
        load(context, url, imageView, placeholder, error, width, height);
    }

    public static void loadImageWithSize(Context context, String url, ImageView imageView, int placeholder, int error,
                                         int width, int height) {
        load(context, url, imageView, placeholder, error, width, height);
    }

    public static void display(Context context, String url, ImageView imageView) {
        load(context, url, imageView);
    }

    public static void display(Context context, String url, ImageView imageView, int placeholder) {
        load(context, url, imageView, placeholder);
    }

    public static void display(Context context, String url, ImageView imageView, int placeholder, int error) {
        load(context, url, imageView, placeholder, error);
    }

    public static void displayImage(Context context, String url, ImageView imageView, int placeholder) {
        load(context, url, imageView, placeholder);
    }

    /**
     * The view's own context is used, so the view must not be null here.
     */
    public static void displayImage(String url, ImageView imageView) {
        load(imageView.getContext(), url, imageView);
    }

    public static void load4(Context context, String url, ImageView imageView, int placeholder) {
        load(context, url, imageView, placeholder);
    }

    public static void loadWithPlaceholder(Context context, String url, ImageView imageView, int placeholder) {
        load(context, url, imageView, placeholder);
    }

    public static void loadWithPlaceholder(Context context, String url, ImageView imageView, int placeholder, int error) {
        load(context, url, imageView, placeholder, error);
    }

    /**
     * enterMarkType is overloaded with unrelated meanings chosen by argument types: with an
     * ImageView it loads an image, with a Throwable it returns an error message, with a plain View
     * it hides the keyboard.
     */
    public static void enterMarkType(Context context, String url, ImageView imageView) {
        load(context, url, imageView);
    }

    public static void enterMarkType(Context context, String url, ImageView imageView, int placeholder) {
        load(context, url, imageView, placeholder);
    }

    /** A local image file decoded, or null. */
    public static Bitmap getBitmap(String path) {
        // Decodes at full size on the calling thread; a null path or one that is not a regular
        // file gives null, and BitmapFactory also returns null for data it cannot decode.
        return path != null && new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
    }

    public static Bitmap getCachedBitmap(String path) {
        return getBitmap(path);
    }

    public static Bitmap loadBitmap(String path) {
        return getBitmap(path);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return BitmapUtils.saveBitmap(bitmap, path);
    }

    public static boolean save(Bitmap bitmap, String path) {
        return BitmapUtils.saveBitmap(bitmap, path);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        // A null path gives false without calling FileUtils2; format and quality are passed
        // through to it.
        return path != null && FileUtils2.saveBitmapToFile(bitmap, new File(path), format, quality);
    }

    public static boolean compressToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        return saveBitmap(bitmap, path, format, quality);
    }

    /** Saves the image in the pictures folder; the path, or null when it fails. */
    public static String saveImage(Context context, Bitmap bitmap) {
        // The shared Pictures folder is tried first; only when that is null does the image go to
        // the app's private files folder.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Named by the current time in milliseconds, so two saves in the same millisecond use the
        // same file name.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        return BitmapUtils.saveBitmap(bitmap, file) ? file.getAbsolutePath() : null;
    }

    public static boolean copyFile(File source, File target) {
        return FileUtils2.copyFile(source, target);
    }

    public static boolean copyFileTo(File source, File target) {
        return FileUtils2.copyFile(source, target);
    }

    /** The text encrypted with the key; callers give the key first. */
    public static String encrypt(String key, String raw) {
        // Arguments are swapped here: CryptoUtils.encrypt takes the text first and the key second.
        return CryptoUtils.encrypt(raw, key);
    }

    /** URL-encodes (UTF-8) a text, e.g. an encrypted token put into a query parameter. */
    public static String encode(String text) {
        try {
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so returning the text unencoded
            // is not expected to happen.
            return text;
        }
    }

    /** A screen that is gone: null, or an activity that is finishing or destroyed. */
    public static boolean isDestroyed(Context context) {
        // Every one of the is...Destroyed, Finishing, Dead, Gone and Invalid names below returns
        // exactly this ContextUtils.isFinishing result; they differ only in name.
        return ContextUtils.isFinishing(context);
    }

    public static boolean isActivityDestroyed(Context context) {
        return ContextUtils.isFinishing(context);
    }

    public static boolean isContextDestroyed(Context context) {
        return ContextUtils.isFinishing(context);
    }

    public static boolean isFinishing(Context context) {
        return ContextUtils.isFinishing(context);
    }

    public static boolean isContextInvalid(Context context) {
        return ContextUtils.isFinishing(context);
    }

    public static boolean isActivityDead(Context context) {
        return ContextUtils.isFinishing(context);
    }

    public static boolean isContextFinishing(Context context) {
        return ContextUtils.isFinishing(context);
    }

    public static boolean isActivityFinished(Context context) {
        return ContextUtils.isFinishing(context);
    }

    public static boolean isInvalidActivity(Context context) {
        return ContextUtils.isFinishing(context);
    }

    public static boolean isContextDead(Context context) {
        return ContextUtils.isFinishing(context);
    }

    public static boolean isActivityFinishing(Context context) {
        return ContextUtils.isFinishing(context);
    }

    public static boolean isContextUnavailable(Context context) {
        return ContextUtils.isFinishing(context);
    }

    public static boolean isActivityGone(Context context) {
        return ContextUtils.isFinishing(context);
    }

    public static boolean isFinished(Context context) {
        return ContextUtils.isFinishing(context);
    }

    public static boolean isInvalidContext(Context context) {
        return ContextUtils.isFinishing(context);
    }

    /** No network connection. */
    public static boolean isNetworkBlocked(Context context) {
        // All four network names negate CommonUtils2.isNetworkConnected, so true means no
        // connection.
        return !CommonUtils2.isNetworkConnected(context);
    }

    public static boolean isNetworkDown(Context context) {
        return !CommonUtils2.isNetworkConnected(context);
    }

    public static boolean isBlocked(Context context) {
        return !CommonUtils2.isNetworkConnected(context);
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !CommonUtils2.isNetworkConnected(context);
    }

    /** A message for the user about the error. */
    public static String getErrorMessage(Context context, Throwable error) {
        // All five error-message names ignore the context; the text comes from the error alone.
        return ExceptionMessages.getErrorMessage(error);
    }

    public static String errorMessage(Context context, Throwable error) {
        return ExceptionMessages.getErrorMessage(error);
    }

    public static String getExceptionMessage(Context context, Throwable error) {
        return ExceptionMessages.getErrorMessage(error);
    }

    public static String getErrorText(Context context, Throwable error) {
        return ExceptionMessages.getErrorMessage(error);
    }

    public static String enterMarkType(Context context, Throwable error) {
        return ExceptionMessages.getErrorMessage(error);
    }

    public static void hideKeyboard(Context context, View view) {
        // The context must be non-null; a null manager or view makes this a no-op. The view only
        // supplies the window token, so any view in the same window works.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static void track(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static void enterMarkType(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Focus is requested first because the soft keyboard is shown for the focused view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(Context context, View view) {
        showKeyboard(context, view);
    }

    /** Redraws the list's rows. */
    public static void refresh(Context context, ListView listView) {
        if (listView != null) {
            // Redraws the rows already built without notifying the adapter of data changes; the
            // context is unused.
            listView.invalidateViews();
        }
    }

    public static int getStatusBarHeight(Context context) {
        return DisplayUtils.getStatusBarHeight(context);
    }

    /** A time as "just now", minutes or hours ago, or the date for older times. */
    public static String formatTime(long time) {
        // Times in the future give a negative difference and therefore show as just now.
        long diff = System.currentTimeMillis() - time;
        if (diff < 60_000L) {
            return "just now";
        }
        if (diff < 3_600_000L) {
            // Whole units rounded down: 150000 ms ago gives 2 min ago, and 7200000 ms ago gives 2
            // h ago.
            return diff / 60_000L + " min ago";
        }
        if (diff < 86_400_000L) {
            return diff / 3_600_000L + " h ago";
        }
        // At 24 hours or older the absolute time is printed in the device's default locale and
        // time zone; a new formatter per call avoids sharing SimpleDateFormat state between
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** A time given as milliseconds in text; other text is shown as it is. */
    public static String formatTime(String time) {
        try {
            // Null text throws NullPointerException and text like 1.5 throws
            // NumberFormatException; both are RuntimeExceptions, so the input comes back
            // unchanged, null for null.
            return formatTime(Long.parseLong(time.trim()));
        } catch (RuntimeException e) {
            return time;
        }
    }

    // endregion

    // region Loads that report to a listener (one shared instance, see getInstance)

    /** Loads the image as a bitmap and hands it to the listener; no view is bound. */
    public void loadImage(String uri, ImageLoadListener listener) {
        loadImage(uri, null, null, listener);
    }

    public void loadImage(String uri, DisplayImageOptions2 options, ImageLoadListener listener) {
        loadImage(uri, null, options, listener);
    }

    /** With a size, the bitmap is scaled to fit it. */
    public void loadImage(final String uri, ImageSize size, DisplayImageOptions2 options, final ImageLoadListener listener) {
        // The application context means this load is not paused or cleared with any screen, so it
        // continues after the calling activity closes.
        RequestBuilder<Bitmap> request = Glide.with(AppContext.getContext()).asBitmap().load(uri)
                .apply(toRequestOptions(options));
        // Without a size the target requests the original image size, which is SimpleTarget's
        // default; with one, Glide decodes to the given width and height.
        SimpleTarget<Bitmap> target = size == null ? new BitmapTarget(uri, null, listener)
                : new BitmapTarget(uri, null, listener, size.getWidth(), size.getHeight());
        request.into(target);
    }

    public void load(String uri, ImageLoadListener listener) {
        loadImage(uri, null, null, listener);
    }

    /** Loads the image and hands it to the listener (the content centre's name for load). */
    public void display(String uri, ImageLoadListener listener) {
        loadImage(uri, null, null, listener);
    }

    /** Shows the image in the view, and tells the listener how the load went. */
    public void displayImage(final String uri, final ImageView imageView, DisplayImageOptions2 options,
                             final ImageLoadListener listener) {
        // The view's context ties the load to its screen, and null options mean Glide's defaults
        // with no placeholder. The anonymous target keeps Glide's Request in the view tag instead
        // of in the target, so a later load through displayImage into the same view finds and
        // clears this one.
        Glide.with(imageView.getContext()).asBitmap().load(uri).apply(toRequestOptions(options))
                .into(new BitmapTarget(uri, imageView, listener) {
                    @Override
                    public void setRequest(@Nullable Request request) {
                        imageView.setTag(request);
                    }

                    @Nullable
                    @Override
                    public Request getRequest() {
                        Object tag = imageView.getTag();
                        return tag instanceof Request ? (Request) tag : null;
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        // The bitmap is shown before super reports onComplete, so the listener
                        // sees the view already updated.
                        imageView.setImageBitmap(bitmap);
                        super.onResourceReady(bitmap, transition);
                    }
                });
    }

    /**
     * Loads on the calling thread: a local file is decoded with the options' decoding options; a
     * remote image is fetched only off the main thread (null on it). Null when it can't be read.
     */
    public Bitmap loadImageSync(String uri, DisplayImageOptions2 options) {
        // A null uri gives null at once.
        if (uri == null) {
            return null;
        }
        String path = uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri;
        if (new File(path).isFile()) {
            return BitmapFactory.decodeFile(path, options == null ? null : options.getDecodingOptions());
        }
        // Glide's blocking get is not allowed on the main thread, so a remote image there gives
        // null instead of blocking.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return null;
        }
        try {
            // Blocks with no time limit until Glide finishes, at the original size; any failure or
            // interruption ends as null. Decoding options are not used on this path, only the
            // cache and format mapping of toRequestOptions.
            return Glide.with(AppContext.getContext()).asBitmap().load(uri).apply(toRequestOptions(options))
                    .submit().get();
        } catch (Exception e) {
            return null;
        }
    }

    static RequestOptions toRequestOptions(DisplayImageOptions2 options) {
        // Null options give Glide's defaults.
        RequestOptions requestOptions = new RequestOptions();
        if (options == null) {
            return requestOptions;
        }
        // Memory caching is skipped when the options turn it off, and disk caching is AUTOMATIC or
        // NONE by the disk flag.
        requestOptions = requestOptions.skipMemoryCache(!options.isCacheInMemory())
                .diskCacheStrategy(options.isCacheOnDisk() ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE);
        BitmapFactory.Options decoding = options.getDecodingOptions();
        // Only an RGB_565 preferred config carries over, as Glide's PREFER_RGB_565; any other
        // config keeps Glide's default format.
        if (decoding != null && decoding.inPreferredConfig == Bitmap.Config.RGB_565) {
            requestOptions = requestOptions.format(DecodeFormat.PREFER_RGB_565);
        }
        return requestOptions;
    }

    /** Passes the steps of one bitmap load on to an ImageLoadListener. */
    static class BitmapTarget extends SimpleTarget<Bitmap> {
        /**
         * uri and view are only echoed back to the listener; view is null for loads not bound to a
         * view.
         */
        private final String uri;
        private final View view;
        private final ImageLoadListener listener;

        BitmapTarget(String uri, View view, ImageLoadListener listener) {
            this.uri = uri;
            this.view = view;
            this.listener = listener;
        }

        BitmapTarget(String uri, View view, ImageLoadListener listener, int width, int height) {
            super(width, height);
            this.uri = uri;
            this.view = view;
            this.listener = listener;
        }

        @Override
        public void onLoadStarted(@Nullable Drawable placeholder) {
            // A null listener turns every callback of this target into a no-op.
            if (listener != null) {
                listener.onStarted(uri, view);
            }
        }

        @Override
        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
            if (listener != null) {
                listener.onComplete(uri, view, bitmap);
            }
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            if (listener != null) {
                // Glide's own failure cause is not passed on; the listener gets a LoadingException
                // naming the uri with a null cause.
                listener.onFailed(uri, view, new LoadingException("Could not load " + uri, null));
            }
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            // Called when Glide clears the request, such as when a newer load replaces it in
            // displayImage's view or the owning lifecycle ends; it is reported as a cancellation.
            if (listener != null) {
                listener.onCancelled(uri, view);
            }
        }
    }

    // endregion
}
