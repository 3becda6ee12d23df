/*
 * Converts the display's rotation into degrees and calls onDisplayOrientationChanged only when
 * that value differs from the last one dispatched. enable stores the display and reports its
 * current rotation at once. After that, each sensor orientation event re-reads the display's
 * rotation, and the sensor angle is never used. disable stops the listener and drops the display,
 * so any later event is ignored.
 */
package face.sdk.core.camera;

import android.content.Context;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Follows the rotation of a display while enabled and reports each new rotation, in degrees
 * (0, 90, 180, 270), once.
 */
public abstract class OrientationHelper {

    private final OrientationEventListener listener;
    private Display display;
    /**
     * Starts at 0, so enabling on an unrotated display dispatches nothing and the subclass gets no
     * first call.
     */
    private int lastKnownDisplayOrientation = 0;

    public OrientationHelper(Context context) {
        listener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The sensor angle only triggers a re-read. A null display means disable has run
                // or enable was given none.
                if (orientation == ORIENTATION_UNKNOWN || display == null) {
                    return;
                }
                dispatch(degreesOf(display.getRotation()));
            }
        };
    }

    public void enable(Display display) {
        this.display = display;
        listener.enable();
        if (display != null) {
            dispatch(degreesOf(display.getRotation()));
        }
    }

    public void disable() {
        listener.disable();
        display = null;
    }

    public int getLastKnownDisplayOrientation() {
        return lastKnownDisplayOrientation;
    }

    private void dispatch(int degrees) {
        if (degrees != lastKnownDisplayOrientation) {
            lastKnownDisplayOrientation = degrees;
            onDisplayOrientationChanged(degrees);
        }
    }

    static int degreesOf(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    public abstract void onDisplayOrientationChanged(int displayOrientation);
}
