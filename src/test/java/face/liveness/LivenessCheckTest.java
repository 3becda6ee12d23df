package face.liveness;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.elnoren.facedetection.rw.FaceDetectAction;
import com.reconova.processor.ImageHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The face check of an exam: frames go through the liveness checker, and the mapper turns its
 * result into the codes the collection screens act on.
 */
@RunWith(RobolectricTestRunner.class)
public class LivenessCheckTest {

    private static ImageHolder frame(boolean withContent) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        if (withContent) {
            for (int x = 10; x < 30; x++) {
                for (int y = 10; y < 30; y++) {
                    bitmap.setPixel(x, y, Color.WHITE);
                }
            }
        }
        return ImageHolder.createFromBitmap(bitmap);
    }

    @Test
    public void liveActionPassesAndEndsTheSession() {
        LivenessChecker checker = new LivenessChecker(RuntimeEnvironment.getApplication());
        checker.initEngine();
        assertTrue(checker.isInitialized());
        checker.startLiveness(FaceDetectAction.Eye, 20);
        LivenessResult result = null;
        for (int i = 0; i < 5 && checker.liveDetecting; i++) {
            result = checker.detectFace(frame(true), 1f);
            assertEquals(1, result.getFaceCount());
        }
        assertEquals(1, result.getStatus());
        assertFalse(checker.liveDetecting);
    }

    @Test
    public void resultCodesForFaceCountAndRegion() {
        LivenessChecker checker = new LivenessChecker(RuntimeEnvironment.getApplication());
        checker.initEngine();
        LivenessResultMapper mapper = new LivenessResultMapper();
        RectF roi = new RectF(0, 0, 40, 40);

        LivenessResult none = checker.detectFace(frame(false), 1f);
        assertEquals(1001, mapper.toResultCode(none, roi));

        LivenessResult one = checker.detectFace(frame(true), 1f);
        one.setAction(FaceDetectAction.Eye);
        assertEquals(1000, mapper.toResultCode(one, roi));
        // eye and mouth need the whole face inside the region; head moves do not
        assertEquals(1003, mapper.toResultCode(one, new RectF(0, 0, 5, 5)));
        one.setAction(FaceDetectAction.ShakeHead);
        assertEquals(1000, mapper.toResultCode(one, new RectF(0, 0, 5, 5)));

        one.setFaceCount(2);
        assertEquals(1002, mapper.toResultCode(one, roi));
    }
}
