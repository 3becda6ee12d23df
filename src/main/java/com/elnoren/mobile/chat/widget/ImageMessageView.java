/*
 * Renders a chat image message as a sized thumbnail, either from a local file or from a thumbnail
 * download written to that file, with placeholder and error states. onFinishInflate must run
 * first: it fills the view references and the size limits every other method uses. When no local
 * file exists, StatusCache, keyed by message id, stops a second download within 30 seconds.
 * MessageSendCallback records the download result on the message and in that cache, then posts the
 * follow-up UI work through handler.
 */
package com.elnoren.mobile.chat.widget;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;

import chat.message.ChatViewCallback;
import chat.message.LeftTopCropTransformation;
import app.video.upload.StatusCache;
import app.media.ImageUtils;
import app.net.http2.BitmapScaler;
import app.net.http2.DisplayUtils;
import app.net.http2.FileUtils2;
import app.util2.ImageLoader2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import pl.droidsonroids.gif.GifDrawable;

public class ImageMessageView extends RelativeLayout {

    public ImageView imageView;
    public ImageView gifIconView;
    public ImageView gifDownloadView;
    public ProgressBar gifProgressBar;
    public View coverView;

    public ChatViewCallback chatRecordCallback;

    /**
     * Zero until onFinishInflate fills them; computeThumbnailSize and the placeholder and error
     * states read them.
     */
    public int normalSize = 0;
    public int minSize = 0;
    public int maxSize = 0;
    public int errorSize = 0;

    /**
     * Created when the view is constructed, so posts run on that thread's looper; download
     * callbacks use it to touch the view.
     */
    public Handler handler = new Handler();

    public ImageMessageView(Context context) {
        super(context);
    }

    public ImageMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        // Set before super.onFinishInflate() so a subclass can overwrite them after calling super,
        // as the reply view does with errorSize.
        normalSize = DisplayUtils.dp2px(getContext(), 160);
        minSize = DisplayUtils.dp2px(getContext(), 80);
        maxSize = DisplayUtils.dp2px(getContext(), 200);
        errorSize = DisplayUtils.dp2px(getContext(), 160);

