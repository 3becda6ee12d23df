/*
 * Receives the result of the Glide download started by ImageDownloadTask. On success the file is
 * handed to CopyImageTask on the manager's executor. On failure the record saved for the image is
 * deleted by its code, and its position is posted through EventBus so listeners can handle the
 * missing image.
 */
package app.editor.html;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.cache2.NoteImageDao;
import editor.holder.NoteImagePositionHolder;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ImageLoadTarget extends SimpleTarget<File> {
    public final ImageDownloadTask downloadTask;

    public ImageLoadTarget(ImageDownloadTask task) {
        super();
        this.downloadTask = task;
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        NoteImageDao imageDao = NoteImageDao.getInstance(CommonHtmlEditorManager.getEditorContext(downloadTask.manager));
        imageDao.deleteById(downloadTask.image.getCode());
        EventBus.getDefault().post(new NoteImagePositionHolder(downloadTask.image, downloadTask.position));
    }

    @Override
    public void onResourceReady(File file, Transition<? super File> transation) {
        CommonHtmlEditorManager.getExecutor().execute(new CopyImageTask(this, file));
    }
}
