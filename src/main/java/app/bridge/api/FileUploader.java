/*
 * Declares one upload call taking an upload URL, a file key, a File and a DownloadListener2;
 * DEFAULT ignores it.
 */
package app.bridge.api;

import java.io.File;

import app.resources.DownloadListener2;

public interface FileUploader {

    void upload(String uploadUrl, String fileKey, File file, DownloadListener2 listener);

    FileUploader DEFAULT = new NoOpFileUploader();

    class NoOpFileUploader implements FileUploader {
        @Override public void upload(String uploadUrl, String fileKey, File file, DownloadListener2 listener) { /* no-op */ }
    }
}