        super.onFinishInflate();
        imageView       = (ImageView)findViewById(R.id.iv_image_message);
        gifIconView     = (ImageView)findViewById(R.id.iv_gif_icon);
        coverView       = findViewById(R.id.iv_cover);
        gifDownloadView = (ImageView)findViewById(R.id.iv_gif_download);
        gifProgressBar  = (ProgressBar)findViewById(R.id.pb_gif_download);
    }

    public void setChatRecordCallback(ChatViewCallback callback) {
        chatRecordCallback = callback;
    }

    /**
     * A tap forwards the message to chatRecordCallback.onMessageRevoked with false; it does
     * nothing while no callback is set.
     */
    public void setClickListener(final EMMessage message) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != chatRecordCallback) {
                    chatRecordCallback.onMessageRevoked(message, false);
                }
            }
        });
    }

    public void setGifIconVisibility(int visibility) {
        gifIconView.setVisibility(visibility);
        // Hiding the icon also hides the download button and progress bar; other visibilities
        // affect only the icon.
        if (visibility == View.GONE) {
            gifDownloadView.setVisibility(View.GONE);
            gifProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a non-null path. The result is true on every path through this method. The tag holds
     * the shown path or null, and pending Glide results compare against it.
     */
    public boolean showMessage(final EMMessage message, final String url, final String path) {
        boolean setClickListener = false;

        coverView.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = params.width = normalSize;
        imageView.setLayoutParams(params);

        final File file = new File(path);
        if (! TextUtils.isEmpty(path) && file.isFile()) {
            // Records the path being shown; a Glide result arriving after the view is rebound or
            // reset finds a different tag and is discarded.
            setTag(path);
            int[] wh = BitmapScaler.getImageSize(path);
            final Point size = computeThumbnailSize(new Point(wh[0], wh[1]));
            params.width = size.x;
            params.height = size.y;
            imageView.setLayoutParams(params);
            RequestOptions opts = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .error(R.drawable.ic_chat_image_error)
                    .override(size.x, size.y)
                    .transform(new LeftTopCropTransformation());
            if (FileUtils2.isGifFile(file)) {
                try {
                    imageView.setImageDrawable(new GifDrawable(file));
                } catch (IOException e) {
                    setTag(null);
                    imageView.setImageResource(R.drawable.ic_default_chat_image);
                }
                // GIFs always get the click listener, whether or not decoding succeeded.
                setClickListener = true;
            } else {
                com.bumptech.glide.Glide.with(getContext())
                        .applyDefaultRequestOptions(opts)
                        .asBitmap()
                        .load(file)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                if (ImageLoader2.isContextDestroyed(getContext())) {
                                    return;
                                }
                                if (imageView != null && bitmap != null && !bitmap.isRecycled() && path.equals(getTag())) {
                                    imageView.setImageBitmap(bitmap);
                                } else {
                                    setTag(null);
                                }
                            }
                        });
                // Static images get the listener only when the message has no positive gifFileSize
                // attribute; a missing attribute reads as 0 and so qualifies.
                setClickListener = message.getLongAttribute("gifFileSize", 0) <= 0;
            }
            if (setClickListener) {
                setClickListener(message);
            }
        } else if (! TextUtils.isEmpty(url) ) {
            setTag(null);
            StatusCache.Entry entry = StatusCache.getInstance().getEntry(message.getMsgId());
            // a status recorded in the last 30 seconds is reused instead of starting another download
            boolean modalTimeout = entry != null && (System.currentTimeMillis() - entry.time) <= 30000;

            if (modalTimeout) {
                // A cached FAIL shows the error state with a retry that reuses this message, URL
                // and path.
                if (entry != null && entry.status == EMMessage.Status.FAIL.ordinal()) {
                    showErrorState(message, url, path);
                } else {
                    resetToPlaceholder();
                }
                return true;
            }

            resetToPlaceholder();
            // Only received messages are marked INPROGRESS here; for sent ones the cache is
            // updated only when the download reports back.
            if ( message.direct() == EMMessage.Direct.RECEIVE ) {
                StatusCache.getInstance().cacheStatus(message.getMsgId(), EMMessage.Status.INPROGRESS.ordinal());
            }

            // Runs even when the path is empty; the result is reported through
            // MessageSendCallback. If both path and url are empty, the view just keeps the
            // normalSize square.
            loadThumbnail(message, url, path);

        }
        return true;
    }

    public boolean resetToPlaceholder() {
        setOnClickListener(null);
        // Clearing the tag also invalidates any Glide load still pending for an earlier path.
        setTag(null);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = params.width = errorSize;
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.dynamic_place_holder);

        return true;
    }

    /**
     * The retry listener keeps the given message, URL and path and calls loadThumbnail with them,
     * without first resetting to the placeholder.
     */
    public boolean showErrorState(final EMMessage message, final String url, final String path) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLoad(ImageMessageView.this, message, url, path);
            }
        });
        setTag(null);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = params.width = errorSize;
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.ic_chat_image_error);

        return true;
    }

    public static void retryLoad(ImageMessageView view, EMMessage message, String url, String path) {
        view.loadThumbnail(message, url, path);
    }

    /**
     * Each call builds a new MessageSendCallback bound to this view, so success and failure update
     * both the message and StatusCache.
     */
    private void loadThumbnail(EMMessage message, String url, String path) {
        EMCallBack callback = new MessageSendCallback(this, message, url, path);
        fetchThumbnail(url, path, callback);
    }


    /**
     * Portrait images more than twice as tall as wide get width minSize and height scaled then
     * capped at maxSize. With the dp values 80, 160 and 200, 100x300 gives 80x240, which is capped
     * to 80x200. Other portraits get height normalSize, so 300x400 gives 120x160. Landscapes more
     * than twice as wide become normalSize by minSize, so 500x200 gives 160x80. Others, including
     * squares, get width normalSize, so 400x300 gives 160x120. Dimensions should be positive,
     * since the scaling branches divide by them.
     */
    public Point computeThumbnailSize(Point originSize) {
        Point size = new Point(originSize);

        if (originSize.x < originSize.y) {
            if (originSize.x * 2 < originSize.y) {
                size.x = minSize;
                size.y = size.x * originSize.y / originSize.x;
                if (size.y > maxSize) {
                    size.y = maxSize;
                }
            } else {
                size.y = normalSize;
                size.x = size.y * originSize.x / originSize.y;
            }
        } else {
            if (originSize.y * 2 < originSize.x) {
                size.x = normalSize;
                size.y = minSize;
            } else {
                size.x = normalSize;
                size.y = size.x * originSize.y / originSize.x;
            }
        }

        return size;
    }

    /**
     * Bytes divided by 1024*1024, one decimal, with an "M" suffix; for example 1572864 gives
     * "1.5M".
     */
    public String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.0");
        double unit = 1024D * 1024;
        double doubleSize = size / unit;
        return df.format(doubleSize) + "M";
    }

    private String formatDuration(long duration) {
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        // Formatting in GMT keeps the local offset out of the result, so 75000 ms gives "01:15".
        // Minutes wrap each hour, so 3675000 ms also gives "01:15".
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatter.format(new Date(duration));
    }

    /**
     * Requests the thumbnail variant with a "?thumbnail" suffix and a thumbnail:true header, and
     * saves it to localPath. A non-null file reports onSuccess and a null one reports onError(-1,
     * null).
     */
    public void fetchThumbnail(String url, String localPath, final EMCallBack callback) {
        LazyHeaders.Builder h = new LazyHeaders.Builder().addHeader("thumbnail", "true");
        LazyHeaders headers = h.build();
        com.bumptech.glide.load.model.GlideUrl glideUrl = new com.bumptech.glide.load.model.GlideUrl(url + "?thumbnail", headers);
        LiveData<File> r = ImageUtils.downloadToFileLive(getContext(), localPath, glideUrl);
        if (r != null) {
            // The context must be a LifecycleOwner, or this cast throws; the observer is then
            // bound to that lifecycle and may fire again if the LiveData changes.
            r.observe((LifecycleOwner)getContext(), new Observer<File>() {
                @Override
                public void onChanged(@Nullable File file) {
                    if (file != null) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(-1, null);
                        }
                    }
                }
            });
        } else if (callback != null) {
            callback.onError(-1, null);
        }
    }
}
