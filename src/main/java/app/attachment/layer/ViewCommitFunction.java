/*
 * Stateless singleton Function, reachable only through INSTANCE because the constructor is
 * private. It binds every view in a list via AttachmentLayer.refreshViews and returns the same
 * list.
 */
package app.attachment.layer;

import android.arch.core.util.Function;

import com.elnoren.webkit.layer.view.AttDomView;

import java.util.List;

public final class ViewCommitFunction implements Function<List<AttDomView>, List<AttDomView>> {

    private ViewCommitFunction() {

    }

    public static final ViewCommitFunction INSTANCE = new ViewCommitFunction();

    @Override
    public List<AttDomView> apply(List<AttDomView> input) {
        return AttachmentLayer.refreshViews(input);
    }
}
