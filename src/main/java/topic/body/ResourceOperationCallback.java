/*
 * Receives the result of collecting a resource started from
 * ResourceItemActionListener.onSubscribe, then redraws the list, marks the data as changed and
 * shows the server's message.
 */
package topic.body;

import com.fanzhou.loader.Result;

import app.course.list.ResourceCollector;
import app.widget.ToastUtils2;

public class ResourceOperationCallback implements ResourceCollector.ResultCallback2 {

    public final ResourceItemActionListener listener;

    public ResourceOperationCallback(ResourceItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResult(Result result) {
        // Nothing is touched once the fragment reports that it is finishing.
        if (listener.fragment.isFinishing()) return;
        GroupResourceFragment.getAdapter(listener.fragment).notifyDataSetChanged();
        GroupResourceFragment.setDataChanged(listener.fragment, true);
        ToastUtils2.show(GroupResourceFragment.getHostContext(listener.fragment), result.getMessage());
    }
}
