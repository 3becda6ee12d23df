/*
 * Supplies chat messages to a list view, one row per message, reusing recycled rows through a
 * holder stored in the row's tag. The list is kept by reference rather than copied, so changes
 * made by the caller become visible to this adapter.
 */
package app.live.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveChatItemView;
import com.elnoren.mobile.live.LiveChatMessage;

import java.util.List;

public class LiveChatAdapter extends BaseAdapter {

    public Context context;
    public List<LiveChatMessage> items;

    public LiveChatAdapter(Context context, List<LiveChatMessage> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever messages are inserted or removed before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent discards the root layout parameters of the row layout.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_cxim, null);
            holder = new ViewHolder();
            holder.itemView = convertView.findViewById(R.id.item_live_chat_view);
            convertView.setTag(holder);
        } else {
            // Recycled rows already carry their holder, so findViewById runs once per row.
            holder = (ViewHolder) convertView.getTag();
        }


        LiveChatMessage item = (LiveChatMessage) getItem(position);
        holder.itemView.bindTime(item);
        holder.itemView.bindMessage(item);
        return convertView;
    }

    public class ViewHolder {
        public LiveChatItemView itemView;
    }
}
