package e.g.a0.d;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Tells the user something (e.g. that a reminder time is not allowed); shows at once.
 */
public class TipDialog {

    public TipDialog(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
