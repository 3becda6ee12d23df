/*
 * Retry handler for the ResourceSaveFailTask dialog: it dismisses the dialog and calls
 * uploadResource again with the captured activity, id, course id and resource; that call returns
 * at once while another upload runs.
 */
package app.iclass.sync;

import android.content.DialogInterface;

public class ResourceRetryClickListener implements DialogInterface.OnClickListener {
    public final ResourceSaveFailTask resourceSaveFailTask;

    public ResourceRetryClickListener(ResourceSaveFailTask resourceSaveFailTask) {
        this.resourceSaveFailTask = resourceSaveFailTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        resourceSaveFailTask.classLogSync.uploadResource(resourceSaveFailTask.activity, resourceSaveFailTask.uniqueId, resourceSaveFailTask.courseId, resourceSaveFailTask.resource);
    }
}
