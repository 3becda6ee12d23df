/*
 * Saves preview frames as rotated, size-limited JPEGs and clears folders of them. saveFrameAsync
 * runs saveRotatedJpeg on a new thread and posts a File, or null when the returned path is blank.
 * saveRotatedJpeg converts the frame with FrameConverter and fits it into 960x540 or 540x960
 * through scaleBitmap. It writes the image at JPEG quality 60 and frees the bitmaps in every
 * outcome.
 */
package exam.face.capture;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.util2.CommonUtils2;
import app.net.http2.FileUtils2;
import base.core.face.liveness.convert.FrameConverter;
import exam.face.frame.PreviewFrame;

import java.io.File;

public class FaceImageSaver {

    /**
     * 保存预览帧到本地 JPEG 文件并异步返回结果
     *
     * @param frame           需要保存的预览帧
     * @param dir             保存的目标目录路径
     * @param fileName        保存的文件名
     * @return 返回 LiveData<File> 表示异步保存结果，成功时为保存后的文件，失败时为 null
     */
    public static LiveData<File> saveFrameAsync(PreviewFrame frame, String dir, String fileName) {
        // postValue hands the result from the worker thread to main-thread observers; each call
        // starts its own thread.
        MutableLiveData<File> result = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = saveRotatedJpeg(frame, dir, fileName);
                result.postValue(CommonUtils2.isNotBlank(path) ? new File(path) : null);

            }
        }).start();
        return result;
    }

    public static String saveRotatedJpeg(PreviewFrame frame, String dir, String fileName) {
        Bitmap tempBitmap = null;
        Bitmap finalBitmap = null;
        try {
            int rotation = frame.rotation;
            if (frame.frontCamera) {
                // Front-camera rotation is mirrored: 90 becomes 270, 270 becomes 90, and 0 stays 0
                // because 360 % 360 is 0.
                rotation = (360 - rotation) % 360;
            }
            tempBitmap = FrameConverter.toBitmap(frame.data, frame.size.width, frame.size.height, rotation, frame.frontCamera);

            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file, fileName);

            // Quarter-turn rotations get a portrait 540x960 target and others a landscape 960x540,
            // using the mirrored value for the front camera.
            if (rotation == 90 || rotation == 270) {
                finalBitmap = scaleBitmap(tempBitmap, 540, 960);
            } else {
                finalBitmap = scaleBitmap(tempBitmap, 960, 540);
            }

            if (tempBitmap != null) {
                // scaleBitmap may return the same bitmap when no scaling is needed
                if (tempBitmap != finalBitmap) {
                    tempBitmap.recycle();
                }
                // Clearing the reference keeps finally from recycling a bitmap that is also
                // finalBitmap, which finally recycles once.
                tempBitmap = null;
            }

            // finalBitmap is recycled in finally after the write, so only the path leaves this
            // method.
            if (FileUtils2.saveBitmapToFile(finalBitmap, file, Bitmap.CompressFormat.JPEG, 60)) {
                return file.getAbsolutePath();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (tempBitmap != null) {
                tempBitmap.recycle();
                tempBitmap = null;
            }
            if (finalBitmap != null) {
                finalBitmap.recycle();
                finalBitmap = null;
            }
        }
        // An empty path signals failure, including any exception caught above; saveFrameAsync
        // turns it into null.
        return "";
    }

    /**
     * Fits the bitmap inside toWidth by toHeight, keeping its aspect ratio through the smaller of
     * the two ratios, and can enlarge as well as shrink. For example, 1920x1080 into 960x540 uses
     * 0.5 and gives 960x540, while 640x480 uses min(1.5, 1.125) = 1.125 and gives 720x540.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int toWidth, int toHeight) {
        if (bitmap == null) {
            return null;
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float scaleWidth = ((float) toWidth) / bitmapWidth;
        float scaleHeight = ((float) toHeight) / bitmapHeight;

        // An exact size match returns the same object, which saveRotatedJpeg checks before
        // recycling.
        if ((scaleWidth == 1.f) && scaleHeight == 1.f) {
            return bitmap;
        }
        float scale;
        scale = scaleWidth > scaleHeight ? scaleHeight : scaleWidth;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        Bitmap resultBitmap = null;
        try {
            // On OutOfMemoryError the caller receives null, not the original bitmap.
            resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
        return resultBitmap;
    }

    /**
     * Only regular files are deleted; directories, including the one passed in, are walked but
     * stay in place.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) return;

        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null when the directory cannot be read, so the loop is guarded.
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
    }
}
