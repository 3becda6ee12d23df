/*
 * Receives the page calls relayed by the JS bridge; the meeting-event and timeout handlers default
 * to doing nothing.
 */
package app.valsazo.ui;

public interface LiveWebCallback {
    void onPushStatusCb(boolean successed);

    void onAgreeMeeting(String json);

    default void onMeetingEvent(int code) {
    }

    void onShowView(boolean isFullScreen);

    void onPostMsg(String json);

    void onPostNativeMsg(String json);

    default void onApplyTimeout() {
    }
}
