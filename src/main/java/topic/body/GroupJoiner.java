package topic.body;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;

import app.api.ApiUrls2;

/**
 * Joins the current user to a group. A group that checks its members (isCheck 1) gets the apply popup
 * ({@link JoinGroupPopup}); any other is joined at once through the joinGroup request, reported to the
 * {@link GroupJoinListener}.
 */
public class GroupJoiner {

    /** Progress and outcome of a join. Callers override the callbacks they use. */
    public interface GroupJoinListener extends JoinGroupPopup.JoinListener {
        default void onStart() { }

        default void onFinish() { }

        default void onSuccess() { }

        default void onError(String msg) { }

        default void onComplete(TData data) { }

        default void onJoinError(String msg) { }

        /** An apply request could not be sent; by default the same as a failed join. */
        default void onRequestFailed(String msg) { onJoinFailed(msg); }

        default void onJoined() { }

        /** An apply request was sent (the group checks members). */
        default void onApplySent(Group group, String msg) { }

        @Override
        default void onJoinSuccess(Group group, String msg) { onApplySent(group, msg); }
    }

    /** Same callbacks, the name some screens use. */
    public interface Callback extends GroupJoinListener {
    }

    private final Activity activity;
    private final Group group;
    private final LoaderManager loaderManager;
    private final int loaderId;
    private GroupJoinListener listener;

    private GroupJoiner(Activity activity, Group group, LoaderManager loaderManager, int loaderId) {
        this.activity = activity;
        this.group = group;
        this.loaderManager = loaderManager;
        this.loaderId = loaderId;
    }

    public static GroupJoiner create(Activity activity, Group group, LoaderManager loaderManager, int loaderId) {
        return new GroupJoiner(activity, group, loaderManager, loaderId);
    }

    public void setJoinListener(GroupJoinListener l) { listener = l; }

    public void setListener(GroupJoinListener l) { listener = l; }

    public void setCallback(GroupJoinListener l) { listener = l; }

    /** Whether joining this group needs the owner's approval (apply popup instead of a direct join). */
    public boolean needsApply() {
        return group != null && group.getIsCheck() == 1;
    }

    /** Joins, or shows the apply popup; apply outcomes go to {@code l} (a join listener also hears the join). */
    public void join(View anchor, final JoinGroupPopup.JoinListener l) {
        if (listener == null && l instanceof GroupJoinListener) listener = (GroupJoinListener) l;
        if (!needsApply()) {
            joinDirectly();
            return;
        }
        if (!(l instanceof GroupJoinListener)) {
            showJoinPopup(anchor, l);
            return;
        }
        final GroupJoinListener gl = (GroupJoinListener) l;
        showJoinPopup(anchor, new JoinGroupPopup.JoinListener() {
            @Override
            public void onRequestStart() { gl.onRequestStart(); }

            @Override
            public void onResult(TData<String> result) { gl.onResult(result); }

            @Override
            public void onJoinSuccess(Group g, String msg) { gl.onJoinSuccess(g, msg); }

            @Override
            public void onJoinFailed(String msg) { gl.onRequestFailed(msg); }

            @Override
            public void onCancel() { gl.onCancel(); }
        });
    }

    /** Joins, or shows the apply popup with {@code message} context; outcomes go to {@code l}. */
    public void join(View anchor, String message, JoinGroupPopup.OnApplyListener l) {
        join(anchor, JoinGroupPopup.wrap(l));
    }

    /** Joins into folder {@code fid}, or shows the apply popup for it. */
    public void requestJoin(View anchor, String fid, JoinGroupPopup.JoinListener l) {
        if (needsApply()) {
            if (activity instanceof FragmentActivity) {
                JoinGroupPopup.show((FragmentActivity) activity, group, fid, l);
            }
        } else {
            joinDirectly();
        }
    }

    /** Shows the apply popup. */
    public void showJoinPopup(View anchor, JoinGroupPopup.JoinListener l) {
        if (activity instanceof FragmentActivity) {
            JoinGroupPopup.show((FragmentActivity) activity, group, null, l);
        }
    }

    /** Sends the join request; the listener hears start, result, success or error, and finish. */
    public void joinDirectly() {
        if (group == null || loaderManager == null || activity == null) {
            return;
        }
        if (listener != null) listener.onStart();
        Bundle args = new Bundle();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        args.putString("url", ApiUrls2.getJoinGroupUrl(puid, group.getId(),
                TextUtils.isEmpty(group.getBbsid()) ? "" : group.getBbsid()));
        loaderManager.destroyLoader(loaderId);
        loaderManager.initLoader(loaderId, args, new LoaderManager.LoaderCallbacks<TData<String>>() {
            @Override
            public Loader<TData<String>> onCreateLoader(int id, Bundle a) {
                return new DepDataLoader<String>(activity, a, String.class);
            }

            @Override
            public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
                loaderManager.destroyLoader(loaderId);
                deliver(data);
            }

            @Override
            public void onLoaderReset(Loader<TData<String>> loader) {
            }
        });
    }

    void deliver(TData<String> data) {
        GroupJoinListener l = listener;
        if (l == null) return;
        l.onResult(data);
        l.onComplete(data);
        if (data != null && data.getResult() == 1) {
            group.setStatus_join(1);
            l.onSuccess();
            l.onJoined();
        } else {
            String msg = data == null ? null : data.getErrorMsg();
            l.onError(msg);
            l.onJoinError(msg);
            l.onJoinFailed(msg);
        }
        l.onFinish();
    }
}
