/*
 * Feeds a list of filter choices, each showing a title from FILTER_NAMES and a preview image from
 * FILTER_IMAGES at the same index. getView inflates one of two item layouts, chosen by the
 * orientation given at construction, and caches the row's views in a ViewHolder tag. It bolds the
 * title at selectedIndex. Landscape titles are white and portrait titles use color_333333.
 */
package app.live.player;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class FilterAdapter extends BaseAdapter {
    /**
     * Parallel to FILTER_IMAGES: both arrays must keep the same length and order, since getCount
     * uses this array's length and getView indexes both with one position.
     */
    public static final String[] FILTER_NAMES = {"原图", "小清新", "靓丽", "甜美", "怀旧", "蓝调", "老照片", "樱花",
            "樱花(补光)", "红润(补光)", "阳光(补光)", "红润", "阳光", "自然"};
    public static final int[] FILTER_IMAGES = {R.drawable.live_se_orig, R.drawable.live_se_freshy,
            R.drawable.live_se_beauty, R.drawable.live_se_sweety, R.drawable.live_se_sepia, R.drawable.live_se_blue, R.drawable.live_se_nostalgia,
            R.drawable.live_se_sakura, R.drawable.live_se_sakura_night, R.drawable.live_se_ruddy_night, R.drawable.live_se_sunshine_night,
            R.drawable.live_se_ruddy, R.drawable.live_se_sunshine, R.drawable.live_se_nature};

    private Context context;
    private boolean isLandscape;

    /**
     * Starts at 1, the second entry, so that entry is bold until setSelectedIndex changes it.
     */
    private int selectedIndex = 1;

    public FilterAdapter(Context context, boolean isLandscape) {
        this.context = context;
        this.isLandscape = isLandscape;
    }

    /**
     * Only stores the index; rows show the new bold title once the caller triggers a refresh such
     * as notifyDataSetChanged.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public int getCount() {
        return FILTER_NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view is reused as is; this works because isLandscape never changes, so every
        // recycled view came from the same layout.
        if (convertView == null) {
            if (!isLandscape) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_view_filter_portrait, null);
                holder = new ViewHolder();

                holder.titleView = (TextView) convertView.findViewById(R.id.filter_title);
                holder.imageView = (ImageView) convertView.findViewById(R.id.filter_image);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_view_filter_landscape, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.filter_title);
                holder.imageView = (ImageView) convertView.findViewById(R.id.filter_image);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(FILTER_NAMES[position]);
        holder.imageView.setBackgroundResource(FILTER_IMAGES[position]);
        // Both branches set the typeface every time, so a recycled row that was bold does not stay
        // bold.
        if (isLandscape) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
            if (position == selectedIndex) {
                holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(com.fanzhou.R.color.color_333333));
            if (position == selectedIndex) {
                holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView titleView;
        private ImageView imageView;
    }
}
