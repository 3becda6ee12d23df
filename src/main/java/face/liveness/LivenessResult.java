/*
 * Outcome of one processed frame: face count, face rectangles, status and the requested action.
 * status holds whatever code is set; LivenessChecker stores the native liveness code there, and
 * LivenessResultMapper compares it with STATUS_NO_FACE. Until set it is STATUS_MULTI_FACE.
 */
package face.liveness;

import android.graphics.RectF;

import com.elnoren.facedetection.rw.FaceDetectAction;

public class LivenessResult {

    public static final int STATUS_NO_FACE = 0 ;

    public static final int STATUS_ONE_FACE = 1 ;

    public static final int STATUS_MULTI_FACE = 2;

    public static final int STATUS_UNKNOWN = 3;

    public int status = STATUS_MULTI_FACE;

    public int faceCount ;

    public RectF[] faceRects ;

    public FaceDetectAction action ;

    public void setAction(FaceDetectAction action) {
        this.action = action;
    }

    public FaceDetectAction getAction() {
        return action;
    }

    public RectF[] getFaceRects() {
        return faceRects;
    }

    public int getStatus() {
        return status;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    public void setFaceRects(RectF[] faceRects) {
        this.faceRects = faceRects;
    }
}
