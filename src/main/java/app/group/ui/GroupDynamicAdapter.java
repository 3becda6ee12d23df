/*
 * Feeds group dynamic entries to a list, showing each one as a ShareDynamicItemView. The entries,
 * the event listener and the notebook flag are set from outside. getView pushes all three into the
 * row view on every bind, so changes show up on the next redraw. setItems only swaps the
 * reference, so the caller must call notifyDataSetChanged itself.
 */
package app.group.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.widget.ShareDynamicItemView;
import com.elnoren.study.account.AccountManager;

import app.attachment.popup.DynamicEventListener;

import java.util.List;

public class GroupDynamicAdapter extends BaseAdapter {

    public List<DynamicDataInfo> items;
    public DynamicEventListener contentItemListener;

    public boolean fromNoteBook = false;
    /**
     * Uid of the account that was current when the adapter was built. It is read once and never
     * refreshed.
     */
    public String uid;

    public GroupDynamicAdapter(Context context) {
        uid = AccountManager.getInstance().getAccount().getUid();
    }

    public void setItems(List<DynamicDataInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public DynamicDataInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This adapter only ever creates this one view type, so a recycled view is always a
        // ShareDynamicItemView and the cast below holds.
        if (convertView == null) {
            convertView = new ShareDynamicItemView(parent.getContext());
        }

        ShareDynamicItemView itemView = (ShareDynamicItemView) convertView;
        itemView.setFromNoteBook(fromNoteBook);
        itemView.setDynamicDataInfo(getItem(position));
        if (position == 0) {
            itemView.dividerView.setVisibility(View.GONE);
        } else {
            itemView.dividerView.setVisibility(View.GONE);
        }
        // The listener is reapplied on every bind, so a recycled row always reports to the current
        // listener.
        itemView.setContentItemListener(contentItemListener);
        return itemView;
    }

    public void setContentItemListener(DynamicEventListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }


}
