/*
 * Callback for detection: a face with its frame, a timeout, or an error.
 */
package face.detect;

import android.graphics.RectF;

public interface DetectCallback {
    void onFaceDetected(DetectFrame detectFrame, RectF faceRect);

    void onTimeout();

    void onError(String message);
}
