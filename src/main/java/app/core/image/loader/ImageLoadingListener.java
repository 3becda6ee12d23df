package app.core.image.loader;

import app.lib.image.loader.ImageLoadListener;

/**
 * Hears the stages of an image download (the content centre's name for the image load listener).
 */
public abstract class ImageLoadingListener extends ImageLoadListener {
}
