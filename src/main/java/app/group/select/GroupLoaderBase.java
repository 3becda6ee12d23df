/*
 * Abstract base for group loaders that keeps the Context they run in and lets them check, through
 * isActive, whether that context can still take results.
 */
package app.group.select;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.group.branch.GroupManager;

public abstract class GroupLoaderBase {

    public Context context;

    public GroupLoaderBase(Context context) {
        this.context = context;
    }


    /**
     * The load and refresh variants differ only in whether a title is passed along. Subclasses
     * decide what each does with the LoadMode.
     */
    public abstract void loadGroups(GroupManager.LoadMode loadMode);

    public abstract void refreshGroups(GroupManager.LoadMode loadMode);

    public abstract void loadGroupsWithTitle(GroupManager.LoadMode loadMode, String title);

    public abstract void refreshGroupsWithTitle(GroupManager.LoadMode loadMode, String title);

    /**
     * A null context counts as inactive, and so does an Activity that is finishing. Any other
     * Context counts as active.
     */
    public boolean isActive() {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            return !((Activity) context).isFinishing();
        }
        return true;
    }

}
