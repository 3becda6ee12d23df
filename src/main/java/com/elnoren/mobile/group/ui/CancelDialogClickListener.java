/*
 * Button handler that dismisses the dialog given at construction, not the DialogInterface passed
 * to onClick, whatever button index is reported.
 */
package com.elnoren.mobile.group.ui;

import android.content.DialogInterface;

import com.elnoren.core.widget.CustomerDialog;

public class CancelDialogClickListener implements DialogInterface.OnClickListener {

    private final ResourceOperationListener listener;
    private final CustomerDialog dialog;

    public CancelDialogClickListener(ResourceOperationListener listener, CustomerDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
    }
}
