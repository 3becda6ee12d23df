package topic.body;

import android.view.View;

import app.group.select.GroupNavigator;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.CommentValudateBean;

public class GroupTitleClickListener implements View.OnClickListener {
    public final CommentValidateAdapter adapter;
    public final CommentValudateBean bean;
    public final CommentValidateAdapter.ViewHolder holder;

    public GroupTitleClickListener(CommentValidateAdapter adapter, CommentValudateBean bean, CommentValidateAdapter.ViewHolder viewHolder) {
        this.adapter = adapter;
        this.bean = bean;
        this.holder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        if (bean.getIscheck() == 1) {
            CustomerDialog cDialog = new CustomerDialog(CommentValidateAdapter.getContext(adapter));
            cDialog.setMessageText(CommentValidateAdapter.getContext(adapter).getString(R.string.commentvalidate_isprivateg_group));
            cDialog.setConfirmButton(CommentValidateAdapter.getContext(adapter).getString(R.string.validate_listview_Sure), new ConfirmClickListener(this))
                    .setCancelButton(CommentValidateAdapter.getContext(adapter).getString(R.string.validate_listview_Cancel), null);
            cDialog.show();
        } else {
            GroupNavigator.openTopicListWithValidation(CommentValidateAdapter.getContext(adapter), "" + bean.getGid(), null, null, "" + bean.getId());
        }
    }
}
