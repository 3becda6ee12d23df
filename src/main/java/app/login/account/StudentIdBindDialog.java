package app.login.account;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.elnoren.mobile.R;

import e.g.u.f2.location.WebViewerLauncher;

/**
 * Asks the user to bind a student ID to the account. "Bind" opens the binding page in the web
 * viewer; "Skip" opens the skip page when there is one, else only closes the dialog.
 */
public class StudentIdBindDialog {

    public static AlertDialog showStudentIdBindDialog(final Activity activity, final String bindUrl,
                                                      final String ignoreUrl) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.student_id_bind_title)
                .setMessage(R.string.student_id_bind_message)
                .setPositiveButton(R.string.student_id_bind_now, (d, which) ->
                        WebViewerLauncher.open(activity, "", bindUrl))
                .setNegativeButton(R.string.student_id_bind_skip, (d, which) -> {
                    if (!TextUtils.isEmpty(ignoreUrl) && ignoreUrl.startsWith("http")) {
                        WebViewerLauncher.open(activity, "", ignoreUrl);
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }
}
