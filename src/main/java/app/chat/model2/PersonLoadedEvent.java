package app.chat.model2;

/**
 * The people a list shows were loaded: the list refreshes.
 */
public class PersonLoadedEvent {
}
