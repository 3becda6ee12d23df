package base.lib.reader;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.elnoren.reader.R;

/**
 * Confirmation dialog of the EPUB reader for deleting a mark that carries a note: its confirm
 * (tv_confirm) and cancel (tv_cancel) buttons both go to the listener, which tells them apart by
 * id.
 */
public class NoteDialog extends Dialog {

    public NoteDialog(Activity activity, View.OnClickListener listener) {
        super(activity);
        setContentView(R.layout.lib_reader_dialog_note_delete);
        findViewById(R.id.tv_confirm).setOnClickListener(listener);
        findViewById(R.id.tv_cancel).setOnClickListener(listener);
    }
}
