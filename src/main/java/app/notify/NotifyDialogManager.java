package app.notify;

import android.content.Context;

import app.util2.SharedPrefs;

/**
 * The one-time tip shown over the note editor the first time a note is opened in it: the editor
 * is its listener and shows a mask with the tip; once dismissed it is not shown again.
 */
public class NotifyDialogManager {
    private static final String KEY_STATE = "note_editor_notify_state";
    private static final NotifyDialogManager INSTANCE = new NotifyDialogManager();

    private NotifyListener listener;

    public static NotifyDialogManager getInstance() {
        return INSTANCE;
    }

    public void setListener(NotifyListener listener) {
        this.listener = listener;
    }

    /** 0 while the tip has not been shown yet, 1 after. */
    public int getState(Context context) {
        return SharedPrefs.get(context, KEY_STATE, 0L) == 0L ? 0 : 1;
    }

    /** The editor is ready: its listener shows the tip unless it was seen ({@link #getState}). */
    public void markShown() {
        if (listener != null) {
            listener.onShowDialogNotify();
        }
    }

    /** The tip was seen; it is not shown again. */
    public void dismiss(Context context) {
        if (context != null) {
            SharedPrefs.put(context, KEY_STATE, 1L);
        }
    }

    /** Shows the tip over its screen. */
    public interface NotifyListener {
        void onShowDialogNotify();
    }
}
