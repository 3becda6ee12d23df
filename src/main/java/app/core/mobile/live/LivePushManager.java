package app.core.mobile.live;

import android.content.Context;
import android.content.res.Configuration;

import com.elnoren.mobile.live.LiveBeautyRatio;

import app.live.player.StreamEventListener;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;

import app.log.Logger;
import app.widget.ToastUtils2;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Process-wide push state around one KSYStreamer; it listens to the streamer's info, error and log
 * callbacks and fans them out to the registered StreamEventListener set.
 */
public class LivePushManager implements KSYStreamer.OnInfoListener,
        KSYStreamer.OnErrorListener,
        StatsLogReport.OnLogEventListener {
    /**
     * The nested holder class creates INSTANCE on first access, so the singleton is built lazily
     * and without explicit locking.
     */
    public static class InstanceHolder {
        public static final LivePushManager INSTANCE = new LivePushManager();

        public static LivePushManager getInstance() {
            return INSTANCE;
        }
    }

    public static LivePushManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public KSYStreamer streamer;
    public boolean initialized;
    public final AtomicBoolean cameraOpened = new AtomicBoolean();
    public final AtomicBoolean pushing = new AtomicBoolean();
    public final AtomicBoolean paused = new AtomicBoolean();
    public final AtomicBoolean muted = new AtomicBoolean();
    public final AtomicBoolean previewing = new AtomicBoolean();
    public final AtomicBoolean autoReconnect = new AtomicBoolean(true);
    public final AtomicLong streamStartTime = new AtomicLong();
    public final AtomicLong droppedFrames = new AtomicLong();

    /**
     * Starts true and reset() sets it back to true; nothing else in this class reads or writes it.
     */
    public final AtomicBoolean ready = new AtomicBoolean(true);
    public LiveBeautyRatio beautyRatio;

    /**
     * Starts at 1 and reset() restores 1; the value is stored but never handed to the streamer
     * here.
     */
    public int orientation = 1;

    /**
     * Copy-on-write set, so a listener may add or remove itself while an event loop is iterating,
     * and adding the same listener twice keeps one entry.
     */
    public final Set<StreamEventListener> listeners = new CopyOnWriteArraySet<>();

    public Context context;

    public LivePushManager() {

    }

    /**
     * Runs only while no streamer exists, so repeated calls do nothing until reset() releases the
     * streamer. Only the application context is kept, which stops an Activity from outliving its
     * screen through this singleton.
     */
    public void init(Context context) {
        if (streamer == null) {
            this.context = context.getApplicationContext();
            beautyRatio=new LiveBeautyRatio();
            streamer = new KSYStreamer(this.context);

            //加入直播
            streamer.setUrl("rtmp://push.example/live/STREAM_KEY?vdoid=0");

            // 预览分辨率
            streamer.setPreviewResolution(480, 0);
            // 目标分辨率
            streamer.setTargetResolution(480, 0);
            //预览帧率
            streamer.setPreviewFps(15);
            //目标帧率
            streamer.setTargetFps(15);
            //设置视频码率
            streamer.setVideoKBitrate(400, 600, 200);

            // Applies filter 0 on the streamer's GL renderer before the audio and listener setup
            // below.
            streamer.getImgTexFilterMgt().setFilter(streamer.getGLRender(), 0);

            // 设置音频采样率
            streamer.setAudioSampleRate(44100);
            // 设置音频码率
            streamer.setAudioKBitrate(48);
            //设置前置摄像头镜像
            streamer.setFrontCameraMirror(true);

            //设置编码方法
            streamer.setEncodeMethod(3);
            //设置旋转角度
            streamer.setRotateDegrees(this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 90);

            //开启库内部统计数据的模块
            streamer.setEnableStreamStatModule(true);

            streamer.setAudioEncodeProfile(1);

            // Listeners are registered last, so they are attached only after every setting above
            // has been applied.
            streamer.setOnInfoListener(this);
            streamer.setOnErrorListener(this);
            streamer.setOnLogEventListener(this);
        }
    }

    /**
     * Sets every flag and counter back to its field default, then releases the streamer and nulls
     * it so that a later init() builds a new one. Once context is cleared, a toast from onError
     * has no context until init() runs again.
     */
    public void reset() {
        streamStartTime.set(0L);
        droppedFrames.set(0L);
        initialized = false;
        cameraOpened.set(false);
        pushing.set(false);
        paused.set(false);
        muted.set(false);
        previewing.set(false);
        autoReconnect.set(true);
        ready.set(true);
        beautyRatio = null;
        orientation = 1;
        if (streamer != null) {
            streamer.release();
            streamer = null;
        }
        context = null;
    }

    public void addListener(StreamEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StreamEventListener listener) {
        listeners.remove(listener);
    }

    public LiveBeautyRatio getBeautyRatio() {
        return beautyRatio;
    }

    public long getDroppedFrames() {
        return droppedFrames.get();
    }

    public boolean isReady() {
        return ready.get();
    }

    public int getOrientation() {
        return orientation;
    }

    public long getStreamStartTime() {
        return streamStartTime.get();
    }

    public boolean isCameraOpened() {
        return cameraOpened.get();
    }

    public boolean isPaused() {
        return paused.get();
    }

    public boolean isMuted() {
        return muted.get();
    }

    public boolean isAutoReconnect() {
        return autoReconnect.get();
    }

    public boolean isPreviewing() {
        return previewing.get();
    }

    public boolean isPushing() {
        return pushing.get();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean hasStreamer() {
        return streamer != null;
    }

    public KSYStreamer getStreamer() {
        return streamer;
    }

    public void setStreamStartTime(long time) {
        streamStartTime.set(time);
    }

    public void setDroppedFrames(long droppedFrames) {
        this.droppedFrames.set(droppedFrames);
    }

    public void setCameraOpened(boolean cameraOpened) {
        this.cameraOpened.set(cameraOpened);
    }

    public void setPaused(boolean paused) {
        this.paused.set(paused);
    }

    public void setMuted(boolean muted) {
        this.muted.set(muted);
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect.set(autoReconnect);
    }

    public void setPreviewing(boolean previewing) {
        this.previewing.set(previewing);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setReady(boolean ready) {
        this.ready.set(ready);
    }

    // OnErrorListener 实现
    @Override
    public void onError(int what, int msg1, int msg2) {
        // Stays null for every code except the four permission codes, and it is passed on to
        // onStreamError only in those cases.
        String error = null;
        // Every error clears the pushing flag whatever its code; only onInfo(0) sets it again.
        pushing.set(false);
        switch (what) {
            case -1003:
                Logger.info("live_tag", "视频编码失败");
                break;
            case -1004:
                Logger.info("live_tag", "视频编码器初始化失败");
                break;
            case -1011:
                Logger.info("live_tag", "音频编码失败");
                break;
            case -1008:
                Logger.info("live_tag", "音频编码初始化失败");
                break;
            case -2001:
                Logger.info("live_tag", "摄像头未知错误");
                error = "摄像头未知错误，请检查是否开启摄像头权限";
                ToastUtils2.showText(context, error);
                break;
            case -2002:
                Logger.info("live_tag", "打开摄像头失败");
                error = "打开摄像头失败，请检查是否开启摄像头权限";
                ToastUtils2.showText(context, error);
                break;
            case -2005:
                Logger.info("live_tag", "录音开启未知错误");
                error = "录音开启未知错误，请检查是否开启麦克风权限";
                ToastUtils2.showText(context, error);
                break;
            case -2003:
                Logger.info("live_tag", "录音开启失败");
                error = "录音开启失败，请检查是否开启麦克风权限";
                ToastUtils2.showText(context, error);
                break;
            case -2004:
                Logger.info("live_tag", "音频采集PTS差值超过：" + msg1 + "ms");
                break;
            case -2006:
                Logger.info("live_tag", "系统Camera服务进程退出");
                break;
            case -1009:
                Logger.info("live_tag", "URL域名解析失败");
                break;
            case -1010:
                Logger.info("live_tag", "向服务器推流失败");
                break;
            case -1006:
                Logger.info("live_tag", "网络连接失败");
                break;
            case -1007:
                Logger.info("live_tag", "网络连接断开");
                break;
            default: {
                Logger.info("live_tag", "onError() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
                break;
            }
        }

        // Permission failures go to onStreamError, a camera service exit to onCameraStopped, and
        // every other code, including encoder and network errors, goes to onPushFailed.
        switch (what) {
            case -2002://打开摄像头失败
            case -2005:// 录音开启未知错误
            case -2003:// 录音开启失败
            case -2001://摄像头未知错误
            {
                for (StreamEventListener listener : listeners) {
                    listener.onStreamError(what, error);
                }
                break;
            }
            case -2006: {
                // Goes through the singleton instead of this, and uses the streamer directly;
                // after reset() has nulled it this call would throw.
                LivePushManager.getInstance().getStreamer().stopCameraPreview();
                for (StreamEventListener listener : listeners) {
                    listener.onCameraStopped();
                }
                break;
            }
            default: {
                for (StreamEventListener listener : listeners) {
                    listener.onPushFailed();
                }
            }
        }
    }

    // OnInfoListener 实现
    @Override
    public void onInfo(int what, int msg1, int msg2) {
        switch (what) {
            case 0: {
                Logger.info("live_tag", "推流成功");
                pushing.set(true);
                for (StreamEventListener listener : listeners) {
                    listener.onPushSucceeded();
                }
                break;
            }
            case 3001: {
                Logger.info("live_tag", "网络状态不佳，当前帧发送时长：" + msg1 + "ms");
                break;
            }
            case 3002: {
                // msg1 is treated as bits per second, so 600000 is logged as 600 kbps; integer
                // division drops the remainder.
                Logger.info("live_tag", "码率上调：" + msg1 / 1000 + "kbps");
                break;
            }
            case 3003: {
                Logger.info("live_tag", "码率下调：" + msg1 / 1000 + "kpbs");
                break;
            }

            case 1000: {
                Logger.info("live_tag", "推流初始化完成");
                // initialized only becomes true through this callback and is cleared only by
                // reset().
                initialized = true;
                for (StreamEventListener listener : listeners) {
                    listener.onStreamInitialized();
                }
                break;
            }

            default: {
                Logger.info("live_tag", "OnInfo() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
                break;
            }
        }
    }

    // OnLogEventListener 实现
    @Override
    public void onLogEvent(StringBuilder singleLogContent) {
        Logger.info("live_tag", "onLogEvent() ：" + singleLogContent);
    }
}
