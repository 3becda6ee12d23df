package app.observer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elnoren.pathserver.PathResponse;

/**
 * Hears how a book's path request ended, on the main thread: a message whose what is a failed
 * result code reaches onDownloadResponse with no response, as long as the screen is still open.
 */
public abstract class DownloadObserver extends Handler {

    public Activity activity;

    public DownloadObserver() {
        super(Looper.getMainLooper());
    }

    public DownloadObserver attach(Activity activity) {
        this.activity = activity;
        return this;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        onDownloadResponse(msg.obj instanceof String ? (String) msg.obj : null,
                null);
    }

    public abstract void onDownloadResponse(String bookProtocol, PathResponse response);
}
