package app.cloud.upload;

import android.content.Context;
import android.view.View;

/**
 * The upload progress popup of the video uploader: the same popup as UploadProgressPopup2, where
 * closing it reports a dismissal (the uploader then cancels its task).
 */
public class UploadProgressPopup extends UploadProgressPopup2 {

    public interface DismissListener {
        void onDismiss();
    }

    public UploadProgressPopup(Context context, View anchorView) {
        super(context, anchorView);
    }

    public void show() {
        showLoading();
    }

    public void setProgress(int current, int total) {
        updateProgress(current, total);
    }

    public void setDismissListener(final DismissListener listener) {
        setCallback(new UploadCallback() {
            @Override
            public void onCancel() {
                listener.onDismiss();
            }

            @Override
            public void onRetry() {
            }
        });
    }
}
