/*
 * Decodes a cover image that already exists on disk, on VideoUploader's upload executor, then
 * posts the bitmap with this loader to ThumbnailDelivery on the main thread. BitmapFactory returns
 * null when the file can't be decoded, and that null is posted too.
 */
package app.video.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;

import java.io.File;

public final class ThumbnailLoader implements Runnable {
    public final File coverFile;

    public final File videoFile;

    public final UploadAttachment attachment;

    public final AttVideo video;

    public ThumbnailLoader(File cover, File videoSource, UploadAttachment uploadAttachment, AttVideo item) {
        coverFile = cover;
        videoFile = videoSource;
        attachment = uploadAttachment;
        this.video = item;
    }

    public void run() {
        final Bitmap bitmap = BitmapFactory.decodeFile(coverFile.getPath());
        VideoUploader.getMainHandler().post(new ThumbnailDelivery(this,bitmap));
    }
}
