/*
 * Implements ContactSelector by sending contact and chat requests to the chat module. It opens a
 * group-selection fragment for a result and starts the create-chat and chatting activities with
 * the caller's extras. It creates groups through GroupCreator, logs the shared ChatManager in,
 * searches contacts within conversations, and reads unread counts from the EMClient conversation
 * store. It keeps no state of its own, and each call delegates to a screen, a helper or a
 * singleton.
 */
package app.bridge.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import app.async.TaskCallback;
import app.bridge.api.ContactSelector;
import app.chat.adapter.GroupSelectFragment;
import app.video.upload.ChatManager;
import app.video.upload.ConversationManager;
import app.video.upload.GroupCreator;
import app.video.upload.GroupMemberUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatNavigator implements ContactSelector {

    @Override
    public void launchContactPicker(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        // When a fragment is given, its host activity replaces the passed one, so a detached
        // fragment with no host makes the call return without launching anything.
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        // The fragment overload is preferred whenever a fragment exists, so the selection result
        // is delivered to that fragment and not to its activity.
        if (fragment != null) {
            app.lifecycle.FragmentLauncher.startFragmentForResult(fragment, GroupSelectFragment.class, args, requestCode);
        } else {
            app.lifecycle.FragmentLauncher.startFragmentForResult(activity, GroupSelectFragment.class, args, requestCode);
        }
    }

    @Override
    public void closeContacts(Context activity, Bundle args) {
        Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        intent.putExtras(args);
        activity.startActivity(intent);
    }

    @Override
    public void sendContact(Context activity, SelPersonInfo person, String name, boolean active, TaskCallback callback) {
        GroupCreator creator = new GroupCreator(activity, person, callback);
        // A null or empty name makes GroupCreator run its default start(); any other name creates
        // the group with that name and the active flag.
        if (TextUtils.isEmpty(name)) {
            creator.start();
        } else {
            creator.createGroupWithSelection(name, active);
        }
    }

    @Override
    public ArrayList<ContactPersonInfo> getSelectedContacts(Bundle args) {
        return GroupMemberUtils.collectSelectedContacts(args);
    }

    @Override
    public void openContacts(Context activity, Bundle args) {
        Intent intent = new Intent(activity, ChattingActivity.class);
        intent.putExtras(args);
        activity.startActivity(intent);
    }

    @Override
    public void prepareContacts(Context context) {
        // Only asks the shared manager to log in; the outcome of the login is not observed or
        // returned here.
        ChatManager manager = ChatManager.getInstance(context);
        manager.login();
    }

    @Override
    public boolean isEnabled() {
        return VoiceCallManager.isInstanceActive();
    }

    @Override
    public List<ContactPersonInfo> searchContacts(Context context, String keyword) {
        ConversationManager manager = ConversationManager.getInstance(context);
        return manager.searchContactsInConversations(keyword);
    }

    @Override
    public int getSelectedCount(String identifier) {
        // Looks the identifier up as a group conversation; despite the method name, the value
        // returned is that conversation's unread message count, or 0 when the SDK returns no
        // conversation.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(
                identifier, EMConversation.EMConversationType.GroupChat);
        if (conversation != null) {
            return conversation.getUnreadMsgCount();
        }
        return 0;
    }
}
