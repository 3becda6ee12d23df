/*
 * Shows a draggable floating ball that pushes an audio-only live stream, runs a looping animation
 * once bound, and displays how long the push has been running. bindParams supplies the push
 * address and starts the streamer. The first successful push starts a one-second timer that
 * reposts itself. Errors either schedule a restart three seconds later or, for camera and recorder
 * failures, leave the stream stopped. Touch moves the hosting window within the display, a tap
 * opens the voice page with the same parameters, and release cancels pending work, frees the
 * streamer and sends a status update.
 */
package app.live.player2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.voicelive.VoiceActivity;
import com.elnoren.mobile.live.voicelive.VoiceParams;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;

import app.log.Logger;
import app.network.ApiClients;
import app.speech.ScreenUtils;
import app.iclass.sync.ClassLogSync;
import course.api.LiveApi;
import app.course.api.FloatLayoutManager;
import app.live.player.PuidFlagStore;
import e.g.u.b1.livemodel.StreamStartedEvent;
import app.widget.ToastUtils2;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Registers itself as the streamer's info, error and log listener in initStreamer, so all
 * streaming callbacks arrive in the methods below.
 */
public class VoiceRecordBall extends LinearLayout implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener, StatsLogReport.OnLogEventListener {
    public final String TAG = VoiceRecordBall.class.getSimpleName();
    public static final String VOICE_PARAMS_KEY = "voice_params";
    public ImageView icon;
    public TextView timeText;
    public KSYStreamer streamer;
    /**
     * Held as a single instance so removeCallbacks in release and handleStreamError cancels
     * exactly the restart that was posted.
     */
    public final StartRunnable startRunnable = new StartRunnable();
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public VoiceParams params;
    /**
     * Set on the first successful push so later success callbacks neither restart the timer nor
     * reset startTime.
     */
    public boolean recording = false;
    /**
     * Base for the elapsed-time display, taken from elapsedRealtime so wall-clock changes do not
     * affect it.
     */
    public long startTime = 0l;
    /**
     * Single instance for the same reason as startRunnable: cancelTimer can remove the pending
     * tick.
     */
    public final TimerRunnable timerRunnable = new TimerRunnable();
    public AnimationDrawable animation;
    /**
     * Largest allowed window x and y, recomputed on each move as display size minus this view's
     * size.
     */
    public float maxX = 0;
    public float maxY = 0;
    public float rawX, rawY;
    /**
     * Touch point inside the view at ACTION_DOWN; subtracting it from the raw position keeps the
     * same spot of the ball under the finger while dragging.
     */
    public float downX, downY;
    /**
     * Screen position at ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    public float downRawX, downRawY;
    public ProgressListener listener;

    public VoiceRecordBall(Context context) {
        super(context);
        initialize();
    }

    public VoiceRecordBall(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public VoiceRecordBall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * The streamer is created during construction so it already exists when bindParams calls
     * startStreaming.
     */
    private void initialize() {
        inflateView();
        initStreamer();
    }

