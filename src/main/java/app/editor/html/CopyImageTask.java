/*
 * Copies a file Glide has downloaded to the cache path chosen for the image; ImageLoadTarget runs
 * it on the manager's executor.
 */
package app.editor.html;

import app.net.http2.FileUtils2;

import java.io.File;

public class CopyImageTask implements Runnable {
    public final File file;
    public final ImageLoadTarget loadTarget;

    public CopyImageTask(ImageLoadTarget target, File file) {
        this.loadTarget = target;
        this.file = file;
    }

    @Override
    public void run() {
        File imageFile = new File(loadTarget.downloadTask.localPath);
        FileUtils2.copyFile(file, imageFile);
    }

}
