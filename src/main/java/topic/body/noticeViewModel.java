/*
 * Adapter for a list of praises the user received, one row per PariseItem in the given list. Each
 * row shows the praiser's avatar and name, the relative time, a new marker and the praised
 * resource's text. Taps on the praiser, the resource or the whole row go to the ItemListener; with
 * no listener set they do nothing. The caller sets lastGetMsgListTime, which decides which rows
 * show the new marker.
 */
package topic.body;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.PariseItem;

import java.util.List;

import app.util2.ImageLoader2;

/**
 * The praises the user received (ReplyMeFragment): who praised (avatar and name, a tap opens the
 * user), when, the text of the praise, and what was praised (a tap opens the resource); praises
 * newer than the last time the list was fetched are marked new. A tap on the row opens the item.
 */
public class noticeViewModel extends BaseAdapter {

    public final Activity activity;
    /**
     * Must not be null; getCount reads its size without a check.
     */
    public final List<PariseItem> items;
    public ItemListener itemListener;
    /**
     * Starts at 0, so until it is set every praise with a positive time is marked new.
     */
    public long lastGetMsgListTime;

    public noticeViewModel(Activity activity, List<PariseItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setLastGetMsgListTime(long lastGetMsgListTime) {
        this.lastGetMsgListTime = lastGetMsgListTime;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PariseItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows keep their views; all fields and listeners are set again below, so no data
        // from an earlier item stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_praise_me, parent, false);
        }
        final PariseItem item = getItem(position);
        ImageView avatar = convertView.findViewById(R.id.ivPraiserAvatar);
        // The default head icon is the placeholder shown while loading or when there is no
        // picture.
        ImageLoader2.loadImage(activity, item.getPraiserPic(), avatar, com.fanzhou.R.drawable.icon_user_head_portrait);
        TextView name = convertView.findViewById(R.id.tvPraiserName);
        name.setText(item.getPraiserName());
        // Avatar and name share one listener, so both open the same praiser.
        View.OnClickListener praiserClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onPraiserClick(item);
                }
            }
        };
        avatar.setOnClickListener(praiserClick);
        name.setOnClickListener(praiserClick);
        ((TextView) convertView.findViewById(R.id.tvPraiseTime)).setText(
                DateUtils.getRelativeTimeSpanString(item.getCreateTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        // New when the praise is later than the last fetch, e.g. lastGetMsgListTime 1000 and
        // createTime 1500 show the marker, createTime 900 hides it.
        convertView.findViewById(R.id.ivPraiseNew).setVisibility(item.getCreateTime() > lastGetMsgListTime ? View.VISIBLE : View.GONE);
        TextView resource = convertView.findViewById(R.id.tvPraiseResource);
        resource.setText(item.getDesc());
        resource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onResourceClick(item);
                }
            }
        });
        // Set on the whole row; taps on the avatar, name or resource go to their own listeners
        // instead.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(item);
                }
            }
        });
        return convertView;
    }

    public interface ItemListener {
        void onPraiserClick(PariseItem item);

        void onItemClick(PariseItem item);

        void onResourceClick(PariseItem item);

        void onItemOpen(PariseItem item);
    }
}
