/*
 * Binds each NoteImage in a recycler list to a row holding the picture, a reload strip and an
 * upload percentage label, and sizes the ImageView before Glide loads into it. bindImage prefers a
 * readable local file, measured from its bounds and EXIF rotation. Failing that it uses a
 * thumbnail URL, and with neither it shows a default background box. For editable notes each bound
 * row gets its own NoteImageUploadCallback, kept in the row view's tag so a rebind can unregister
 * the old one from the shared ImageUploadQueue before the callback updates that row on upload
 * events. The note given to setNote supplies the cid used to build queue entries and to match
 * events to rows.
 */
package app.note.detail2;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.fanzhou.R;

import app.attachment.popup.DynamicEventListener;
import app.attachment.popup.NoteImageHolder;
import app.adapter.BaseRecyclerAdapter;
import app.cache2.NoteImageDao;
import app.media.ImageUtils;
import app.net.http2.DisplayUtils;
import app.util2.ImageUrls;
import app.video.upload.ImageUploadQueue;
import app.widget.ToastUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.io.IOException;

public class NoteImageAdapter extends BaseRecyclerAdapter<Parcelable, BaseViewHolder> {
    /**
     * Receives image taps; a plain click is reported through onImageLongClick with the image and
     * its position.
     */
    public DynamicEventListener listener;
    public Note note;
    public boolean readOnly;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the adapter; onProgress routes its label updates through it.
     */
    public Handler handler = new Handler();
    /**
     * Usable image width in pixels, recomputed on each bind as screen width minus 30dp; for
     * example a 1080px screen at density 3 gives 1080 - 90 = 990.
     */
    public int width;

    public static DynamicEventListener getListener(NoteImageAdapter adapter) {
        return adapter.listener;
    }

    public static boolean isReadOnly(NoteImageAdapter adapter) {
        return adapter.readOnly;
    }

    public static Handler getHandler(NoteImageAdapter adapter) {
        return adapter.handler;
    }

    @Override
    public int getLayoutId() {
        return com.elnoren.mobile.R.layout.item_note_img_new;
    }

    @Override
    public int getViewType() {
        return 200;
    }

