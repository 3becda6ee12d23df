/*
 * Cancel button handler for the topic-delete confirmation dialog that DeleteClickListener builds;
 * pressing it only dismisses that CustomerDialog and leaves the topic untouched.
 */
package com.elnoren.mobile.group.ui;

import android.content.DialogInterface;

import com.elnoren.core.widget.CustomerDialog;

public class CancelClickListener implements DialogInterface.OnClickListener {
        public final DeleteClickListener deleteListener;
        public final CustomerDialog dialog;

        public CancelClickListener(DeleteClickListener deleteListener, CustomerDialog dialog) {
            this.deleteListener = deleteListener;
            this.dialog = dialog;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialog.dismiss();
        }
    }
