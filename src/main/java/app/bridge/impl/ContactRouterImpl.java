package app.bridge.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.study.contacts.ContactPersonInfo;

import app.bridge.api.ContactRouter;
import app.bridge.api.FlowerDialogManager;
import app.registry.ServiceRegistry;

/**
 * Profiles go to the user-info slot (C, UserInfoBridgeImpl -> UserInfoActivity), member pickers to the
 * contact slot (A, ChatNavigator -> GroupSelectFragment), flowers to the flower slot.
 */
public class ContactRouterImpl implements ContactRouter {

    @Override
    public void openUserProfile(Context context, String uid, String puid) {
        if (context != null) {
            ServiceRegistry.getContextNavigator().openWith(context, uid, puid);
        }
    }

    @Override
    public void openProfile(Activity activity, Fragment fragment, String uid, String puid, int requestCode) {
        ServiceRegistry.getContextNavigator().launchWithTitle(activity, fragment, uid, puid, requestCode);
    }

    /** The person's info page, for a result. */
    @Override
    public void openPersonAction(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle bundle, int requestCode) {
        if (person != null) {
            openProfile(activity, fragment, person.getUid(), person.getPuid(), requestCode);
        }
    }

    @Override
    public void open(Activity activity, Fragment fragment, Object person, Bundle extras, int requestCode) {
        // Open: the member-action (flower) page is not known from the callers.
    }

    @Override
    public void invite(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle bundle, int requestCode) {
        // Open: the invite page of system contacts is not known from the callers.
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The pages opened here return their results to the calling fragment.
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pages opened here return their results to the calling fragment.
    }

    @Override
    public void openDeptPage(Activity activity, Bundle bundle) {
        // Open: the department page is not known from the callers.
    }

    @Override
    public void register(Activity activity, FlowerDialogManager.FlowerActionListener listener) {
        ServiceRegistry.getFlowerDialogManager().loadFlowers(activity, listener);
    }

    @Override
    public void startForResult(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        ServiceRegistry.getContactSelector().launchContactPicker(activity, fragment, args, requestCode);
    }

    @Override
    public void startPickMember(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        ServiceRegistry.getContactSelector().launchContactPicker(activity, fragment, args, requestCode);
    }
}