    @Override
    public void bindView(BaseViewHolder holder, Parcelable item, int position) {
        // Set before bindImage runs because all sizing rules below compare against it.
        width = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 30);
        // The cast requires every item handed to this adapter to be a NoteImage.
        bindImage((NoteImage) item, holder, position);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void bindImage(final NoteImage image, BaseViewHolder holder, final int position) {
        // A null item leaves the row exactly as it was last bound.
        if(image == null){
            return ;
        }
        final ImageView imageView = (ImageView) holder.getView(R.id.ivImage);
        final View container = holder.getView(com.elnoren.mobile.R.id.rl_container);
        final View reloadView = holder.getView(com.elnoren.mobile.R.id.ll_reload);
        final TextView upgradeProcess = (TextView) holder.getView(R.id.tv_process);
        // The strip starts hidden; only the branch for a local image without a server URL shows it
        // again.
        reloadView.setVisibility(View.GONE);
        NoteImageUploadCallback imageUploadCallback = new NoteImageUploadCallback(holder, image);
        // The previous callback is stored under the ivImage tag key; removing it from the queue
        // before tagging the new one keeps a recycled row from reacting to the image it showed
        // before.
        Object previousCallback = holder.itemView.getTag(R.id.ivImage);
        if (previousCallback instanceof NoteImageUploadCallback) {
            ImageUploadQueue.getInstance(context).removeListener((NoteImageUploadCallback) previousCallback);
        }
        holder.itemView.setTag(R.id.ivImage, imageUploadCallback);
        // Read-only adapters never register; otherwise the container's visibility decides whether
        // this row listens for upload events.
        if (!readOnly) {
            if (container.getVisibility() == View.VISIBLE) {
                ImageUploadQueue.getInstance(context).addListener(imageUploadCallback);
            } else {
                ImageUploadQueue.getInstance(context).removeListener(imageUploadCallback);
            }
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that CommonUtils.isFastClick(500) flags are dropped, so a quick double tap
                // reaches the listener once.
                if (CommonUtils.isFastClick(500)) {
                    return;
                }
                if (listener != null) {
                    listener.onImageLongClick(image, position);
                }
            }
        });

        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The strip stops accepting taps and the label resets to 0% before the image is
                // re-enqueued under the note's cid.
                reloadView.setClickable(false);
                upgradeProcess.setText("0%");
                ImageUploadQueue.getInstance(context).enqueue(new NoteImageHolder(note.getCid(), image));
            }
        });

        reloadView.setVisibility(View.GONE);
        imageView.setClickable(true);
        // The default background shows until Glide draws, and it stays visible in the final
        // fallback branch.
        imageView.setBackgroundResource(com.elnoren.mobile.R.drawable.ic_default_image_bg);
        File file = null;
        // A null or empty local path leaves file null, so only an image with a real file on disk
        // takes the local branch.
        if(!TextUtils.isEmpty(image.getLocalPath())){
            file = new File(image.getLocalPath());
        }
        if (file != null && file.isFile()) {
            // A local file with no server URL means the image is not uploaded yet; editable notes
            // show the strip and then consult the queue and database to pick the label.
            if (TextUtils.isEmpty(image.getImgUrl()) && !readOnly) {
                reloadView.setVisibility(View.VISIBLE);
                NoteImageHolder holder1 = new NoteImageHolder(note.getCid(), image);
                // Not queued: the stored record decides. If the upload has since saved a URL the
                // strip hides, otherwise the failure label shows and a tap re-enqueues the image.
                if (!ImageUploadQueue.getInstance(context).hasPending(holder1)) {
                    NoteImage newImage = NoteImageDao.getInstance(context).findById(image.getCode());
                    if (!TextUtils.isEmpty(newImage.getImgUrl())) {
                        reloadView.setVisibility(View.GONE);
                    } else {
                        upgradeProcess.setText("上传失败，点击重新上传");
                        reloadView.setClickable(true);
                    }
                } else {
                    // Still queued: the strip hides if a URL has already been stored, otherwise it
                    // shows 0% and ignores taps until progress arrives.
                    NoteImage newImage = NoteImageDao.getInstance(context).findById(image.getCode());
                    if (!TextUtils.isEmpty(newImage.getImgUrl())) {
                        reloadView.setVisibility(View.GONE);
                    } else {
                        reloadView.setClickable(false);
                        upgradeProcess.setText("0%");
                    }
                }
            }
            // The dimensions come back already swapped for 90 or 270 degree rotation, so the box
            // matches how the photo is displayed.
            Point size = readImageSize(file.getPath());
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Images at least a third of the usable width are fitted to the full width, and
            // narrower ones keep their own pixel size in the else branch.
            if (size.x >= width / 3) {
                // Wide images shrink first while keeping their aspect: 2000x1500 with width 990
                // gives a scale of 0.495, so the image becomes 990x742.
                if (size.x > width) {
                    float scale = (float) width / size.x;
                    size.y = (int) (scale * size.y);
                    size.x = width;
                }
                // After a downscale this scale is 1. Between width/3 and width it enlarges:
                // 500x400 with width 990 gives 1.98 and a height of 792.
                float scale = width / (float) size.x;
                int editHeight = (int) (scale * size.y);

                boolean fitToMaxTextureSize = false;
                int maxSize = ImageUtils.getMaxTextureSize();
                // A height above the maximum texture size is clamped, and the width is recomputed
                // from it below. For example 990x8000 with a maximum of 4096 gives a scale of
                // 0.512 and a width of 506, so the image no longer fills the row.
                if (editHeight > maxSize) {
                    editHeight = maxSize;
                    fitToMaxTextureSize = true;
                }

                // Truncation can give 0 for a very flat image; forcing 1 pixel keeps the view box
                // and the Glide override size positive.
                if (editHeight == 0) {
                    editHeight = 1;
                }

                if (fitToMaxTextureSize) {
                    scale = editHeight / (float) size.y;
                    int editWidth = (int) (scale * size.x);
                    if (editWidth == 0) {
                        editWidth = 1;
                    }
                    size.x = editWidth;
                    size.y = editHeight;
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(editWidth, editHeight);
                    } else {
                        layoutParams.width = editWidth;
                        layoutParams.height = editHeight;
                    }
                } else {
                    // In the common case the view spans the parent and takes the scaled height;
                    // size.y is updated so Glide decodes at the displayed height.
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, editHeight);
                    } else {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = editHeight;
                    }
                    size.y = editHeight;
                }
            } else {
                // Small images get their exact pixel size and are not enlarged.
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(size.x, size.y);
                } else {
                    layoutParams.width = size.x;
                    layoutParams.height = size.y;
                }
            }
            // The params are applied before the load so the override size and the view box agree.
            imageView.setLayoutParams(layoutParams);
            // The source and the transformed result are both disk cached, and the bitmap is
            // decoded at size.x by size.y and fitted inside the box. A failed or null load shows
            // the default background.
            RequestOptions options = RequestOptions
                    .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                    .placeholder(com.elnoren.mobile.R.drawable.ic_topic_image_border)
                    .fallback(com.elnoren.mobile.R.drawable.ic_default_image_bg)
                    .error(com.elnoren.mobile.R.drawable.ic_default_image_bg)
                    .override(size.x, size.y)
                    .fitCenter();
            Glide
                    .with(context)
                    .asBitmap()
                    .apply(options)
                    .load(file)
                    .into(imageView);
        } else if (image.getLitimg() != null) {
            // The remote case is sized from the thumbnail's own dimensions, using the same rules
            // as the file branch.
            Point size = new Point(image.getLitWidth(), image.getLitHeight());
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (size.x >= width / 3) {
                // As in the file path above, the height is scaled down with the width to keep the
                // aspect.
                if (size.x > width) {
                    float scale = (float) width / size.x;
                    size.y = (int) (scale * size.y);
                    size.x = width;
                }
                // As above, the scale is 1 after a downscale and enlarges images between a third
                // of the width and the full width.
                float scale = width / (float) size.x;
                int editHeight = (int) (scale * size.y);

                boolean fitToMaxTextureSize = false;
                int maxSize = ImageUtils.getMaxTextureSize();
                // The texture clamp and the 1-pixel floors behave exactly as in the file branch.
                if (editHeight > maxSize) {
                    editHeight = maxSize;
                    fitToMaxTextureSize = true;
                }

                if (editHeight == 0) {
                    editHeight = 1;
                }

                if (fitToMaxTextureSize) {
                    scale = editHeight / (float) size.y;
                    int editWidth = (int) (scale * size.x);
                    if (editWidth == 0) {
                        editWidth = 1;
                    }
                    size.x = editWidth;
                    size.y = editHeight;
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(editWidth, editHeight);
                    } else {
                        layoutParams.width = editWidth;
                        layoutParams.height = editHeight;
                    }
                } else {
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, editHeight);
                    } else {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = editHeight;
                    }
                    size.y = editHeight;
                }
            } else {
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(size.x, size.y);
                } else {
                    layoutParams.width = size.x;
                    layoutParams.height = size.y;
                }
            }
            imageView.setLayoutParams(layoutParams);
            RequestOptions options = RequestOptions
                    .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                    .placeholder(com.elnoren.mobile.R.drawable.ic_topic_image_border)
                    .error(com.elnoren.mobile.R.drawable.ic_default_image_bg)
                    .fallback(com.elnoren.mobile.R.drawable.ic_default_image_bg)
                    .override(size.x, size.y)
                    .fitCenter();

            // The loaded URL comes from the full image's width and height with a bound of 1080,
            // while the view box above came from the thumbnail's dimensions.
            String imagePath = ImageUrls
                    .toFittedUrl(image.getLitimg(), image.getWidth(), image.getHeight(), 1080);
            Glide
                    .with(context)
                    .asBitmap()
                    .apply(options)
                    .load(imagePath)
                    .into(imageView);
        } else {
            // With no file and no thumbnail, the row shows the default background in a box one
            // usable width wide and a third of the screen height tall, and taps are turned off.
            imageView.setClickable(false);
            imageView.setImageBitmap(null);
            imageView.setBackgroundResource(com.elnoren.mobile.R.drawable.ic_default_image_bg);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = DisplayUtils.getScreenHeight(context) / 3;
            layoutParams.width = width;
            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Listens for upload events on behalf of one bound row, holding that row's holder and its
     * image. Every handler returns early in read-only mode. Handlers that use the event's image
     * also return when that image is null. All handlers except onStart2 then act only when the
     * event's name equals the note's cid and its local path equals this row's image, so a row
     * reacts only to its own image.
     */
    public class NoteImageUploadCallback implements ImageUploadQueue.ImageUploadListener {
        public BaseViewHolder holder;
        public NoteImage image;

        public NoteImageUploadCallback(BaseViewHolder holder, NoteImage image) {
            this.holder = holder;
            this.image = image;
        }

        @Override
        public void onSuccess(final NoteImageHolder h) {
            if (isReadOnly(NoteImageAdapter.this)) {
                return;
            }
            if (h.getNoteImage() == null) {
                return;
            }
            View reloadView = holder.getView(com.elnoren.mobile.R.id.ll_reload);
            if (TextUtils.equals(h.name, note.getCid()) && TextUtils.equals(h.getNoteImage().getLocalPath(), image.getLocalPath())) {
                reloadView.setVisibility(View.GONE);
                reloadView.setClickable(false);
                // The held image is replaced by the stored record so later events and checks use
                // what the database now holds.
                image = NoteImageDao.getInstance(context).findById(image.getCode());
            }
        }


        @Override
        public void onSkipped(NoteImageHolder h) {
            if (isReadOnly(NoteImageAdapter.this)) {
                return;
            }
            if (h.getNoteImage() == null) {
                return;
            }
            View reloadView = holder.getView(com.elnoren.mobile.R.id.ll_reload);
            TextView upgradeProcess = (TextView) holder.getView(R.id.tv_process);
            // The check matches the one in onFailure, but a skipped upload also shows a toast on
            // top of the failure label.
            if (TextUtils.equals(h.getName(), note.getCid()) && TextUtils.equals(h.getNoteImage().getLocalPath(), image.getLocalPath())) {
                upgradeProcess.setVisibility(View.VISIBLE);
                reloadView.setClickable(true);
                upgradeProcess.setText("上传失败，点击重新上传");
                ToastUtils2.showToast(context, "图片过大，请裁剪后上传");
            }
        }

        @Override
        public void onStart2(NoteImageHolder h) {
            if (isReadOnly(NoteImageAdapter.this)) {
                return;
            }
            if (h.getNoteImage() == null) {
                return;
            }
            final ImageView imageView = (ImageView) holder.getView(R.id.ivImage);
            final View container = holder.getView(com.elnoren.mobile.R.id.rl_container);
            View reloadView = holder.getView(com.elnoren.mobile.R.id.ll_reload);
            TextView upgradeProcess = (TextView) holder.getView(R.id.tv_process);

            NoteImageHolder holder1 = new NoteImageHolder(note.getCid(), image);
            // Instead of matching on the event, this re-checks the queue for the row's own image.
            // It shows 0% and blocks taps unless a URL is already stored.
            if (ImageUploadQueue.getInstance(context).hasPending(holder1)) {
                NoteImage newImage = NoteImageDao.getInstance(context).findById(image.getCode());
                if (!TextUtils.isEmpty(newImage.getImgUrl())) {
                    reloadView.setVisibility(View.GONE);
                } else {
                    reloadView.setClickable(false);
                    upgradeProcess.setText("0%");
                    reloadView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onFailure(final NoteImageHolder h) {

            if (isReadOnly(NoteImageAdapter.this)) {
                return;
            }
            if (h.getNoteImage() == null) {
                return;
            }
            View reloadView = holder.getView(com.elnoren.mobile.R.id.ll_reload);
            TextView upgradeProcess = (TextView) holder.getView(R.id.tv_process);
            if (TextUtils.equals(h.name, note.getCid()) && TextUtils.equals(h.getNoteImage().getLocalPath(), image.getLocalPath())) {
                upgradeProcess.setVisibility(View.VISIBLE);
                reloadView.setClickable(true);
                upgradeProcess.setText("上传失败，点击重新上传");
            }
        }

        @Override
        public void onMissingFile(NoteImageHolder h) {
            if (isReadOnly(NoteImageAdapter.this)) {
                return;
            }
            if (h.getNoteImage() == null) {
                return;
            }

            View reloadView = holder.getView(com.elnoren.mobile.R.id.ll_reload);
            TextView upgradeProcess = (TextView) holder.getView(R.id.tv_process);
            // The same as onFailure except that the label's visibility is left unchanged.
            if (TextUtils.equals(h.name, note.getCid()) && TextUtils.equals(h.getNoteImage().getLocalPath(), image.getLocalPath())) {
                reloadView.setClickable(true);
                upgradeProcess.setText("上传失败，点击重新上传");
            }
        }

        @Override
        public void onProgress(final NoteImageHolder h, final long sent, final long total) {
            if (isReadOnly(NoteImageAdapter.this)) {
                return;
            }
            final View reloadView = holder.getView(com.elnoren.mobile.R.id.ll_reload);
            final TextView upgradeProcess = (TextView) holder.getView(R.id.tv_process);
            // The match check and the label update both run later on the handler's thread, against
            // whatever image the callback holds at that time.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (h.getNoteImage() == null) {
                        return;
                    }
                    if (TextUtils.equals(h.getName(), note.getCid()) && TextUtils.equals(h.getNoteImage().getLocalPath(), image.getLocalPath())) {
                        reloadView.setClickable(false);
                        // Integer division gives a whole percentage: 512 of 2048 bytes shows
                        // "25%".
                        upgradeProcess.setText(sent * 100 / total + "%");
                    }
                }
            });
        }
    }

    /**
     * Returns 0 for a path that is not an existing file, for any IOException, and for orientation
     * values other than the four listed, including the mirrored ones.
     */
    public static int getExifRotation(String imagePath) {
        try {
            File f = new File(imagePath);
            if (!f.isFile() || !f.exists()) {
                return 0;
            }
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int attr = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int r = 0;
            switch (attr) {
                case ExifInterface.ORIENTATION_NORMAL:
                    r = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    r = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    r = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    r = 270;
                    break;
            }
            return r;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private Point readImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int w = options.outWidth;
        int h = options.outHeight;
        int rotation = getExifRotation(path);
        // For quarter-turn rotations the stored width and height are swapped, so 4000x3000 rotated
        // by 90 reports 3000x4000.
        if (rotation == 90 || rotation == 270) {
            w = options.outHeight;
            h = options.outWidth;
        }
        return new Point(w, h);
    }

    public void setListener(DynamicEventListener listener) {
        this.listener = listener;
    }

    public void setNote(Note note) {
        this.note = note;
    }


}
