package lib.app.main.homepage.event;

/**
 * Posted on the EventBus when the home page must be rebuilt for the unit now active (for example
 * after the user's units changed); it carries no data.
 */
public class RefreshHomepageEvent {
}
