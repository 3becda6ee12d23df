package topic.body;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.group.Group;
import com.fanzhou.to.TData;

import app.group.JoinGroupDialog;

/**
 * The apply-to-join popup of a group that checks its members: shows {@link JoinGroupDialog} (message box, sends the
 * request) and reports to a {@link JoinListener} or {@link OnApplyListener}.
 */
public class JoinGroupPopup {

    /** Outcome of an apply-to-join request. */
    public interface JoinListener {
        default void onRequestStart() { }

        default void onResult(TData<String> result) { }

        default void onJoinSuccess(Group group, String msg) { }

        default void onJoinFailed(String msg) { }

        default void onCancel() { }

        default void onStringResult(String result) { }
    }

    /** Short form used when only the apply outcome matters. */
    public interface OnApplyListener {
        void onApplied(Group group, String msg);

        default void onFailed(String error) { }

        default void onClose() { }

        default void onResult(TData<String> result) { }
    }

    public static final String TAG = "JoinGroupPopup";

    /** Shows the apply popup for {@code group} over {@code activity}; returns the dialog or null when it can't. */
    public static JoinGroupDialog show(FragmentActivity activity, Group group, String folderId, final JoinListener l) {
        if (activity == null || group == null || activity.isFinishing()) {
            return null;
        }
        Bundle args = new Bundle();
        args.putParcelable(JoinGroupDialog.ARG_GROUP, group);
        args.putString(JoinGroupDialog.ARG_FOLDER_ID, folderId == null ? "0" : folderId);
        JoinGroupDialog dialog = JoinGroupDialog.newInstance(args);
        dialog.setListener(new JoinGroupDialog.JoinListener() {
            @Override
            public void onCancel() {
                if (l != null) l.onCancel();
            }

            @Override
            public void onRequestStart() {
                if (l != null) l.onRequestStart();
            }

            @Override
            public void onResponse(TData<String> response) {
                if (l != null) l.onResult(response);
            }

            @Override
            public void onJoinError(String result) {
                if (l != null) l.onJoinFailed(result);
            }

            @Override
            public void onJoinSuccess(Group gp, String resultInfo) {
                if (l != null) l.onJoinSuccess(gp, resultInfo);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), TAG);
        return dialog;
    }

    /** Adapts an {@link OnApplyListener} to a {@link JoinListener}. */
    public static JoinListener wrap(final OnApplyListener l) {
        return new JoinListener() {
            @Override
            public void onResult(TData<String> result) {
                if (l != null) l.onResult(result);
            }

            @Override
            public void onJoinSuccess(Group group, String msg) {
                if (l != null) l.onApplied(group, msg);
            }

            @Override
            public void onJoinFailed(String msg) {
                if (l != null) l.onFailed(msg);
            }

            @Override
            public void onCancel() {
                if (l != null) l.onClose();
            }
        };
    }
}
