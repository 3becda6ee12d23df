package shared.core.app.call.event;

/** The group's chat room was switched on (1) or off (0), or a call state changed. */
public class CallingStatusEvent {

    public int state;

    public CallingStatusEvent(int state) {
        this.state = state;
    }
}
