package app.bridge.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import java.util.ArrayList;

import app.async.DefaultTaskCallback;
import app.bridge.api.ChatService;
import app.bridge.api.ContactSelector;
import app.registry.ServiceRegistry;
import app.video.upload.GroupCreator;

/**
 * Chat actions of the contact pickers through the contact slot (A, ChatNavigator): chat login, the chat
 * screen, group-chat creation and the person picker.
 */
public class ChatServiceImpl implements ChatService {

    private static ContactSelector contacts() {
        return ServiceRegistry.getContactSelector();
    }

    @Override
    public void prepare(Context context) {
        contacts().prepareContacts(context);
    }

    /** The chat screen (ChattingActivity) with the picker's arguments. */
    @Override
    public void openPersonCard(Activity activity, Bundle data) {
        if (activity != null) {
            contacts().openContacts(activity, data == null ? new Bundle() : data);
        }
    }

    /** CreateChatOrAddMemberActivity with the arguments. */
    @Override
    public void createGroupChat(Context context, Bundle args) {
        if (context != null) {
            contacts().closeContacts(context, args == null ? new Bundle() : args);
        }
    }

    @Override
    public void startPickPerson(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        contacts().launchContactPicker(activity, fragment, bundle, requestCode);
    }

    @Override
    public ArrayList<ContactPersonInfo> getSelectedPersons(Bundle args) {
        return contacts().getSelectedContacts(args);
    }

    /** The chat screen with one person. */
    @Override
    public void openChat(Activity activity, String uid, Bundle extras) {
        if (activity == null) {
            return;
        }
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        args.putString("imUsername", uid);
        contacts().openContacts(activity, args);
    }

    @Override
    public void addMembers(Context context, Object contactData, String imGroupId, boolean classChatMode, DefaultTaskCallback callback) {
        // The class chat's group (ConversationManager.isType104) takes the 104 endpoint, as its member removal does.
        new GroupCreator(context, (SelPersonInfo) contactData, callback).createGroupWithSelection(imGroupId, classChatMode);
    }
}
