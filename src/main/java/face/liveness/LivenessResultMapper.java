/*
 * Turns a LivenessResult into numeric codes: 1001 for no face, 1002 for several, and for one face
 * 1000 if accepted or 1003 if not. toFaceCountCode gives 2000 only for a non-null result whose
 * status is STATUS_NO_FACE, and 2001 otherwise, null included.
 */
package face.liveness;

import android.graphics.RectF;

import com.elnoren.facedetection.rw.FaceDetectAction;

public class LivenessResultMapper {

    public int toResultCode(LivenessResult livenessResult, RectF roi) {
        int faceCount = livenessResult.getFaceCount();
        if (faceCount == 0) {
            return 1001;
        } else if (faceCount == 1) {
            // One face with a null or empty rect array yields 1003.
            if (livenessResult.getFaceRects() != null
                    && livenessResult.getFaceRects().length > 0){
                RectF faceRect = livenessResult.getFaceRects()[0];
                FaceDetectAction detectAction = livenessResult.getAction();
                // only the eye and mouth actions require the face inside the region
                if (detectAction != FaceDetectAction.Mouth && detectAction != FaceDetectAction.Eye) {
                    return 1000;
                }
                if (faceRect != null && roi.contains(faceRect)) {
                    return 1000;
                }
            }
            return 1003;
        } else {
            return 1002;
        }
    }

    public int toFaceCountCode(LivenessResult livenessResult) {
        return livenessResult != null && livenessResult.getStatus() == LivenessResult.STATUS_NO_FACE ? 2000 : 2001;
    }

}
