/*
 * Drives a KSYStreamer camera live push and turns its callbacks into integer status codes for a
 * single PushListener. initStreamer must run first, because every other public method does nothing
 * while the streamer is null. startPush then opens the camera preview and starts the stream.
 * Errors reported by the streamer schedule delayed work on the Handler: a stream restart, a
 * preview restart or a status notice. The retry counter and the started flag are shared between
 * these callbacks and the tasks.
 */
package e.g.u.p0.livepush;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.TextureView;

import com.elnoren.mobile.live.LiveParams;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;

import app.log.Logger;
import app.widget.ToastUtils2;

public class LivePushController implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener, StatsLogReport.OnLogEventListener {

    /**
     * Handler() binds to the looper of the constructing thread, so the restart and status tasks
     * run there, serialized with each other.
     */
    private final Handler handler = new Handler();
    private Context context;
    /**
     * Incremented by each scheduled restart and reset to 0 by a successful push or by release;
     * onError compares it with 3.
     */
    private int retryCount = 0;
    private KSYStreamer streamer;
    private int cameraId = 1;
    /**
     * Separates the first successful push of a session (status 12) from later reconnects (status
     * 13).
     */
    private boolean started = false;
    /**
     * Kept so StreamRestartTask can call startPush again with the same push URL.
     */
    private LiveParams params;
    private StreamRestartTask streamRestartTask = new StreamRestartTask();
    private StatusNotifyTask statusNotifyTask = new StatusNotifyTask();
    private PushListener listener;
    private PreviewRestartTask previewRestartTask = new PreviewRestartTask();

    private boolean isStreamerCreated() {
        return streamer != null;
    }

    /**
     * Configures the streamer only once, and later calls just replace the context. The URL set
     * here is overwritten by startPush.
     */
    public void initStreamer(Context context) {
        this.context = context;
        if (!isStreamerCreated()) {
            streamer = new KSYStreamer(context);
            streamer.setUrl("rtmp://push.example/live/stream");
            streamer.setPreviewResolution(480, 0);
            streamer.setTargetResolution(480, 0);
            streamer.setPreviewFps(15);
            streamer.setTargetFps(15);
            streamer.setVideoKBitrate(400, 600, 200);
            streamer.getImgTexFilterMgt().setFilter(streamer.getGLRender(), 0);
            streamer.setAudioSampleRate(44100);
            streamer.setAudioKBitrate(48);
            streamer.setFrontCameraMirror(true);
            streamer.setEncodeMethod(3);
            int config = context.getResources().getConfiguration().orientation; //获取设置的配置信息
            // Any orientation other than portrait, including landscape, rotates by 90 degrees, and
            // portrait uses 0.
            streamer.setRotateDegrees(config != Configuration.ORIENTATION_PORTRAIT ? 90 : 0);
            streamer.setEnableStreamStatModule(true);
            streamer.setAudioEncodeProfile(1);
            streamer.setOnInfoListener(this);
            streamer.setOnErrorListener(this);
            streamer.setOnLogEventListener(this);
        }
    }

    public void switchCamera() {
        if (isStreamerCreated()) {
            streamer.switchCamera();
        }
    }

    public void setPreviewView(TextureView previewView) {
        if (isStreamerCreated()) {
            streamer.setDisplayPreview(previewView);
        }
    }

    /**
     * Does nothing before initStreamer or after release. params must be non-null, since getPushUrl
     * is called on it directly.
     */
    public void startPush(LiveParams params) {
        if (isStreamerCreated()) {
            this.params = params;
            streamer.setUrl(this.params.getPushUrl());
            startPreview(cameraId);
            streamer.startStream();
        }
    }


    private void startPreview(int cameraId) {
        if (isStreamerCreated()) {
            streamer.startCameraPreview(cameraId);
        }

    }


    /**
     * 释放资源
     */
    public void release() {
        retryCount = 0;
        started = false;
        handler.removeCallbacks(streamRestartTask);
        handler.removeCallbacks(statusNotifyTask);
        handler.removeCallbacks(previewRestartTask);
        if (isStreamerCreated()) {
            // Nulling the field makes every other public method a no-op until initStreamer runs
            // again; already-posted Handler tasks are removed above.
            streamer.release();
            streamer = null;
        }
        // The listener is notified even when no streamer existed.
        if (listener != null) {
            listener.onStatus(30);
        }
    }

    /**
     * resume reverses these steps in the opposite order.
     */
    public void pause() {
        if (isStreamerCreated()) {
            streamer.stopCameraPreview();
            streamer.onPause();
        }

    }

    public void resume() {
        if (isStreamerCreated()) {
            streamer.startCameraPreview();
            streamer.onResume();
        }
    }

    /**
     * 推流出错后重试推流，每3秒重试一次
     */
    private class StreamRestartTask implements Runnable {
        @Override
        public void run() {
            // Counts each restart attempt before it happens, so the third restart without a
            // success leaves retryCount at 3.
            retryCount++;
            startPush(params);
        }

    }

