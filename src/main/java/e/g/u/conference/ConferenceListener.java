/*
 * Callbacks that ConferenceManager uses to fan meeting, call, member, video-mode and control
 * events out to registered observers.
 */
package e.g.u.conference;

public interface ConferenceListener {
    void onConfStateSync();

    void onConfStateChanged(int reason);

    void onCallState(int reason, int result);

    void onMemberStateChanged(String memberId, int state);

    void onVideoModeChanged(boolean enabled);

    void onConfControlResult(int result, int controlType);
}
