package app.core.download;

import app.resources.DownloadListener2;

/**
 * A listener handed to the download service for a book download (the service speaks the
 * download dialect of {@link DownloadListener2}).
 */
public interface DownloadCallback extends DownloadListener2 {
}
