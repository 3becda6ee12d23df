package app.core.main.home.resource.ui;

import android.content.Context;

import com.elnoren.mobile.IResourceInfo;

import java.util.List;

/** The grid cells of the user's RSS channels (cover and name). */
public class RssGridAdapter extends ResourceGridAdapter {
    public RssGridAdapter(Context context, List<IResourceInfo> items) {
        super(context, items);
    }
}
