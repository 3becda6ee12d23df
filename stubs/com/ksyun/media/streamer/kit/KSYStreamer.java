/* Stand-in for the KSYun streamer SDK (com.ksyun.media.streamer, native capture and encoding; not served). It captures
   and encodes nothing: it keeps the push settings and, on startStream, connects to the push URL's host (rtmp port 1935
   unless given) and reports the SDK's info 0 (pushing) or error -1009 (host unknown) / -1006 (connection failed) on
   the main looper; stopStream reports info 1000 (stopped). */
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.opengl.GLSurfaceView;
import android.view.TextureView;
import android.view.View;

import com.ksyun.media.streamer.capture.CameraCapture;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.ksyun.media.streamer.util.gles.GLRender;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class KSYStreamer {
    public static final int INFO_PUBLISHING = 0;
    public static final int INFO_STOPPED = 1000;
    public static final int ERROR_DNS_PARSE_FAILED = -1009;
    public static final int ERROR_CONNECT_FAILED = -1006;

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final GLRender glRender = new GLRender();
    private final ImgTexFilterMgt filterMgt = new ImgTexFilterMgt();
    private final CameraCapture cameraCapture = new CameraCapture();
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
    private StatsLogReport.OnLogEventListener onLogEventListener;
    private String url;
    private volatile boolean streaming;
    private int previewWidth;
    private int previewHeight;
    private int targetWidth;
    private int targetHeight;
    private float previewFps;
    private float targetFps;
    private int videoInitKBitrate;
    private int videoMaxKBitrate;
    private int videoMinKBitrate;
    private int audioSampleRate;
    private int audioKBitrate;
    private int audioProfile;
    private boolean frontCameraMirror;
    private int encodeMethod;
    private int rotateDegrees;
    private boolean statModule;
    private boolean audioOnly;
    private View displayPreview;

    public KSYStreamer(Context context) {
        this.context = context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public boolean startStream() {
        if (streaming) {
            return false;
        }
        streaming = true;
        final String pushUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int[] result = connect(pushUrl);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result[0] == INFO_PUBLISHING) {
                            if (onInfoListener != null) {
                                onInfoListener.onInfo(INFO_PUBLISHING, 0, 0);
                            }
                        } else {
                            streaming = false;
                            if (onErrorListener != null) {
                                onErrorListener.onError(result[0], 0, 0);
                            }
                        }
                    }
                });
            }
        }, "ksy-streamer").start();
        return true;
    }

    static int[] connect(String pushUrl) {
        try {
            Uri uri = Uri.parse(pushUrl);
            String host = uri.getHost();
            if (host == null) {
                return new int[]{ERROR_DNS_PARSE_FAILED};
            }
            InetAddress address = InetAddress.getByName(host);
            int port = uri.getPort() > 0 ? uri.getPort() : 1935;
            try (Socket socket = new Socket()) {
                // Unlike the SDK, which holds the connection and pushes encoded media, the socket
                // is closed at once and nothing is sent, so a reachable host that is not an RTMP
                // server still counts as pushing.
                socket.connect(new InetSocketAddress(address, port), 3000);
            }
            return new int[]{INFO_PUBLISHING};
        } catch (UnknownHostException e) {
            return new int[]{ERROR_DNS_PARSE_FAILED};
        } catch (Exception e) {
            return new int[]{ERROR_CONNECT_FAILED};
        }
    }

    /**
     * No connection stays open, so stopping only clears the flag and posts the stopped info.
     */
    public boolean stopStream() {
        if (!streaming) {
            return false;
        }
        streaming = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(INFO_STOPPED, 0, 0);
                }
            }
        });
        return true;
    }

    /**
     * No camera is opened: only the capture's facing and previewing flag change, and no picture
     * reaches the display view.
     */
    public void startCameraPreview() {
        startCameraPreview(CameraCapture.FACING_FRONT);
    }

    public void startCameraPreview(int facing) {
        if (!audioOnly) {
            cameraCapture.start(facing);
        }
    }

    public void stopCameraPreview() {
        cameraCapture.stop();
    }

    public void switchCamera() {
        cameraCapture.switchCamera();
    }

    public CameraCapture getCameraCapture() {
        return cameraCapture;
    }

    public GLRender getGLRender() {
        return glRender;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return filterMgt;
    }

    public void setDisplayPreview(TextureView view) {
        this.displayPreview = view;
    }

    public void setDisplayPreview(GLSurfaceView view) {
        this.displayPreview = view;
    }

    public void onPause() {
        cameraCapture.stop();
    }

    public void onResume() {
        if (!audioOnly && displayPreview != null) {
            cameraCapture.start(cameraCapture.getCameraFacing());
        }
    }

    public void release() {
        streaming = false;
        cameraCapture.stop();
        handler.removeCallbacksAndMessages(null);
        onInfoListener = null;
        onErrorListener = null;
        onLogEventListener = null;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnLogEventListener(StatsLogReport.OnLogEventListener l) {
        onLogEventListener = l;
    }

    /**
     * Resolution, frame rate, bitrate, audio, mirror, encoder and rotation settings are only
     * stored; nothing is captured or encoded with them.
     */
    public void setPreviewResolution(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setTargetResolution(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    /** A side set to 0 follows from the other at 16:9. */
    public int getTargetWidth() {
        return targetWidth != 0 ? targetWidth : targetHeight * 16 / 9;
    }

    public int getTargetHeight() {
        return targetHeight != 0 ? targetHeight : targetWidth * 9 / 16;
    }

    public void setPreviewFps(float fps) {
        previewFps = fps;
    }

    public void setTargetFps(float fps) {
        targetFps = fps;
    }

    public void setVideoKBitrate(int initKBitrate, int maxKBitrate, int minKBitrate) {
        videoInitKBitrate = initKBitrate;
        videoMaxKBitrate = maxKBitrate;
        videoMinKBitrate = minKBitrate;
    }

    public void setAudioSampleRate(int rate) {
        audioSampleRate = rate;
    }

    public void setAudioKBitrate(int kBitrate) {
        audioKBitrate = kBitrate;
    }

    public void setAudioEncodeProfile(int profile) {
        audioProfile = profile;
    }

    public void setFrontCameraMirror(boolean mirror) {
        frontCameraMirror = mirror;
    }

    public void setEncodeMethod(int method) {
        encodeMethod = method;
    }

    public void setRotateDegrees(int degrees) {
        rotateDegrees = degrees;
    }

    public void setEnableStreamStatModule(boolean enable) {
        statModule = enable;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }
}
