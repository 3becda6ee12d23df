/*
 * Base loader whose default does nothing; subclasses fetch the URL and report through the
 * callback.
 */
package screencast.control;

public abstract class MediaUrlLoader {
    public void loadMediaUrl(long time, int position, MediaUrlCallback callback) {
    }
}
