/*
 * Shows the voice-recording screen and turns taps, overlay-permission results and bus events into
 * calls on the shared AudioRecordManager singleton. The fragment registers itself as that
 * manager's listener, and every manager callback ends in refreshView, which redraws the buttons,
 * timer and wave animation from the manager's current record state. Arguments read in
 * onActivityCreated decide the flow: an immediate or type-1 recording starts at once, and source 1
 * uploads the recorded file through the attachment manager and closes the activity with the upload
 * result. All other sources hand uploading to the manager. Events reach it through EventBus
 * between onActivityCreated and onDestroy, and the owner is told of progress through
 * RecordCallback.
 */
package app.core.editor.record;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.ThirdCloudData;
import com.elnoren.mobile.attachment.view.widget.VoicePlayProgressView;
import com.fanzhou.loader.Result;

import app.base.util.ViewFinder;
import app.cloud.upload.UploadListener;
import app.note.event.DirectUploadEvent;
import app.player.session.PlaybackFlag;
import app.base.BaseFragment;
import app.net.http2.StringUtils3;
import app.registry.ServiceRegistry;
import app.voice.AudioRecordManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VoiceRecordFragment extends BaseFragment
        implements View.OnClickListener,
        AudioRecordManager.RecordListener {

    /**
     * Request codes for the overlay-permission screen; onActivityResult uses them to route the
     * answer to handleUploadOverlayResult or handleOverlayResult.
     */
    public static final int REQUEST_OVERLAY_UPLOAD = 41010;
    public static final int REQUEST_OVERLAY_RECORD = 41009;

    public VoicePlayProgressView progressView;
    public TextView timeText;
    public TextView remindText;
    public TextView noticeText;
    public Button cancelButton, okButton;
    public View bottomLayout;
    public View timeLayout;
    public ImageView leftWave;
    public ImageView rightWave;
    public AnimationDrawable leftAnim, rightAnim;
    /**
     * Set from the arguments; once true, the float view is shown after recording starts, and then
     * the flag is cleared so it is shown only once.
     */
    public boolean immediate = false;
    public String title;
    /**
     * Key that scopes the manager's recording; onActivityCreated replaces a missing or empty value
     * with a random UUID, so it is non-empty after that.
     */
    public String recordUuid;//当前音频文件唯一Id
    public int audioType;//语音类型
    public RecordCallback callback;
    public boolean autoFinish = false;
    public boolean needSyncUpload;//是否需要同步上传

    /**
     * Shared formatter whose pattern formatTime switches on each call; onActivityCreated sets it
     * to the GMT+00:00 zone so an elapsed-millis value formats as a duration, not as a local clock
     * time.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");
    /**
     * Read from the "from" argument; the value 1 makes the OK button and DirectUploadEvent upload
     * the local file through handleFile instead of asking the manager to upload.
     */
    public int source;//区分录音来源


    //来源是1的时候，临时缓存文件上传
    private void handleFile(File file) {
        // A null file, such as an empty uniteAndSave result, is dropped silently and no upload or
        // finish follows.
        if (null != file) {
            List<String> singlePath = new ArrayList<>();
            singlePath.add(file.getAbsolutePath());
            uploadFiles(singlePath);
        }
    }

    // 批量上传本地附件
    private void uploadFiles(List<String> pathList) {
        if (null == pathList || pathList.isEmpty()) {
            return;
        }
        // The upload result decides how the hosting activity finishes; start and progress updates
        // are ignored.
        ServiceRegistry.getAttachmentManager().uploadFiles(pathList, new UploadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress, int maxProgress) {
            }

            @Override
            public void onResult(Result result) {
                // The elapsed time is read before releaseInstance so it can fill in a missing
                // duration; the null check covers a manager that was already released.
                long lastTime = 0l;
                if (AudioRecordManager.getInstance() != null) {
                    lastTime = AudioRecordManager.getInstance().getElapsedMillis();
                }
                AudioRecordManager.releaseInstance();
                // Once the activity is finishing, the result is neither set nor finished a second
                // time.
                if (isFinishing()) {
                    return;
                }
                if (result.getStatus() == 1) {
                    // Status 1 counts as success; only the first uploaded item is returned, under
                    // the key "resultData".
                    ArrayList<ThirdCloudData> cloudDatas = (ArrayList<ThirdCloudData>) result.getData();
                    if (null != cloudDatas && !cloudDatas.isEmpty()) {
                        Intent data = new Intent();
                        Bundle bundle = new Bundle();
                        ThirdCloudData cloudData = cloudDatas.get(0);
                        if (cloudData.getDuration() <= 0) {
                            cloudData.setDuration(lastTime);
                        }
                        bundle.putParcelable("resultData", cloudData);
                        data.putExtras(bundle);
                        getActivity().setResult(Activity.RESULT_OK, data);
                    }
                }
                // The activity finishes on failure too, with no result set in that case, so the
                // caller receives the Android default of RESULT_CANCELED.
                getActivity().finish();
            }

        });
    }

    /**
     * Picks the pattern by length: 65000 ms gives "01:05" and 3725000 ms (one hour or more) gives
     * "1:02:05". The initial "00:00:00" is always overwritten.
     */
    private String formatTime(long millis) {
        String ret = "00:00:00";
        if (millis >= 3600 * 1000) {
            timeFormat.applyPattern("H:mm:ss");
            ret = timeFormat.format(millis);
        } else {
            timeFormat.applyPattern("mm:ss");
            ret = timeFormat.format(millis);
        }
        return ret;
    }

    private void initView(View view) {
        timeText = (TextView) ViewFinder.findView(view, R.id.tvTag);
        progressView = (VoicePlayProgressView) ViewFinder.findView(view, R.id.vPlayProgressView);
        cancelButton = (Button) ViewFinder.findView(view, R.id.btnCancal);
        okButton = (Button) ViewFinder.findView(view, R.id.btnOk);
        bottomLayout = ViewFinder.findView(view, R.id.llbottom);
        remindText = (TextView) ViewFinder.findView(view, R.id.tvTagRemind);
        timeLayout = ViewFinder.findView(view, R.id.lltime);
        noticeText = (TextView) ViewFinder.findView(view, R.id.tvNotice);

        leftWave = (ImageView) ViewFinder.findView(view, R.id.iv1);
        rightWave = (ImageView) ViewFinder.findView(view, R.id.iv2);

        // Starting layout, matching the not-ready state: the confirm/cancel bar is hidden, the
        // timer keeps its space but is invisible, and no playback progress is drawn.
        bottomLayout.setVisibility(View.GONE);
        timeLayout.setVisibility(View.INVISIBLE);
        remindText.setVisibility(View.VISIBLE);
        progressView.setShowProgress(false);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Handles taps on the big button; when canStartRecord returns true for this key the tap does
     * nothing.
     */
    public void onProgressClick() {
        if (AudioRecordManager.canStartRecord(getActivity(), recordUuid)) {
            return;
        }
        // Creates and configures the manager only when none exists, so an existing instance keeps
        // its original mode, title and key. The pause flag and listener are set again on each tap.
        if (AudioRecordManager.getInstance() == null) {
            AudioRecordManager.newInstance(getActivity());
            AudioRecordManager.getInstance().setFinishing(autoFinish);
            AudioRecordManager.getInstance().setRecordMode(audioType);
            AudioRecordManager.getInstance().setExtraValue(title);
            AudioRecordManager.setRecordKey(recordUuid);
        }
        AudioRecordManager.getInstance().setPausedFlag(needSyncUpload);
        AudioRecordManager.getInstance().setListener(this);
        // Not-ready and stopped both start or continue recording through the upload request code,
        // and recording stops. Recorded and playing states do nothing here.
        int state = AudioRecordManager.getInstance().getRecordState();
        if (state == AudioRecordManager.STATE_NO_READY) {
            AudioRecordManager.getInstance().startRecordWithPermission(this, true, REQUEST_OVERLAY_UPLOAD, new AudioRecordManager.ResultCallback2() {
                @Override
                public void onResult(boolean isSuccess) {
                    VoiceRecordFragment.this.handleUploadOverlayResult(isSuccess);
                }
            });
        } else if (state == AudioRecordManager.STATE_RECORDING) {
            AudioRecordManager.getInstance().stopRecording();
        } else if (state == AudioRecordManager.STATE_STOPED) {
            AudioRecordManager.getInstance().startRecordWithPermission(this, true, REQUEST_OVERLAY_UPLOAD, new AudioRecordManager.ResultCallback2() {
                @Override
                public void onResult(boolean isSuccess) {
                    VoiceRecordFragment.this.handleUploadOverlayResult(isSuccess);
                }
            });
        }
    }

    /**
     * Same setup as onProgressClick, but it answers with handleOverlayResult through
     * REQUEST_OVERLAY_RECORD. Stopping a type-1 recording also closes the activity.
     */
    public void autoStart() {
        if (AudioRecordManager.getInstance() == null) {
            AudioRecordManager.newInstance(getActivity());
            AudioRecordManager.getInstance().setFinishing(autoFinish);
            AudioRecordManager.getInstance().setRecordMode(audioType);
            AudioRecordManager.getInstance().setExtraValue(title);
            AudioRecordManager.setRecordKey(recordUuid);
        }
        AudioRecordManager.getInstance().setPausedFlag(needSyncUpload);
        AudioRecordManager.getInstance().setListener(this);
        int state = AudioRecordManager.getInstance().getRecordState();

        if (state == AudioRecordManager.STATE_NO_READY) {
            AudioRecordManager.getInstance().startRecordWithPermission(this, true, REQUEST_OVERLAY_RECORD, new AudioRecordManager.ResultCallback2() {
                @Override
                public void onResult(boolean isSuccess) {
                    VoiceRecordFragment.this.handleOverlayResult(isSuccess);
                }
            });
        } else if (state == AudioRecordManager.STATE_RECORDING) {
            AudioRecordManager.getInstance().stopRecording();
            if (audioType == 1) {
                getActivity().finish();
            }
        } else if (state == AudioRecordManager.STATE_STOPED) {
            AudioRecordManager.getInstance().startRecordWithPermission(this, true, REQUEST_OVERLAY_RECORD, new AudioRecordManager.ResultCallback2() {
                @Override
                public void onResult(boolean isSuccess) {
                    VoiceRecordFragment.this.handleOverlayResult(isSuccess);
                }
            });
        }
    }

    /**
     * Redraws the whole screen from the manager's state. With no manager it shows the not-ready
     * layout and a time of 0, which formats as "00:00". The isAdded check keeps manager callbacks
     * that arrive after detach from touching views or resources.
     */
    public void refreshView() {
        if (!isAdded()) {
            return;
        }
        int currState = AudioRecordManager.STATE_NO_READY;
        if (AudioRecordManager.getInstance() != null) {
            currState = AudioRecordManager.getInstance().getRecordState();
        }

        // Defaults applied before the per-state branch, so each branch only changes what differs;
        // the timer text size is reset to 22 on every call because the stopped state shrinks it to
        // 14.
        bottomLayout.setVisibility(View.GONE);
        noticeText.setVisibility(View.GONE);
        timeText.setTextSize(22);
        String curTimeStr;
        if (AudioRecordManager.getInstance() == null) {
            curTimeStr = formatTime(0);
        } else {
            curTimeStr = formatTime(AudioRecordManager.getInstance().getElapsedMillis());
        }
        timeText.setText(curTimeStr);

        if (currState == AudioRecordManager.STATE_NO_READY) {

            progressView.setImageResource(R.drawable.icon_record_voice_pause);
            timeLayout.setVisibility(View.INVISIBLE);
            stopWaveAnimation();
            remindText.setVisibility(View.VISIBLE);
            remindText.setText(getString(R.string.record_click_record));

        } else if (currState == AudioRecordManager.STATE_RECORDING) {

            progressView.setImageResource(R.drawable.icon_record_voice_recording);
            startWaveAnimation();
            timeLayout.setVisibility(View.VISIBLE);
            remindText.setText(getString(R.string.record_click_record_pause));
            remindText.setVisibility(View.VISIBLE);
            //开始动画

        } else if (currState == AudioRecordManager.STATE_RECORDED) {

            // Finished recording: the bottom bar appears so the user can confirm or delete, and
            // the button shows the play-start icon.
            bottomLayout.setVisibility(View.VISIBLE);
            progressView.setImageResource(R.drawable.icon_voice_play_start);
            stopWaveAnimation();
            timeLayout.setVisibility(View.VISIBLE);
            remindText.setVisibility(View.GONE);

        } else if (currState == AudioRecordManager.STATE_PLAYING) {
            progressView.setImageResource(R.drawable.icon_record_voice_stop);
            startWaveAnimation();
            timeLayout.setVisibility(View.VISIBLE);
            remindText.setVisibility(View.GONE);

        } else if (currState == AudioRecordManager.STATE_STOPED) {
            // Stopped (paused) recording: smaller timer, notice text and the continue hint, plus
            // the bottom bar for confirm or delete.
            timeText.setTextSize(14);
            bottomLayout.setVisibility(View.VISIBLE);
            progressView.setImageResource(R.drawable.icon_record_voice_pause);
            stopWaveAnimation();
            noticeText.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.VISIBLE);
            remindText.setVisibility(View.VISIBLE);
            remindText.setText(getString(R.string.record_click_continue));
            //动画停止

        }
    }


    @Override
    public void onRecordStart() {
        if (!isAdded()) {
            return;
        }
        if (null != callback) {
            callback.onRecordStart();
        }
        refreshView();
    }

    @Override
    public void onProgress(long millis) {
        String curTimeStr = formatTime(millis);
        timeText.setText(curTimeStr);
        if (progressView.isShowProgress()) {
            progressView.setCurLength((millis / 1000));
        }
    }

    @Override
    public void onAttachmentReady(Attachment att) {
        // Asks the manager to stop if it is still on this fragment's key, then passes the
        // attachment on.
        AudioRecordManager.stopIfSameKey(recordUuid);
        if (null != callback) {
            callback.onAttachmentReady(att);
        }
    }

    @Override
    public void onUploadStart2() {
        if (null != callback) {
            callback.onUploadStart2();
        }
    }

    @Override
    public void onRecordReset() {
        refreshView();
        progressView.setShowProgress(true);


        long totalMillis = 1l;
        if (AudioRecordManager.getInstance() != null) {
            totalMillis = AudioRecordManager.getInstance().getElapsedMillis() / 1000;
        }
        progressView.setMaxLength(totalMillis);
        progressView.setCurLength(0);
    }

    @Override
    public void onRecordResume() {
        if (null != callback) {
            callback.onRecordContinue();
        }
    }

    @Override
    public void onRecordStop() {
        refreshView();
        progressView.setShowProgress(false);
        progressView.setMaxLength(0);
        progressView.setCurLength(0);
    }

    @Override
    public void onRecordError() {
        if (null != callback) {
            callback.onRecordError();
        }
    }

    @Override
    public void onRecordPause() {

    }

    @Override
    public void onRecordCancel() {

    }


    /**
     * EventBus handler that uploads at once: it hides the float view and stops an active recording
     * first so the file is complete.
     */
    @Subscribe
    public void directUpload(DirectUploadEvent event) {
        //直接音频上传
        if (AudioRecordManager.getInstance() == null) {
            return;
        }
        int currState = AudioRecordManager.getInstance().getRecordState();
        AudioRecordManager.getInstance().hideFloatView();
        if (currState == AudioRecordManager.STATE_RECORDING) {
            AudioRecordManager.getInstance().stopRecording();
        }
        if (source == 1) {
            //来源是1时，临时缓存文件上传
            File recordFile = AudioRecordManager.getInstance().getRecordFileValue();
            if (null == recordFile) {
                AudioRecordManager.getInstance().uniteAndSave(true, new AudioRecordManager.FileCallback() {
                    @Override
                    public void onFileReady(File file) {
                        handleFile(file);
                    }
                });
            } else {
                handleFile(recordFile);
            }
        } else {
            // For other sources the event's immediate flag chooses between an unconditional upload
            // and uploadIfReady.
            if (event.isImmediate()) {
                AudioRecordManager.getInstance().upload();
            } else {
                AudioRecordManager.getInstance().uploadIfReady();
            }
        }

    }


    /**
     * Handles the overlay answer for the record request. On success recording starts at once. On
     * denial, an existing record file lets the user carry on as if the permission were granted,
     * with no new recording started. With no file, onOverlayGranted(true) is sent.
     */
    public void handleOverlayResult(boolean isSuccess) {
        if (isSuccess) {
            AudioRecordManager.getInstance().startRecord(true);
            if (null != callback) {
                callback.onOverlayGranted(false);
            }
            // The float view is shown directly rather than through the bus; a PlaybackFlag of
            // false means "show if not already shown".
            if (immediate || audioType == 1) {
                showFloatView(new PlaybackFlag(false));
                immediate = false;
            }
            // Tells the owner of a restart only when the manager is still stopped and autoFinish
            // is on.
            if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == AudioRecordManager.STATE_STOPED && autoFinish) {
                if (null != callback) {
                    callback.onRecordRestart();
                }
            }
        } else {
            if (!AudioRecordManager.hasRecordFile()) {
                if (null != callback) {
                    callback.onOverlayGranted(true);
                }
            } else {
                if (null != callback) {
                    callback.onOverlayGranted(false);
                }
                if (immediate || audioType == 1) {
                    showFloatView(new PlaybackFlag(false));
                    immediate = false;
                }
                if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == AudioRecordManager.STATE_STOPED && autoFinish) {
                    if (null != callback) {
                        callback.onRecordRestart();
                    }
                }
            }
        }
        // Type-1 recordings close the activity whatever the permission result, since recording and
        // float view carry on outside this screen.
        if (audioType == 1) {
            getActivity().finish();
        }
    }

    /**
     * Contract for the screen's owner. onOverlayGranted(true) is sent only when the permission was
     * denied and no record file exists, and onOverlayGranted(false) when recording may proceed.
     * The other methods pass on record, upload and reset events.
     */
    public interface RecordCallback {
        //权限受限
        public void onOverlayGranted(boolean finish);

        public void onRecordRestart();

        public void onRecordContinue();

        public void onRecordConfirm();

        public void onAttachmentReady(Attachment attachment);

        public void onReset();

        public void onRecordError();

        public void onRecordStopped();

        public void onRecordStart();

        public void onUploadStart();

        public void onUploadStart2();
    }

    /**
     * Upload-request twin of handleOverlayResult: it shows the float view only for the immediate
     * flag, ignores audioType and never finishes the activity.
     */
    public void handleUploadOverlayResult(boolean isSuccess) {
        if (isSuccess) {
            AudioRecordManager.getInstance().startRecord(true);
            if (null != callback) {
                callback.onOverlayGranted(false);
            }
            if (immediate) {
                showFloatView(new PlaybackFlag(false));
                immediate = false;
            }
            if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == AudioRecordManager.STATE_STOPED && autoFinish) {
                if (null != callback) {
                    callback.onRecordRestart();
                }
            }
        } else {
            if (!AudioRecordManager.hasRecordFile()) {
                if (null != callback) {
                    callback.onOverlayGranted(true);
                }
            } else {
                if (null != callback) {
                    callback.onOverlayGranted(false);
                }
                if (immediate) {
                    showFloatView(new PlaybackFlag(false));
                    immediate = false;
                }
                if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == AudioRecordManager.STATE_STOPED && autoFinish) {
                    if (null != callback) {
                        callback.onRecordRestart();
                    }
                }
            }
        }
    }

    @Subscribe
    public void showFloatView(PlaybackFlag flag) {
        if (flag.getEnabled() && AudioRecordManager.getInstance() != null) {
            AudioRecordManager.getInstance().hideFloatView();
        } else {
            if (AudioRecordManager.isFloatShown() == false) {
                if (AudioRecordManager.getInstance() != null) {
                    AudioRecordManager.getInstance().showFloatView();
                }
            }
        }
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    /**
     * Runs after onCreateView, so the views are ready for their click listeners. Argument keys are
     * read as they stand, including "imedite".
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            source = bundle.getInt("from");
            immediate = bundle.getBoolean("imedite", false);
            audioType = bundle.getInt("audioType");
            recordUuid = bundle.getString("record_uuid");
            needSyncUpload = bundle.getBoolean("needSyncUpload");
        }
        if (StringUtils3.isEmpty(recordUuid)) {
            recordUuid = UUID.randomUUID().toString();
        }
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // Registration is paired with the unregister in onDestroy; registering here, before
        // autoStart, lets directUpload and showFloatView events from the start of recording reach
        // this fragment.
        EventBus.getDefault().register(this);
        progressView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        //需要判定是否可以开始录制
        if (AudioRecordManager.canStartRecord(getActivity(), recordUuid)) {
            return;
        }
        if (immediate || audioType == 1) {
            autoStart();
        }

        // Type-1 recordings skip the redraw here because the activity may already be finishing
        // after autoStart.
        if (audioType == 1) {
            return;
        }
        refreshView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean granted = true;
        // Overlay permission is checked only on API 23+, where Settings.canDrawOverlays exists; on
        // older versions neither handler is called from here.
        if (requestCode == REQUEST_OVERLAY_RECORD && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(getActivity())) {

            } else {
                // With the permission denied and nothing recorded, the manager is released so a
                // later tap builds a fresh one.
                if (!AudioRecordManager.hasRecordFile()) {
                    AudioRecordManager.releaseInstance();
                }

                Toast.makeText(getActivity(), getString(R.string.alert_window_permission_denied), Toast.LENGTH_SHORT).show();
                granted = false;
            }
            handleOverlayResult(granted);
        } else if (requestCode == REQUEST_OVERLAY_UPLOAD && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(getActivity())) {

            } else {
                if (!AudioRecordManager.hasRecordFile()) {
                    AudioRecordManager.releaseInstance();
                }
                Toast.makeText(getActivity(), getString(R.string.alert_window_permission_denied), Toast.LENGTH_SHORT).show();
                granted = false;
            }
            handleUploadOverlayResult(granted);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        if (AudioRecordManager.canStartRecord(getActivity(), recordUuid)) {
            return;
        }
        if (AudioRecordManager.getInstance() != null) {
            boolean isUploading = AudioRecordManager.getInstance().isSending();
            if (isUploading) {
                return;
            }
        }
        if (v == okButton) {
            if (AudioRecordManager.getInstance() == null) {
                return;
            }
            // The state is read once, before any stop. A tap on OK while recording only stops the
            // recording and uploads nothing until the next tap.
            int currState = AudioRecordManager.getInstance().getRecordState();
            if (currState == AudioRecordManager.STATE_RECORDING) {
                AudioRecordManager.getInstance().stopRecording();
            }
            // With nothing recorded, OK only confirms to the owner.
            if (currState == AudioRecordManager.STATE_NO_READY) {
                if (null != callback) {
                    callback.onRecordConfirm();
                }
            } else if (currState == AudioRecordManager.STATE_RECORDED || currState == AudioRecordManager.STATE_STOPED) {
                // Recorded or stopped audio is uploaded. Source 1 goes through the local file and
                // the attachment manager; other sources use the manager's own upload.
                if (source == 1) {
                    File recordFile = AudioRecordManager.getInstance().getRecordFileValue();
                    if (null == recordFile) {
                        AudioRecordManager.getInstance().uniteAndSave(true, new AudioRecordManager.FileCallback() {
                            @Override
                            public void onFileReady(File file) {
                                handleFile(file);
                            }
                        });
                    } else {
                        handleFile(recordFile);
                    }
                } else {
                    AudioRecordManager.getInstance().upload();
                }
            }
        } else if (v == cancelButton) {
            if (AudioRecordManager.getInstance() == null) {
                return;
            }
            int currState = AudioRecordManager.getInstance().getRecordState();
            // Recording is stopped before the dialog so it doesn't keep running while the user
            // decides.
            if (currState == AudioRecordManager.STATE_RECORDING) {
                AudioRecordManager.getInstance().stopRecording();
            }
            showDeleteDialog();
        } else if (v == progressView) {
            onProgressClick();
        }
    }

    /**
     * Confirming deletion releases the whole manager, recorded file state included, and asks the
     * owner to reset; cancel leaves everything as it was.
     */
    private void showDeleteDialog() {
        CustomerDialog customDialog = new CustomerDialog(getActivity());
        customDialog.setMessage(getString(R.string.delete_recode_not_recover));
        customDialog.setNegativeButton(R.string.cancel, null);

        customDialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AudioRecordManager.releaseInstance();
                if (null != callback) {
                    callback.onReset();
                }
            }
        });
        customDialog.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied; initView
        // binds the views at once because later callbacks use these fields without checks.
        View view = inflater.inflate(R.layout.fragment_record_voice, null);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void startWaveAnimation() {
        // The wave images must be animation-list drawables, because getDrawable is cast to
        // AnimationDrawable to start them.
        leftWave.setImageResource(R.drawable.voice_recording_animation_left);
        rightWave.setImageResource(R.drawable.voice_recording_animation_right);

        leftAnim = (AnimationDrawable) leftWave.getDrawable();
        leftAnim.start();
        rightAnim = (AnimationDrawable) rightWave.getDrawable();
        rightAnim.start();
    }

    @Override
    public void onShowFloat() {
        if (null != callback) {
            callback.onRecordStopped();
        }
    }

    @Override
    public void onStopRecord() {
        refreshView();
    }

    private void stopWaveAnimation() {
        // The animations are null until the first start, so stopping before any start only resets
        // the static images.
        if (leftAnim != null) {
            leftAnim.stop();
        }
        if (rightAnim != null) {
            rightAnim.stop();
        }
        leftWave.setImageResource(R.drawable.ic_record_voice_pause_left);
        rightWave.setImageResource(R.drawable.ic_record_voice_pause_right);
    }
}
