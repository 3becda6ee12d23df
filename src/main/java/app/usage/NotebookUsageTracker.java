package app.usage;

import android.content.Context;

import com.elnoren.mobile.note.NoteBook;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the notes published per kind of notebook (root or a folder, and its open state) in the
 * usage statistics.
 */
public class NotebookUsageTracker {
    private static final NotebookUsageTracker INSTANCE = new NotebookUsageTracker();

    public static NotebookUsageTracker getInstance() {
        return INSTANCE;
    }

    public void track(Context context, NoteBook noteBook) {
        Map<String, String> values = new HashMap<>();
        values.put("notebook", noteBook == null ? "root" : "folder");
        values.put("openedState", String.valueOf(noteBook == null ? 0 : noteBook.getOpenedState()));
        MobclickAgent.onEvent(context, "publishNote", values);
    }
}
