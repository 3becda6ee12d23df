/*
 * Binds each RemindBean found by a search into a remind_list_item row, showing its content and its
 * happen time as formatted by FileCleaner.formatTime. setData only swaps the list, so the caller
 * must still notify the adapter for the list to redraw.
 */
package lib.app.reminder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;

import java.util.List;

/**
 * The reminders found by a search: content and time of each.
 */
public class CloudManager extends BaseAdapter {

    private final Context context;
    private List<RemindBean> reminders;

    public CloudManager(Context context, List<RemindBean> reminders) {
        this.context = context;
        this.reminders = reminders;
    }

    public void setData(List<RemindBean> reminders) {
        this.reminders = reminders;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView expect a list to be set.
        return reminders == null ? 0 : reminders.size();
    }

    @Override
    public RemindBean getItem(int position) {
        return reminders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused when given; otherwise inflated without attaching to the parent, as
        // AdapterView requires.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.remind_list_item, parent, false);
        RemindBean remind = getItem(position);
        // The row layout is shared with the delete-picking list, so its check box is hidden here.
        view.findViewById(R.id.group_edit_item_cb).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.remind_item_content)).setText(remind.getRemindContent());
        ((TextView) view.findViewById(R.id.remind_item_time)).setText(FileCleaner.formatTime(remind.getHappenTime()));
        return view;
    }
}
