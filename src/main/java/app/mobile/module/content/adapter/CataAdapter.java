/*
 * List adapter that shows each category's name in a row layout chosen by the caller. That layout
 * must contain a TextView with id tvCataName. The adapter works on the caller's list directly. The
 * resource type is only stored, for callers to read back.
 */
package app.mobile.module.content.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssCataInfo;

import java.util.List;

/**
 * The categories of a content centre (video or audio series of one kind), by name.
 */
public class CataAdapter extends BaseAdapter {
    private final Context context;
    private final List<RssCataInfo> catas;
    private final int layoutRes;
    private int resourceType;

    public CataAdapter(Context context, List<RssCataInfo> catas, int layoutRes) {
        this.context = context;
        this.catas = catas;
        this.layoutRes = layoutRes;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void addItem(RssCataInfo cata) {
        catas.add(cata);
    }

    /**
     * addItem and clear change the list without notifying, so the caller must call
     * notifyDataSetChanged.
     */
    public void clear() {
        catas.clear();
    }

    @Override
    public int getCount() {
        return catas.size();
    }

    @Override
    public RssCataInfo getItem(int position) {
        return catas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row layout is inflated only when no recycled row is given; the name is set on
            // every bind.
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvCataName)).setText(getItem(position).getCataName());
        return convertView;
    }
}
