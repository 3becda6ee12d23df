package app.video.event;

/**
 * The cover of an uploaded video is ready.
 */
public class VideoCoverEvent {
}
