/*
 * Lists playback speed items in a RecyclerView and highlights one of them. On each bind,
 * selectedIndex decides the text colour: the selected row is drawn blue and all others white. A
 * tap on another row reports its position and item to the registered listener, and updateSelection
 * lets outside code move the highlight.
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

import java.util.List;

public class SpeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;

    public List<SpeedItem> items;
    /**
     * Starts at 1, so the second row is highlighted on first display; if the list has fewer than
     * two items, no row matches.
     */
    public int selectedIndex = 1;

    public SpeedSelectListener listener;

    public SpeedAdapter(Context context, List<SpeedItem> items) {
        this.context = context;
        this.items = items;
    }

    public void updateSelection(int newSelected){
        this.selectedIndex = newSelected;
        // Rebinds every row so that both the old and the new selected rows pick up their colours.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns a SpeedViewHolder.
        SpeedViewHolder viewHolder = (SpeedViewHolder) holder;
        final SpeedItem speedItem = items.get(position);
        viewHolder.nameView.setText(speedItem.getName());
        if (selectedIndex == position){
            //当前选中了
            viewHolder.nameView.setTextColor(Color.parseColor("#0099ff"));
        }else{
            viewHolder.nameView.setTextColor(Color.WHITE);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing, so the listener is not
                // told a second time.
                if (selectedIndex == position){
                    return;
                }
                // With a listener set, it receives the tapped position and its SpeedItem before
                // selectedIndex is updated below.
                if (listener != null){
                    listener.onSelected(position, speedItem);
                    notifyDataSetChanged();
                }
                selectedIndex = position;
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_rv_video_speed, null);
        return new SpeedViewHolder(inflate);
    }

    public class SpeedViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView;

        public SpeedViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvItem);
        }
    }

    public void setListener(SpeedSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the index and SpeedItem of a newly tapped speed row.
     */
    public interface SpeedSelectListener {
        public void onSelected(int index, SpeedItem item);
    }

}
