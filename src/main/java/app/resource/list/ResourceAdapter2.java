/*
 * Backs an AdapterView with the list of resources it was given, keeping the reference rather than
 * a copy. It inflates item_system_app rows, or reuses convertView when there is one. Each row
 * shows a name and passes a tap on btnEdit to whatever listener is set at the moment of the tap.
 */
package app.resource.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * The rows of the system apps screen: each app's name with an "edit" action.
 */
public class ResourceAdapter2 extends BaseAdapter {

    public interface ResourceAdapterListener {
        void onEditResource(Resource resource);
    }

    private final Context context;
    private final List<Resource> resources;
    private ResourceAdapterListener listener;

    public ResourceAdapter2(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    /**
     * The click handler reads this field when the click happens, so the listener can be set or
     * replaced after binding. While it is null, taps are dropped.
     */
    public void setListener(ResourceAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Resource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id moves with the row whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_system_app, parent, false);
        final Resource resource = getItem(position);
        ((TextView) view.findViewById(R.id.tvName)).setText(app.course.list.ResourceAdapter2.nameOf(resource));
        // A new click listener is set on every bind, so a recycled row never keeps the resource it
        // showed before.
        view.findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditResource(resource);
                }
            }
        });
        return view;
    }
}
