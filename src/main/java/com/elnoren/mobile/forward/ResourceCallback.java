/*
 * Hands the folder picked in the chooser to ForwardActivity.collectResourceFrom, together with the
 * activity and resource held by the CollectionCheckCallback that opened the chooser.
 */
package com.elnoren.mobile.forward;

import com.elnoren.mobile.resource.Resource;

import app.course.list.FolderChooserLauncher;

public class ResourceCallback implements FolderChooserLauncher.FolderChooseCallback {
    public final CollectionCheckCallback callback;

    public ResourceCallback(CollectionCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFolderChosen(Resource loadFolder) {
        ForwardActivity.collectResourceFrom(callback.forwardActivity, callback.resource, loadFolder);
    }
}
