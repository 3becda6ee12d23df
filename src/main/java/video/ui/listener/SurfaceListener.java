/*
 * Callbacks for a Surface's lifecycle: created, resized to a new width and height, updated, and
 * destroyed; the destroyed callback returns a boolean.
 */
package video.ui.listener;

import android.view.Surface;

public interface SurfaceListener {

    public void onSurfaceCreated(Surface surface);

    public void onSurfaceChanged(Surface surface, int width, int height);

    public void onSurfaceUpdated(Surface surface);

    public boolean onSurfaceDestroyed(Surface surface);

}
