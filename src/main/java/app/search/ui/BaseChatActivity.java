package app.search.ui;

import android.content.Intent;

import topic.body.SwipeBackActivity;

/**
 * Base of the chat-like editing screens (conference, group detail, notice and reply editors): a
 * swipe-back activity that can also open a fragment screen for a result.
 */
public class BaseChatActivity extends SwipeBackActivity {

    /**
     * Opens the fragment named by the intent's component in its container activity; the result
     * comes back to onActivityResult with requestCode.
     */
    public void startFragmentForResult(Intent intent, int requestCode) {
        FragmentIntents.startFragmentForResult(this, intent, requestCode);
    }
}
