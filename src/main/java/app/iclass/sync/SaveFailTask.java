/*
 * Runnable that ClassLogSync.showSaveFailDialog posts when uploadDalneTiaFile gets a successful
 * response whose code is not 200. It shows a dialog that back presses and outside taps cannot
 * close, offering a retry through RetryClickListener or a cancel through CancelClickListener.
 */
package app.iclass.sync;

import android.app.Activity;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;

public class SaveFailTask implements Runnable {
    public final ClassLogSync classLogSync;
    public final Activity activity;
    public final String uniqueId;
    public final DalneTiaFile1 file;

    public SaveFailTask(ClassLogSync classLogSync, Activity activity, String uniqueId, DalneTiaFile1 file) {
        this.classLogSync = classLogSync;
        this.activity = activity;
        this.uniqueId = uniqueId;
        this.file = file;
    }

    @Override
    public void run() {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageRes(R.string.iclass_save_fail);
        dialog.setConfirmButton(R.string.iclass_retry, new RetryClickListener(this));
        dialog.setCancelButton(activity.getResources().getString(R.string.public_cancel), new CancelClickListener(this));
        dialog.setCancelable(false);
        dialog.show();
    }
}
