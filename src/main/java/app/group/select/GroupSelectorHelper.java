/*
 * Shared selection state between a group selector screen and the code that opens it: a list of
 * selected groups, a group callback and a folder callback, reachable through a single static
 * instance. The static start methods open GroupSelectorActivity with a "selectMode" extra and,
 * where given, a "title". startSelectorForResource also passes a source code and a resource and
 * starts for a result. The selected list is owned by the instance and is changed in place, so a
 * list returned by getSelectedGroups reflects later replace and clear calls.
 */
package app.group.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.branch.GroupSelectorActivity;
import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectorHelper {
    /**
     * Created eagerly, so getInstance only builds a new one if this field has been set to null.
     */
    public static GroupSelectorHelper instance = new GroupSelectorHelper();

    public static synchronized GroupSelectorHelper getInstance() {
        if (instance == null) {
            synchronized (GroupSelectorHelper.class) {
                if (instance == null) {
                    instance = new GroupSelectorHelper();
                }
            }
        }
        return instance;
    }

    public List<Group> selectedGroups = new ArrayList<>();
    public GroupSelectionCallback groupCallback;
    public FolderSelectionCallback folderCallback;

    /**
     * The selectMode values put into the launch extras. GroupSelectorAdapter compares its callback
     * mode against MODE_SINGLE.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTIPLE = 2;

    public static void startSelector(Context context) {
        startSelectorWithTitle(context, null);
    }

    public static void startSelectorForResource(Activity context, int requestCode, int from, Resource resource) {
        Intent intent = new Intent(context, GroupSelectorActivity.class);
        Bundle args = new Bundle();
        args.putInt("from", from);
        args.putInt("selectMode", MODE_SINGLE);
        args.putParcelable("resource", resource);
        intent.putExtras(args);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Possible values for the "from" extra in startSelectorForResource.
     */
    public static final int FROM_DEFAULT = 0;

    public static final int FROM_SELECT = 1;

    public static void startSelectorDefault(Context context) {
        // Integer.MAX_VALUE is never 1, so this opens in MODE_NONE with an effectively unlimited
        // maxSelectCount.
        startChoice(context, null, Integer.MAX_VALUE);
    }


    // A maxSelect of 1 opens single selection; otherwise multi-selection limited to maxSelect.
    public static void startChoice(Context context, String title, int maxSelect) {
        Intent i = new Intent(context, GroupSelectorActivity.class);
        if (null != title) {
            i.putExtra("title", title);
        }
        Bundle bl = new Bundle();

        // Only the multi-select path sends maxSelectCount. For example, maxSelect 5 sends
        // MODE_NONE with a count of 5.
        if (maxSelect == 1) {
            bl.putInt("selectMode", MODE_SINGLE);
        } else {
            bl.putInt("selectMode", MODE_NONE);
            bl.putInt("maxSelectCount", maxSelect);
        }

        bl.putBoolean("group_choiceModel", true);
        i.putExtras(bl);
        context.startActivity(i);
    }

    /**
     * Always single selection. A null title simply leaves the extra out.
     */
    public static void startSelectorWithTitle(Context context, String title) {
        Intent intent = new Intent(context, GroupSelectorActivity.class);
        Bundle args = new Bundle();
        args.putInt("selectMode", MODE_SINGLE);
        if (title != null) {
            args.putString("title", title);
        }
        intent.putExtras(args);
        context.startActivity(intent);
    }

    public static void startSelectorWithMode(Context context, String title, int mode) {
        Intent intent = new Intent(context, GroupSelectorActivity.class);
        Bundle args = new Bundle();
        if (title != null) {
            args.putString("title", title);
        }
        args.putInt("selectMode", mode);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    public GroupSelectionCallback getGroupCallback() {
        return this.groupCallback;
    }

    public FolderSelectionCallback getFolderCallback() {
        return folderCallback;
    }

    public void setFolderCallback(FolderSelectionCallback folderCallback) {
        this.folderCallback = folderCallback;
    }

    /**
     * The list is cleared and then refilled, so the caller's list contents replace the old
     * selection rather than adding to it.
     */
    public void replaceSelectedGroups(List<Group> selectedGroups) {
        this.selectedGroups.clear();
        this.selectedGroups.addAll(selectedGroups);
    }

    public void clearSelectedGroups() {
        this.selectedGroups.clear();
    }

    public void setGroupCallback(GroupSelectionCallback callback) {
        this.groupCallback = callback;
    }

    public List<Group> getSelectedGroups() {
        return selectedGroups;
    }

    /**
     * Only the group callback is reset. The folder callback stays as set until setFolderCallback
     * replaces it.
     */
    public void clearCallbacks() {
        this.groupCallback = null;
    }

    /**
     * onSelectionResult delivers groups, topics, topic folders and groups to move in one call.
     * onGroupsSelected delivers groups alone.
     */
    public interface GroupSelectionCallback {
        void onSelectionResult(List<Group> groups, List<Topic> topics, List<TopicFolder> topicFolders,
                               List<Group> moveGroups);

        void onGroupsSelected(List<Group> groups);
    }

    public interface FolderSelectionCallback {
        void onFolderSelected(Group groupId, TopicFolder folder);
    }
}
