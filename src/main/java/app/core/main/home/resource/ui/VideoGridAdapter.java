package app.core.main.home.resource.ui;

import android.content.Context;

import com.elnoren.mobile.IResourceInfo;

import java.util.List;

/** The grid cells of the user's video series (cover and name). */
public class VideoGridAdapter extends ResourceGridAdapter {
    public VideoGridAdapter(Context context, List<IResourceInfo> items) {
        super(context, items);
    }
}
