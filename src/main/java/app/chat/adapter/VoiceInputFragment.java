/*
 * Runs a voice-input panel on top of the shared AudioRecordManager singleton. Taps start, stop,
 * send or discard a recording, and the manager reports back through the record and audio-data
 * listener methods. Unless the mode is voice-only, the same audio bytes go to a speech recognizer
 * whose results build up in recordBuilder and appear in recordText. The manager's record state (0,
 * 1 or 4) decides which views refreshViews shows and the height updateContainerLayout gives the
 * container. recordUuid keys the recording inside the manager and is replaced after every send or
 * discard. EventBus registration runs from onActivityCreated until onDestroy.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ui.VoiceInputEditActivity;
import com.elnoren.mobile.chat.widget.RecordTextView;
import com.elnoren.mobile.chat.widget.VoiceLevelView;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import app.note.event.DirectUploadEvent;
import chat.redpacket.ui.ModePopupWindow;
import app.util2.SharedPrefs;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.player.session.PlaybackFlag;
import app.base.BaseFragment;
import app.speech.SpeechRecognizerHelper;
import app.speech.ScreenUtils;
import app.voice.AudioRecordManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VoiceInputFragment extends BaseFragment implements View.OnClickListener, AudioRecordManager.RecordListener, AudioRecordManager.AudioDataListener {

    /**
     * Request codes told apart in onActivityResult: the transcript edit screen and the
     * overlay-permission settings screen.
     */
    public static final int REQUEST_EDIT = 101;
    public static final int REQUEST_OVERLAY = 118;

    //0朗读和转文字、1只朗读、2只转文字
    public int mode;
    /**
     * Panel root whose height updateContainerLayout switches between 250 dp and 330 dp.
     */
    public View container;
    public View closeButton;
    public TextView clearButton;
    public TextView sendButton;
    public TextView cancelTip;
    public TextView recordTip;
    public TextView modeButton;
    public TextView timeText;
    public View recordBtnLayout;
    public VoiceLevelView voiceLevel;
    public ImageView recordIcon;
    public RecordTextView recordText;
    public View buttonLayout;

    public VoiceInputCallback callback;
    public FragmentActivity activity;
    /**
     * Latest elapsed time from onProgress; sendRecordFile raises it to at least 1000 ms before
     * reporting it.
     */
    public long duration;
    /**
     * Shared formatter for elapsed durations; formatDuration swaps its pattern on each call, and
     * onActivityCreated sets its zone.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");
    //0：普通消息， 1回复消息
    public int type;
    public String recordUuid;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     */
    public Handler handler = new Handler();

    /**
     * Holds the recognizer output so far; it is replaced with a new builder, never cleared, on
     * reset or after an edit.
     */
    public StringBuilder recordBuilder = new StringBuilder();
    /**
     * Set only at the end of onActivityCreated, so onHiddenChanged never refreshes views that are
     * not yet set up.
     */
    public boolean viewCreated = false;
    /**
     * True while recognition should continue: audio bytes are forwarded, and recognizer results or
     * errors restart a session, only while it holds.
     */
    public boolean recording = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_voice_input, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        resetRecordState();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, type stays 0 and recordUuid stays null until it is generated below.
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
            recordUuid = args.getString("record_uuid");
        }
        // A reply panel (type 1) relabels the clear and send buttons and keeps its mode under its
        // own preference key; both keys default to mode 0.
        if (type == 1) {
            clearButton.setText(getString(R.string.record_delete));
            sendButton.setText(getString(R.string.record_upload));
            mode = SharedPrefs.getInt(getContext(), "voice_input_mode_reply", 0);
        } else {
            mode = SharedPrefs.getInt(getContext(), "voice_input_mode", 0);
        }
        if (StringUtils3.isEmpty(recordUuid)) {
            recordUuid = UUID.randomUUID().toString();
        }
        // With a zero-offset zone, a millisecond count formats as elapsed time instead of being
        // shifted by the device's local offset.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        EventBus.getDefault().register(this);
        // updateModeUi ends in refreshViews, so the layout matches the mode and record state from
        // the first display.
        updateModeUi();
        viewCreated = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (viewCreated && !hidden) {
            refreshViews();
        }
    }

    @Override
    public void onResume() {
        // Views are rebuilt from the manager's state on every resume, because that state lives in
        // the singleton rather than in the fragment.
        refreshViews();
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDIT) {
            // Edited text replaces the transcript only when it is non-empty, so an empty edit
            // keeps the old text; the sendVoice extra then sends at once.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String editStr = data.getStringExtra("editContent");
                if (!StringUtils3.isEmpty(editStr)) {
                    recordBuilder = new StringBuilder();
                    recordBuilder.append(editStr);
                    refreshRecordText(false);
                }
                if (data.getBooleanExtra("sendVoice", false)) {
                    sendRecording();
                }
            }
        } else if (requestCode == REQUEST_OVERLAY) {
            // The overlay permission is checked only on API 23 and above; on older versions this
            // result does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean canDraw = Settings.canDrawOverlays(getActivity());
                if (canDraw) {
                    AudioRecordManager.getInstance().startRecord(true);
                } else {
                    // On denial the manager is released only when no record file exists, so a
                    // finished recording survives.
                    if (!AudioRecordManager.hasRecordFile()) {
                        AudioRecordManager.releaseInstance();
                    }
                    Toast.makeText(getActivity(), getString(R.string.alert_window_permission_denied), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Whenever canStartRecord returns true for this activity and key, the click is dropped, as
        // is every click while the manager is sending.
        if (AudioRecordManager.canStartRecord(getActivity(), recordUuid))
            return;

        if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().isSending())
            return;

        if (v == sendButton) {
            sendRecording();
        } else if (v == clearButton) {
            discardRecording();
        } else if (v == recordIcon) {
            startRecording4();
        } else if (v == modeButton) {
            showModeMenu();
        } else if (v == recordText) {
            Intent intent = new Intent(getContext(), VoiceInputEditActivity.class);
            intent.putExtra("editContent", recordText.getText().toString());
            startActivityForResult(intent, REQUEST_EDIT);
            activity.overridePendingTransition(R.anim.alpha_in, R.anim.hold);
        } else if (v == closeButton) {
            handleClose();
        }
    }

    private void handleClose() {

        if (AudioRecordManager.getInstance() == null) {
            if (callback != null) {
                callback.onClose();
            }
            resetRecordState();
        } else {
            discardRecording();
        }
    }

    @Override
    public void onShowFloat() {
        if (callback != null) {
            callback.onShowFloat();
        }
    }

    @Override
    public void onRecordStart() {
        // Ignored once the fragment is detached; transcription starts for every mode except 1.
        if (!isAdded())
            return;
        if (callback != null) {
            callback.onRecordStart();
        }
        if (mode != 1) {
            startSpeechRecognizer();
        }
        refreshViews();
    }

    @Override
    public void onRecordPause() {

    }

    @Override
    public void onRecordResume() {

    }

    @Override
    public void onRecordStop() {

    }

    @Override
    public void onRecordCancel() {
        if (callback != null) {
            callback.onRecordCancel();
        }
    }

    @Override
    public void onRecordError() {
        if (callback != null) {
            callback.onRecordError();
        }
    }

    @Override
    public void onRecordReset() {

    }

    @Override
    public void onStopRecord() {
        stopSpeechRecognizer();
        refreshViews();
    }

    @Override
    public void onProgress(long duration) {
        this.duration = duration;
        String durationStr = formatDuration(duration);
        timeText.setText(durationStr);
    }

    /**
     * Durations under one second are raised to 1000 ms, so display starts at 00:01. From one hour
     * the pattern is H:mm:ss, below it mm:ss: 75,000 ms gives 01:15 and 3,723,000 ms gives
     * 1:02:03.
     */
    private String formatDuration(long duration) {
        if (duration < 1000) {
            duration = 1000;
        }
        String durationStr;
        if (duration >= 60 * 60 * 1000) {
            timeFormat.applyPattern("H:mm:ss");
            durationStr = timeFormat.format(duration);
        } else {
            timeFormat.applyPattern("mm:ss");
            durationStr = timeFormat.format(duration);
        }
        return durationStr;
    }


    @Override
    public void onUploadStart2() {
        if (callback != null) {
            callback.onUploadStart();
        }
    }

    @Override
    public void onAttachmentReady(Attachment attachment) {
        // Stops the manager only if it is still keyed to this fragment's recording.
        AudioRecordManager.stopIfSameKey(recordUuid);
        if (callback != null) {
            callback.onSendAttachment(attachment, recordText.getText().toString());
        }
        resetRecordState();
    }

    @Override
    public void onAudioData(byte[] byteArray, double voiceLevel) {
        // The level meter is updated for every buffer; the bytes reach the recognizer only outside
        // voice-only mode and while a session is active.
        this.voiceLevel.setLevel(voiceLevel);
        if (mode != 1 && recording) {
            SpeechRecognizerHelper.getInstance().writeAudio(byteArray);
        }
    }

    @Override
    public void onAudioError(Throwable e) {
        stopSpeechRecognizer();
    }

    public interface VoiceInputCallback {

        void onSendEmpty();

        void onClose();

        void onRecordError();

        void onRecordCancel();

        void onShowFloat();

        void onUploadStart();

        void onRecordStart();

        void onSendAttachment(Attachment attachment, String content);

        void onSendVoice(int type, File file, String content, long duration);

        void onFinish();

        void onExit(boolean timeoutExit);

        void onExpandChanged(boolean visibility);
    }

    /**
     * Every button routes to onClick; whether recordText responds to clicks is later switched by
     * updateContainerLayout.
     */
    private void initView(View rootView) {
        container = rootView.findViewById(R.id.vg_container);
        closeButton = rootView.findViewById(R.id.vg_close_btn);
        clearButton = rootView.findViewById(R.id.tv_clear_btn);
        sendButton = rootView.findViewById(R.id.tv_send_btn);
        cancelTip = rootView.findViewById(R.id.tv_cancel_tip);
        recordTip = rootView.findViewById(R.id.tv_record_tip);
        modeButton = rootView.findViewById(R.id.tv_record_mode);
        timeText = rootView.findViewById(com.fanzhou.R.id.tv_time);
        recordBtnLayout = rootView.findViewById(R.id.vg_record_btn);
        voiceLevel = rootView.findViewById(R.id.view_voice_level);
        recordIcon = rootView.findViewById(R.id.iv_record_btn);
        recordText = rootView.findViewById(R.id.tv_record_text);
        buttonLayout = rootView.findViewById(R.id.ll_button);
        closeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        recordIcon.setOnClickListener(this);
        recordText.setOnClickListener(this);
        recordText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void sendRecording() {
        // Does nothing without a manager instance. In state 1 this call only stops recording: the
        // local state stays 1, so neither branch below runs.
        if (AudioRecordManager.getInstance() == null) {
            return;
        }
        int recordState = AudioRecordManager.getInstance().getRecordState();
        //录音中，结束录音
        if (recordState == 1) {
            AudioRecordManager.getInstance().stopRecording();
        }
        // State 0 means nothing was recorded, so the callback is told to send an empty input.
        if (recordState == 0) {
            if (callback != null) {
                callback.onSendEmpty();
            }
        } else if (recordState == 2 ||
                recordState == 4) {
            // A text-only reply sends just the transcript through onAttachmentReady(null), or
            // closes when it is empty. Other reply modes upload and wait for onAttachmentReady.
            if (type == 1) {
                if (mode == 2) {
                    String text = recordText.getText().toString();
                    if (StringUtils3.isEmpty(text)) {
                        handleClose();
                    } else {
                        onAttachmentReady(null);
                    }
                } else {
                    AudioRecordManager.getInstance().upload();
                }
            } else {
                // A normal message uses the saved file when there is one; otherwise the manager
                // joins and saves the recording first and sends from the callback.
                File recordFile = AudioRecordManager.getInstance().getRecordFileValue();
                if (recordFile == null) {
                    AudioRecordManager.getInstance().uniteAndSave(true, new AudioRecordManager.FileCallback() {
                        @Override
                        public void onFileReady(File file) {
                            sendRecordFile(file);
                        }
                    });
                } else {
                    sendRecordFile(recordFile);
                }
            }
        }
    }

    private void sendRecordFile(File recordFile) {
        // Without a callback nothing is sent and the state is not reset. An empty transcript
        // becomes null, and text-only mode with no text closes instead of sending.
        if (callback != null) {
            String content = recordText.getText().toString();
            if (StringUtils3.isEmpty(content)) {
                content = null;
            }
            if (mode == 2 && content == null) {
                handleClose();
            } else {
                // The reported duration is at least one second: a 400 ms recording is sent as
                // 1000.
                callback.onSendVoice(mode, recordFile, content, duration < 1000 ? 1000 : duration);
                resetRecordState();
            }
        }
    }

    private void discardRecording() {
        // Stops an active recording before notifying onClose and resetting; it is a no-op with no
        // manager instance.
        if (AudioRecordManager.getInstance() == null) {
            return;
        }
        int recordState = AudioRecordManager.getInstance().getRecordState();
        if (recordState == 1) {
            AudioRecordManager.getInstance().stopRecording();
        }
        if (callback != null) {
            callback.onClose();
        }
        resetRecordState();
    }

    private void resetRecordState() {
        // The manager is stopped under the old key before a new uuid is generated; in the other
        // order the key would no longer match the current recording.
        AudioRecordManager.stopIfSameKey(recordUuid);
        recordUuid = UUID.randomUUID().toString();
        duration = 0;
        recordBuilder = new StringBuilder();
        refreshRecordText(false);
    }

    private void startRecording4() {
        if (AudioRecordManager.canStartRecord(getActivity(), recordUuid))
            return;
        // A new manager is reset to its initial state and keyed to this fragment's recordUuid; an
        // existing one keeps its settings.
        if (AudioRecordManager.getInstance() == null) {
            AudioRecordManager.newInstance(activity);
            //还原到初始化状态
            AudioRecordManager.getInstance().setFinishing(false);
            AudioRecordManager.getInstance().setRecordMode(0);
            AudioRecordManager.getInstance().setExtraValue(null);
            AudioRecordManager.setRecordKey(recordUuid);
        }
        // The listeners are rebound on every tap, so the manager reports to this fragment even
        // when another instance created it.
        AudioRecordManager.getInstance().setDataListener(this);
        AudioRecordManager.getInstance().setListener(this);
        int recordState = AudioRecordManager.getInstance().getRecordState();
        //录音中，结束录音
        if (recordState == 1) {
            AudioRecordManager.getInstance().stopRecording();
        } else if (recordState == 0 ||
                recordState == 4) {
            // The permission result starts recording only when granted; the overlay path finishes
            // in onActivityResult under REQUEST_OVERLAY.
            AudioRecordManager.getInstance().startRecordWithPermission(
                    VoiceInputFragment.this, true, REQUEST_OVERLAY,
                    new AudioRecordManager.ResultCallback2() {
                        @Override
                        public void onResult(boolean isGranted) {
                            if (isGranted) {
                                AudioRecordManager.getInstance().startRecord(true);
                            }
                        }
                    });
        }
    }

    private void showModeMenu() {
        ModePopupWindow popupWindow = new ModePopupWindow(getContext(), mode);
        popupWindow.setModeSelectListener(new ModePopupWindow.ModeSelectListener() {
            @Override
            public void onModeSelected(int select) {
                // The choice is saved under the same key that onActivityCreated reads for this
                // type.
                mode = select;
                if (type == 1) {
                    SharedPrefs.putInt(getContext(), "voice_input_mode_reply", select);
                } else {
                    SharedPrefs.putInt(getContext(), "voice_input_mode", select);
                }
                updateModeUi();
            }
        });
        popupWindow.showAtLocation(recordIcon, Gravity.BOTTOM, 0, 0);
    }

    private void updateModeUi() {
        // Any mode other than 0 or 1 is shown as text-only. refreshViews, called at the end, sets
        // recordText visibility again for states 0, 1 and 4.
        if (mode == 0) {
            modeButton.setText(activity.getString(R.string.voice_input_send_both));
            recordText.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            modeButton.setText(activity.getString(R.string.voice_input_send_voice));
            recordText.setVisibility(View.GONE);
        } else {
            modeButton.setText(activity.getString(R.string.voice_input_send_text));
            recordText.setVisibility(View.VISIBLE);
        }
        refreshViews();
    }

    private void startSpeechRecognizer() {
        // Each session appends to recordBuilder. A last result while still recording opens a new
        // session, so a long recording keeps being transcribed across sessions.
        recording = true;
        SpeechRecognizerHelper.getInstance().startListening(activity, new RecognizerListener() {
            @Override
            public void onVolumeChanged(int i, byte[] bytes) {

            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                if (recognizerResult == null)
                    return;
                // Results that arrive after the activity is destroyed are dropped before touching
                // views.
                if (ImageLoader2.isDestroyed(activity))
                    return;
                recordBuilder.append(recognizerResult.getResultString());
                refreshRecordText(true);
                if (isLast) {
                    if (recording) {
                        SpeechRecognizerHelper.getInstance().stopListening();
                        startSpeechRecognizer();
                    } else {
                        SpeechRecognizerHelper.getInstance().stopListening();
                    }
                }
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }

            @Override
            public void onBeginOfSpeech() {

            }

            @Override
            public void onEndOfSpeech() {

            }

            @Override
            public void onError(SpeechError speechError) {
                // Error code 11201, which the code answers with a usage-limit toast, ends
                // recognition; any other error restarts a session while recording is on.
                if (recording) {
                    if (speechError.getErrorCode() == 11201) {
                        stopSpeechRecognizer();
                        ToastUtils2.showText(activity, "使用次数已达上限，暂时无法识别");
                    } else {
                        SpeechRecognizerHelper.getInstance().stopListening();
                        startSpeechRecognizer();
                    }
                } else {
                    SpeechRecognizerHelper.getInstance().stopListening();
                }

            }
        });
    }

    private void refreshViews() {
        // Skipped when detached. With no manager the state is taken as 0, and the time reads 00:01
        // because formatDuration raises 0 to 1000 ms.
        if (!isAdded())
            return;
        int recordState = AudioRecordManager.getInstance() != null ?
                AudioRecordManager.getInstance().getRecordState() : 0;
        String durationStr = AudioRecordManager.getInstance() != null ?
                formatDuration(AudioRecordManager.getInstance().getElapsedMillis()) : formatDuration(0);

        timeText.setText(durationStr);
        if (recordState == 0) {
            buttonLayout.setVisibility(View.GONE);
            voiceLevel.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            modeButton.setVisibility(View.VISIBLE);
            recordTip.setVisibility(View.VISIBLE);
            recordTip.setText("点击开始录音");
            recordText.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            recordIcon.setImageResource(R.drawable.voice_icon_mic_2);
            recordIcon.setBackgroundResource(R.drawable.bg_voice_btn_0099ff);
        } else if (recordState == 1) {
            buttonLayout.setVisibility(View.GONE);
            voiceLevel.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) timeText.getLayoutParams()).bottomMargin = ScreenUtils.dpToPx(activity, 25.0F);
            modeButton.setVisibility(View.GONE);
            recordTip.setVisibility(View.GONE);
            if (mode == 1) {
                recordText.setVisibility(View.GONE);
            } else {
                recordText.setVisibility(View.VISIBLE);
            }
            closeButton.setVisibility(View.GONE);
            recordIcon.setImageResource(R.drawable.voice_icon_mic_2);
            recordIcon.setBackgroundResource(R.drawable.bg_voice_btn_0099ff);
        } else if (recordState == 4) {
            buttonLayout.setVisibility(View.VISIBLE);
            voiceLevel.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) timeText.getLayoutParams()).bottomMargin = ScreenUtils.dpToPx(activity, 60.0F);
            modeButton.setVisibility(View.GONE);
            recordTip.setVisibility(View.VISIBLE);
            recordTip.setText("点击继续录音");
            if (mode == 1) {
                recordText.setVisibility(View.GONE);
            } else {
                recordText.setVisibility(View.VISIBLE);
            }
            closeButton.setVisibility(View.GONE);
            recordIcon.setImageResource(R.drawable.voice_icon_stop);
            recordIcon.setBackgroundResource(R.drawable.bg_voice_btn_fa5150);
        }
        // Runs for every state, including those not handled above, which leave the views as they
        // were.
        updateContainerLayout();
    }

    private void refreshRecordText(boolean centerText) {
        recordText.setRecordText(recordBuilder, centerText);
    }

    private void stopSpeechRecognizer() {
        // The flag is cleared first, so late results or errors from the closing session stop
        // listening instead of starting a new session.
        recording = false;
        SpeechRecognizerHelper.getInstance().stopListening();
        // Results arriving within 300 ms still redraw centered; this delayed redraw then shows the
        // text uncentered.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshRecordText(false);
            }
        }, 300);
    }

    /**
     * With no layout params it changes nothing. The height is 250 dp when idle or voice-only and
     * 330 dp when a transcript shows. recordText opens the editor only in state 4 outside
     * voice-only mode, and onExpandChanged(false) is sent only in state 0.
     */
    private void updateContainerLayout() {
        int recordState = AudioRecordManager.getInstance() != null ?
                AudioRecordManager.getInstance().getRecordState() : 0;
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (params == null)
            return;
        if (recordState == 0) {
            recordText.setHint("");
            recordText.setOnClickListener(null);
            params.height = ScreenUtils.dpToPx(activity, 250.0F);
            if (callback != null) {
                callback.onExpandChanged(false);
            }
        } else if (recordState == 1) {
            if (mode == 1) {
                params.height = ScreenUtils.dpToPx(activity, 250.0F);
                if (callback != null) {
                    callback.onExpandChanged(true);
                }
            } else {
                recordText.setHint(com.fanzhou.R.string.please_speak);
                recordText.setOnClickListener(null);
                params.height = ScreenUtils.dpToPx(activity, 330.0F);
                if (callback != null) {
                    callback.onExpandChanged(true);
                }
            }
        } else if (recordState == 4) {
            if (mode == 1) {
                params.height = ScreenUtils.dpToPx(activity, 250.0F);
                if (callback != null) {
                    callback.onExpandChanged(true);
                }
            } else {
                recordText.setHint(com.fanzhou.R.string.please_speak);
                recordText.setOnClickListener(this);
                params.height = ScreenUtils.dpToPx(activity, 330.0F);
                if (callback != null) {
                    callback.onExpandChanged(true);
                }
            }
        }
    }

    public void setCallback(VoiceInputCallback callback) {
        this.callback = callback;
    }

    @Subscribe
    public void directUpload(DirectUploadEvent event) {
        if (AudioRecordManager.getInstance() == null)
            return;
        int recordState = AudioRecordManager.getInstance().getRecordState();
        AudioRecordManager.getInstance().hideFloatView();
        if (recordState == 1) {
            AudioRecordManager.getInstance().stopRecording();
        }
        if (event.isForce()) {
            AudioRecordManager.getInstance().upload();
        } else {
            AudioRecordManager.getInstance().uploadIfReady();
        }
    }

    @Subscribe
    public void showFloatView(PlaybackFlag playFlag) {
        if (playFlag.getEnabled() && AudioRecordManager.getInstance() != null) {
            AudioRecordManager.getInstance().hideFloatView();
        } else if (!AudioRecordManager.isFloatShown() &&
                AudioRecordManager.getInstance() != null) {
            AudioRecordManager.getInstance().showFloatView();
        }
    }
}
