package app.attachment.popup;

import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.note.NoteInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands changes of a note (praise state, content) made on one screen to the other screens that
 * show it; each registered NoteNotifier hears them with the screen they came from.
 */
public class DynamicEventBus {
    private static DynamicEventBus instance;

    private final List<NoteNotifier> observers = new ArrayList<>();

    public static synchronized DynamicEventBus getInstance() {
        if (instance == null) {
            instance = new DynamicEventBus();
        }
        return instance;
    }

    public synchronized void registerObserver(NoteNotifier observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(NoteNotifier observer) {
        observers.remove(observer);
    }

    /** A praise request of the note started (true) or ended (false). */
    public void notifyState(boolean praising, NotifyFrom from, NoteInfo noteInfo) {
        for (NoteNotifier observer : snapshot()) {
            observer.notifyState(praising, from, noteInfo);
        }
    }

    /** The note changed (e.g. its praise count after a praise). */
    public void notifyChanged(NoteInfo noteInfo, NotifyFrom from) {
        for (NoteNotifier observer : snapshot()) {
            observer.notifyChanged(noteInfo, from);
        }
    }

    private synchronized List<NoteNotifier> snapshot() {
        return new ArrayList<>(observers);
    }
}
