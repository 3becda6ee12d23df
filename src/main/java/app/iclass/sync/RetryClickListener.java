/*
 * Retry handler for the SaveFailTask dialog: it dismisses the dialog and reruns uploadDalneTiaFile
 * with the captured activity, id and file; that call is skipped while an upload is open.
 */
package app.iclass.sync;

import android.content.DialogInterface;

public class RetryClickListener implements DialogInterface.OnClickListener {
    public final SaveFailTask saveFailTask;

    public RetryClickListener(SaveFailTask saveFailTask) {
        this.saveFailTask = saveFailTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        saveFailTask.classLogSync.uploadDalneTiaFile(saveFailTask.activity, saveFailTask.uniqueId, saveFailTask.file);
    }
}
