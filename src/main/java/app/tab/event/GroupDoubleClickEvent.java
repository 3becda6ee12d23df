package app.tab.event;

/** The group tab was tapped twice; the group home scrolls back to the top. */
public class GroupDoubleClickEvent {
}
