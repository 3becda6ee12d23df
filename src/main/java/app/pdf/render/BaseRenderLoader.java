package app.pdf.render;

import app.core.reader.book.loader.BasePageLoader;

/**
 * Base of the page renderers: once destroyed they take no new page, and the render thread stops
 * when the page being rendered is done (a native render is not cut off midway).
 */
public class BaseRenderLoader extends BasePageLoader {

    public volatile boolean destroyed;

    public BaseRenderLoader(app.reader.model.ReaderState state) {
        super(state);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    /** Called after each page's result is delivered. */
    public void onTaskFinished() {
        if (destroyed) {
            super.destroy();
        }
    }
}
