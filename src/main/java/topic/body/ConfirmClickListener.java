package topic.body;

import android.content.DialogInterface;

import app.course.list.CollectionManager;

import com.elnoren.mobile.resource.Resource;

/**
 * The confirm button of two dialogs: a comment-validation title (accepts the request), or the
 * removal of a collected resource. In the removal, deleteMode only chooses the success message, and
 * the same cancel call runs in both modes.
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final GroupTitleClickListener titleListener;
    public final ResourceItemActionListener listener;
    public final Resource resource;
    public final boolean deleteMode;

    public ConfirmClickListener(GroupTitleClickListener titleListener) {
        this.titleListener = titleListener;
        this.listener = null;
        this.resource = null;
        this.deleteMode = false;
    }

    public ConfirmClickListener(ResourceItemActionListener listener, Resource resource, boolean deleteMode) {
        this.titleListener = null;
        this.listener = listener;
        this.resource = resource;
        this.deleteMode = deleteMode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (titleListener == null) {
            CollectionManager.getInstance().cancelCollection(GroupResourceFragment.getHostContext(listener.fragment), resource, new CollectCallback(this));
            return;
        }
        if (CommentValidateAdapter.getActionListener(titleListener.adapter) != null) {
            CommentValidateAdapter.disableItemClicks(titleListener.adapter, titleListener.holder);
            CommentValidateAdapter.getActionListener(titleListener.adapter).onResultCode(titleListener.bean, 1);
        }
    }
}
