package app.main.module.resource.adapter;

import android.content.Context;

import com.elnoren.mobile.IResourceInfo;

import java.util.List;

import app.core.mobile.resource.adapter.ResourceAdapter;

/**
 * The resources of a page of the resource centre (its name for the market resource adapter).
 */
public class ResourceListAdapter extends ResourceAdapter {
    public ResourceListAdapter(Context context, List<IResourceInfo> resources) {
        super(context, resources);
    }
}
