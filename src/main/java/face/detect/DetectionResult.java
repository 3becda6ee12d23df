/*
 * Pairs a face rectangle with a validity flag; both stay unset (null, false) until set.
 */
package face.detect;

import android.graphics.RectF;

public class DetectionResult {

    public RectF faceRect ;

    public boolean valid ;

    public RectF getFaceRect() {
        return faceRect;
    }

    public boolean getValid() {
        return valid ;
    }

    public void setFaceRect(RectF faceRect) {
        this.faceRect = faceRect;
    }

    public void setValid(boolean valid) {
        this.valid = valid ;
    }
}
