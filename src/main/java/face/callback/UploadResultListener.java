/*
 * Callback that receives an UploadResult, one call per result.
 */
package face.callback;

import com.elnoren.facedetection.UploadResult;

public interface UploadResultListener {
    void onUploadResult(UploadResult uploadResult);
}
