package app.video.upload.chat.event;

/**
 * Group chats were fetched in the background.
 */
public class GroupsChangedEvent {
}
