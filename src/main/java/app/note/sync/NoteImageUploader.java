/*
 * Uploads one note image in the background and reports the outcome to an UploadCallback as a TData
 * whose result is 1 for success and 0 for failure. upload() calls onStart, then runs prepareUpload
 * on TaskExecutor; prepareUpload checks the local path, may compress the file and rewrite the
 * image's local path, and then hands the image to BitmapUploader. The note field must be set
 * through the two-argument constructor before upload() runs. decodeSampledBitmap and
 * readExifRotation are standalone helpers for decoding a downscaled bitmap and reading the EXIF
 * rotation in degrees.
 */
package app.note.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.media.BitmapUploader;
import app.media.ImageUtils;
import app.media.ProgressListener;
import app.attachment.popup.NoteImageHolder;

import java.io.File;
import java.io.IOException;

/**
 * 笔记图片上传类
 */
public class NoteImageUploader {
    public static final int MAX_IMAGE_SIDE = 1920;
    public Context context;
    /**
     * The image holder that upload() works on; it stays null when the context-only constructor is
     * used, and upload() then reports a null result.
     */
    public NoteImageHolder note;

    public int state = 0;

    public NoteImageUploader(Context context) {
        this.context = context;
    }

    public NoteImageUploader(NoteImageHolder note, Context context) {
        this.context = context;
        this.note = note;
    }

    /**
     * onStart runs synchronously on the calling thread before the task is queued. onResult later
     * receives exactly what the task produced, which is null for a guest account or a null note.
     */
    public void upload(final UploadCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<NoteImageHolder>>() {
            @Override
            public TData<NoteImageHolder> doInBackground() {
                // Guest accounts skip the upload entirely, and the callback receives null rather
                // than a failure result.
                if (AccountManager.getInstance().isGuest()) {
                    return null;
                }
                return prepareUpload(note);
            }
        }).setCallback(new TaskCallback<TData<NoteImageHolder>>() {
            @Override
            public void onComplete(TData<NoteImageHolder> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Turns an exception from the background task into an ordinary failure result (0),
                // carrying the note and the exception message, so callers handle a single result
                // shape.
                if (callback != null) {
                    TData<NoteImageHolder> result = new TData<>();
                    result.setData(note);
                    result.setResult(0);
                    result.setErrorMsg(e.getMessage());
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Returns null only when holder is null. Otherwise it always returns a result that wraps
     * holder, with 0 for an empty path, a missing file, a failed compression, an empty URL or any
     * exception, and 1 when the upload returns a URL.
     */
    private TData<NoteImageHolder> prepareUpload(NoteImageHolder holder) {
        if (holder == null) {
            return null;
        }
        NoteImage image = holder.getNoteImage();
        TData<NoteImageHolder> result = new TData<>();
        result.setData(holder);
        if (TextUtils.isEmpty(image.getLocalPath())) {
            result.setResult(0);
            result.setErrorMsg("图片地址为空");
            return result;
        }
        try {
            File original = new File(image.getLocalPath());
            if (!original.exists()) {
                result.setResult(0);
                result.setErrorMsg("图片不存在");
                return result;
            }
            File uploadFile = original;
            // Unless the original is requested, files larger than 200 * 1024 = 204800 bytes are
            // recompressed to JPEG. For example, a 300 KiB file is compressed, while a 150 KiB
            // file is uploaded as is.
            if (!image.isUploadOriginal()) {
                if (original.length() > 200 * 1024) {
                    String finalFile = ImageUtils.compressToJpgFile(image.getLocalPath());
                    if (TextUtils.isEmpty(finalFile)) {
                        result.setResult(0);
                        result.setErrorMsg("图片不存在");
                        return result;
                    } else {
                        uploadFile = new File(finalFile);
                        // The image object is updated to the compressed path so that
                        // uploadEditorImage, which receives the image rather than the file,
                        // uploads the compressed copy.
                        image.setLocalPath(finalFile);
                    }
                }
            }

            state = 0;
            if (!uploadFile.exists()) {
                result.setResult(0);
                if (uploadFile.isFile()) {
                    result.setResult(2);
                    result.setErrorMsg("图片过大，请裁剪后上传");
                } else {
                    result.setErrorMsg("图片不存在");
                }
                return result;
            }

            String url = BitmapUploader.uploadEditorImage(context, image,
                    new ProgressListener() {
                        @Override
                        public void onProgress(final long progress, final long total, boolean interrupt) {
                        }
                    });
            // Success is judged only by the returned URL being non-empty; the URL itself is not
            // stored in the result.
            if (TextUtils.isEmpty(url)) {
                result.setResult(0);
            } else {
                result.setResult(1);
            }
        } catch (Exception e) {
            result.setResult(0);
            result.setErrorMsg(e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    public interface UploadCallback {
        void onStart();

        void onResult(TData<NoteImageHolder> result);

        void onProgress(long progress, long total);
    }

    /**
     * Reads only the bounds first, then decodes with a power-free integer sample size taken from
     * the shorter side divided by MAX_IMAGE_SIDE. For example, a 4000x6000 portrait gives 4000 /
     * 1920 = 2, while a 4000x3000 landscape gives 3000 / 1920 = 1 and is not reduced.
     */
    public Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        boolean tooBigVertical = height < width && height > MAX_IMAGE_SIDE;
        boolean tooBigHorizontal = height >= width && width > MAX_IMAGE_SIDE;
        if (tooBigVertical) {
            inSampleSize = height / MAX_IMAGE_SIDE;
        } else if (tooBigHorizontal) {
            inSampleSize = width / MAX_IMAGE_SIDE;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(path, options);
    }


    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other orientation value, a path
     * that is not an existing file, or an IOException while reading yields 0.
     */
    public static int readExifRotation(String path) {
        int rotation = 0;
        try {
            File imageFile = new File(path);
            if (imageFile.isFile() && imageFile.exists()) {
                ExifInterface exifInterface = new ExifInterface(path);
                int exifRotation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (exifRotation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return rotation;
    }

}
