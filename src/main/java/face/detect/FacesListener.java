/*
 * Receives FaceDetectWorker's bitmap, crop rect, face count and face array.
 */
package face.detect;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.FaceDetector;

public interface FacesListener {
    void onFacesFound(Bitmap bitmap, Rect rect, int faces, FaceDetector.Face[] afaces);
}
