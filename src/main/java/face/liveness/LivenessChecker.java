/*
 * Wraps native fast face detection and dynamic liveness detection. initEngine must succeed before
 * stopLiveness does anything. startLiveness arms a session with an action and timeout. detectFace
 * then runs fast detection on each frame and, while armed, checks liveness on the first face;
 * status 0 or 1 disarms the session. Public entry points are synchronized, so liveDetecting stays
 * consistent across threads.
 */
package face.liveness;

import android.content.Context;

import com.elnoren.facedetection.rw.FaceDetectAction;
import com.reconova.java.CoordnationJniInf;
import com.reconova.java.FaceInitializer;
import com.reconova.java.FastDetectJniInf;
import com.reconova.java.model.RecoImage;
import com.reconova.java.model.RwFaceRect;
import com.reconova.processor.ImageHolder;

import app.net.http2.BitmapUtils;

import java.util.List;

public class LivenessChecker {

    public Context appContext;

    public FaceInitializer initializer;

    public boolean liveDetecting;

    public LivenessChecker(Context context) {
        appContext = context.getApplicationContext();
        initializer = new FaceInitializer(appContext);
    }

    public void initEngine() {
        initializer.init();
    }

    public boolean isInitialized() {
        return initializer.isInitSuccess();
    }

    public synchronized void stopLiveness() {
        // A no-op unless the engine is initialized and a session is running.
        if (!isInitialized() || !liveDetecting) return;
        CoordnationJniInf.getInstance().stopLiveDetect();
        liveDetecting = false ;
    }

    public synchronized void startLiveness(FaceDetectAction action, int timeout) {
        // A second start while armed is ignored, so the first action and timeout stay in force.
        if (liveDetecting) return ;
        CoordnationJniInf.getInstance().startLiveDetect(action.getAction(), timeout);
        liveDetecting = true;
    }

    public synchronized LivenessResult detectFace(ImageHolder imageHolder, float area) {
        RecoImage recoImage = RecoImage.convertToRecoImage(imageHolder);
        List<RwFaceRect> faces = detectFaces(recoImage);
        LivenessResult result = new LivenessResult();
        // A null face list counts as zero faces.
        result.setFaceCount(faces == null ? 0 : faces.size());
        result.setFaceRects(BitmapUtils.toRects(faces, area));
        // When not armed or no face is found, status keeps LivenessResult's default,
        // STATUS_MULTI_FACE (2).
        if (liveDetecting
                && faces != null
                && !faces.isEmpty()) {
            RwFaceRect faceRect = faces.get(0);
            int validate = checkLiveness(recoImage, faceRect);
            result.setStatus(validate);
            // statuses 0 and 1 end the running live detection
            switch (validate) {
                case 0:
                case 1:
                    liveDetecting = false;
                    break;
            }
        }
        return result;
    }

    private synchronized List<RwFaceRect> detectFaces(RecoImage image) {
        return FastDetectJniInf.getInstance().DetectFaceFast(image, 0);
    }

    private synchronized int checkLiveness(RecoImage image, RwFaceRect faceRect) {
        // Width and height come from the corners, e.g. left 100 and right 300 give faceW 200.
        int faceW = faceRect.right - faceRect.left;
        int faceH = faceRect.bottom - faceRect.top;
        int validate = CoordnationJniInf.getInstance().rwNDynamicLiveDetectorDynamic(image.imagedata, image.width, image.height, image.width, faceRect.left, faceRect.top, faceW, faceH);
        return validate;
    }
}
