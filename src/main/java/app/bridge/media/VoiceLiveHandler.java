/*
 * Starts, stops or plays a voice live on request from a web page. onCall drops the call when the
 * JSON is empty, the activity is finishing, a cloud live flag is on, a recording is running or the
 * JSON does not parse. It then sends AudioLiveType 1 to the push path and type 2 to playback and
 * ignores other types. The push path works through the VoiceFloatWindow singleton after overlay
 * and microphone permissions, and push state changes go back to the page as callbacks under
 * protocolName. Playback goes through the LivePlayer singleton, and destory releases the floating
 * window.
 */
package app.bridge.media;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.voicelive.VoiceParams;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.iclass.sync.ClassLogSync;
import app.live.player.PuidFlagStore;
import app.live.player2.LivePlayer;
import app.live.player2.ProgressListener;
import app.live.player2.VoiceFloatWindow;
import app.net.http2.StringUtils3;
import app.util2.OverlayPermission;
import app.voice.AudioRecordManager;
import app.webapp.speed.WebAppSpeedHelper;
import app.widget.ToastUtils2;
import com.tbruyelle.rxpermissions2.RxPermissions;
import json.JsonParser;

@Protocol(name = "CLIENT_CONTROL_VOICE_LIVE")
public class VoiceLiveHandler extends BaseProtocol {

    public static final int requestCodeVoiceLive = 16535;

    /**
     * Cast to FragmentActivity in the constructor, so the handler can only be built with a
     * FragmentActivity; any other Activity fails with a ClassCastException there.
     */
    public Activity activity;

    public RxPermissions permissionRequester;
    /**
     * Starts empty and holds the last URL passed to LivePlayer, which startPlayback compares to
     * drop repeats.
     */
    public String playUrl = "";

    public VoiceLiveHandler(Activity activity, WebClient client) {
        super(activity, client);
        this.activity = activity;
        permissionRequester = new RxPermissions((FragmentActivity) this.activity);
        protocolName = "CLIENT_CONTROL_VOICE_LIVE";
    }

    // Reports push status changes back to the page.
    private void registerPushListener() {
        VoiceFloatWindow.getInstance(activity).setListener(new ProgressListener() {
            @Override
            public void onStateChanged(int state) {
                if (client != null) {
                    // Built by string concatenation, so state 2 is sent as {"pushStatus":2}.
                    String params = "{\"pushStatus\":" + state + "}";
                    client.sendCallback(protocolName, params);
                }
            }
        });
    }

    @Override
    public void destory() {
        super.destory();
        VoiceFloatWindow.getInstance(activity).release();
    }

    private void handleVoiceLive(VoiceParams params) {
        // Status "0" closes the window at once, with no permission check.
        if ("0".equals(params.getStatus())) {
            VoiceFloatWindow.getInstance(activity).dismiss();
            return;
        }
        // The live id is set before any permission step, so the window has it on each path below.
        VoiceFloatWindow.getInstance(activity).setLiveId(params.getLiveId());
        if (OverlayPermission.canDrawOverlays(activity)) {
            permissionRequester
                    .request(Manifest.permission.RECORD_AUDIO)
                    .subscribe(granted -> {
                        if (granted) {
                            if ("1".equals(params.getStatus())) {
                                if (params.getFunConfigs() != null) {
                                    ClassLogSync.getInstance().setUniqueId(params.getFunConfigs().getIclassuid());
                                }
                                if (params.getFunConfigs() != null && params.getFunConfigs().getFunTag() == 1) {
                                    ClassLogSync.getInstance()
                                            .saveLog(activity, ClassLogSync.buildDataLog(params.getFunConfig()));
                                }
                                ToastUtils2.showToast(activity, R.string.vl_start_voice_live);
                                VoiceFloatWindow.getInstance(activity).show(params);
                                // The push listener is attached only after the window is shown, so
                                // state changes are reported for a started push.
                                registerPushListener();
                            }
                        } else {
                            // When the microphone is refused, the window still gets the params
                            // through fetchStream and is then released before the user is told.
                            VoiceFloatWindow.getInstance(activity).fetchStream(params);
                            VoiceFloatWindow.getInstance(activity).release();
                            ToastUtils2.showMessage(activity, R.string.public_permission_record_audio);
                        }
                    });
            // Returning here skips the overlay request below, which is needed only when overlay
            // permission is missing.
            return;
        } else {
            VoiceFloatWindow.getInstance(activity).fetchStream(params);
            VoiceFloatWindow.getInstance(activity).release();
        }
        // Asks for overlay permission, but the voice live is not retried here once it is granted.
        OverlayPermission.requestOverlayPermission(activity);
    }

    @Override
    public void onCall(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        if (PuidFlagStore.getEnabledFlag()) {
            //正在云直播
            ToastUtils2.showMessage(activity, R.string.vl_is_living);
            return;
        }
        if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == 1) {
            //正在录音
            ToastUtils2.showMessage(activity, R.string.vl_is_recording);
            return;
        }
        VoiceParams params = JsonParser.getInstance().fromJson(json, VoiceParams.class);
        if (params == null) {
            return;
        }

        WebAppSpeedHelper.getInstance().saveSpeedClass(activity, "");
        // Types other than 1 and 2 are dropped without any reply to the page.
        if (1 == params.getAudioLiveType()) {
            handleVoiceLive(params);
        } else if (2 == params.getAudioLiveType()) {
            startPlayback(params);
        }
    }

    private void startPlayback(VoiceParams params) {
        // Repeating the same URL is ignored so playback is not restarted.
        if (playUrl != null && playUrl.equals(params.getPlayUrl())) {
            return;
        }
        playUrl = params.getPlayUrl();
        // The player is set up with the live id again each time a new URL arrives, and only then
        // plays it.
        LivePlayer.getInstance()
                .initialize(activity, params.getLiveId());
        LivePlayer.getInstance()
                .play(playUrl);
    }

}
