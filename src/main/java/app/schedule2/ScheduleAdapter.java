/*
 * Binds a list of ScheduleInfo rows, all from one layout, and picks their look from
 * getItemViewType. Headers are grey plain text without controls, done items are grey and struck
 * through, and open items are dark, with a bell when a reminder is on. The checkbox reports to the
 * fragment's onDoneChanged, the time goes to the item-click listener, and the row opens
 * ScheduleDetailActivity for a result.
 */
package app.schedule2;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.mobileoa.schedule.ScheduleDetailActivity;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;

import java.util.List;

/**
 * The rows of the to-do list. View types: 1 a section header (flag 1), 2 a done item, 3 an item
 * without reminder, 4 an item with one (the swipe menu offers to cancel it). Ticking an item tells
 * the fragment; tapping its text opens it; tapping its time sets time and reminder.
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final ScheduleListFragment fragment;
    private List<ScheduleInfo> schedules;
    private OnItemClickListener itemClickListener;

    public ScheduleAdapter(ScheduleListFragment fragment, List<ScheduleInfo> schedules) {
        this.fragment = fragment;
        this.schedules = schedules;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Swaps the list without notifying, so rows redraw only when the adapter is told the data
     * changed.
     */
    public void setData(List<ScheduleInfo> schedules) {
        this.schedules = schedules;
    }

    @Override
    public int getItemViewType(int position) {
        ScheduleInfo item = schedules.get(position);
        // The header check comes first and the done check before the reminder check, so a done
        // item with remindState 1 is type 2 and shows no bell.
        if (item.getFlag() == 1) {
            return 1;
        }
        if (item.getDonestate() == 1) {
            return 2;
        }
        return item.getRemindState() == 1 ? 4 : 3;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final ScheduleInfo item = schedules.get(position);
        int type = getItemViewType(position);
        holder.title.setText(item.getTitle());
        // A recycled view may come from an item row, so the header resets colour, strike-through
        // and click handling itself.
        if (type == 1) {
            holder.done.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
            holder.title.setTextColor(Color.parseColor("#999999"));
            holder.title.setPaintFlags(holder.title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.itemView.setOnClickListener(null);
            return;
        }
        boolean isDone = type == 2;
        holder.done.setVisibility(View.VISIBLE);
        // The old listener is removed before setChecked, so restoring the state of a recycled box
        // reports nothing. The fragment hears only real taps, through the click listener, which
        // reads the box after it has toggled.
        holder.done.setOnCheckedChangeListener(null);
        holder.done.setChecked(isDone);
        holder.done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's current place, which can differ from the
                // position bound here once rows move.
                fragment.onDoneChanged(holder.getAdapterPosition(), holder.done.isChecked());
            }
        });
        holder.title.setTextColor(Color.parseColor(isDone ? "#999999" : "#333333"));
        holder.title.setPaintFlags(isDone ? holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
                : holder.title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.time.setVisibility(View.VISIBLE);
        // A happentime of 0 or less means no time, so the field stays blank.
        holder.time.setText(item.getHappentime() > 0 ? ScheduleTimeUtils.formatTime(fragment.getContext(), item.getHappentime()) : "");
        holder.time.setCompoundDrawablesWithIntrinsicBounds(type == 4 ? R.drawable.schedule_remind_on : 0, 0, 0, 0);
        holder.time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(fragment.getContext(), ScheduleDetailActivity.class);
                // Opens the item by its local id with typeFrom 0; the result comes back to the
                // fragment under request code 0.
                intent.putExtra("scheduleID", item.getCid());
                intent.putExtra("typeFrom", 0);
                fragment.startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return schedules == null ? 0 : schedules.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox done;
        final TextView title;
        final TextView time;

        Holder(View itemView) {
            super(itemView);
            done = itemView.findViewById(R.id.cb_schedule_done);
            title = itemView.findViewById(R.id.tv_schedule_title);
            time = itemView.findViewById(R.id.tv_schedule_time);
        }
    }
}
