/*
 * Maps the join-popup and group-joiner callbacks onto four abstract hooks, so subclasses only
 * implement those four. A string result goes to onFirstAction, a join failure message to
 * onSecondAction, a joined group with its uuid to onGroupAction, and onSuccess to onDone. The
 * other callbacks do nothing.
 */
package app.home.channelfilter;

import com.elnoren.mobile.group.Group;
import com.fanzhou.to.TData;

import topic.body.GroupJoiner;
import topic.body.JoinGroupPopup;

/**
 * 将加群相关回调转发到抽象方法
 */
public abstract class ResourceActionCallback implements JoinGroupPopup.JoinListener, GroupJoiner.GroupJoinListener {
    public abstract void onFirstAction(String res);
    public abstract void onSecondAction(String res);
    public abstract void onGroupAction(Group res, String uuid);
    public abstract void onDone();

    @Override
    public void onRequestStart() { }

    @Override
    public void onStringResult(String type) {
        onFirstAction(type);
    }

    @Override
    public void onFinish() { }

    @Override
    public void onJoinFailed(String msg) {
        onSecondAction(msg);
    }

    @Override
    public void onSuccess() {
        onDone();
    }

    @Override
    public void onCancel() { }

    @Override
    public void onStart() { }

    /**
     * The TData result is dropped here, so subclasses get a string only through onStringResult.
     */
    @Override
    public void onResult(TData<String> result) { }

    @Override
    public void onJoinSuccess(Group group, String uuid) {
        onGroupAction(group, uuid);
    }
}
