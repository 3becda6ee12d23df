/*
 * Reacts to the outcome of removing a resource from the collection, which is started from the
 * confirm button of the row-options dialog. On a successful cancel it redraws the fragment's list,
 * marks the fragment's data as changed and shows a toast whose text depends on the confirm
 * listener's deleteMode. Failed cancels and every collect result are ignored here.
 */
package topic.body;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import app.course.list.CollectionManager;
import app.widget.ToastUtils2;

import java.util.List;

public class CollectCallback implements CollectionManager.CollectionCallbackListener {

    public final ConfirmClickListener confirm;

    public CollectCallback(ConfirmClickListener confirm) {
        this.confirm = confirm;
    }

    @Override
    public void onCollectResult(Context context, List<Resource> list, boolean success, String resultMessage) {
    }

    @Override
    public void onCancelResult(Context context, List<Resource> list, boolean success, String resultMessage) {
        if (success) {
            GroupResourceFragment.getAdapter(confirm.listener.fragment).notifyDataSetChanged();
            GroupResourceFragment.setDataChanged(confirm.listener.fragment, true);
            // deleteMode was fixed when the dialog was opened, and here it only picks which
            // success text the toast shows.
            if(confirm.deleteMode){
                ToastUtils2.show(GroupResourceFragment.getHostContext(confirm.listener.fragment)
                        ,confirm.listener.fragment.getString(R.string.resource_delete_success));
            }else{
                ToastUtils2.show(GroupResourceFragment.getHostContext(confirm.listener.fragment)
                        ,  "取消收藏成功");
            }

        }
    }

    @Override
    public void onStart() {
    }
}
