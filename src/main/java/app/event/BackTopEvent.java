package app.event;

/**
 * Posted when the tab that is already shown is tapped again: the page of that tab scrolls back
 * to its top. Carries the index of the tab.
 */
public class BackTopEvent {

    private final int tab;

    public BackTopEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }

    public int getType() {
        return tab;
    }

    public int getTabIndex() {
        return tab;
    }
}
