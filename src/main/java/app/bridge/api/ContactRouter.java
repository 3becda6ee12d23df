/*
 * Declares the navigation calls the contact pickers make for profiles, person actions, invites,
 * department pages, flower listeners and member picks, plus a DEFAULT that ignores every call.
 * Callers pass an Activity, an optional Fragment and a request code, and the opened page answers
 * the component that started it. ContactRouterImpl therefore leaves both result methods empty.
 * Every method returns void, so a caller holding DEFAULT gets no page and no callback.
 */
package app.bridge.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import com.elnoren.study.contacts.ContactPersonInfo;

/**
 * Seam: Opens profile, person-action, invite, department and member pages of the contact pickers.
 * DEFAULT does nothing and answers false/0/null.
 */
public interface ContactRouter {

    /**
     * Has no request code, so no result comes back; ContactRouterImpl skips the call when context
     * is null.
     */
    void openUserProfile(Context context, String uid, String puid);
    /**
     * This variant returns a result under requestCode, delivered to the fragment when one is
     * given; ContactRouterImpl passes all five arguments to the context navigator unchanged.
     */
    void openProfile(Activity activity, Fragment fragment, String uid, String puid, int requestCode);
    /**
     * ContactRouterImpl ignores bundle, reduces the person to uid and puid and calls openProfile;
     * a null person opens nothing.
     */
    void openPersonAction(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle bundle, int requestCode);
    /**
     * person is an untyped Object, so an implementation has to check its type itself.
     */
    void open(Activity activity, Fragment fragment, Object person, Bundle extras, int requestCode);
    void invite(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle bundle, int requestCode);
    void handleActivityResult(int requestCode, int resultCode, Intent data);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void openDeptPage(Activity activity, Bundle bundle);
    void register(Activity activity, FlowerDialogManager.FlowerActionListener listener);
    void startForResult(Activity activity, Fragment fragment, Bundle args, int requestCode);
    void startPickMember(Activity activity, Fragment fragment, Bundle args, int requestCode);

    /**
     * Holds no state, so this one shared instance can serve every caller.
     */
    ContactRouter DEFAULT = new NoOpContactRouter();

    /**
     * Every override has an empty body, so calls on DEFAULT do nothing and never read their
     * arguments, null ones included.
     */
    class NoOpContactRouter implements ContactRouter {
        @Override public void openUserProfile(Context context, String uid, String puid) { }
        @Override public void openProfile(Activity activity, Fragment fragment, String uid, String puid, int requestCode) { }
        @Override public void openPersonAction(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle bundle, int requestCode) { }
        @Override public void open(Activity activity, Fragment fragment, Object person, Bundle extras, int requestCode) { }
        @Override public void invite(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle bundle, int requestCode) { }
        @Override public void handleActivityResult(int requestCode, int resultCode, Intent data) { }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { }
        @Override public void openDeptPage(Activity activity, Bundle bundle) { }
        @Override public void register(Activity activity, FlowerDialogManager.FlowerActionListener listener) { }
        @Override public void startForResult(Activity activity, Fragment fragment, Bundle args, int requestCode) { }
        @Override public void startPickMember(Activity activity, Fragment fragment, Bundle args, int requestCode) { }
    }
}
