/*
 * Binds one user's late or early records into rows showing the punch time, the scheduled time and
 * how late or early the punch was. The showLate flag given to the constructor picks the
 * scheduled-time label and the late or early duration wording for every row. onCreateViewHolder
 * caches the three text views in UserLateEarlyViewHolder, and onBindViewHolder passes each entity
 * to bindItem. Rows have no click handling.
 */
package app.punch.daily;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.LateEarlyEntity;

import app.media.ListUtils;
import app.welvatix.TimeUtils;

import java.util.List;

public class UserLateEarlyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LateEarlyEntity> items;
    private boolean showLate;

    public UserLateEarlyAdapter(List<LateEarlyEntity> items, boolean showLate) {
        this.items = items;
        this.showLate = showLate;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so binding never indexes into it.
        return ListUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof UserLateEarlyViewHolder))
            return;

        UserLateEarlyViewHolder lateEarlyViewHolder = (UserLateEarlyViewHolder) holder;
        if (!ListUtils.isEmpty(items)) {
            LateEarlyEntity entity = items.get(position);
            bindItem(lateEarlyViewHolder, entity);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_monthly_user_late_early, parent, false);
        return new UserLateEarlyViewHolder(item);
    }

    /**
     * Punch and schedule times both pass through TimeUtils.formatTime before going into their
     * string resources. The duration resource is picked by which parts are positive: 1 hour 20
     * minutes uses the hour-minute form, 1 hour 0 minutes the hour form, 0 hours 20 minutes the
     * minute form, and 0 and 0 hides the view.
     */
    private void bindItem(UserLateEarlyViewHolder holder, LateEarlyEntity entity) {
        Context context = holder.itemView.getContext();
        // Reset to visible first because a recycled row may have been hidden for an earlier entity
        // that had no duration.
        holder.durationView.setVisibility(View.VISIBLE);
        // Late rows label the on-duty scheduled time and early rows the off-duty one.
        int scheduleTimeRes = showLate ? R.string.on_schedule_time : R.string.off_schedule_time;
        holder.punchTimeView.setText(context.getResources().getString(R.string.punch_time, TimeUtils.formatTime(entity.getChecked())));
        holder.scheduleTimeView.setText(context.getResources().getString(scheduleTimeRes, TimeUtils.formatTime(entity.getSchedule())));
        if (entity.getHours() > 0 && entity.getMinutes() > 0) {
            int durationTimeRes = showLate ? R.string.late_hourmin : R.string.early_hourmin;
            holder.durationView.setText(context.getResources().getString(durationTimeRes, entity.getHours(), entity.getMinutes()));
        } else if (entity.getHours() > 0) {
            int durationTimeRes = showLate ? R.string.late_hour : R.string.early_hour;
            holder.durationView.setText(context.getResources().getString(durationTimeRes, entity.getHours()));
        } else if (entity.getMinutes() > 0) {
            int durationTimeRes = showLate ? R.string.late_min : R.string.early_min;
            holder.durationView.setText(context.getResources().getString(durationTimeRes, entity.getMinutes()));
        } else {
            holder.durationView.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the three text views once per inflated row, so rebinding does not repeat the
     * findViewById lookups.
     */
    public static class UserLateEarlyViewHolder extends RecyclerView.ViewHolder {

        TextView punchTimeView;
        TextView scheduleTimeView;
        TextView durationView;
        View itemView;

        public UserLateEarlyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            durationView = itemView.findViewById(R.id.durationTv);
            punchTimeView = itemView.findViewById(R.id.punchTimeTv);
            scheduleTimeView = itemView.findViewById(R.id.scheduleTimeTv);
        }

    }

}
