/*
 * Keeps a process-wide list of tasks and runs them all on demand. Registration ignores null and
 * tasks already present by equals. runAll walks a snapshot, so changes made during a run apply
 * next time, and a throwing task is printed while the rest still run.
 */
package app.lifecycle;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskRegistry {

    private static CopyOnWriteArrayList<Task> tasks = new CopyOnWriteArrayList<>();

    public static void register(Task task) {
        if(task != null && !tasks.contains(task)){
            tasks.add(task);
        }
    }

    public static void unregister(Task task) {
        tasks.remove(task);
    }

    public static void runAll() {
        Iterator<Task> itr = tasks.iterator();
        Task task;
        while (itr.hasNext()) {
            task = itr.next();
            try {
                task.execute();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
