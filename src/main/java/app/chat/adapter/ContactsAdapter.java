/*
 * Adds an optional selection mark to the friend rows. After the superclass builds a row, the check
 * box is shown and set from the selected list when selectable is on.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.widget.FriendItemView;

import java.util.List;

import app.contacts.select.FriendListAdapter2;

/**
 * Person rows with the follow button of FriendListAdapter2 and, when selectable, a check box that
 * shows whether the person is in the selected list.
 */
public class ContactsAdapter extends FriendListAdapter2 {

    private List<ContactPersonInfo> selectedPeople;
    private boolean selectable;

    public ContactsAdapter(Context context, List list) {
        super(context, list);
    }

    public void setSelectedPeople(List<ContactPersonInfo> selectedPeople) {
        this.selectedPeople = selectedPeople;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Rows that aren't a FriendItemView are returned untouched.
        if (selectable && view instanceof FriendItemView) {
            FriendItemView itemView = (FriendItemView) view;
            itemView.setCheckVisible(true);
            // contains relies on ContactPersonInfo equality with the object from getItem. A null
            // selected list leaves every box unchecked.
            itemView.cbSelect.setChecked(selectedPeople != null && selectedPeople.contains(getItem(position)));
        }
        return view;
    }
}
