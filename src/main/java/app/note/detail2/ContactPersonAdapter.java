/*
 * Adapts the inherited contact list rows into read-only entries: each FriendItemView row gets its
 * check box hidden and shows a formatted insert time. When a contact has no insert time, the time
 * view is collapsed instead.
 */
package app.note.detail2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.widget.FriendItemView;

import app.core.mobile.chat.time.ChatTimeFormatter;
import app.contacts.select.FriendListAdapter2;

import java.util.List;

public class ContactPersonAdapter extends FriendListAdapter2{
    public ContactPersonAdapter(Context context, List list) {
        super(context, list);
    }

    public List<ContactPersonInfo> getItems() {
        return items;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = super.getView(position, convertView, parent);
        // Rows that are not FriendItemView instances are returned exactly as the superclass built
        // them.
        if (rowView instanceof FriendItemView) {
            FriendItemView friendItemView = (FriendItemView) rowView;
            friendItemView.setCheckVisible(false);
            ContactPersonInfo item = getItem(position);
            // An insert time of 0 means none is recorded, so the view is set to GONE rather than
            // showing a formatted zero.
            if (item.getInsertTime() == 0) {
                friendItemView.tvTime.setVisibility(View.GONE);
            } else {
                friendItemView.tvTime.setVisibility(View.VISIBLE);
                friendItemView.tvTime.setText(ChatTimeFormatter.format(item.getInsertTime()));
            }
        }
        return rowView;
    }
}
