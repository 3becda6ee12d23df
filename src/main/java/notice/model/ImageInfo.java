/*
 * Groups a Context, a Bitmap, and a width and height passed in separately. The sizes are stored as
 * given and are never read from or checked against the bitmap.
 */
package notice.model;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageInfo {
    public Context context;

    public Bitmap bitmap;

    public int width;

    public int height;

    public ImageInfo(Context context, Bitmap bitmap, int width, int height) {
        this.context = context;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public Context getContext() {
        return context;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
