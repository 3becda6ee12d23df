/*
 * Cancel handler for the ResourceSaveFailTask dialog: it only dismisses the dialog, so
 * uploadResource is not called again and the stored rows remain.
 */
package app.iclass.sync;

import android.content.DialogInterface;

public class ResourceCancelClickListener implements DialogInterface.OnClickListener {
    public final ResourceSaveFailTask resourceSaveFailTask;

    public ResourceCancelClickListener(ResourceSaveFailTask resourceSaveFailTask) {
        this.resourceSaveFailTask = resourceSaveFailTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
