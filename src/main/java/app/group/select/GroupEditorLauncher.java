/*
 * Opens GroupListEditorActivity for a result in one of two modes: "edit" for a single folder, or
 * "move" for a list of group ids, which can also carry the folder the groups currently sit in.
 * Each method packs its arguments into a Bundle under fixed string keys, attaches it to an
 * explicit Intent and calls startActivityForResult with the caller's request code. The caller's
 * onActivityResult therefore receives the outcome under that code.
 */
package app.group.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupId;
import com.elnoren.mobile.group.branch.GroupListEditorActivity;

import java.util.ArrayList;

public class GroupEditorLauncher {
    public static void startEditFolder(Activity activity, GroupId editFolderId, int editArea, int requestCode) {
        Intent intent = new Intent(activity, GroupListEditorActivity.class);
        Bundle args = new Bundle();
        args.putString("option", "edit");
        // Only 1 passes through as 1. Every other value is normalised to 0, so an editArea of 2 or
        // -1 is sent as 0.
        args.putInt("editArea", editArea == 1 ? 1 : 0);
        args.putParcelable("editFolderId", editFolderId);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startMove(Activity activity, ArrayList<GroupId> movedGroups, int requestCode) {
        Intent intent = new Intent(activity, GroupListEditorActivity.class);
        Bundle args = new Bundle();
        args.putString("option", "move");
        args.putParcelableArrayList("movedIdList", movedGroups);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same extras as startMove, plus "currentFolder", which tells the editor where the moved
     * groups come from.
     */
    public static void startMoveFromFolder(Activity activity, ArrayList<GroupId> movedGroups, Group currentFolder, int requestCode) {
        Intent intent = new Intent(activity, GroupListEditorActivity.class);
        Bundle args = new Bundle();
        args.putString("option", "move");
        args.putParcelableArrayList("movedIdList", movedGroups);
        args.putParcelable("currentFolder", currentFolder);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }
}
