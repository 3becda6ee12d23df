package app.video.upload.chat.event;

/**
 * The people of the conversations were loaded in the background.
 */
public class ContactsChangedEvent {
}
