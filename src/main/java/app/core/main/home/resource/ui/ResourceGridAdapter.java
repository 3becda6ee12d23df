/*
 * Builds grid cells in code, a cover image above a one-line title, and fills them per item.
 * titleOf and coverOf choose the text and the image URL by the item's concrete type, and Glide
 * loads the cover. Cells are reused through a Holder kept in the view's tag.
 */
package app.core.main.home.resource.ui;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.rss.RssChannelInfo;

import java.util.List;

/**
 * The cells of a "my resources" grid: each item's cover and name (apps and channels). The list is
 * the screen's own, so notifyDataSetChanged shows what the screen added.
 */
public class ResourceGridAdapter extends BaseAdapter {

    public final Context context;
    public final List<IResourceInfo> items;

    public ResourceGridAdapter(Context context, List<IResourceInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
        return items == null ? 0 : items.size();
    }

    @Override
    public IResourceInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The name shown under the cover. */
    public String titleOf(IResourceInfo item) {
        if (item instanceof AppInfo) {
            return ((AppInfo) item).getName();
        }
        if (item instanceof RssChannelInfo) {
            return ((RssChannelInfo) item).getChannel();
        }
        // Any other resource type shows its toString, and a null item shows "null".
        return String.valueOf(item);
    }

    /** The cover's URL, or null. */
    public String coverOf(IResourceInfo item) {
        if (item instanceof AppInfo) {
            return ((AppInfo) item).getLogoUrl();
        }
        if (item instanceof RssChannelInfo) {
            RssChannelInfo ch = (RssChannelInfo) item;
            // A channel's image URL is used first; if it is empty or null, the logo URL is used
            // instead, and that may also be null.
            return TextUtils.isEmpty(ch.getImgUrl()) ? ch.getLogoUrl() : ch.getImgUrl();
        }
        // Other types get no cover, so getView clears the image.
        return null;
    }

    private int dp(int v) {
        // Converts dp to whole pixels by truncation: dp(6) at density 1.5 is 9.0, giving 9 px, and
        // at density 2.75 it is 16.5, giving 16 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(dp(6), dp(8), dp(6), dp(8));
            holder = new Holder();
            holder.cover = new ImageView(context);
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.title = new TextView(context);
            holder.title.setSingleLine();
            holder.title.setEllipsize(TruncateAt.END);
            holder.title.setGravity(Gravity.CENTER);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // The cover is a fixed 72 by 96 dp box, and CENTER_CROP fills it and trims the
            // overflow.
            cell.addView(holder.cover, new LinearLayout.LayoutParams(dp(72), dp(96)));
            cell.addView(holder.title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            cell.setTag(holder);
            convertView = cell;
        } else {
            // A reused cell is one built in the branch above, so its tag holds a Holder.
            holder = (Holder) convertView.getTag();
        }
        IResourceInfo item = getItem(position);
        holder.title.setText(titleOf(item));
        String cover = coverOf(item);
        if (TextUtils.isEmpty(cover)) {
            // Clearing the drawable keeps a reused cell from showing the previous item's cover.
            holder.cover.setImageDrawable(null);
        } else {
            Glide.with(context).load(cover).into(holder.cover);
        }
        return convertView;
    }

    static class Holder {
        ImageView cover;
        TextView title;
    }
}
