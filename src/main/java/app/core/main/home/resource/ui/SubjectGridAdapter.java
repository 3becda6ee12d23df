package app.core.main.home.resource.ui;

import android.content.Context;

import com.elnoren.mobile.IResourceInfo;

import java.util.List;

/** The grid cells of the user's subjects (cover and name). */
public class SubjectGridAdapter extends ResourceGridAdapter {
    public SubjectGridAdapter(Context context, List<IResourceInfo> items) {
        super(context, items);
    }
}
