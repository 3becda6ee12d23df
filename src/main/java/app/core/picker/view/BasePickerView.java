package app.core.picker.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * The base of the bottom pickers: a dialog whose content (contentContainer) slides in at the bottom;
 * subclasses inflate their layout into contentContainer after initViews. Tapping outside closes it
 * when isCancelable; the back key when setBackKeyCancelable(true).
 */
public class BasePickerView {

    public final Context context;
    /** Where the picker's own layout goes. */
    public ViewGroup contentContainer;
    public Dialog dialog;
    public boolean backKeyCancelable = true;
    public boolean centerLabel;

    public int defaultButtonColor = 0xFF057DFF;
    public int defaultTitleColor = Color.BLACK;
    public int defaultTopBarColor = 0xFFF5F5F5;
    public int defaultBackgroundColor = Color.WHITE;

    public BasePickerView(Context context) {
        this.context = context;
    }

    /** Makes the dialog and its content container. */
    public void initViews(boolean centerLabel) {
        this.centerLabel = centerLabel;
        FrameLayout content = new FrameLayout(context);
        content.setBackgroundColor(defaultBackgroundColor);
        contentContainer = content;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Slides the content in from the bottom. */
    public void initAnimation() {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void init() {
        dialog.setCanceledOnTouchOutside(isCancelable());
    }

    public void initEvents() {
        dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface d, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (backKeyCancelable) {
                        dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public <T extends View> T findViewById(int id) {
        return contentContainer.findViewById(id);
    }

    public void setBackKeyCancelable(boolean cancelable) {
        backKeyCancelable = cancelable;
    }

    /** Whether a tap outside the content closes the picker. */
    public boolean isCancelable() {
        return false;
    }

    public void show() {
        dialog.setCanceledOnTouchOutside(isCancelable());
        dialog.show();
    }

    public void show(View v) {
        show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public Dialog getDialog() {
        return dialog;
    }
}
