/*
 * A push-to-talk panel: pressing the record button starts the speech recognizer and an audio
 * recorder together, and each recorder buffer is also written into the recognizer. Recognized text
 * builds up in resultText and is shown in voiceText. The state field moves between init,
 * recording, waiting for recognition and editing, and each transition goes through setState, which
 * sets buttons, hints and background. Lifting the finger or a delayed MSG_STOP stops recording,
 * and the final result moves the panel to editing, where the user can clear or confirm.
 * setAudioRecordFile must be called before a press, or nothing records; outcomes reach the
 * RecordListener.
 */
package com.elnoren.libspeechrecognizer.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.libspeechrecognizer.R;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import app.speech.AudioRecorder;
import app.speech.RecordListener;
import app.speech.SpeechRecognizerHelper;

import java.io.File;
import java.lang.reflect.Method;

public class RecordPanelView extends RelativeLayout implements View.OnClickListener {
    /**
     * The panel states; only STATE_INIT accepts a new press on the record button.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_RECOGNIZE_WAITING = 2;
    private static final int STATE_EDITING = 3;

    /**
     * Message codes for the handler; MSG_TIME_TICK carries the remaining seconds in arg1.
     */
    public static final int MSG_STOP = 1;
    public static final int MSG_TIME_TICK = 2;

    public RecordTextView voiceText;
    public TextView timeText, leftButton, rightButton;
    public RecordBtnView recordButton;
    public View panel;

    public int state = STATE_INIT;
    public File audioRecordFile;
    /**
     * Set on the press that starts recording, so dispatchTouchEvent can consume the matching up or
     * cancel even after the state has already left recording.
     */
    public boolean touching = false;
    /**
     * Used as a delay in milliseconds; zero or negative turns off the timeout and countdown.
     */
    public long maxRecordTime;//录音最大时长
    public RecordListener recognizerListener;
    public int recordingBgColor = 0;
    /**
     * Reset to 0 at each start and filled by the recorder's finish callback; values under 1000 ms
     * are treated as too short.
     */
    public long recordDuration = 0;
    public StringBuilder resultText = new StringBuilder();

    /**
     * Created without a Looper, so it runs on the thread that built the view; it carries timeout,
     * countdown and error work.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP:
                    stopRecording();
                    break;
                case MSG_TIME_TICK:
                    updateCountdownText(msg.arg1);
                    break;
            }
        }
    };

    public RecordPanelView(Context context) {
        this(context, null);
    }

    public RecordPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void bindViews() {
        voiceText = findViewById(R.id.tvVoiceText);
        timeText = findViewById(R.id.tvTime);
        leftButton = findViewById(R.id.btnRecordLeft);
        recordButton = findViewById(R.id.rbvRecord);
        rightButton = findViewById(R.id.btnRecordRight);
        panel = findViewById(R.id.ll_panel);
    }

    private void init() {
        // Inflation must come before bindViews, or every findViewById lookup would return null.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_record_panel, this);
        recordingBgColor = getResources().getColor(R.color.trans_black);
        bindViews();
        recordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event);
            }
        });
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Sets the starting UI, and, since state is INIT, turns off the soft keyboard on focus.
        setState(STATE_INIT);
    }

    /**
     * 更新状态
     */
    private void setState(int state) {
        // Assigned before disableSoftInput because that method reads this.state.
        this.state = state;
        disableSoftInput();
        switch (this.state) {
            case STATE_INIT:
                voiceText.setHint("");
                leftButton.setText(R.string.cancel);
                leftButton.setVisibility(VISIBLE);
                rightButton.setVisibility(GONE);
                recordButton.setImageResource(R.drawable.icon_audio_record);
                recordButton.setProgress(-1);
                timeText.setVisibility(VISIBLE);
                timeText.setText(R.string.button_pushtotalk);
                setBackgroundColor(0);
                break;
            case STATE_RECORDING:
                leftButton.setVisibility(GONE);
                timeText.setVisibility(INVISIBLE);
                voiceText.setHint(R.string.please_speak);
                setBackgroundColor(recordingBgColor);
                break;
            case STATE_RECOGNIZE_WAITING:
                voiceText.setHint(R.string.no_content);
                timeText.setVisibility(INVISIBLE);
                recordButton.setProgress(-1);
                setBackgroundColor(0);
                recordButton.setImageResource(R.drawable.icon_audio_record_disable);
                break;
            case STATE_EDITING:
                voiceText.setHint(R.string.no_content);
                leftButton.setVisibility(VISIBLE);
                rightButton.setVisibility(VISIBLE);
                leftButton.setText(R.string.clear);
                recordButton.setImageResource(R.drawable.icon_audio_record_disable);
                break;
        }
    }

