/*
 * Bridges web-page recording requests to AudioRecordManager and reports recording status and
 * results back through postResult. The audioType from each call picks the mode: 1 and 2 record
 * through the manager after an overlay-permission request, 3 lets the page drive start, stop,
 * upload and release step by step with status JSON sent back, and any other value opens
 * AudioRecordActivity and waits for its result. The per-instance recordUuid is set as the
 * manager's record key, so stop and back-press logic act only on a recording this handler started.
 * The constructor registers with EventBus and destory unregisters, so the two must stay paired.
 */
package app.bridge.media;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.ThirdCloudData;
import com.elnoren.mobile.live.voicelive.VoiceParams;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.voice.AudioRecordManager;
import app.voice.CurrentUser;
import app.webapp.speed.WebAppSpeedHelper;
import editor.holder.EditorPlaceholder;
import json.JsonParser;
import json.gson.GsonProvider;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_AUDIO_RECORD")
public class AudioRecordHandler extends BaseProtocol implements AudioRecordManager.RecordListener, CurrentUser.SyncListener {

    /**
     * Passed to startRecordFromFragment; onActivityResult matches it to learn whether overlay
     * permission was granted before the recording starts.
     */
    public static final int requestCodeOverlay = 41010;
    /**
     * Matches the AudioRecordActivity result in onActivityResult.
     */
    public int requestCodeRecord = 101;

    /**
     * Copied from the call's "from" key; 1 makes onActivityResult expect cloud data under
     * "resultData", and any other value makes it expect an attachment.
     */
    public int from = 0;
    /**
     * Recording mode from the last call; the listener callbacks and onBackPressed read it, so a
     * new call changes how an ongoing recording reports.
     */
    public int audioType = 0;
    public VoiceParams.FunConfig funConfig;
    /**
     * Set once the user has chosen to leave through the exit dialog, so the following back press
     * is not intercepted again.
     */
    public boolean exitConfirmed = false;
    /**
     * True from upload start until the attachment arrives or an error or cancel occurs; modes 1, 2
     * and 3 refuse new calls while it is set.
     */
    public boolean uploading = false;
    /**
     * Fixed for this handler's lifetime and used as the manager's record key, so stopIfSameKey
     * only stops recordings this handler began.
     */
    public String recordUuid = UUID.randomUUID().toString();
    /**
     * True when the call's needSyncUpload is 1; forwarded as the manager's paused flag and to
     * AudioRecordActivity.
     */
    public boolean needSyncUpload;

    public AudioRecordHandler(Activity activity, WebClient client) {
        super(activity, client);
        // Lets openRecordPage receive EditorPlaceholder events until destory unregisters.
        EventBus.getDefault()
                .register(this);
    }

    @Override
    public void onRecordStart() {
        if (audioType == 1) {
            AudioRecordManager.getInstance().showFloatView();
        }
        // In page-driven mode the start is reported as recordstatus 1 with elapsed whole seconds,
        // e.g. 12,750 ms gives recordTime 12.
        if(audioType == 3 && AudioRecordManager.getInstance() != null){
            postResult(buildStatusJson(1, AudioRecordManager.getInstance().getElapsedMillis()/1000L));
        }
    }

    @Override
    public void destory() {
        // Mode 2 skips the stop; other modes stop the recording only if it still carries this
        // handler's key.
        if(audioType != 2){
            AudioRecordManager.stopIfSameKey(recordUuid);
        }
        CurrentUser.getInstance()
                .stopSync();
        EventBus.getDefault()
                .unregister(this);
        super.destory();
    }

    @Override
    public void onUploadStart2() {
        uploading = true;
        // Mode 2 uploads without a toast.
        if (audioType != 2) {
            ToastUtils2.showText(activity, "录音上传中.....");
        }
    }

    @Override
    public void onRecordCancel() {
        uploading = false;
        AudioRecordManager.stopIfSameKey(recordUuid);
    }

    @Override
    public void onClose() {
        // Zero for both arguments suppresses the transition animation when the page closes.
        activity.overridePendingTransition(0, 0);
        super.onClose();
    }

