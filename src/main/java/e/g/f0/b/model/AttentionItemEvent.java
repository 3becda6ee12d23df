/*
 * Carries one follow-status item whose state AttentionManager changed, for EventBus subscribers to
 * read.
 */
package e.g.f0.b.model;

import com.elnoren.mobile.group.bean.AttactionItem;

public class AttentionItemEvent {

    public AttactionItem attactionItem;

    public AttentionItemEvent(AttactionItem attactionItem) {
        this.attactionItem = attactionItem;
    }

    public AttactionItem getAttactionItem() {
        return attactionItem;
    }
}
