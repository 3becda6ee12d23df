package app.resource.setting;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.NoteBookEditActivity;

/**
 * Opens the settings of a notebook: its edit screen (name, sharing) with the notebook as "noteBook".
 */
public class NoteBookSettings {

    public static void open(Activity activity, NoteBook noteBook) {
        Intent intent = new Intent(activity, NoteBookEditActivity.class);
        intent.putExtra("noteBook", noteBook);
        activity.startActivity(intent);
    }
}
