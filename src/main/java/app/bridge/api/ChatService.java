/*
 * Declares chat actions behind one interface, with a shared default instance. Inputs travel in
 * Bundles or as plain ids, and addMembers reports back through a DefaultTaskCallback rather than a
 * return value.
 */
package app.bridge.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import app.async.DefaultTaskCallback;
import com.elnoren.study.contacts.ContactPersonInfo;
import java.util.ArrayList;

/**
 * Seam: Chat pages and group-chat actions of the contact pickers.
 * DEFAULT does nothing and answers false/0/null.
 */
public interface ChatService {

    void prepare(Context context);
    void openPersonCard(Activity activity, Bundle data);
    void createGroupChat(Context context, Bundle args);
    void startPickPerson(Activity activity, Fragment fragment, Bundle bundle, int requestCode);
    /**
     * DEFAULT answers null, not an empty list, so callers that iterate the result must check for
     * null first.
     */
    ArrayList<ContactPersonInfo> getSelectedPersons(Bundle args);
    void openChat(Activity activity, String uid, Bundle extras);
    /**
     * DEFAULT never invokes callback, so code waiting on it for completion gets no answer;
     * contactData is typed Object, and only an implementation checks its type.
     */
    void addMembers(Context context, Object contactData, String imGroupId, boolean classChatMode, DefaultTaskCallback callback);

    ChatService DEFAULT = new NoOpChatService();

    class NoOpChatService implements ChatService {
        @Override public void prepare(Context context) { }
        @Override public void openPersonCard(Activity activity, Bundle data) { }
        @Override public void createGroupChat(Context context, Bundle args) { }
        @Override public void startPickPerson(Activity activity, Fragment fragment, Bundle bundle, int requestCode) { }
        @Override public ArrayList<ContactPersonInfo> getSelectedPersons(Bundle args) { return null; }
        @Override public void openChat(Activity activity, String uid, Bundle extras) { }
        @Override public void addMembers(Context context, Object contactData, String imGroupId, boolean classChatMode, DefaultTaskCallback callback) { }
    }
}
