/*
 * Glide target for the image download. It mirrors the load's start, failure and success onto the
 * owning protocol's loading indicator. On success it hands the bitmap to SaveBitmapRunnable on a
 * new thread, which saves it to path and then opens the editor.
 */
package app.webapp.bridge;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

public class EditImageTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {

    public final EditImageProtocol owner;
    public final String path;

    public EditImageTarget(EditImageProtocol owner, String path) {

        this.owner = owner;
        this.path = path;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        if (owner.getEditorClient() != null) {
            owner.getLoadClient().showLoading();
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // A failed download only hides the indicator; the page gets no reply.
        if (owner.getLoaderClient() != null) {
            owner.getImportClient().hideLoading();
        }
    }

    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
        if (owner.getTaskClient() != null) {
            owner.getHostClient().hideLoading();
        }

        new Thread(new SaveBitmapRunnable(this, resource)).start();
    }
}
