package app.gl.capture.event;

/**
 * Event bus message: The lesson was ended by its host; open lesson screens close.
 */
public class MeetingEndEvent {
}
