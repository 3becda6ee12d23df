/*
 * Empty marker event that VoiceRecordBall posts on EventBus each time it starts a push.
 */
package e.g.u.b1.livemodel;

public class StreamStartedEvent {
}
