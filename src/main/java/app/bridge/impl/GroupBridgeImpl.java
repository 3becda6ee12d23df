/*
 * Routes chat and group navigation requests to group screens. It opens a topic list by id, picks
 * groups through SelGroupsFragment, creates a new group, or opens the invite screen. The
 * for-result methods resolve the host activity from the fragment first and do nothing without one,
 * so results return to the fragment whenever one is given.
 */
package app.bridge.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.ui.GroupInviteActivity;

import app.bridge.api.ChatNavigator;
import app.group.select.GroupNavigator;
import app.lifecycle.FragmentLauncher;
import notice.folder.edit.SelGroupsFragment;

public class GroupBridgeImpl implements ChatNavigator {
    @Override
    public void openChatWithId(Context context, String id, String name, String classId) {
        // Only the id is passed on. The name and classId arguments are not used, and the other two
        // arguments are empty strings.
        GroupNavigator.openTopicListByIds(context, id, "", "");
    }

    @Override
    public void launchChatDetail(Activity activity, Fragment fragment, Bundle args, int action) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        // SelGroupsFragment is started through FragmentLauncher rather than an Intent, with args
        // passed as given.
        if (fragment != null) {
            FragmentLauncher.startFragmentForResult(fragment, SelGroupsFragment.class, args, action);
        } else {
            FragmentLauncher.startFragmentForResult(activity, SelGroupsFragment.class, args, action);
        }
    }

    @Override
    public void openChat(Context context, Bundle args) {
        // Here args are merged into the intent as extras, and no result is requested.
        Intent intent = new Intent(context, CreateNewGroupActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        context.startActivity(intent);
    }

    @Override
    public void launchChat(Activity activity, Fragment fragment, Bundle args, int action) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, GroupInviteActivity.class);
        // Unlike openChat, the whole bundle goes in as one extra named args, so the invite screen
        // must read it under that key.
        intent.putExtra("args", args);
        if (fragment != null) {
            fragment.startActivityForResult(intent, action);
        } else {
            activity.startActivityForResult(intent, action);
        }
    }
}
