package app.stat;

/**
 * Keeps the app's last copy (a StatEvent) for as long as the process lives.
 */
public class StatManager {

    private static final StatManager INSTANCE = new StatManager();

    private volatile StatEvent currentEvent;

    public static StatManager getInstance() {
        return INSTANCE;
    }

    public void record(StatEvent event) {
        currentEvent = event;
    }

    public StatEvent getCurrentEvent() {
        return currentEvent;
    }
}
