/*
 * Each row is a bare TextView built in code with 16 sp black text, and a recycled TextView is
 * rebound in place.
 */
package app.core.feature.settings;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.rss.RssDownloadCollectionsInfo;

import java.util.List;

/**
 * The offline download queue: one row with each queued collection's name. Holds the service's
 * queue by reference, so notifyDataSetChanged shows its current state.
 */
public class DownloadCollectionsAdapter extends BaseAdapter {
    public Context context;
    public List<RssDownloadCollectionsInfo> downloads;

    public DownloadCollectionsAdapter(Context context, List<RssDownloadCollectionsInfo> downloads) {
        this.context = context;
        this.downloads = downloads;
    }

    @Override
    public int getCount() {
        // A null queue counts as empty, but getItem and getView read the list directly.
        return downloads == null ? 0 : downloads.size();
    }

    @Override
    public Object getItem(int position) {
        return downloads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameView;
        // Any other kind of convertView is ignored and a new TextView is made.
        if (convertView instanceof TextView) {
            nameView = (TextView) convertView;
        } else {
            // 12 dp in pixels, e.g. 36 px at density 3.0.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            nameView = new TextView(context);
            nameView.setPadding(pad, pad, pad, pad);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            nameView.setTextColor(Color.BLACK);
        }
        RssDownloadCollectionsInfo info = downloads.get(position);
        // An entry without its collection shows an empty name instead of failing.
        nameView.setText(info.getCollections() == null ? "" : info.getCollections().getSiteName());
        return nameView;
    }
}
