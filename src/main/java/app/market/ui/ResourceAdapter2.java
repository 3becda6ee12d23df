package app.market.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * The rows of the app market list: one line per resource (an app's name, else the resource's name).
 * The adapter shows the caller's list object itself, so filling that list and calling
 * notifyDataSetChanged refreshes the rows.
 */
public class ResourceAdapter2 extends BaseAdapter {

    /** Hears a resource chosen in the market. */
    public interface ResourceClickListener {
        void onResourceSelected(String resourceType, IResourceInfo resourceInfo);

        void onResourceSelectedWithTime(String resourceType, IResourceInfo resourceInfo, long time);
    }

    private final Context context;
    private final List<Resource> resources;

    public ResourceAdapter2(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    @Override
    public int getCount() {
        return resources == null ? 0 : resources.size();
    }

    @Override
    public Resource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
        view.setText(nameOf(getItem(position)));
        return view;
    }

    static String nameOf(Resource r) {
        if (r == null) {
            return "";
        }
        Object c = r.getContents();
        if (c instanceof AppInfo && ((AppInfo) c).getName() != null) {
            return ((AppInfo) c).getName();
        }
        if (r.getDataName() != null) {
            return r.getDataName();
        }
        return r.getCataName() != null ? r.getCataName() : "";
    }
}
