/*
 * Wraps AttachmentLayer.applyBounds as a Function, so Transformations.map can apply each fetched
 * bounds list to one fixed view list, which it mutates and returns.
 */
package app.attachment.layer;

import android.arch.core.util.Function;

import com.elnoren.webkit.layer.bean.AttDom;
import com.elnoren.webkit.layer.view.AttDomView;

import java.util.List;

public final class BoundsApplier implements Function<List<AttDom>, List<AttDomView>> {

    private final List<AttDomView> views;

    public BoundsApplier(List<AttDomView> views) {
        this.views = views;
    }


    @Override
    public List<AttDomView> apply(List<AttDom> input) {
        return AttachmentLayer.applyBounds(views, input);
    }
}
