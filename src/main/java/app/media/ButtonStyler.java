package app.media;

import android.content.Context;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The confirm button of a picker: it shows how many items are chosen, "Confirm(3)", and works only
 * while at least one is.
 */
public class ButtonStyler {

    private ButtonStyler() {
    }

    public static void updateCount(Context context, TextView button, int count) {
        if (context == null || button == null) {
            return;
        }
        String confirm = context.getString(R.string.confirm);
        button.setText(count > 0 ? confirm + "(" + count + ")" : confirm);
        button.setEnabled(count > 0);
    }

    /** The title bar's right button of a list in choice mode. */
    public static void updateTitleButton(Context context, TextView button, int count) {
        updateCount(context, button, count);
    }

    /** A search result list's confirm button or action. */
    public static void apply(Context context, TextView button, int count) {
        updateCount(context, button, count);
    }
}
