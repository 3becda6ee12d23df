/*
 * Uploads a CollectFile and exposes the resulting UploadResult as LiveData.
 */
package face.callback;

import android.arch.lifecycle.LiveData;

import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.bean.CollectFile;

public interface FaceUploader {
    LiveData<UploadResult> upload(CollectFile collectFile);
}
