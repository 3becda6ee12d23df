/*
 * Callback through which a collection step delivers its CollectResult.
 */
package face.callback;

import com.elnoren.facedetection.CollectResult;

public interface FaceCollectListener {
    void onCollectResult(CollectResult result);
}
