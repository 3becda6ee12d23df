/*
 * Receives progress, range, indexed value and coded message events.
 */
package app.meeting.ui;

public interface MeetingEventListener {

    void onProgress(int index);

    void onRangeChanged(int minRange, int maxRange);

    void onMessageCode(String param, int which);

    void onIndexChanged(int index, int newValue);
}
