package core.mobile.main;

import app.net.http2.HttpHelper;

/**
 * Downloads a file off the main thread: startDownload takes the URL and the destination path.
 */
public class GroupVoiceHelper {

    public void startDownload(final String[] urlAndPath) {
        if (urlAndPath == null || urlAndPath.length < 2) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpHelper.downloadToFile(urlAndPath[0], urlAndPath[1]);
            }
        }, "cover-download").start();
    }
}
