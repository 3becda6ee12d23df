package video.render;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.view.Surface;

/*
 * A renderer whose output is either a Surface or a SurfaceTexture.
 */
@TargetApi(18)
public class SurfaceRenderer extends BaseRenderer {
    public Surface surface;

    /**
     * Renderer with the given output size.
     */
    public SurfaceRenderer(RenderConfig config, int width, int height) {
        super(config);
        setSize(width, height);
    }

    /**
     * Renderer to SurfaceTexture.
     */
    public SurfaceRenderer(RenderConfig config, SurfaceTexture texture) {
        super(config);
        attachTexture(texture);
    }

    /**
     * Renderer to Surface.
     */
    public SurfaceRenderer(RenderConfig config, Surface surface) {
        super(config);
        attachSurface(surface);
        this.surface = surface;
    }

    /**
     * Update render configuration.
     * Throws if the output is not a Surface.
     */
    public void setConfig(RenderConfig config) {
        // Only a renderer built from a Surface keeps one; the SurfaceTexture and size constructors
        // leave it null, so setConfig throws for them.
        if (surface == null) {
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        // The config must be replaced before reattaching, so the Surface is attached under the new
        // config.
        this.config = config;
        attachSurface(surface);
    }

    public void release() {
        // The renderer is detached before its Surface is released, so nothing renders into a
        // released Surface.
        detachRenderer();

        if (surface != null) {
            surface.release();
            // Clearing the field makes a second release call skip the Surface and makes later
            // setConfig calls throw.
            surface = null;
        }
    }
}
