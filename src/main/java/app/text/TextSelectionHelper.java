/*
 * Puts text on the system clipboard as plain text on behalf of a fragment, and confirms the copy
 * with a short toast.
 */
package app.text;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Copies text selected on a screen (e.g. recognised in an image) to the clipboard.
 */
public class TextSelectionHelper {

    private final Fragment fragment;

    public TextSelectionHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Does nothing while the fragment has no context (not attached) or the text is null; the toast
     * shows only when the clipboard service was found and the clip was set.
     */
    public void copy(String text) {
        Context context = fragment.getContext();
        if (context == null || text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            Toast.makeText(context, com.elnoren.mobile.R.string.copy_success_tip, Toast.LENGTH_SHORT).show();
        }
    }
}
