package app.core.course.online.event;

/**
 * Event of the online lesson: the audio or video device state of the participant with this uid
 * changed, so the cells showing that participant redraw.
 */
public class DeviceInfo2 {
    public int uid;

    public DeviceInfo2(int uid) {
        this.uid = uid;
    }
}
