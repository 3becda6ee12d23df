/*
 * Handles the result of a collection check for one resource on behalf of ForwardActivity. If the
 * activity is finishing it does nothing; if the resource is already collected it shows a toast,
 * otherwise it opens the folder chooser, and ResourceCallback passes the chosen folder on to
 * ForwardActivity.collectResourceFrom.
 */
package com.elnoren.mobile.forward;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import app.course.list.FolderChooserLauncher;
import app.core.mobile.list.ResourceManager2;
import app.widget.ToastUtils2;

public class CollectionCheckCallback implements ResourceManager2.CollectionCheckListener {
    public final ForwardActivity forwardActivity;
    public final Resource resource;

    public CollectionCheckCallback(ForwardActivity forwardActivity, Resource resource) {
        this.forwardActivity = forwardActivity;
        this.resource = resource;
    }

    @Override
    public void onCollectionChecked(String cataName, String code, boolean isExist) {
        if (forwardActivity.isFinishing()) {
            return;
        }
        if (isExist) {
            ToastUtils2.showToast(forwardActivity, forwardActivity.getString(R.string.bookCollections_collectionalreadyexit));
        } else {
            FolderChooserLauncher.startChooser(forwardActivity, new ResourceCallback(this));
        }
    }
}
