/*
 * Builds ProgressDialog instances with a message and a cancelable flag; the caller shows and
 * dismisses them.
 */
package app.imageedit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public class ProgressDialogs extends AppCompatActivity {

    /**
     * Resolves the string resource through the context, then delegates to the String overload.
     */
    public static Dialog createProgressDialog(Context context, int messageId, boolean cancelable) {
        return createProgressDialog(context, context.getString(messageId), cancelable);
    }

    public static Dialog createProgressDialog(Context context, String message, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(message);
        return progressDialog;
    }
}
