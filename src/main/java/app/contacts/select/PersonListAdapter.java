package app.contacts.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.widget.PersonItemView;

import java.util.List;

/**
 * The persons picked so far (mode 11 of a SelPersonInfo), one row each, in the strip under the
 * picker's search bar. It reads the SelPersonInfo on every call, so notifyDataSetChanged shows
 * what was added or removed since.
 */
public class PersonListAdapter extends BaseAdapter {

    public static final int SELECT_MODE_MEMBERS = 11;

    private final Context context;
    private final SelPersonInfo selInfo;

    public PersonListAdapter(Context context, SelPersonInfo selInfo) {
        this.context = context;
        this.selInfo = selInfo;
    }

    private List<ContactPersonInfo> persons() {
        return selInfo.getPersonList(SELECT_MODE_MEMBERS);
    }

    @Override
    public int getCount() {
        return persons() == null ? 0 : persons().size();
    }

    @Override
    public ContactPersonInfo getItem(int position) {
        return persons().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonItemView itemView = convertView instanceof PersonItemView ? (PersonItemView) convertView
                : (PersonItemView) LayoutInflater.from(context).inflate(R.layout.item_contacts_person, parent, false);
        itemView.bindPerson(getItem(position), false, false);
        return itemView;
    }
}
