/*
 * Runs on the main thread with the cover bitmap decoded by a ThumbnailLoader and starts the cover
 * upload for that loader's video. When decoding gave null, a frame extracted from the video file
 * is used instead, so a cover upload is attempted either way.
 */
package app.video.upload;

import android.graphics.Bitmap;

public class ThumbnailDelivery implements Runnable {

    public final Bitmap coverBitmap;
    public final ThumbnailLoader loader;

    public ThumbnailDelivery(ThumbnailLoader thumbnailLoader, Bitmap coverBitmap) {

        this.loader = thumbnailLoader;
        this.coverBitmap = coverBitmap;


    }

    public void run() {
        // A null bitmap means the cover file could not be decoded.
        if (coverBitmap == null) {
            VideoUploader. uploadVideoCover(loader.videoFile, VideoUploader.extractFrame(loader.videoFile.getPath()), loader.attachment,
                     loader.video.getVideoLength(),  loader.video.getFileTitle(),  loader.video.getType());
        } else {
            VideoUploader. uploadVideoCover(loader.videoFile, coverBitmap, loader.attachment,
                     loader.video.getVideoLength(),  loader.video.getFileTitle(),  loader.video.getType());
        }


    }
}
