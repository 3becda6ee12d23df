/*
 * Shows a collection of videos as a RecyclerView list of titles and tracks one selected index,
 * which is drawn blue while other titles are white. setItems copies the given list into the
 * adapter's own list and redraws it, and updateSelection moves the highlight from outside. A tap
 * on a different title sets selectedIndex, redraws all rows, and then passes the tapped VideoItem
 * to the listener.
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
import com.elnoren.videoplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class VideoCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<VideoItem> items;

    /**
     * Starts at 0, so the first item is highlighted. setItems does not reset it, so after a
     * shorter list arrives it may point past the end, and then no row is highlighted.
     */
    public int selectedIndex = 0;

    public VideoSelectListener listener;

    public VideoCollectionAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void setItems(List<VideoItem> newItems){
        // The field is public and can be set to null from outside, so the list is recreated before
        // it is cleared.
        if (items == null){
            items = new ArrayList<>();
        }
        // The list is cleared and then refilled, so later changes to the caller's list do not
        // reach the adapter. A null newItems leaves the list empty.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void updateSelection(int newIndex){
        selectedIndex = newIndex;
        notifyDataSetChanged();
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
        final VideoItem item = items.get(position);
        collectionViewHolder.titleView.setText(item.getName());
        if (selectedIndex == position) {
            //选中了
            collectionViewHolder.titleView.setTextColor(Color.parseColor("#0099FF"));
        }else{
            collectionViewHolder.titleView.setTextColor(Color.WHITE);
        }
        // The click handler is on the title view rather than the whole row, so only a tap on the
        // text changes the selection.
        collectionViewHolder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex == position){
                    //点击当前项
                    return;
                }
                // The index is set and the rows are redrawn before the listener runs, so
                // getSelectedIndex already returns the new position inside onSelected.
                selectedIndex = position;
                notifyDataSetChanged();
                if (listener != null){
                    listener.onSelected(item);
                }
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_rv_video_collection_view, null);
        return new CollectionViewHolder(inflate);
    }

    public static class CollectionViewHolder extends RecyclerView.ViewHolder{

        public TextView titleView;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_item);
        }
    }

    public void setListener(VideoSelectListener listener) {
        this.listener = listener;
    }

    public interface VideoSelectListener {
        public void onSelected(VideoItem videoItem);
    }

}