    private void updateCountdownText(int time) {
        // Ticks still queued after recording ends are ignored.
        if (state != STATE_RECORDING) {
            return;
        }
        timeText.setVisibility(VISIBLE);
        timeText.setText(getResources().getString(R.string.can_speak_times, time));
    }

    private void updateVoiceText(boolean editEnable) {
        voiceText.setVoiceText(resultText, editEnable);
        scrollToBottom(voiceText);
    }

    /**
     * Calls EditText.setShowSoftInputOnFocus by reflection on voiceText, so the keyboard shows on
     * focus in every state except INIT; any exception is only printed.
     */
    public void disableSoftInput() {
        try {
            Method method =
                    EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(voiceText, state != STATE_INIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a press in INIT starts recording; returning true claims the gesture, and every other
     * event returns false.
     */
    private boolean handleTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && state == STATE_INIT) {
            setState(STATE_RECORDING);
            touching = true;
            startRecognize();
            return true;
        }
        return false;
    }

    private void startRecognize() {
        // Nothing starts without a target file, so the panel goes back to INIT.
        if (audioRecordFile == null) {
            setState(STATE_INIT);
            return;
        }
        recordDuration = 0;
        SpeechRecognizerHelper.getInstance()
                .startListening(getContext(), new RecognizerListener() {
                    @Override
                    public void onVolumeChanged(int volume, byte[] bytes) {
                    }

                    @Override
                    public void onBeginOfSpeech() {
                    }

                    @Override
                    public void onEndOfSpeech() {
                    }

                    @Override
                    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                        if (recognizerResult == null) {
                            return;
                        }
                        // Partial results are appended; the builder is only emptied by reset.
                        resultText.append(recognizerResult.getResultString());
                        if (isLast) {
                            // recordDuration is what the recorder's finish callback last stored, 0
                            // until it runs.
                            if (recordDuration < 1000) {
                                reportError(new Throwable("录音时间太短"));
                            } else {
                                onRecordFinished();
                            }
                        } else {
                            updateVoiceText(true);
                        }
                    }

                    @Override
                    public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
                    }

                    @Override
                    public void onError(SpeechError speechError) {
                        onError2(speechError);
                    }
                });
        AudioRecorder.getInstance()
                .startRecording3(audioRecordFile, new AudioRecorder.RecordCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        //停止语音识别
                        SpeechRecognizerHelper.getInstance().stopListening();
                        reportError(throwable);
                    }

                    @Override
                    public void onBuffer(byte[] bytes, double dB) {
                        // Once stopRecording has changed the state, late buffers are dropped
                        // instead of being written to the recognizer.
                        if (state != STATE_RECORDING) {
                            return;
                        }
                        //把录音数据写入语音识别库
                        SpeechRecognizerHelper.getInstance().writeAudio(bytes);
                        //更新ui
                        recordButton.setProgress(dB);
                    }

