package app.webapp.bridge;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

public class EditImageTarget extends e.e.a.u.j.l_2<Bitmap> {

    public final EditImageProtocol owner;
    public final String path;

    public EditImageTarget(EditImageProtocol owner, String path) {

        this.owner = owner;
        this.path = path;
    }

    @Override
    public void b(Drawable placeholder) {
        if (owner.getEditorClient() != null) {
            owner.getLoadClient().showLoading();
        }
    }

    @Override
    public void c(@Nullable Drawable errorDrawable) {
        if (owner.getLoaderClient() != null) {
            owner.getImportClient().hideLoading();
        }
    }

    @Override
    public void a(Bitmap resource, e.e.a.u.k.f_2<? super Bitmap> transition) {
        if (owner.getTaskClient() != null) {
            owner.getHostClient().hideLoading();
        }

        new Thread(new SaveBitmapRunnable(this, resource)).start();
    }
}
