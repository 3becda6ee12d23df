package topic.body;

import android.content.DialogInterface;

import app.course.list.CollectionManager;

import com.elnoren.mobile.resource.Resource;

/**
 * Confirms the removal. deleteMode only chooses the success message, and the same cancel call runs
 * in both modes.
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final ResourceItemActionListener listener;
    public final Resource resource;
    public final boolean deleteMode;

    public ConfirmClickListener(ResourceItemActionListener listener, Resource resource, boolean deleteMode) {
        this.listener = listener;
        this.resource = resource;
        this.deleteMode = deleteMode;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        CollectionManager.getInstance().cancelCollection(GroupResourceFragment.getHostContext(listener.fragment), resource, new CollectCallback(this));
    }
}
