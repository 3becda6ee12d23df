package app.base.popup;

import android.app.Dialog;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps track of the popup windows and dialogs that screens have shown. Callers hand a popup over
 * right after showing it; the manager holds it weakly (it never keeps a closed screen alive) and
 * forgets it once it is no longer showing.
 */
public class PopupManager {
    private static final PopupManager INSTANCE = new PopupManager();

    private final List<WeakReference<Object>> popups = new ArrayList<>();

    public static PopupManager getInstance() {
        return INSTANCE;
    }

    /** Registers a shown PopupWindow or Dialog; anything else is ignored. */
    public synchronized void register(Object popup) {
        if (!(popup instanceof PopupWindow) && !(popup instanceof Dialog)) {
            return;
        }
        prune();
        for (WeakReference<Object> ref : popups) {
            if (ref.get() == popup) {
                return;
            }
        }
        popups.add(new WeakReference<>(popup));
    }

    public void add(Object popup) {
        register(popup);
    }

    public void addPopup(Object popup) {
        register(popup);
    }

    public void addPopupWindow(PopupWindow popup) {
        register(popup);
    }

    public void addDialog(Dialog dialog) {
        register(dialog);
    }

    public void show(Object popup) {
        register(popup);
    }

    public void showPopup(Object popup) {
        register(popup);
    }

    public void track(Object popup) {
        register(popup);
    }

    public void apply(Object popup) {
        register(popup);
    }

    private void prune() {
        Iterator<WeakReference<Object>> it = popups.iterator();
        while (it.hasNext()) {
            if (!isShowing(it.next().get())) {
                it.remove();
            }
        }
    }

    private static boolean isShowing(Object popup) {
        if (popup instanceof PopupWindow) {
            return ((PopupWindow) popup).isShowing();
        }
        return popup instanceof Dialog && ((Dialog) popup).isShowing();
    }
}
