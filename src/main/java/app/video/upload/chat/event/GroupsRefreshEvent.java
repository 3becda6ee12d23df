package app.video.upload.chat.event;

/**
 * Group chats were fetched again on request: the lists show them.
 */
public class GroupsRefreshEvent {
}
