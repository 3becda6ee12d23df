package app.media;

/**
 * The image upload of the editors and albums under the name most callers use; the work is
 * {@link BitmapUploader}'s.
 */
public class ImageUploadUtil extends BitmapUploader {
}
