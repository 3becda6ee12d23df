package app.resource.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.resource.list.ResourceContainerFragment;
import app.search.ui.FragmentIntents;

/**
 * Opens a person's collection (ResourceContainerFragment) by uid, or by puid when the uid is not
 * known; gender names them in the title ("ta"), empty for the user's own collection.
 */
public class UserResourceLauncher {

    public static void launch(Activity activity, String uid, String puid, String gender, int requestCode) {
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(uid)) {
            args.putString("uid", uid);
        } else {
            args.putString("puid", puid);
        }
        args.putString("name", gender);
        Intent intent = new Intent(activity, ResourceContainerFragment.class);
        intent.putExtras(args);
        if (requestCode > 0) {
            FragmentIntents.startFragmentForResult(activity, intent, requestCode);
        } else {
            FragmentIntents.startFragment(activity, intent);
        }
    }
}
