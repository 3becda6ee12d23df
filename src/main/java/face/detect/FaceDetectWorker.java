/*
 * Runs Android's FaceDetector on camera preview frames on a dedicated background HandlerThread and
 * reports results on a handler supplied by the caller. detect checks and copies an incoming frame
 * into a reused buffer, hands it to the single shared DetectTask, and posts that task. The busy
 * flag is set in detect and cleared when the task finishes, so frames that arrive during a
 * detection are dropped. The task converts the YUV frame to JPEG, decodes it as RGB_565, applies
 * the geometry's transform, finds up to MAX_FACES faces and discards small ones before calling the
 * listener.
 */
package face.detect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.HandlerThread;

import app.log.Logger;

import java.io.ByteArrayOutputStream;

public class FaceDetectWorker {

    public static final int MAX_FACES = 4;

    public DetectTask detectTask = new DetectTask();

    public Handler callbackHandler;

    public FacesListener listener;

    public HandlerThread detectThread;

    public Handler detectHandler;

    public byte[] frameCopy;

    /**
     * Volatile because it is set on the calling thread and cleared on the detector thread.
     */
    public volatile boolean busy;

    public FaceDetectWorker(FacesListener listener, Handler callbackHandler) {
        this.listener = listener;
        this.callbackHandler = callbackHandler;
        detectThread = new HandlerThread("FaceDetectorThread");
        detectThread.start();
        detectHandler = new Handler(detectThread.getLooper());
    }

    public boolean isBusy() {
        return busy;
    }

    public synchronized void detect(byte[] data, FrameGeometry frameInfo) {
        if (busy) {
            Logger.debug("detect processing");
            return;
        }
        Rect previewRect = frameInfo.getPreviewRect();
        // Expected buffer size in bytes, for example a 640x480 frame at 12 bits per pixel gives
        // 640*480*12/8 = 460800; any other length is rejected.
        int length = previewRect.width() * previewRect.height() * ImageFormat.getBitsPerPixel(frameInfo.getFormat()) / 8;
        if(data == null || data.length != length) {
            Logger.debug("detect data buffer error");
            return ;
        }
        busy = true ;
        try {
            Logger.debug("detect copy buffer");
            // The copy buffer is reused across frames and reallocated only when the frame length
            // changes, so the task reads its own array rather than the caller's.
            if (frameCopy == null || frameCopy.length != data.length) {
                frameCopy = new byte[data.length];
            }
            for (int i = 0; i < frameCopy.length; i++)
                frameCopy[i] = data[i];

            detectTask.setFrame(frameCopy);
            detectTask.setFrameInfo(frameInfo);

            // Drops any still-queued run of the shared task, so at most one run is pending.
            detectHandler.removeCallbacksAndMessages(null);
            detectHandler.post(detectTask);
        }catch (Throwable throwable) {
            // Cleared here only on failure; after a successful post, the task's finally block
            // clears it.
            busy = false ;
            Logger.debug("detect exception : " + throwable.getMessage());
            throwable.printStackTrace();
        }
    }

    public class DetectTask implements Runnable {

        /**
         * Reused for every frame and reset after each compress, so the next frame starts from an
         * empty stream.
         */
        public ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();

        public BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

        public byte[] frame;

        public FrameGeometry frameInfo;

        {
            // FaceDetector only accepts RGB_565 bitmaps, so frames are decoded straight into that
            // format.
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }

        @Override
        public void run() {
            try {
                Logger.debug("detect runnable");
                Rect priviewRect = frameInfo.getPreviewRect();
                Logger.debug("run priviewRect : " + priviewRect.toString());
                YuvImage yuvimage = new YuvImage(frame, frameInfo.getFormat(), priviewRect.width(), priviewRect.height(), null);
                // On compression failure the stream is emptied and the run ends; busy is still
                // cleared by the finally block.
                if (!yuvimage.compressToJpeg(frameInfo.getPreviewRect(), 100, jpegStream)) {
                    jpegStream.reset();
                    return;
                }
                byte[] bytes = jpegStream.toByteArray();
                jpegStream.reset();
                Bitmap raw = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);
                Logger.debug("raw w : "+ raw.getWidth() + " h : " + raw.getHeight());
                // The transformed copy is what gets scanned and delivered, so raw is recycled
                // right after.
                Bitmap preBitmap = Bitmap.createBitmap(raw, 0, 0, raw.getWidth(), raw.getHeight(), frameInfo.getTransform(), false);
                Logger.debug("pre w : " + preBitmap.getWidth() + " h : " + preBitmap.getHeight());
                raw.recycle();

                FaceDetector detector = new FaceDetector(preBitmap.getWidth(), preBitmap.getHeight(), MAX_FACES);
                FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
                int faceCount = detector.findFaces(preBitmap, faces);
                Logger.debug("faceCount 1 : " + faceCount);
                // drop faces whose eyes are too close together, i.e. too small
                for (int i = 0; i < faces.length; i++) {
                    // Entries are nulled in place, so the array can have gaps; faceCount drops by
                    // one for each removed face to match the remaining non-null entries.
                    if (faces[i] != null && faces[i].eyesDistance() < 80f) {
                        faces[i] = null;
                        --faceCount;
                    }
                }
                Logger.debug("faceCount 2 : " + faceCount);
                if (callbackHandler != null && listener != null) {
                    final int count = faceCount;
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the listener field can change before this
                            // posted runnable runs.
                            if (listener != null) {
                                listener.onFacesFound(preBitmap, frameInfo.getCropRect(), count, faces);
                            }
                        }
                    });
                }else{
                    // With no receiver the bitmap is recycled here; otherwise the listener gets
                    // it.
                    preBitmap.recycle();
                }
            } catch (Throwable e) {
                Logger.debug("detect runnable exception : " + e.getMessage());
                e.printStackTrace();
            }finally {
                // Runs on every exit path, including the early return, so the worker always
                // accepts frames again.
                busy = false ;
            }

        }

        public void setFrame(byte[] frame) {
            this.frame = frame;
        }

        public void setFrameInfo(FrameGeometry frameInfo) {
            this.frameInfo = frameInfo;
        }
    }

}
