/*
 * The main-thread handler asks the camera for one preview frame, which arrives on the decode
 * thread as DECODE. decode then posts DECODE_SUCCEEDED or DECODE_FAILED back, and a failure
 * requests the next frame. A success leaves the loop idle until RESTART_PREVIEW arrives. The
 * running flag, cleared by quitSynchronously, stops further frame requests. The constructor makes
 * the first request, and if the activity's camera manager is null at that point, no frame is
 * requested until a later message.
 */
package com.elnoren.mobile.sign;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.elnoren.mobile.sign.ui.StartSignActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the check-in scanner: takes camera preview frames one at a time, decodes the scanned
 * square on a background thread with zxing (QR codes unless other formats are given), and hands a
 * found code to the activity; a frame without a code asks for the next one. Message 8 restarts
 * scanning (after a code the activity could not use).
 */
public class CaptureActivityHandler extends Handler {

    /**
     * DECODE is handled by the decode thread's handler; the other codes are handled by this
     * handler on the main thread.
     */
    public static final int DECODE = 1;
    public static final int DECODE_SUCCEEDED = 2;
    public static final int DECODE_FAILED = 3;
    public static final int RESTART_PREVIEW = 8;

    private final StartSignActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean running = true;

    public CaptureActivityHandler(StartSignActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Bound to the main looper, so handleMessage and the activity calls run on the UI thread
        // whichever thread constructs this handler.
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        Vector<BarcodeFormat> formats = decodeFormats;
        // Null or an empty list means QR codes only.
        if (formats == null || formats.isEmpty()) {
            formats = new Vector<>();
            formats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread = new HandlerThread("sign-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        requestFrame();
    }

    private void requestFrame() {
        if (running && activity.getCameraManager() != null) {
            // decodeHandler expects the frame bytes in obj and the width and height in arg1 and
            // arg2.
            activity.getCameraManager().requestPreviewFrame(decodeHandler, DECODE);
            activity.clearViewfinder();
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            Rect frame = activity.getCameraManager().getFramingRect();
            // Decodes a centred square whose side is the framing rect's width, capped by the
            // frame's shorter side and at least 1. Example: a 1280x720 frame with a 600-wide rect
            // gives side 600, left 340, top 60.
            int side = Math.min(Math.min(width, height), Math.max(1, frame.width()));
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, left, top, side, side, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | RuntimeException e) {
            result = null;
        } finally {
            // The reader's state is reset after every frame, whether or not a code was found.
            reader.reset();
        }
        if (result != null) {
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DECODE_SUCCEEDED:
                // No new frame is requested here; scanning stays idle until RESTART_PREVIEW.
                activity.handleDecodeResult((Result) msg.obj, null);
                break;
            case DECODE_FAILED:
            case RESTART_PREVIEW:
                requestFrame();
                break;
            default:
                break;
        }
    }

    /** Stops scanning and waits for the decode thread to end. */
    public void quitSynchronously() {
        running = false;
        decodeThread.quit();
        try {
            // Waits at most half a second, so the UI thread is not held for long.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops results already posted, so the activity gets no decode callbacks after quitting.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(RESTART_PREVIEW);
    }
}
