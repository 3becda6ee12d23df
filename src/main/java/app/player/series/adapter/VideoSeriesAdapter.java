/*
 * Shows series items as rows of text in a RecyclerView, highlights one selected row and reports
 * taps on other rows to a listener. The selected index is shared by selectItem, binding and the
 * click handlers. Any change to it, or to the items, redraws every row through
 * notifyDataSetChanged. setItems copies the incoming entries into the adapter's own list rather
 * than keeping the caller's list.
 */
package app.player.series.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;

import java.util.ArrayList;
import java.util.List;

public class VideoSeriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<VideoSeriesItem> items;
    /**
     * Starts at 0, so the first row is highlighted before any selection is made; setItems leaves
     * this value unchanged.
     */
    public int selectedIndex = 0;
    public SeriesSelectListener listener;

    public VideoSeriesAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Moves the highlight without calling the listener, unlike a tap, and redraws all rows.
     */
    public void selectItem(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        SeriesViewHolder holder = (SeriesViewHolder) viewHolder;
        final VideoSeriesItem item = items.get(position);
        holder.titleView.setText(item.getVideoName());
        // Both branches set a color because recycled holders keep whatever color their previous
        // row had.
        if (selectedIndex == position) {
            holder.titleView.setTextColor(Color.parseColor("#0099FF"));
        } else {
            holder.titleView.setTextColor(Color.WHITE);
        }
        holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured when this row was bound; tapping the row
                    // that is already selected does nothing, so the listener is not called again
                    // for the same item.
                    if (selectedIndex == position) {
                        return;
                    }
                    selectedIndex = position;
                    VideoSeriesAdapter.this.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onSeriesSelected(item);
                    }
                }
            });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_rv_video_collection_view, null);
        return new SeriesViewHolder(v);
    }

    /**
     * A null argument just empties the list; later changes to the caller's list do not reach the
     * adapter because the entries are copied.
     */
    public void setItems(List<VideoSeriesItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        if (null != items) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setListener(SeriesSelectListener listener) {
        this.listener = listener;
    }

    public interface SeriesSelectListener {
        void onSeriesSelected(VideoSeriesItem item);
    }

    public static class SeriesViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public SeriesViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.fanzhou.R.id.tv_item);
        }
    }
}
