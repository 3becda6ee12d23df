package app.mobile.study.mission;

import com.elnoren.mobile.misavio.ClassTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the activities a teacher picked from the personal library until the opener takes them.
 */
public final class TaskSelection {

    private static final List<ClassTask> SELECTED = new ArrayList<>();

    private TaskSelection() {
    }

    public static synchronized void save(List<ClassTask> tasks) {
        SELECTED.clear();
        if (tasks != null) {
            SELECTED.addAll(tasks);
        }
    }

    /** A copy of the picked activities. */
    public static synchronized List<ClassTask> get() {
        return new ArrayList<>(SELECTED);
    }

    /** Returns the picked activities and forgets them. */
    public static synchronized List<ClassTask> take() {
        List<ClassTask> list = new ArrayList<>(SELECTED);
        SELECTED.clear();
        return list;
    }

    public static synchronized void clear() {
        SELECTED.clear();
    }
}