    /**
     * Posted 1 second after an error, and replaced on each new error. A burst of errors therefore
     * yields one onStatus(20), 1 second after the last of them.
     */
    private class StatusNotifyTask implements Runnable {
        @Override
        public void run() {
            if (listener != null) {
                listener.onStatus(20);
            }
        }

    }

    /**
     * Reopens the preview with the stored cameraId after onError stopped it.
     */
    private class PreviewRestartTask implements Runnable {

        @Override
        public void run() {
            startPreview(cameraId);
        }
    }

    /**
     * Leaves the streamer allocated, so startPush can start it again.
     */
    public void stopStreaming() {
        if (isStreamerCreated()) {
            streamer.stopCameraPreview();
            streamer.stopStream();
        }

    }

    /**
     * The first switch only logs, and shows a toast for the camera and microphone cases. The
     * second switch decides recovery.
     */
    @Override
    public void onError(int what, int msg1, int msg2) {
        switch (what) {
            case -1004:
                Logger.info("视频编码器初始化失败");
                break;
            case -1003:
                Logger.info("视频编码失败");
                break;
            case -1006:
                Logger.info("网络连接失败");
                break;
            case -1007:
                Logger.info("网络连接断开");
                break;
            case -1008:
                Logger.info("音频编码初始化失败");
                break;
            case -1009:
                Logger.info("URL域名解析失败");
                break;
            case -1010:
                Logger.info("向服务器推流失败");
                break;
            case -1011:
                Logger.info("音频编码失败");
                break;
            case -2001:
                Logger.info("摄像头未知错误");
                ToastUtils2.showToast(this.context, "摄像头未知错误，请检查是否开启摄像头权限");
                break;
            case -2002:
                Logger.info("打开摄像头失败");
                ToastUtils2.showToast(this.context, "打开摄像头失败，请检查是否开启摄像头权限");
                break;
            case -2003:
                Logger.info("录音开启失败");
                ToastUtils2.showToast(this.context, "录音开启失败，请检查是否开启麦克风权限");
                break;
            case -2004:
                Logger.info("音频采集PTS差值超过：" + msg1 + "ms");
                break;
            case -2005:
                Logger.info("录音开启未知错误");
                ToastUtils2.showToast(this.context, "录音开启未知错误，请检查是否开启麦克风权限");
                break;
            case -2006:
                Logger.info("系统Camera服务进程退出");
                break;
            default:
                Logger.info("onError() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
                break;
        }
        switch (what) {
            case -2006:
                // 摄像头服务退出，5秒后重新打开预览
                if (isStreamerCreated()) {
                    streamer.stopCameraPreview();
                }
                handler.postDelayed(previewRestartTask, 5000L);
                break;
            // These errors ask the user to grant permissions, so no retry is scheduled; only the
            // status notice is posted.
            case -2005:
            case -2003:
            case -2002:
            case -2001:
                break;
            default:
                // 已重试3次，通知监听者
                if (retryCount == 3) {
                    if (listener != null) {
                        listener.onStatus(23);
                        return;
                    }
                }
                // Example: errors arrive while retryCount is 0, 1 and 2, each scheduling a restart
                // 3 seconds later. If no push succeeds, the next error sees retryCount 3 and
                // reports 23 instead. With no listener set, the restart is scheduled again.
                stopStreaming();
                // Removing first keeps a single pending restart when several errors arrive within
                // 3 seconds.
                handler.removeCallbacks(streamRestartTask);
                handler.postDelayed(streamRestartTask, 3000L);
                break;
        }
        // Skipped only when status 23 was reported and the method returned early.
        handler.removeCallbacks(statusNotifyTask);
        handler.postDelayed(statusNotifyTask, 1000L);

    }

    @Override
    public void onInfo(int what, int msg1, int msg2) {
        switch (what) {
            case 1000:
                Logger.info("推流初始化完成");
                if (listener != null) {
                    listener.onStatus(11);
                }
                break;
            // The code 0 means success, and it clears the retry count so that a later failure
            // starts a fresh three-attempt budget.
            case 0:
                Logger.info("推流成功");
                retryCount = 0;
                if (started) {
                    if (listener != null) {
                        listener.onStatus(13);
                    }
                }
                if (!started) {
                    started = true;
                    if (listener != null) {
                        listener.onStatus(12);
                    }
                }
                break;
            case 3001:
                Logger.info("网络状态不佳，当前帧发送时长：" + msg1 + "ms");
                break;
            case 3002:
                Logger.info("码率上调：" + msg1 / 1000 + "kbps");
                break;
            case 3003:
                Logger.info("码率下调：" + msg1 / 1000 + "kpbs");
                break;
            default:
                Logger.info("OnInfo() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
                break;
        }

    }

    /**
     * Only one listener is held; a new call replaces the previous one, and null disables every
     * status notice.
     */
    public void setListener(PushListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLogEvent(StringBuilder singleLogContent) {
        Logger.info("onLogEvent() ：" + singleLogContent);
    }

    public interface PushListener {
        void onStatus(int status);
    }

}
