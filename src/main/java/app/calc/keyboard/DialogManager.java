/*
 * Keeps one shared set of dialogs behind a singleton that is created on the first getInstance
 * call, so they can be closed together. Callers register each dialog with addDialog. dismissAll
 * closes those still showing, and clearDialogs forgets them.
 */
package app.calc.keyboard;

import android.app.Dialog;

import java.util.HashSet;
import java.util.Set;

public class DialogManager {

    public Set<Dialog> dialogs = new HashSet<>();

    public static DialogManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addDialog(Dialog dialog) {
        dialogs.add(dialog);
    }

    public void dismissAll() {
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public void clearDialogs() {
        dialogs.clear();
    }

    public static final class SingletonHolder {
        public static final DialogManager INSTANCE = new DialogManager();
    }
}
