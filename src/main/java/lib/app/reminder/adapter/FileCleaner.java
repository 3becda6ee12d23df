/*
 * Binds a group's reminders into remind_list_item rows for choosing which to delete: each row
 * shows a reminder's content and time and a check box whose state comes from a separate list of
 * Booleans. The reminders and check states are matched by index, so the caller keeps them in the
 * same order and calls notifyDataSetChanged after changing either. formatTime is also used by the
 * search list's adapter.
 */
package lib.app.reminder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The reminders of one group (by happenFlag) with a check box each, for picking reminders to
 * delete. The check states are kept by position.
 */
public class FileCleaner extends BaseAdapter {

    private final Context context;
    private List<RemindBean> reminders;
    /**
     * Index i holds whether reminder i is checked; the list is held by reference, so the caller's
     * later changes show on the next bind.
     */
    private List<Boolean> checkStates;
    private int happenFlag;

    public FileCleaner(Context context, List<RemindBean> reminders) {
        this.context = context;
        this.reminders = reminders;
    }

    public void setReminders(List<RemindBean> reminders) {
        this.reminders = reminders;
    }

    public void setCheckStates(List<Boolean> checkStates) {
        this.checkStates = checkStates;
    }

    public void setHappenFlag(int happenFlag) {
        this.happenFlag = happenFlag;
    }

    @Override
    public int getCount() {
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
        // Rows are reused when given; otherwise inflated without attaching to the parent.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.remind_list_item, parent, false);
        RemindBean remind = getItem(position);
        ((TextView) view.findViewById(R.id.remind_item_content)).setText(remind.getRemindContent());
        ((TextView) view.findViewById(R.id.remind_item_time)).setText(formatTime(remind.getHappenTime()));
        // This adapter only sets the box from checkStates; changing the states is left to the
        // caller.
        CheckBox checkBox = view.findViewById(R.id.group_edit_item_cb);
        // A missing entry shows unchecked: with three states, position 3 fails the size test, so
        // the box is cleared instead of the get throwing.
        checkBox.setChecked(checkStates != null && position < checkStates.size() && checkStates.get(position));
        return view;
    }

    /** A time in milliseconds as "yyyy-MM-dd HH:mm"; "" when unknown. */
    static String formatTime(Long time) {
        // Null, zero and negative times give an empty string, so a reminder without a time shows a
        // blank time field.
        if (time == null || time <= 0) {
            return "";
        }
        // A new formatter is made on each call, so no formatter state is shared between callers;
        // the device's default locale and time zone apply.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
