/*
 * Adapter operation handler for the group resource list, holding the activity so it can open
 * folders and build dialogs. Collecting goes through ResourceCollector with a
 * ResourceActionCallback; removing a collection shows a confirm dialog whose buttons are
 * CancelDialogClickListener and ConfirmDialogClickListener, the latter carrying a flag that picks
 * the success toast. Row taps act only on folders.
 */
package com.elnoren.mobile.group.ui;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.study.account.AccountManager;

import app.course.list.ResourceCollector;
import app.net.http2.StringUtils3;

public class ResourceOperationListener implements GroupResourceAdapter.OperationListener {

    /**
     * Package-private so the dialog and callback helpers can reach the activity's adapter and
     * dataChanged.
     */
    final GroupResourceActivity activity;

    public ResourceOperationListener(GroupResourceActivity activity) {
        this.activity = activity;
    }

    public void onCollect(Resource resource) {
        ResourceActionCallback cb = new ResourceActionCallback(this);

        ResourceCollector.pickFolderAndCollect(activity, resource, cb);
    }

    public void onRemoveCollection(Resource resource) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        Resource r = resource;
        boolean isCollection = false;
        // For app resources (cataid 100000001) the author puid parsed from the content decides the
        // wording: the current user as author sees the delete prompt and the flag stays true,
        // anyone else sees the remove prompt with the flag false. Other types always get the
        // remove prompt and false.
        if (StringUtils3.isEqual(r.getCataid(), "100000001")) {
            isCollection = true;
            String puid = ResourceClassBridge.parseAuthorPuid(r.getContent());
            if (puid != null
                    && puid.equals(AccountManager.getInstance().getAccount().getPuid())) {
                dialog.setMessage(activity.getString(R.string.something_xuexitong_isdeleteclloction, "(>﹏<)"));
            } else {
                dialog.setMessage(activity.getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)"));
                isCollection = false;
            }
        } else {
            dialog.setMessage(activity.getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)"));
        }

        dialog.setNegativeButton(activity.getString(R.string.something_xuexitong_cancle),
                new CancelDialogClickListener(this, dialog));
        dialog.setPositiveButton(activity.getString(R.string.something_xuexitong_ok),
                new ConfirmDialogClickListener(this, resource, isCollection));
        dialog.show();
    }

    public void onForward(Resource resource) {

    }

    /**
     * Both capability checks return false for every resource.
     */
    public boolean canForward(Resource resource) {
        return false;
    }

    public boolean canCollect(Resource resource) {
        return false;
    }

    /** The adapter's add button collects the resource. */
    @Override
    public void onAdd(Resource resource) {
        onCollect(resource);
    }

    @Override
    public void onItemClick(Resource resource) {
        if (canEnterFolder(resource)) {
            onEnterFolder(resource);
        }
    }

    @Override
    public void onEnterFolder(Resource resource) {
        activity.openFolder(resource);
    }

    /** Cataid "100000017" marks a folder. */
    @Override
    public boolean canEnterFolder(Resource resource) {
        return StringUtils3.isEqual("100000017", resource.getCataid());
    }

    /** Only folders can take moved resources. */
    @Override
    public boolean isEditable(Resource resource) {
        return canEnterFolder(resource);
    }
}
