/*
 * Cancel handler for the SaveFailTask dialog: it only dismisses the dialog, so no retry starts and
 * stored rows stay.
 */
package app.iclass.sync;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public final SaveFailTask saveFailTask;

    public CancelClickListener(SaveFailTask saveFailTask) {
        this.saveFailTask = saveFailTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
