package app.core.study.main.home.resource;

import android.content.Context;

import com.elnoren.mobile.IResourceInfo;

import java.util.List;

import app.core.main.home.resource.ui.ResourceGridAdapter;

/** The grid cells of the user's apps (logo and name). */
public class AppResourceAdapter extends ResourceGridAdapter {
    public AppResourceAdapter(Context context, List<IResourceInfo> items) {
        super(context, items);
    }
}
