package app.search.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import topic.body.SwipeBackActivity;

/**
 * Base of the chat-like editing screens (conference, group detail, notice and reply editors): a
 * swipe-back activity that can also open a fragment screen for a result, and that tells its
 * subclass when the soft keyboard opens (onKeyboardShow) or closes (onKeyboardHiden), watched on
 * the window's visible frame.
 */
public class BaseChatActivity extends SwipeBackActivity {

    private boolean keyboardShown;

    /**
     * Opens the fragment named by the intent's component in its container activity; the result
     * comes back to onActivityResult with requestCode.
     */
    public void startFragmentForResult(Intent intent, int requestCode) {
        FragmentIntents.startFragmentForResult(this, intent, requestCode);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final View root = getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                // The keyboard counts as open while it covers more than a quarter of the window.
                boolean shown = root.getHeight() - frame.bottom > root.getHeight() / 4;
                if (shown != keyboardShown) {
                    keyboardShown = shown;
                    if (shown) {
                        onKeyboardShow();
                    } else {
                        onKeyboardHiden();
                    }
                }
            }
        });
    }

    /** The soft keyboard opened. */
    public void onKeyboardShow() {
    }

    /** The soft keyboard closed. */
    public void onKeyboardHiden() {
    }

    /** A message handed to this screen (what, extras); returns true when the screen handled it. */
    public boolean onReceiveMessage(int what, Bundle bundle) {
        return false;
    }
}
