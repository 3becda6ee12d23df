/*
 * Feeds a list of big emoji items to an AdapterView, one row per item, with the item's drawable as
 * an ImageView background. Rows are recycled through a view holder kept in each view's tag.
 */
package app.live.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnoren.mobile.R;

import java.util.List;

public class EmojiAdapter extends BaseAdapter {
    public Context context;
    public List<BigEmoji.BigEmojiItem> items;

    public EmojiAdapter(Context context, List<BigEmoji.BigEmojiItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must be non-null. The list is held by reference, so changes to it appear after
        // notifyDataSetChanged.
        return items.size();
    }

    @Override
    public BigEmoji.BigEmojiItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the row root's layout params are not resolved
            // against the list.
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.row_elnoren_big_emoji, null);
            viewHolder = new EmojiViewHolder();
            viewHolder.expressionIcon = (ImageView) convertView.findViewById(R.id.iv_expression);
            convertView.setTag(viewHolder);
        } else {
            // Every view this adapter creates is tagged in the branch above, so a recycled view
            // carries its holder.
            viewHolder = (EmojiViewHolder) convertView.getTag();
        }

        BigEmoji.BigEmojiItem item = getItem(position);
        viewHolder.expressionIcon.setBackgroundResource(item.getDrawableRes());
        return convertView;
    }

    /**
     * 大表情viewHolder
     */
    public static class EmojiViewHolder {
        public ImageView expressionIcon;
    }
}
