/*
 * Closes the confirmation dialog it was built with when its cancel button is pressed.
 * ResourceItemActionListener installs it on the collect/remove dialog it builds.
 */
package topic.body;

import android.content.DialogInterface;

import com.elnoren.core.widget.CustomerDialog;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public final ResourceItemActionListener listener;
    public final CustomerDialog dialog;

    public CancelClickListener(ResourceItemActionListener listener, CustomerDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.dismiss();
    }
}
