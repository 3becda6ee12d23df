package app.gl.capture.event;

/**
 * Event bus message: The host muted or unmuted all members; mute buttons show the new state.
 */
public class MuteStateChangedEvent {
}
