/*
 * Runnable that ClassLogSync posts to its Handler when a resource save gets a code other than 200.
 * It builds a dialog whose retry button calls uploadResource again with the captured values and
 * whose cancel button only dismisses it.
 */
package app.iclass.sync;

import android.app.Activity;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

public class ResourceSaveFailTask implements Runnable {
    public final ClassLogSync classLogSync;
    public final Activity activity;
    public final String uniqueId;
    public final String courseId;
    public final Resource resource;

    public ResourceSaveFailTask(ClassLogSync classLogSync, Activity activity, String uniqueId, String courseId, Resource resource) {
        this.classLogSync = classLogSync;
        this.activity = activity;
        this.uniqueId = uniqueId;
        this.courseId = courseId;
        this.resource = resource;
    }

    @Override
    public void run() {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageRes(R.string.iclass_save_fail);
        dialog.setConfirmButton(R.string.iclass_retry, new ResourceRetryClickListener(this));
        dialog.setCancelButton(activity.getResources().getString(R.string.public_cancel), new ResourceCancelClickListener(this));
        // Back presses and outside taps cannot close it, so the user must pick retry or cancel.
        dialog.setCancelable(false);
        dialog.show();
    }
}
