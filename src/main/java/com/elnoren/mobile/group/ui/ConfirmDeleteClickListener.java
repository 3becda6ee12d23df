/*
 * Confirm button handler for the same dialog: it reads the fragment and topic stored on the
 * DeleteClickListener that created it and passes both to TopicSubListFragment.deleteTopic.
 */
package com.elnoren.mobile.group.ui;

import android.content.DialogInterface;

public class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {

    public final DeleteClickListener deleteListener;

    public ConfirmDeleteClickListener(DeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(DialogInterface dlg, int i) {
        TopicSubListFragment.deleteTopic(deleteListener.fragment, deleteListener.topic);
    }
}
