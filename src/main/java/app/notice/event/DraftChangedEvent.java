package app.notice.event;

/**
 * Posted when the notice drafts have changed (one was saved or removed), so lists of drafts reload.
 */
public class DraftChangedEvent {
}
