package app.core.video.ui.listener;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import app.core.video.media.callback.BitmapCallback;
import app.core.video.media.callback.SnapshotCallback;
import app.core.video.util.CloudManager;
import video.ui.listener.SurfaceListener;

import java.io.File;

/**
 * A view that shows the video's frames: its size, its surface events, its transform, and snapshots of what it shows.
 */
public interface Snapshotter {

    int getSizeW();

    int getSizeH();

    void saveSnapshot(File file, boolean argb8888, SnapshotCallback callback);

    void snapshot(BitmapCallback callback, boolean argb);

    Bitmap getRgbBitmap();

    Bitmap getArgbBitmap();

    View getRenderView();

    void setICXSurfaceListener(SurfaceListener surfaceListener);

    SurfaceListener getICXSurfaceListener();

    void setRenderTransform(Matrix matrix);

    void setVideoParamsListener(CloudManager.VideoParams videoParamsListener);
}
