package app.core.mobile.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AtMe;
import com.elnoren.mobile.group.User4AtMe;

import java.util.List;

/**
 * Rows of the "@me" list: who mentioned the user, the group it happened in, and an unread mark.
 */
public class AtMeAdapter extends BaseAdapter {

    public Context context;
    public List<AtMe> list;

    public AtMeAdapter(Context context, List<AtMe> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AtMe getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reply_me, parent, false);
        }
        AtMe atMe = getItem(position);
        StringBuilder names = new StringBuilder();
        if (atMe.getUsers() != null) {
            for (User4AtMe user : atMe.getUsers()) {
                if (names.length() > 0) {
                    names.append(' ');
                }
                names.append(user.getName());
            }
        }
        ((TextView) convertView.findViewById(R.id.tvAtContent)).setText(names);
        ((TextView) convertView.findViewById(R.id.tvGroup)).setText(atMe.getCircle() == null ? "" : atMe.getCircle().getName());
        convertView.findViewById(R.id.rlReadStatus).setVisibility(atMe.getIsRead() == 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
