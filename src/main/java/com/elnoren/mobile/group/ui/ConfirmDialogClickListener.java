/*
 * Confirm-button handler that asks CollectionManager to remove the stored resource and passes
 * itself to a RemoveCollectionCallback, which later reads its listener and flag to refresh the
 * list and pick the toast.
 */
package com.elnoren.mobile.group.ui;

import android.content.DialogInterface;

import com.elnoren.mobile.resource.Resource;

import app.course.list.CollectionManager;

public class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    final ResourceOperationListener listener;
    private final Resource resource;
    final boolean isDelete;

    public ConfirmDialogClickListener(ResourceOperationListener listener, Resource resource, boolean isCollection) {
        this.listener = listener;
        this.resource = resource;
        // isDelete holds the constructor's isCollection value; true selects the delete-success
        // toast.
        this.isDelete = isCollection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CollectionManager.getInstance().removeCollection(listener.activity, resource, new RemoveCollectionCallback(this));
    }
}
