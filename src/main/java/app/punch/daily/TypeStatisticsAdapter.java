/*
 * Shows each attendance category as a row with its name and user count, and reports row taps by
 * position. The items list is held by reference, so the owner refills it and calls
 * notifyDataSetChanged. A single shared listener reads the position from each row's tag and
 * forwards it to the OnItemClickListener set through setItemClickListener.
 */
package app.punch.daily;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.MSAttendanceBean;

import app.media.ListUtils;

import java.util.List;

public class TypeStatisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MSAttendanceBean> items;
    private OnItemClickListener itemClickListener;
    /**
     * One instance serves all rows. The tag it casts to int is set in onBindViewHolder, and clicks
     * are dropped while no listener is set.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        }
    };

    public TypeStatisticsAdapter(List<MSAttendanceBean> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return ListUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TypeStatisticsViewHolder) {
            TypeStatisticsViewHolder statisticsViewHolder = (TypeStatisticsViewHolder) holder;
            // The tag is set even when the list is empty, so a tap always carries this bind's
            // position.
            statisticsViewHolder.itemView.setTag(position);
            if (!ListUtils.isEmpty(items)) {
                MSAttendanceBean item = items.get(position);
                statisticsViewHolder.nameView.setText(item.getName());
                // The count is converted with String.valueOf because passing an int to setText
                // would be read as a string resource id.
                statisticsViewHolder.countView.setText(String.valueOf(item.getUserCount()));
            }

            statisticsViewHolder.itemView.setOnClickListener(tagClickListener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_monthly_statistics_adapter, parent, false);
        return new TypeStatisticsViewHolder(view);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class TypeStatisticsViewHolder extends RecyclerView.ViewHolder {

        TextView countView;
        TextView nameView;
        View itemView;

        public TypeStatisticsViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            countView = itemView.findViewById(R.id.typeCountTv);
            nameView = itemView.findViewById(R.id.typeNameTv);
        }

    }
}
