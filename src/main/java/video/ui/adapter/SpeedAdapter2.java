/*
 * Lists playback speeds horizontally and highlights the row at selectedIndex, which starts at 1.
 * The constructor overrides the field's initial 0. A tap on another row calls the listener with
 * its position and item and then moves the selection. setItems copies into the adapter's own list
 * without a redraw, so items should be set before the list is shown, as SettingDialog does.
 * updateSelection selects by index and redraws without calling the listener.
 */
package video.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.SpeedItem;

import java.util.ArrayList;
import java.util.List;

public class SpeedAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<SpeedItem> items = new ArrayList<>();
    public SpeedListener listener;
    public int selectedIndex = 0;

    public SpeedAdapter2(Context context) {
        this.context = context;
        // The default highlight is the entry at index 1, whatever the speed array puts there.
        selectedIndex = 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_speed_horizon, null);
        return new SpeedViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        SpeedViewHolder videoViewHolder = (SpeedViewHolder) holder;
        final SpeedItem item = items.get(position);
        videoViewHolder.titleView.setText(item.getName());

        if (selectedIndex == position) {
            videoViewHolder.titleView.setTextColor(Color.parseColor("#0099ff"));
        } else {
            // 字体默认颜色色值
            videoViewHolder.titleView.setTextColor(Color.WHITE);
        }

        videoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex == position) {
                    return;
                }
                if (listener != null) {
                    listener.onSpeedSelected(position, item);
                    // A redraw is requested only when a listener is set; selectedIndex below is
                    // updated either way.
                    notifyDataSetChanged();
                }
                selectedIndex = position;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class SpeedViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public SpeedViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvItem);
        }
    }

    /**
     * A null list is ignored. Otherwise the entries are copied into the owned list, with no
     * notify.
     */
    public void setItems(List<SpeedItem> item) {
        if (item == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(item);
    }

    /**
     * Not range-checked: an index outside the list leaves no row highlighted.
     */
    public void updateSelection(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setListener(SpeedListener listener) {
        this.listener = listener;
    }

    public interface SpeedListener {
        void onSpeedSelected(int index, SpeedItem item);
    }
}
