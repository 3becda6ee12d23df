/*
 * Handles the confirm button of the removal dialog that ResourceSelectorFragment.onItemRemoved
 * builds: a click sends the held resource to ResourceCollector.collectResource, with a
 * CollectionRemoveCallback that reads back this listener's fragment and isDelete flag.
 */
package com.elnoren.mobile.resource.ui;

import android.content.DialogInterface;

import com.elnoren.mobile.resource.Resource;

import app.course.list.ResourceCollector;

public class CollectionRemoveListener implements DialogInterface.OnClickListener {
    public final ResourceSelectorFragment fragment;
    public final Resource resource;
    public final boolean isDelete;

    public CollectionRemoveListener(ResourceSelectorFragment fragment, Resource resource, boolean isDelete) {
        this.fragment = fragment;
        this.resource = resource;
        this.isDelete = isDelete;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The request gets the application context, and the dialog argument and button index are
        // not used.
        ResourceCollector.collectResource(fragment.getContext().getApplicationContext(), resource, new CollectionRemoveCallback(this));
    }
}
