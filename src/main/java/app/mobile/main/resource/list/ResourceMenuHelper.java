/*
 * Shows a one-button info dialog for a folder or a resource. Each public entry point returns
 * quietly when the activity or the object is null, then passes a title and one message line to the
 * shared dialog builder.
 */
package app.mobile.main.resource.list;

import android.app.Activity;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;

/**
 * The "info" entries of a folder's menus: a dialog with what is known about the folder or item.
 */
public class ResourceMenuHelper {

    public static void showFolderInfo(Activity activity, FolderInfo folder) {
        if (activity == null || folder == null) {
            return;
        }
        show(activity, folder.getFolderName(), "共 " + folder.getSubsCount() + " 项");
    }

    public static void showResourceInfo(Activity activity, Resource resource) {
        if (activity == null || resource == null) {
            return;
        }
        // A resource with no data name falls back to its category name, so that name then appears
        // as both the title and the message.
        String name = resource.getDataName() != null ? resource.getDataName() : resource.getCataName();
        show(activity, name, resource.getCataName());
    }

    private static void show(Activity activity, String title, String message) {
        new CustomerDialog(activity)
                .setTitleText(title)
                .setLeftMessageText(message)
                .setConfirmButton(android.R.string.ok, null)
                .show();
    }
}
