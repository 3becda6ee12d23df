/*
 * Declares contact selection: reading the selected contacts from a Bundle, launching a picker for
 * a result, searching by a query string, and opening, preparing and closing a contacts screen. It
 * also covers sending a SelPersonInfo with a TaskCallback, counting selections by a type string
 * and reporting whether the feature is enabled. DEFAULT does nothing and reports itself as
 * disabled.
 */
package app.bridge.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.async.TaskCallback;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import java.util.ArrayList;
import java.util.List;

public interface ContactSelector {

    ArrayList<ContactPersonInfo> getSelectedContacts(Bundle extras);

    void launchContactPicker(Activity activity, Fragment fragment,
                            Bundle params, int requestCode);

    List<ContactPersonInfo> searchContacts(Context context, String query);

    void openContacts(Context context, Bundle extras);

    void prepareContacts(Context context);

    /**
     * fromId and the silent flag travel with the person; the no-op version never invokes the
     * TaskCallback, so code waiting on it never continues.
     */
    void sendContact(Context context, SelPersonInfo person,
                    String fromId, boolean silent, TaskCallback callback);

    boolean isEnabled();

    int getSelectedCount(String type);

    void closeContacts(Context context, Bundle extras);

    ContactSelector DEFAULT = new NoOpContactSelector();

    /**
     * The list methods return a fresh empty ArrayList rather than null, so callers can iterate the
     * result directly; getSelectedCount returns 0 and isEnabled returns false.
     */
    class NoOpContactSelector implements ContactSelector {
        @Override public ArrayList<ContactPersonInfo> getSelectedContacts(Bundle extras) { return new ArrayList<>(); }
        @Override public void launchContactPicker(Activity activity, Fragment fragment, Bundle params, int requestCode) { /* no-op */ }
        @Override public List<ContactPersonInfo> searchContacts(Context context, String query) { return new ArrayList<>(); }
        @Override public void openContacts(Context context, Bundle extras) { /* no-op */ }
        @Override public void prepareContacts(Context context) { /* no-op */ }
        @Override public void sendContact(Context context, SelPersonInfo person, String fromId, boolean silent, TaskCallback callback) { /* no-op */ }
        @Override public boolean isEnabled() { return false; }
        @Override public int getSelectedCount(String type) { return 0; }
        @Override public void closeContacts(Context context, Bundle extras) { /* no-op */ }
    }
}
