package topic.body;

import android.content.DialogInterface;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final GroupTitleClickListener titleListener;

    public ConfirmClickListener(GroupTitleClickListener titleListener) {
        this.titleListener = titleListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (CommentValidateAdapter.getActionListener(titleListener.adapter) != null) {
            CommentValidateAdapter.disableItemClicks(titleListener.adapter, titleListener.holder);
            CommentValidateAdapter.getActionListener(titleListener.adapter).onResultCode(titleListener.bean, 1);
        }
    }
}
