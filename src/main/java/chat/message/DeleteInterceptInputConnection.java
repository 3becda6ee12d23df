/*
 * Wraps an input connection so that a listener can take over a single backspace.
 */
package chat.message;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

// 拦截删除键的输入
public class DeleteInterceptInputConnection extends InputConnectionWrapper {
    public DeleteListener listener;

    public DeleteInterceptInputConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
    }

    public void setDeleteListener(DeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Only a one-character delete before the cursor (1, 0) is offered to the listener. Any
        // other delete passes straight through.
        if (listener != null && beforeLength == 1 && afterLength == 0) {
            // A true result swallows the delete, so the wrapped connection never sees it.
            if (listener.onDeleteIntercept()) {
                return true;
            }
        }

        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    public interface DeleteListener {
        boolean onDeleteIntercept();
    }
}
