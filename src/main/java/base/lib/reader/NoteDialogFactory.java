package base.lib.reader;

import android.app.Activity;
import android.view.View;

/**
 * Makes and shows the EPUB reader's note dialogs.
 */
public class NoteDialogFactory {

    private static final NoteDialogFactory INSTANCE = new NoteDialogFactory();

    public static NoteDialogFactory get() {
        return INSTANCE;
    }

    /** Shows the confirmation for deleting a mark with its note; the listener hears both buttons. */
    public NoteDialog create(Activity activity, View.OnClickListener listener) {
        NoteDialog dialog = new NoteDialog(activity, listener);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
