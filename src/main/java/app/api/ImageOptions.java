package app.api;

import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Image load options (placeholder, error and fallback images, size) for a list's images.
 */
public class ImageOptions extends BaseRequestOptions<ImageOptions> {
}
