package app.market.ui;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.resource.Resource;

import app.course.list.ResourceLauncher;

/**
 * Opens the resource picked in the app market (through the app's resource launcher, which asks for
 * login when the resource needs it) and shows what is being opened in the status line, if any.
 */
public class ResourcePresenter {

    private final Context context;
    private final TextView statusView;
    private final ResourceLauncher launcher = new ResourceLauncher();

    public ResourcePresenter(Context context, TextView statusView) {
        this.context = context;
        this.statusView = statusView;
    }

    public void selectResource(Resource resource) {
        if (resource == null || context == null) {
            return;
        }
        if (statusView != null) {
            statusView.setText(ResourceAdapter2.nameOf(resource));
            statusView.setVisibility(View.VISIBLE);
        }
        LifecycleOwner owner = context instanceof LifecycleOwner ? (LifecycleOwner) context : null;
        launcher.launchWithLogin(context, owner, resource);
    }
}
