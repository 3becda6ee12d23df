/*
 * Shows the image quoted in a reply, reusing the thumbnail sizing, placeholder and error states
 * and download helper of ImageMessageView, but it never responds to taps. showReplyImage resolves
 * a local path from the URL. If that file exists, it draws it at once. Otherwise it checks
 * StatusCache, keyed by message id, to decide whether to start a thumbnail download. When a
 * download succeeds, the view only asks chatRecordCallback to refresh the list. The file is drawn
 * when showReplyImage runs again and finds it on disk.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;

import chat.message.LeftTopCropTransformation;
import app.video.upload.StatusCache;
import app.core.mobile.chat.util.GroupVoiceHelper;
import app.net.http2.BitmapScaler;
import app.net.http2.DisplayUtils;
import app.net.http2.FileUtils2;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class ImageMessageReplyView extends ImageMessageView {

    public ImageMessageReplyView(Context context) {
        super(context);
    }

    public ImageMessageReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Must follow super.onFinishInflate(), which sets errorSize to the 160 value; reply
        // previews use a smaller 100 square for placeholder and error states.
        errorSize = DisplayUtils.dp2px(getContext(), 100);

        // Reply previews never offer a GIF download, so these controls stay hidden.
        gifDownloadView.setVisibility(View.GONE);
        gifProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void setClickListener(final EMMessage message) {
        // Replaces the base click behaviour entirely; the message is ignored and no listener is
        // attached.
        setClickable(false);
    }

    @Override
    public boolean resetToPlaceholder() {
        boolean ret = super.resetToPlaceholder();
        // The base method clears the listener. Clickability is still switched off so a reused view
        // cannot keep reacting to taps.
        setClickable(false);
        return ret;
    }

    @Override
    public boolean showErrorState(EMMessage message, String url, String localPath) {
        boolean ret = super.showErrorState(message, url, localPath);
        // The base method installs a retry listener, and setOnClickListener makes the view
        // clickable again; this turns clicking back off, so the retry is never reachable here.
        setClickable(false);
        return ret;
    }


    /**
     * Needs onFinishInflate to have run, since it uses imageView and the size fields. The tag is
     * set to the shown path or cleared, and pending Glide results compare against it.
     */
    public void showReplyImage(final String url, final String msgId) {
        setGifIconVisibility(View.GONE);
        final String path = GroupVoiceHelper.getLocalPath(url);
        // No local path can be derived, so there is nothing to load or download into; this shows
        // the error state with no retry data.
        if (StringUtils3.isEmpty(path)) {
            showErrorState(null, null, null);
            return;
        }

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Starts from a normalSize square; it is replaced by the computed thumbnail size once the
        // file is found.
        params.height = params.width = normalSize;
        imageView.setLayoutParams(params);

        final File file = new File(path);
        if (file.isFile()) {
            // Records which file this view now shows. A late bitmap for a different path is
            // dropped in onResourceReady.
            setTag(path);
            int[] wh = BitmapScaler.getImageSize(path);
            final Point size = computeThumbnailSize(new Point(wh[0], wh[1]));
            params.width = size.x;
            params.height = size.y;
            imageView.setLayoutParams(params);
            // These options apply only to the Glide branch; a GIF is drawn straight from the file
            // and skips placeholder, override and crop.
            RequestOptions opts = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .error(R.drawable.ic_chat_image_error)
                    .override(size.x, size.y)
                    .transform(new LeftTopCropTransformation());
            if (FileUtils2.isGifFile(file)) {
                try {
                    // If the GIF cannot be decoded, the tag is cleared and a default image is
                    // shown.
                    imageView.setImageDrawable(new GifDrawable(file));
                } catch (IOException e) {
                    setTag(null);
                    imageView.setImageResource(R.drawable.ic_default_chat_image);
                }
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
                                // The tag check drops results for a view that has since been
                                // rebound to another path or reset, whose tag is then different or
                                // null.
                                if (imageView != null && bitmap != null && !bitmap.isRecycled() && path.equals(getTag())) {
                                    imageView.setImageBitmap(bitmap);
                                } else {
                                    setTag(null);
                                }
                            }
                        });
            }
        } else {
            setTag(null);

            StatusCache.Entry entry = StatusCache.getInstance().getEntry(msgId);
            // a status recorded in the last 30 seconds is reused instead of starting another download
            boolean modalTimeout = entry != null && (System.currentTimeMillis() - entry.time) <= 30000;

            // While a recent entry exists, INPROGRESS and SUCCESS both just show the placeholder,
            // and no new download starts until 30 seconds after the status was cached.
            if (modalTimeout) {
                if (entry.status == EMMessage.Status.FAIL.ordinal()) {
                    showErrorState(null, null, null);
                } else {
                    resetToPlaceholder();
                }
                return;
            }

            resetToPlaceholder();
            // Marked before the download starts so a rebind within 30 seconds does not fetch the
            // same thumbnail again.
            StatusCache.getInstance().cacheStatus(msgId, EMMessage.Status.INPROGRESS.ordinal());
            fetchThumbnail(url, path, new EMCallBack() {
                @Override
                public void onSuccess() {
                    // The file now exists at path, so the refresh leads back into showReplyImage,
                    // which takes the local-file branch.
                    StatusCache.getInstance().cacheStatus(msgId, EMMessage.Status.SUCCESS.ordinal());
                    if (chatRecordCallback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                chatRecordCallback.notifyDataSetChanged();
                            }
                        });
                    }
                }

                @Override
                public void onError(int i, String s) {
                    StatusCache.getInstance().cacheStatus(msgId, EMMessage.Status.FAIL.ordinal());
                    // Posted through handler so the error state is applied on the handler's
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showErrorState(null, null, null);
                        }
                    });
                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
        }
    }
}
