/*
 * Wraps AlertDialog setters so each returns this for chaining, mapping confirm to the positive
 * button and cancel to the negative one.
 */
package special.chapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A confirm dialog: a message with a confirm (positive) and a cancel (negative) button. The setters
 * return the dialog so calls can be chained; {@link #show()} shows it.
 */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    public ConfirmDialog setMessage(int messageRes) {
        // Resolves the string resource through the dialog's context before passing it on.
        super.setMessage(getContext().getString(messageRes));
        return this;
    }

    public ConfirmDialog setConfirmButton(String text, DialogInterface.OnClickListener listener) {
        // setButton replaces any earlier positive button, so the last confirm or positive setter
        // called wins.
        setButton(BUTTON_POSITIVE, text, listener);
        return this;
    }

    public ConfirmDialog setCancelButton(String text, DialogInterface.OnClickListener listener) {
        // Likewise replaces any earlier negative button.
        setButton(BUTTON_NEGATIVE, text, listener);
        return this;
    }

    /**
     * The positive and negative names only forward to the confirm and cancel setters; their int
     * overloads resolve the resource first.
     */
    public ConfirmDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        return setConfirmButton(text, listener);
    }

    public ConfirmDialog setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        return setConfirmButton(getContext().getString(textRes), listener);
    }

    public ConfirmDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        return setCancelButton(text, listener);
    }

    public ConfirmDialog setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        return setCancelButton(getContext().getString(textRes), listener);
    }
}
