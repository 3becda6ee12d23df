package e.g.u.attendance;

/**
 * Told how a face-match setup for punching in ended: whether a face is on file, and whether the
 * user may upload one.
 */
public interface PunchCaptureListener {

    void onSuccess(boolean hasFace, boolean uploadEnabled);

    void onFailure(boolean hasFace, boolean uploadEnabled);
}
