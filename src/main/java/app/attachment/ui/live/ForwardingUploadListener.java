/*
 * Adapts an UploadObserver to the UploadCallback interface. Each of the five callbacks reads the
 * listener field at call time, so the observer can be swapped later, and events that arrive while
 * the field is null are dropped.
 */
package app.attachment.ui.live;

import com.elnoren.mobile.attachment.bean.UploadAttachment;

import app.attachment.UploadCallback;
import app.attachment.ui.callback.UploadObserver;

/**
 * Passes every upload event on to the wrapped observer, if one is set.
 */
public class ForwardingUploadListener implements UploadCallback {

    /**
     * Public and non-final, so callers may replace it after construction; setting it to null turns
     * every callback into a no-op.
     */
    public UploadObserver listener;

    public ForwardingUploadListener(UploadObserver listener) {
        this.listener = listener;
    }

    public UploadObserver getListener() {
        return listener;
    }

    @Override
    public void onUploadSuccess(UploadAttachment uploadAttachment) {
        if (listener != null) {
            listener.onUploadSuccess(uploadAttachment);
        }
    }

    @Override
    public void onUploadFailed(UploadAttachment uploadAttachment) {
        if (listener != null) {
            listener.onUploadFailed(uploadAttachment);
        }
    }

    @Override
    public void onUploadCancel(UploadAttachment uploadAttachment) {
        if (listener != null) {
            listener.onUploadCancel(uploadAttachment);
        }
    }

    @Override
    public void onUploadStart(UploadAttachment uploadAttachment) {
        if (listener != null) {
            listener.onUploadStart(uploadAttachment);
        }
    }

    @Override
    public void onUploadProgress(UploadAttachment uploadAttachment, int current, int last) {
        if (listener != null) {
            // current and last are passed through untouched; this class does no arithmetic on
            // them.
            listener.onUploadProgress(uploadAttachment, current, last);
        }
    }
}
