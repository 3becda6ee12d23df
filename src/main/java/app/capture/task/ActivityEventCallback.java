package app.capture.task;

/**
 * Told of an event of the activity it was added to (such as its exit).
 */
public interface ActivityEventCallback {

    void onActivityEvent();
}
