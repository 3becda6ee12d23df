package app.video.event;

/**
 * Switches a teacher's course page to one of its activity tabs (0 not started, 1 ongoing, 2 ended).
 */
public class MissionTabEvent {
    private final int tab;

    public MissionTabEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
