package app.video.upload.chat.event;

/**
 * The people of the conversations were loaded on request.
 */
public class ContactsRefreshEvent {
}