    private void inflateView() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        inflate(getContext(), R.layout.voice_recording_ball, this);
        icon = findViewById(R.id.iv);
        timeText = findViewById(com.fanzhou.R.id.tvTime);
        timeText.setText("00:00");
    }

    /**
     * params must be assigned before startStreaming, which reads the push URL from it. The
     * background animation is set to loop and started after the stream has been requested.
     */
    public void bindParams(VoiceParams params) {
        this.params = params;
        startStreaming();
        icon.setBackgroundResource(R.drawable.voice_record_ball_anim);
        animation = (AnimationDrawable) icon.getBackground();
        animation.setOneShot(false);
        animation.start();
    }

    public void setWindowLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    /**
     * Builds the streamer only once, since the null check makes repeated calls do nothing. It is
     * configured for audio only with the camera preview stopped, and this view receives its info,
     * error and log callbacks.
     */
    public void initStreamer() {
        if (streamer == null) {
            streamer = new KSYStreamer(getContext());
            streamer.setPreviewResolution(480, 0);
            streamer.setTargetResolution(480, 0);
            streamer.setPreviewFps(15.0F);
            streamer.setTargetFps(15.0F);
            streamer.setVideoKBitrate(400, 600, 200);
            streamer.getImgTexFilterMgt().setFilter(streamer.getGLRender(), 0);
            streamer.setAudioSampleRate(44100);
            streamer.setAudioKBitrate(48);
            streamer.setFrontCameraMirror(false);
            streamer.setEncodeMethod(3);
            streamer.setEnableStreamStatModule(true);
            streamer.setAudioEncodeProfile(1);
            streamer.setAudioOnly(true);
            streamer.stopCameraPreview();
            streamer.setOnInfoListener(this);
            streamer.setOnErrorListener(this);
            streamer.setOnLogEventListener(this);
        }
    }

    /**
     * Order matters. The pending restart is removed first so it cannot restart a stream after
     * teardown, and stopRecording stops the stream and the timer. The streamer is then released
     * and nulled so later start or stop calls do nothing, and a status update is sent.
     */
    public void release() {
        removeCallbacks(startRunnable);
        stopRecording();
        if (streamer != null) {
            streamer.release();
            streamer = null;
        }
        reportVoiceStatus();
        if (animation != null) {
            animation.stop();
        }
    }

    private void stopStreamer() {
        if (streamer != null) {
            streamer.stopStream();
        }
    }

    /**
     * Retry path: it logs a start entry when the fun tag is 1, shows an error toast, stops the
     * stream and posts a restart in 3000 ms. Removing the previous restart first keeps at most one
     * pending, so repeated errors push the retry back instead of stacking attempts.
     */
    private void handleStreamError() {
        if (params != null && params.getFunConfigs() != null && params.getFunConfigs().getFunTag() == 1) {
            ClassLogSync.getInstance().saveLog(getContext(), buildStartLogJson());
        }
        ToastUtils2.showToast(getContext(), R.string.vl_error);
        stopStreamer();
        removeCallbacks(startRunnable);
        postDelayed(startRunnable, 3000);
    }

    /**
     * Has no effect once release has nulled the streamer, so a late restart does nothing. The
     * enabled flag and the started event are set when the stream is requested, before the streamer
     * reports success through onInfo.
     */
    private void startStreaming() {
        if (streamer != null) {
            streamer.setUrl(params.getPushUrl());
            streamer.startStream();
            PuidFlagStore.setEnabledFlag(true);
            EventBus.getDefault().post(new StreamStartedEvent());
            ToastUtils2.showToast(getContext(), R.string.vl_ready);
        }
    }

    /**
     * Formats the time since startTime in a zero-offset zone so the millisecond count reads as a
     * duration. For example, 65,000 ms shows 01:05, while 3,725,000 ms passes the one-hour mark
     * and shows 1:02:05. It reposts itself every second until cancelTimer removes it.
     */
    private void updateTimer() {
        long time = SystemClock.elapsedRealtime() - startTime;
        SimpleDateFormat sdf = null;
        if (time >= 3600000) {
            sdf = new SimpleDateFormat("H:mm:ss");
        } else {
            sdf = new SimpleDateFormat("mm:ss");
        }
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String hms = sdf.format(time);
        timeText.setText(hms);
        postDelayed(timerRunnable, 1000);
    }

    /**
     * Stops the push, clears the enabled flag, writes a stop log entry only when the fun tag is 1,
     * and cancels the timer; the time text keeps its last value.
     */
    private void stopRecording() {
        if (streamer != null) {
            streamer.stopStream();
            PuidFlagStore.setEnabledFlag(false);
        }
        if (params != null && params.getFunConfigs() != null && params.getFunConfigs().getFunTag() == 1) {
            ClassLogSync.getInstance().saveLog(getContext(), buildStopLogJson());
        }
        cancelTimer();
    }

    private void cancelTimer() {
        removeCallbacks(timerRunnable);
    }

    public void clearListener() {
        this.listener = null;
    }

    @Override
    public void onError(int what, int msg1, int msg2) {
        if (listener != null) {
            listener.onStateChanged(2);
        }
        switch (what) {
            case -1009://URL域名解析失败
                Logger.error(TAG, "URL域名解析失败");
                break;
            case -1006://网络连接失败
                Logger.error(TAG, "网络连接失败");
                break;
            case -1010://向服务器推流失败
                Logger.error(TAG, "向服务器推流失败");
                break;
            case -1007://网络连接断开
                Logger.error(TAG, "网络连接断开");
                break;
            case -1004://视频编码器初始化失败
                Logger.error(TAG, "视频编码器初始化失败");
                break;
            case -1003://视频编码失败
                Logger.error(TAG, "视频编码失败");
                break;
            case -1008://音频编码初始化失败
                Logger.error(TAG, "音频编码初始化失败");
                break;
            case -1011://音频编码失败
                Logger.error(TAG, "音频编码失败");
                break;
            case -2003://录音开启失败
                Logger.error(TAG, "录音开启失败");
                ToastUtils2.showMessage(getContext(), "录音开启失败，请检查是否开启麦克风权限");
                break;
            case -2005://录音开启未知错误
                Logger.error(TAG, "录音开启未知错误");
                ToastUtils2.showMessage(getContext(), "录音开启未知错误，请检查是否开启麦克风权限");
                break;
            case -2004://音频采集PTS差值超过
                Logger.error(TAG, "音频采集PTS差值超过：" + msg1 + "ms");
                break;
            case -2006://系统Camera服务进程退出
                Logger.error(TAG, "系统Camera服务进程退出");
                break;
            case -2002://打开摄像头失败
                Logger.error(TAG, "打开摄像头失败");
                ToastUtils2.showMessage(getContext(), "打开摄像头失败，请检查是否开启摄像头权限");
                break;
            case -2001://摄像头未知错误
                Logger.error(TAG, "摄像头未知错误");
                ToastUtils2.showMessage(getContext(), "摄像头未知错误，请检查是否开启摄像头权限");
                break;
            // Codes not listed above are logged with all three values and fall into the retry
            // branch below.
            default:
                Logger.error(TAG, "onError() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
                break;
        }
        // camera and recorder errors are not retried
        switch (what) {
            case -2006:
            case -2002:
            case -2003:
            case -2005:
            case -2001:
                break;
            default:
                handleStreamError();
                break;
        }
    }

    @Override
    public void onInfo(int what, int msg1, int msg2) {
        // Only code 0 changes state; every other code is only logged.
        switch (what) {
            case 3001:
                Logger.error(TAG, "网络状态不佳，当前帧发送时长：" + msg1 + "ms");
                break;
            case 3002:
                // msg1 is divided by 1000 before logging, so 600000 is written as 600.
                Logger.error(TAG, "码率上调：" + (msg1 / 1000) + "kbps");
                break;
            case 3003:
                Logger.error(TAG, "码率下调：" + (msg1 / 1000) + "kpbs");
                break;
            case 0://推流成功
                Logger.error(TAG, "推流成功");
                // Exactly one record log entry is saved per success. This branch covers later
                // successes, such as after a retry; the next covers the first one, which also
                // marks recording and starts the timer from now.
                if (recording) {
                    ClassLogSync.getInstance().saveLog(getContext(), buildRecordLogJson());
                }
                if (!recording) {
                    recording = true;
                    startTime = SystemClock.elapsedRealtime();
                    ClassLogSync.getInstance().saveLog(getContext(), buildRecordLogJson());
                    updateTimer();
                }
                if (listener != null) {
                    listener.onStateChanged(1);
                }
                break;
            case 1000://推流初始化完成
                Logger.error(TAG, "推流初始化完成");
                break;
            default:
                Logger.error(TAG, "OnInfo() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
                break;
        }
    }

    @Override
    public void onLogEvent(StringBuilder stringBuilder) {
        Logger.error(TAG, "onLogEvent() ：" + stringBuilder);
    }

    /**
     * Restart task posted by handleStreamError; it reuses the params already bound.
     */
    private class StartRunnable implements Runnable {
        @Override
        public void run() {
            startStreaming();
        }
    }

    /**
     * Tick task that updateTimer posts to call itself again a second later.
     */
    private class TimerRunnable implements Runnable {
        @Override
        public void run() {
            updateTimer();
        }
    }

    /**
     * Builds the record entry: an outer object with type 2 whose data field holds the inner object
     * serialized to a string, with logType 1. A JSON failure is printed, and the outer object is
     * returned as far as it was filled.
     */
    private String buildRecordLogJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 2);
            JSONObject dataObj = new JSONObject();
            dataObj.put("liveId", params.getLiveId());
            dataObj.put("streamName", params.getStreamName());
            dataObj.put("vdoid", params.getVdoid());
            dataObj.put("logType", 1);
            dataObj.put("mp4Url", params.getMp4Url());
            jsonObject.put("data", dataObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Same shape as the record entry but with logType 0, written when recording stops.
     */
    private String buildStopLogJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 2);
            JSONObject dataObj = new JSONObject();
            dataObj.put("liveId", params.getLiveId());
            dataObj.put("streamName", params.getStreamName());
            dataObj.put("mp4Url", params.getMp4Url());
            dataObj.put("vdoid", params.getVdoid());
            dataObj.put("logType", 0);
            jsonObject.put("data", dataObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Start entry written on stream errors, marked with logType 2.
     */
    private String buildStartLogJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 2);
            JSONObject dataObj = new JSONObject();
            dataObj.put("liveId", params.getLiveId());
            dataObj.put("streamName", params.getStreamName());
            dataObj.put("vdoid", params.getVdoid());
            dataObj.put("mp4Url", params.getMp4Url());
            dataObj.put("logType", 2);
            jsonObject.put("data", dataObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends a status update keyed by stream name and video id; both callbacks are empty, so a
     * failure is neither retried nor shown.
     */
    private void reportVoiceStatus() {
        LiveApi liveApi = ApiClients.createRequest("https://media-server.example/").create(LiveApi.class);
        liveApi.updateLiveStatus(params.getStreamName(), params.getVdoid(), 4, 0).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = event.getX();
                downY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                updateWindowPosition();
                break;
            }
            case MotionEvent.ACTION_UP: {
                downX = 0;
                downY = 0;
                // Stores the ball's final window position and a 72 dp size under the float-window
                // slot. This reads layoutParams, so setWindowLayoutParams must have been called
                // before the first touch ends.
                FloatLayoutManager.getInstance().putSlot(VoiceFloatWindow.class.getName(), new FloatLayoutManager.Slot()
                        .setSize(ScreenUtils.dpToPx(getContext(), 72.0F))
                        .setPosX(layoutParams.x)
                        .setPosY(layoutParams.y));
                // a tap without movement opens the voice page
                if (Math.abs(rawX - downRawX) < 3 && Math.abs(rawY - downRawY) < 3) {
                    // The tap needs movement under 3 pixels on both axes. The new-task flag lets
                    // the page start from a context that is not an activity.
                    Intent intent = new Intent(getContext(), VoiceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("voiceParams", params);
                    getContext().startActivity(intent);
                }
                break;
            }
        }
        return true;
    }

    /**
     * Places the window's top-left corner at the finger position minus the down offset, clamped to
     * the display. With a 1080-pixel-wide display and a 216-pixel view, maxX is 864, so rawX 1000
     * with downX 50 gives 950, which is clamped to 864. Nothing happens before layout params are
     * set.
     */
    private void updateWindowPosition() {
        if (layoutParams != null) {
            maxX = windowManager.getDefaultDisplay().getWidth() - getWidth();
            maxY = windowManager.getDefaultDisplay().getHeight() - getHeight();
            float currentX = rawX - downX;
            float currentY = rawY - downY;
            // Gravity is forced to top-left so x and y are measured from the screen's top-left
            // corner.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            currentX = currentX < 0 ? 0 : currentX;
            currentY = currentY < 0 ? 0 : currentY;
            currentX = currentX > maxX ? maxX : currentX;
            currentY = currentY > maxY ? maxY : currentY;
            layoutParams.x = (int) currentX;
            layoutParams.y = (int) currentY;
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    /**
     * The listener receives onStateChanged from onError and onInfo; clearListener removes it.
     */
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }
}
