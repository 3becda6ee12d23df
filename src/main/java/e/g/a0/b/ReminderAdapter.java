/*
 * Binds the reminder box rows, each showing the reminder text and its formatted happen time. A
 * long press shows a small popup menu near the row. The menu entries call back into
 * RemindBoxActivity with the row position: mark done (only when happenFlag is 0), confirm delete,
 * and open group edit. Only one popup is open at a time, because showPopup first dismisses the
 * previous one, and the activity can close it through hidePopup.
 */
package e.g.a0.b;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;
import com.elnoren.reminder.activity.RemindBoxActivity;

import java.util.Date;
import java.util.List;

import lib.app.reminder.data.AppPaths;

/**
 * The rows of the reminder box: text and time. A long press opens a small menu on the row: done
 * (reminders still to come), delete, and edit several (group edit).
 */
public class ReminderAdapter extends BaseAdapter {

    private final RemindBoxActivity activity;
    private List<RemindBean> reminders;
    /**
     * It defaults to 0, so the done entry is offered until setHappenFlag says otherwise.
     */
    private int happenFlag;
    private PopupWindow popup;

    public ReminderAdapter(RemindBoxActivity activity, List<RemindBean> reminders) {
        this.activity = activity;
        this.reminders = reminders;
    }

    public void setData(List<RemindBean> reminders) {
        // No redraw happens here; the caller has to notify the list after swapping the data.
        this.reminders = reminders;
    }

    /** 0: the box shows reminders still to come; 1: those that happened. */
    public void setHappenFlag(int happenFlag) {
        this.happenFlag = happenFlag;
    }

    public void hidePopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // Clearing the field makes a later hidePopup do nothing.
        popup = null;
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
        return reminders.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.remind_list_item, parent, false);
            // The checkbox is hidden once, when the row is inflated, and recycled rows keep that
            // state.
            convertView.findViewById(R.id.group_edit_item_cb).setVisibility(View.GONE);
        }
        RemindBean remind = getItem(position);
        ((TextView) convertView.findViewById(R.id.remind_item_content)).setText(remind.getRemindContent());
        // A null or 0 time shows an empty time text instead of a date.
        Long time = remind.getHappenTime();
        ((TextView) convertView.findViewById(R.id.remind_item_time)).setText(time == null || time == 0 ? ""
                : AppPaths.dateFormat.format(new Date(time)));
        // The listener is set again on every bind, so the captured position matches the row this
        // view now shows.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopup(v, position);
                return true;
            }
        });
        return convertView;
    }

    private void showPopup(View anchor, final int position) {
        // Any menu still open, possibly for another row, is closed first.
        hidePopup();
        LinearLayout menu = new LinearLayout(activity);
        menu.setBackgroundColor(Color.parseColor("#FF333333"));
        if (happenFlag == 0) {
            menu.addView(menuItem("完成", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each entry closes the menu before calling the activity, so the menu is not
                    // left open over whatever the activity does next.
                    hidePopup();
                    activity.markReminderDone(position);
                }
            }));
        }
        menu.addView(menuItem("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopup();
                activity.confirmDelete(position);
            }
        }));
        menu.addView(menuItem("多选", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopup();
                activity.openGroupEdit();
            }
        }));
        popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with outside touch so that a touch outside the
        // menu can close it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // The menu starts a third of the row's width from its left edge and overlaps the lower
        // half of the row. For a 300 by 120 px row, it moves 100 px right and 60 px up from the
        // row's bottom edge.
        popup.showAsDropDown(anchor, anchor.getWidth() / 3, -anchor.getHeight() / 2, Gravity.START);
    }

    private TextView menuItem(String text, View.OnClickListener listener) {
        TextView item = new TextView(activity);
        item.setText(text);
        item.setTextColor(Color.WHITE);
        // The padding is 12 dp; at density 3 that is 36 px on the sides and 18 px at the top and
        // bottom.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding / 2, padding, padding / 2);
        item.setOnClickListener(listener);
        return item;
    }
}
