/*
 * Keeps an ordered list of attachments, each paired with the source Parcelable it was converted
 * from, and mirrors that list into an attachment view. Callers pass resources together with a
 * converter. Each converted Attachment is matched against existing entries by type and id, so
 * re-adding updates an entry in place, while unmatched ones are appended and flag the list as
 * changed. updateAttachments adds a mark-and-sweep pass, so entries of the converter's class that
 * the new list no longer yields are dropped. The view's remove callback deletes the matching
 * entry, rebinds the view and then notifies a listener.
 */
package app.attachment.popup;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import app.attachment.AttachmentText;
import app.base2.BaseManager;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;

import java.util.ArrayList;
import java.util.List;

public class AttachmentHelper extends BaseManager {

    /**
     * Entries stay in insertion order; findItem scans them linearly and the view receives the same
     * order.
     */
    public ArrayList<AttachmentItem> items = new ArrayList<>();

    /**
     * Set when an entry is added or removed; in-place updates of an existing entry leave it as it
     * is, and only setChanged resets it.
     */
    public boolean changed = false;

    public AttachmentViewLayout attachmentView;

    public AttachmentHelper(Context context) {
        super(context);
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * 是否没有资源
     * @return True 没有资源；False 有资源
     */
    public boolean hasNoItems() {
        return items.isEmpty();
    }

    /**
     * 设置关联View
     * @param attachmentView View
     */
    public void setAttachmentView(AttachmentViewLayout attachmentView) {
        this.attachmentView = attachmentView;
    }

    public void setChanged(boolean val) {
        changed = val;
    }

    /**
     * 添加附件
     * @param item 待添加的资源
     * @param converter 类型转换器
     * @param <T> 泛型
     */
    public <T extends Parcelable> void addAttachment(T item, AttachmentConverter<T> converter) {
        // Wraps the single resource in a list so it goes through the same matching as
        // addAttachments.
        if (item == null) return;
        List<T> items = new ArrayList<>();
        items.add(item);
        addAttachments(items, converter);
    }

    /**
     * 添加附件
     * @param items 待添加的资源列表
     * @param converter 类型转换器
     * @param <T> 泛型
     */
    public <T extends Parcelable> void addAttachments(List<T> items, AttachmentConverter<T> converter) {
        if (items == null) return;
        // One resource may convert to several attachments; each is matched on its own, and all of
        // them keep the same resource as data.
        for (T resource : items) {
            List<Attachment> list = converter.convert(resource);
            if (list == null) return;
            for (Attachment item : list) {
                AttachmentItem f = findItem(item);
                if (f == null) {
                    AttachmentItem i = new AttachmentItem<>();
                    i.attachment = item;
                    i.data = resource;
                    this.items.add(i);
                    changed = true;
                    continue;
                }

                // A match replaces the attachment and data and resets state to 0, which in
                // updateAttachments keeps the entry from being swept.
                f.attachment = item;
                f.data = resource;
                f.state = 0;
            }
        }
    }

    /**
     * 总资源刷新变更
     * @param items 待刷新的总资源列表
     * @param converter 类型转换器
     * @param <T> 泛型
     */
    public <T extends Parcelable> void updateAttachments(List<T> items, AttachmentConverter<T> converter) {
        if (items == null) return;

        // Mark phase: only entries whose data has exactly the converter's class are marked 1;
        // subclasses, other classes and entries without data keep their state.
        for (AttachmentItem item : this.items) {
            if (item.data != null && item.data.getClass() == converter.getItemClass())
                item.state = 1;
        }

        for (T resource : items) {
            List<Attachment> list = converter.convert(resource);
            // As in addAttachments, a null conversion returns early, which also skips the sweep,
            // so marks are cleared before returning.
            if (list == null) {
                for (AttachmentItem marked : this.items) marked.state = 0;
                return;
            }
            for (Attachment item : list) {
                AttachmentItem f = findItem(item);
                if (f == null) {
                    AttachmentItem i = new AttachmentItem<>();
                    i.attachment = item;
                    i.data = resource;
                    this.items.add(i);
                    changed = true;
                    continue;
                }
                f.attachment = item;
                f.data = resource;
                f.state = 0;
            }
        }

        // Sweep phase runs backwards so removing index i does not shift entries not yet visited.
        // Example: entries A and B hold class X, and the new list converts to A' with A's id plus
        // a new C; A is reset to 0, C is appended, B stays 1 and is removed.
        for (int i = this.items.size()-1; i >= 0; i--) {
            if (this.items.get(i).state == 1) {
                this.items.remove(i);
                changed = true;
            }
        }
    }

    /** 提取类型为2或10且包含数据体的资源 */
    public ArrayList<Parcelable> getParcelableItems() {
        ArrayList<Parcelable> attachments = new ArrayList<>();
        // Returns only entries that carry data and whose attachment type is 2 or 10, in list
        // order.
        for (AttachmentItem item : items) {
            if (item.data != null
                    && (item.attachment.getAttachmentType() == 2 || item.attachment.getAttachmentType() == 10))
                attachments.add((Parcelable) item.data);
        }
        return attachments;
    }

    public <T extends Parcelable> ArrayList<T> getParcelablesOfType(Class<T> type, int attachmentType) {
        ArrayList<T> items = new ArrayList<>();
        for (AttachmentItem item : this.items) {
            if (item.data == null) continue;
            // isAssignableFrom also accepts subclasses of type, unlike the exact class check in
            // updateAttachments; the unchecked cast relies on this test.
            if (type.isAssignableFrom(item.data.getClass())
                    && item.attachment.getAttachmentType() == attachmentType)
                items.add((T) item.data);
        }

        return items;
    }

    public ArrayList<Attachment> getAttachments() {
        ArrayList<Attachment> attachments = new ArrayList<>();
        if (!items.isEmpty()) {
            for (AttachmentItem item : items)
                attachments.add(item.attachment);
        }
        return attachments;
    }

    public <T extends Parcelable> AttachmentItem findItem(Attachment attachment) {
        // An attachment without an id never matches, so addAttachments always appends it as a new
        // entry.
        String objectid = AttachmentText.getAttachmentId(attachment);
        if (TextUtils.isEmpty(objectid)) return null;

        for (int i = 0; i < items.size(); i++) {
            AttachmentItem item = items.get(i);
            // An entry matches only when both the attachment type and the id agree.
            if (item.attachment.getAttachmentType() != attachment.getAttachmentType()) continue;
            if (TextUtils.equals(objectid, AttachmentText.getAttachmentId(item.attachment))) return item;

            // 录音附件（类型26）没有ID时，按本地路径比较
            if (attachment.getAttachmentType() == 26
                    && TextUtils.isEmpty(AttachmentText.getAttachmentId(attachment))
                    && TextUtils.equals(attachment.getAtt_voice().getLocal_Path(),
                        item.attachment.getAtt_voice().getLocal_Path()))
                return item;
        }
        return null;
    }

    /**
     * 刷新资源容器
     * @param listener 刷新通知回调
     */
    public void bindAttachmentView(ChangeListener listener) {
        // With no view or an empty list, the view is left as it is and no remove listener is set.
        if (attachmentView != null &&  items != null && !items.isEmpty()) {
            attachmentView.setAttachmentList(getAttachments());
            attachmentView.setOnItemRemovedListener(new AttachmentViewLayout.OnItemRemovedListener() {
                @Override
                public void onItemRemoved(Attachment attachment) {
                    // Matching uses Attachment.equals against each entry's attachment; the loop
                    // breaks right after removing, so iteration does not continue over the
                    // modified list.
                    for (AttachmentItem r : items) {
                        if (r.attachment.equals(attachment)) {
                            items.remove(r);
                            setChanged(true);
                            break;
                        }
                    }

                    // Rebinding pushes the shortened list into the view before the listener hears
                    // of the change.
                    bindAttachmentView(listener);
                    if (listener != null) listener.onChanged();
                }
            });
        }
    }

    public void clear() {
        // Empties the entries without touching changed.
        items.clear();
    }

    public interface ChangeListener {
        void onChanged();
    }

    /**
     * convert may return null, which stops the add or update; getItemClass decides which entries
     * updateAttachments may mark and remove.
     */
    public interface AttachmentConverter<T> {
        public List<Attachment> convert(T resource);
        public Class<T> getItemClass();
    }

    public class AttachmentItem<T> {
        public Attachment attachment;
        public T data;
        /**
         * 0 means kept; updateAttachments sets 1 to mark an entry for removal.
         */
        public int state = 0;
    }
}
