/*
 * Lists recently read recommendations as rows showing a title and a read time. Each row comes from
 * the item_mainpage_history layout. HistoryViewHolder looks up its two text views once, when it is
 * created, and onBindViewHolder fills them from the item at that position. A tap passes the whole
 * RecommendData item to the current listener.
 */
package study.home.mainpage.recommend;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Held by reference, with no copy made. A null list shows an empty list.
     */
    public List<RecommendData> items;

    public HistoryItemListener listener;

    public HistoryAdapter(Context context, List<RecommendData> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HistoryViewHolder realHolder = (HistoryViewHolder) holder;
        final RecommendData item = items.get(position);
        realHolder.titleView.setText(item.getTitle());
        // The read time is shown exactly as getReadtime returns it, with no formatting done here.
        realHolder.timeView.setText(item.getReadtime());
        // The listener is read at tap time, so a null listener makes taps do nothing.
        realHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with false lets the layout's own size settings apply without
        // attaching the row; RecyclerView attaches it later.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_mainpage_history, viewGroup, false);
        return new HistoryViewHolder(itemView);
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView timeView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            // These ids come from com.fanzhou.R, not the app's own R that supplied the layout.
            // Both names must point to the same ids, or the views come back null.
            titleView = itemView.findViewById(com.fanzhou.R.id.tv_title);
            timeView = itemView.findViewById(com.fanzhou.R.id.tv_time);
        }
    }

    public interface HistoryItemListener {

        void onItemClick(RecommendData data);
    }

    public void setListener(HistoryItemListener listener) {
        this.listener = listener;
    }
}
