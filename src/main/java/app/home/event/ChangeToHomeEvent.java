package app.home.event;

/** The hub switched back to the home tab; the group home refreshes its list. */
public class ChangeToHomeEvent {
}
