/*
 * Builds a list dialog of forward targets from mode and forwardMode, then hands the contents to
 * one SelectionCallback method for the tapped row. show() fills two parallel lists, target codes
 * and labels, so a row index maps back to its code. select() then switches on that code. Set the
 * callback before the user taps, because a tap with no callback only closes the dialog.
 */
package app.resource.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks where a forward to a course (mode 0) or to one of its classes (mode 1) goes: the course's
 * materials folder (not for forward mode 1), the class chat, the discussion (topics), or, for a
 * course, a course activity. The choice goes to the selection callback with the contents.
 */
public class ResourceSelector {
    public static final int TARGET_FOLDER = 0;
    public static final int TARGET_CLAZZ_CHAT = 1;
    public static final int TARGET_TOPIC = 2;
    public static final int TARGET_COURSE = 3;

    public final Object contents;
    public final View anchor;
    public final Activity activity;
    public final int mode;
    public final int forwardMode;
    public SelectionCallback selectionCallback;

    public ResourceSelector(Object contents, View anchor, Activity activity, int mode, int forwardMode) {
        this.contents = contents;
        this.anchor = anchor;
        this.activity = activity;
        this.mode = mode;
        this.forwardMode = forwardMode;
    }

    public void setSelectionCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public void show() {
        // targets and names stay in step, so entry i of each describes dialog row i. For example,
        // mode 1 gives just two rows, chat and discussion, so which = 0 means TARGET_CLAZZ_CHAT.
        final List<Integer> targets = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // The folder row needs both mode 0 and forwardMode 0; with mode 0 and forwardMode 1 the
        // list starts at the chat row.
        if (mode == 0 && forwardMode == 0) {
            targets.add(TARGET_FOLDER);
            names.add("课程资料");
        }
        targets.add(TARGET_CLAZZ_CHAT);
        names.add("班级群聊");
        targets.add(TARGET_TOPIC);
        names.add("讨论");
        if (mode == 0) {
            targets.add(TARGET_COURSE);
            names.add("课程活动");
        }
        new AlertDialog.Builder(activity)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing first means the dialog is already closing when the callback
                        // runs.
                        dialog.dismiss();
                        select(targets.get(which));
                    }
                })
                .show();
    }

    private void select(int target) {
        if (selectionCallback == null) {
            return;
        }
        switch (target) {
            case TARGET_FOLDER:
                selectionCallback.onFolderSelected(contents);
                break;
            case TARGET_CLAZZ_CHAT:
                selectionCallback.onClazzChatSelected(contents);
                break;
            case TARGET_TOPIC:
                selectionCallback.onTopicSelected(contents);
                break;
            // TARGET_COURSE and any other code land here, so onCourseSelected is the fallback
            // branch.
            default:
                selectionCallback.onCourseSelected(contents);
                break;
        }
    }

    public interface SelectionCallback {
        void onFolderSelected(Object contents);

        void onClazzChatSelected(Object contents);

        void onTopicSelected(Object contents);

        void onCourseSelected(Object contents);
    }
}
