package app.wifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.WindowManager;

/**
 * Base of the punch dialogs: a dialog whose window resizes with the soft keyboard, so a remark
 * being typed stays visible; each dialog reports the height of its content.
 */
public abstract class BasePunchDialog extends Dialog {

    public BasePunchDialog(@NonNull Context context) {
        super(context);
        if (getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Height of the dialog's laid-out content, 0 before layout.
     */
    public abstract int getContentHeight();
}