                    @Override
                    public void onRecordFinished(File file, long duration) {
                        //停止语音识别
                        SpeechRecognizerHelper.getInstance().stopListening();
                        recordDuration = duration;
                    }
                });
        scheduleTimers();
        //更新录音内容
        updateVoiceText(true);
    }

    /**
     * 处理超时逻辑
     */
    private void scheduleTimers() {
        // With maxRecordTime 60000, MSG_STOP fires at 60000 ms and ticks i=1..10 fire at 59000
        // down to 50000 ms, so the countdown shows 10 at 50 s and 1 at 59 s. Handler clamps
        // negative delays to zero, so below 10000 ms some ticks are sent at once.
        if (maxRecordTime > 0) {
            //超出最大时间，停止语音识别
            handler.sendEmptyMessageDelayed(MSG_STOP, maxRecordTime);
            for (int i = 1; i < 11; i++) {
                Message msg = new Message();
                msg.what = MSG_TIME_TICK;
                msg.arg1 = i;
                handler.sendMessageDelayed(msg, maxRecordTime - i * 1000);
            }
        }
    }

    /**
     * A recognizer error in a recording shorter than 1000 ms is reported as too short and
     * discarded. Otherwise the text so far is kept, the failure is passed on, and the panel still
     * moves to editing.
     */
    private void onError2(Throwable throwable) {
        if (recordDuration < 1000) {
            reportError(new Throwable("录音时间太短"));
        } else {
            updateVoiceText(false);
            stopRecording();
            if (recognizerListener != null) {
                recognizerListener.onFailure(throwable);
            }
            onRecordFinished();
        }
    }

    /**
     * stopRecording briefly sets the waiting state, then the panel moves straight to editing with
     * read-only text.
     */
    private void onRecordFinished() {
        stopRecording();
        setState(STATE_EDITING);
        updateVoiceText(false);
    }

    /**
     * Stops the recorder, whose finish callback then stops the recognizer, and removes pending
     * timeout and countdown messages so none fire later.
     */
    public void stopRecording() {
        AudioRecorder.getInstance().stopRecording();
        setState(STATE_RECOGNIZE_WAITING);
        handler.removeMessages(MSG_TIME_TICK);
        handler.removeMessages(MSG_STOP);
    }

    /**
     * Handled at panel level, so lifting the finger anywhere over the panel, not just over the
     * button, ends the recording.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (state == STATE_RECORDING) {
                stopRecording();
                touching = false;
                return true;
            } else if (touching) {
                touching = false;
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The left button is cancel in INIT and clear in EDITING; the right button acts only in
     * EDITING.
     */
    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            if (state == STATE_INIT) {
                cancelRecognize();
            } else if (state == STATE_EDITING) {
                reset();
            }
        } else if (v == rightButton) {
            if (state == STATE_EDITING) {
                finishRecognize();
            }
        }
    }

    /**
     * Reports voiceText's current text, which may have been edited, rather than resultText; the
     * state is left unchanged.
     */
    private void finishRecognize() {
        if (recognizerListener != null) {
            recognizerListener.onSuccess(audioRecordFile, voiceText.getText().toString(), recordDuration);
        }
        handler.removeMessages(MSG_TIME_TICK);
        handler.removeMessages(MSG_STOP);
    }

    /**
     * Only notifies the listener through onStart and drops pending timers; the state stays INIT.
     */
    private void cancelRecognize() {
        if (recognizerListener != null) {
            recognizerListener.onStart();
        }
        handler.removeMessages(MSG_TIME_TICK);
        handler.removeMessages(MSG_STOP);
    }

    /**
     * 重置录音内容
     */
    private void reset() {
        // A fresh builder means the next recording starts with no text. The file reference stays,
        // so a later press records to the same path.
        resultText = new StringBuilder();
        voiceText.setText(null);
        if (audioRecordFile != null && audioRecordFile.isFile()) {
            audioRecordFile.delete();
        }
        setState(STATE_INIT);
    }

    /**
     * 设置录音相关文件
     */
    public void setAudioRecordFile(File audioRecordFile) {
        this.audioRecordFile = audioRecordFile;
    }

    /**
     * 设置最大录音时间
     */
    public void setMaxRecrodTime(long maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
    }

    public void setOnRecognizerListener(RecordListener listener) {
        this.recognizerListener = listener;
    }

    /**
     * Content height is estimated as line count times line height. With 10 lines of 40 px in a 200
     * px view, offset 400 exceeds 200-40-20=140, so it scrolls to 400-200+40+20=260.
     */
    private void scrollToBottom(final TextView tv) {
        int offset = tv.getLineCount() * tv.getLineHeight();
        int pad = 20;
        if (offset > tv.getHeight() - tv.getLineHeight() - pad) {
            tv.scrollTo(0, offset - tv.getHeight() + tv.getLineHeight() + pad);
        }
    }

    /**
     * 设置录音内容是否可编辑
     */
    public void setCursorState(boolean editEnable) {
        // While the text is editable, the button panel is hidden.
        voiceText.setCursorVisible(editEnable);
        panel.setVisibility(editEnable ? GONE : VISIBLE);
    }

    private void reportError(final Throwable throwable) {
        // Posted to the handler so the UI work runs on the view's thread, whichever thread
        // reported the error. It ends in reset, which discards text and file and returns to INIT.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateVoiceText(false);
                stopRecording();
                if (recognizerListener != null) {
                    recognizerListener.onFailure(throwable);
                }
                reset();
            }
        });
    }
}
