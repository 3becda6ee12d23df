/*
 * Declares four chat navigation calls: launchChat and launchChatDetail take an Activity, Fragment,
 * extras and request code, openChat takes a Context and extras, and openChatWithId takes a Context
 * with id, title and type strings.
 */
package app.bridge.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface ChatNavigator {

    ChatNavigator DEFAULT = new NoOpChatNavigator();

    /**
     * Every override, including the two with empty bodies, does nothing.
     */
    class NoOpChatNavigator implements ChatNavigator {
        @Override public void launchChat(Activity activity, Fragment fragment, Bundle extras, int requestCode) { /* no-op */ }
        @Override public void openChat(Context context, Bundle extras) { /* no-op */ }
		@Override
        public void openChatWithId(Context context, String id, String title, String type) {
			
		}
		@Override
        public void launchChatDetail(Activity activity, Fragment fragment, Bundle extras, int requestCode) {
			
		}
    }

	void openChatWithId(Context context, String id, String title, String type);

	void launchChat(Activity activity, Fragment fragment, Bundle extras, int requestCode);

	void openChat(Context context, Bundle extras);

	void launchChatDetail(Activity activity, Fragment fragment, Bundle extras, int requestCode);
}