    public String timestamp() {
        return "" + System.currentTimeMillis();
    }

    public void showExitConfirmDialog() {
        // Mode 3 asks whether to upload, while other modes warn that leaving loses the recording
        // for good.
        String hint = audioType == 3 ? "是否上传录音" : "退出后录音将丢失，且无法恢复哦";
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageText(hint);
        dialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // In mode 3, cancel leaves without uploading; in other modes, cancel does nothing
                // here.
                if (audioType == 3) {
                    exitConfirmed = true;
                    activity.finish();
                }
            }
        })
                .setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // In mode 3, confirm uploads and stays on the page; elsewhere, confirm
                        // marks the exit confirmed and finishes the activity.
                        if (audioType == 3) {
                            AudioRecordManager.getInstance()
                                    .stopAndUpload();
                        } else {
                            exitConfirmed = true;
                            activity.finish();
                        }
                    }
                });
        dialog.show();
    }

    @Subscribe
    public void openRecordPage(EditorPlaceholder p) {
        // Only modes outside 1 to 3 react to the event, by opening the record screen with the last
        // call's settings.
        switch (audioType){
            case 1:
            case 2:
            case 3:
                break;
            default:
                startRecordActivity(from, needSyncUpload);
                break;
        }
    }

    @Override
    public void onStopRecord() {
        // Mode 3 reports a stop as recordstatus 2 with elapsed seconds.
        if(audioType == 3 && AudioRecordManager.getInstance() != null){
            postResult(buildStatusJson(2, AudioRecordManager.getInstance().getElapsedMillis()/1000L));
        }
    }

    @Override
    public void onCall(String json) {
        try {
            if (StringUtils3.isEmpty(json)) {
                return;
            }
            JSONObject recordParam = new JSONObject(json);
            // Each call overwrites from, audioType and needSyncUpload, which later callbacks read.
            from = recordParam.optInt("from", 0);
            audioType = recordParam.optInt("audioType", 0);
            int closeAudio = recordParam.optInt("closeAudio", 0);
            needSyncUpload = recordParam.optInt("needSyncUpload", 0) == 1;
            WebAppSpeedHelper.getInstance().saveSpeedClass(activity, "");
            // Mode 2 always installs this handler as the sync listener; with closeAudio 1 it only
            // starts syncing and records nothing.
            if (audioType == 2) {
                CurrentUser.getInstance()
                        .setSyncListener(this);
                if (closeAudio == 1) {
                    CurrentUser.getInstance()
                            .startSync();
                    return;
                }
            }
            // When canStartRecord returns true, the request ends here without any reply.
            if (AudioRecordManager.canStartRecord(activity, recordUuid)) {
                return;
            }
            if (audioType == 1 || audioType == 2) {
                // A pending upload blocks a new recording.
                if (uploading) {
                    ToastUtils2.showText(activity, "有录音正在上传，请稍后再试");
                    return;
                }
                // The manager is created here on first use and then reused through getInstance.
                if (AudioRecordManager.getInstance() == null) {
                    AudioRecordManager.newInstance(activity);
                }
                AudioRecordManager.getInstance()
                        .setRecordKey(recordUuid);
                AudioRecordManager.getInstance()
                        .setPausedFlag(needSyncUpload);
                // Mode 2 registers no record listener here. The current user id is handed to the
                // manager as record id before setUserId replaces it with a timestamp, and that
                // order matters because the old id would otherwise be lost.
                if (audioType == 2) {
                    funConfig = GsonProvider.fromJson(recordParam.optString("funConfig"), VoiceParams.FunConfig.class);
                    AudioRecordManager.getInstance()
                            .setRecordId(CurrentUser.getInstance()
                                    .getUserId());
                    AudioRecordManager.getInstance()
                            .setFinishing(true);
                    CurrentUser.getInstance()
                            .setUserId(timestamp());
                    CurrentUser.getInstance()
                            .setFunConfig(recordParam.optString("funConfig"));
                } else {
                    AudioRecordManager.getInstance()
                            .setListener(this);
                }
                AudioRecordManager.getInstance()
                        .setRecordMode(audioType);
                // Recording starts only when the state is neither 1 nor 4, the two states
                // onProgress reports as statuses 1 and 2, so a repeat call does not restart it.
                if (AudioRecordManager.getInstance()
                        .getRecordState() != 1 && AudioRecordManager.getInstance()
                        .getRecordState() != 4) {
                    AudioRecordManager.getInstance().startRecordFromFragment(fragment, requestCodeOverlay);
                }
                return;
            } else if (audioType == 3) {
                if (uploading) {
                    ToastUtils2.showText(activity, "有录音正在上传，请稍后再试");
                    return;
                }
                // recordstatus selects one step: 1 starts, 2 stops, 3 stops and uploads, and 4
                // stops if the state is 1, then releases and reports status 4. Zero, negative or
                // missing values start like 1 but without the state-1 guard, and values above 4 do
                // nothing.
                int recordstatus = recordParam.optInt("recordstatus", 0);
                if(recordstatus >= 1) {
                    switch (recordstatus) {
                        case 1:
                            if (AudioRecordManager.getInstance() == null) {
                                AudioRecordManager.newInstance(activity);
                            } else if (AudioRecordManager.getInstance().getRecordState() == 1) {
                                return;
                            }
                            AudioRecordManager.getInstance()
                                    .setRecordKey(recordUuid);
                            AudioRecordManager.getInstance()
                                    .setPausedFlag(needSyncUpload);
                            AudioRecordManager.getInstance()
                                    .setListener(this);
                            AudioRecordManager.getInstance()
                                    .setRecordMode(audioType);
                            AudioRecordManager.getInstance().startRecordFromFragment(fragment, requestCodeOverlay);
                            break;
                        case 2:
                            // Stop applies only to a recording in state 1.
                            if (AudioRecordManager.getInstance() == null || AudioRecordManager.getInstance()
                                    .getRecordState() != 1) {
                                return;
                            }
                            AudioRecordManager.getInstance().stopRecording();
                            break;
                        case 3:
                            if (AudioRecordManager.getInstance() == null) {
                                return;
                            }
                            AudioRecordManager.getInstance().stopAndUpload();
                            break;
                        case 4:
                            if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance()
                                    .getRecordState() == 1) {
                                AudioRecordManager.getInstance().stopRecording();
                            }
                            AudioRecordManager.releaseInstance();
                            // Reported with time 0 because the manager has just been released.
                            postResult(buildStatusJson(4, 0L));
                            break;
                    }
                } else {
                    if (AudioRecordManager.getInstance() == null) {
                        AudioRecordManager.newInstance(activity);
                    }
                    AudioRecordManager.getInstance()
                            .setRecordKey(recordUuid);
                    AudioRecordManager.getInstance()
                            .setPausedFlag(needSyncUpload);
                    AudioRecordManager.getInstance()
                            .setListener(this);
                    AudioRecordManager.getInstance()
                            .setRecordMode(audioType);
                    AudioRecordManager.getInstance().startRecordFromFragment(fragment, requestCodeOverlay);
                }
                return;
            }
            // Modes other than 1, 2 and 3 record in AudioRecordActivity.
            startRecordActivity(from, needSyncUpload);
        } catch (JSONException e) {
            // Malformed JSON is printed, and the call ends with no reply.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Intercepts back only in modes 1 and 3, when this handler's key owns the manager, its
        // state is 1 or 4, and the user has not yet confirmed leaving. It returns false after
        // showing the dialog and true otherwise.
        if ((audioType == 1 || audioType == 3) && AudioRecordManager.getInstance() != null && StringUtils3.isEqual(recordUuid, AudioRecordManager.getRecordKey()) && (AudioRecordManager.getInstance()
                .getRecordState() == 1 || AudioRecordManager.getInstance()
                .getRecordState() == 4) && !exitConfirmed) {
            showExitConfirmDialog();
            return false;
        }
        return true;
    }

    @Override
    public void sendResult(String json) {
        postResult(json);
    }

    private void startRecordActivity(int from, boolean needSyncUpload) {
        Intent intent = new Intent(activity, AudioRecordActivity.class);
        Bundle args = new Bundle();
        args.putInt("from", from);
        // audioType is read from the field, so it reflects the last call.
        args.putInt("audioType", audioType);
        args.putString("record_uuid", recordUuid);
        args.putBoolean("needSyncUpload", needSyncUpload);
        intent.putExtras(args);
        getHostFragment().startActivityForResult(intent, requestCodeRecord);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // from decides the result shape: 1 expects a ThirdCloudData under "resultData" in the
        // extras, and other values expect an Attachment under "attachment", which is posted as
        // JSON.
        if (requestCode == requestCodeRecord && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            if (from == 1) {
                Bundle args = data.getExtras();
                if (args == null) {
                    return;
                }
                ThirdCloudData cloudData = args.getParcelable("resultData");
                if (cloudData != null) {
                    sendCloudResult(cloudData);
                }
            } else {
                Attachment attachment = data.getParcelableExtra("attachment");
                if (attachment != null) {
                    postResult(JsonParser.getInstance().toJson(attachment));
                }
            }
        } else if (requestCode == requestCodeOverlay && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M or later, a granted overlay permission starts the recording. Otherwise the
            // manager is released unless a record file already exists, and a toast reports the
            // refusal.
            if (Settings.canDrawOverlays(getActivity())) {
                AudioRecordManager.getInstance().startRecordNow();
            } else {
                if (!AudioRecordManager.hasRecordFile()) {
                    AudioRecordManager.releaseInstance();
                }
                Toast.makeText(getActivity(), activity.getString(R.string.alert_window_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void sendCloudResult(ThirdCloudData data) {
        try {
            JSONObject json = new JSONObject();
            // The page receives html, size and duration taken from the cloud result.
            json.put("html", data.getHtml());
            json.put("size", data.getSize());
            json.put("duration", data.getDuration());
            postResult(json.toString());
        } catch (Exception ignore) {
        }
    }

    /**
     * Builds an object with recordstatus set to what and recordTime set to time. Callers pass
     * seconds, e.g. what 2 and 95 give recordstatus 2 and recordTime 95.
     */
    private String buildStatusJson(int what, long time){
        JSONObject record = new JSONObject();
        try {
            record.put("recordstatus", what);
            record.put("recordTime", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return record.toString();
    }

    @Override
    public void onProgress(long time) {
        if(AudioRecordManager.getInstance() != null) {
            // Maps manager state 1 to status 1, state 4 to status 2 and any other state to 0, with
            // time cut from milliseconds to whole seconds, e.g. 4,999 ms is sent as 4.
            int status = 0;
            if(AudioRecordManager.getInstance().getRecordState() == 1){
                status = 1;
            } else if(AudioRecordManager.getInstance().getRecordState() == 4){
                status = 2;
            }
            postResult(buildStatusJson(status, time/1000L));
        }
    }

    @Override
    public void onAttachmentReady(Attachment attachment) {
        // The recording is stopped if it is still this handler's, and the upload flag is cleared
        // before the result is posted; mode 2 posts nothing.
        AudioRecordManager.stopIfSameKey(recordUuid);
        uploading = false;
        if (attachment != null) {
            String attachmentJson = JsonParser.getInstance().toJson(attachment);
            if (audioType != 2) {
                postResult(attachmentJson);
            }
        }
    }

    @Override
    public void onRecordError() {
        // Clearing the flag lets later calls start a new recording.
        uploading = false;
        AudioRecordManager.stopIfSameKey(recordUuid);
    }

    @Override
    public void onRecordStop() {

    }

    @Override
    public void onRecordPause() {

    }

    @Override
    public void onRecordResume() {

    }

    @Override
    public void onRecordReset() {

    }

    @Override
    public void onShowFloat() {

    }
}
