/*
 * Records microphone audio into an AMR file and turns it into a voice attachment, either uploaded
 * to cloud storage or sent with its local path. A single static instance, made by newInstance,
 * runs the work. startRecord reads PCM on a background task while startTimer's job ticks the
 * elapsed time through updateProgress to a listener and a floating overlay. Stopping keeps the
 * encoder so recording can resume. uniteAndSave asks the encoder for the finished file, then
 * upload or handleUploadedFile builds the Attachment and hands it to RecordListener. Many fields
 * are static, so lifecycle callbacks and the overlay share state with whichever instance is
 * current.
 */
package app.voice;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.record.view.FloatRecordView;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import app.cloud.upload.UploadListener;
import app.codec.AmrEncoder2;
import app.core.lib.async.AsyncJob;
import app.core.task.BackgroundTask;
import e.g.i.e.e.c.TaskExecutor;
import app.lifecycle.ActivityCallbacks;
import app.lifecycle.ActivityLifecycleAdapter;
import app.lifecycle.AppManager;
import app.log.Logger;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.permission.request.PermissionRequester;
import app.reader.net.ActivityUtils;
import app.registry.ServiceRegistry;
import app.rx.ResultConsumer;
import app.util2.CommonUtils2;
import app.util2.OverlayPermission;
import editor.holder.EditorPlaceholder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Shared state lives partly in statics (instance, recordId, recordPath, recordKey, floatView,
 * recordMode), so every instance method reads and writes the same values as the static helpers.
 */
public class AudioRecordManager {

    /**
     * 8000 Hz mono 16-bit PCM; computeVolume assumes exactly this 16-bit little-endian layout when
     * it reads two bytes per sample.
     */
    public static final int SAMPLE_RATE = 8000;
    public static final int CHANNEL_CONFIG_MONO = AudioFormat.CHANNEL_IN_MONO;
    public static final int ENCODING_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Passed as the audio format to the AudioRecord constructor in createAudioRecord, while
     * getBufferSize sizes the buffer with ENCODING_FORMAT.
     */
    public static final int DEFAULT_AUDIO_FORMAT = 1;

    /**
     * The current manager; newInstance replaces it and releaseInstance sets it back to null in its
     * finally block.
     */
    public static AudioRecordManager instance;
    /**
     * Id used as the attachment cid; it is created once with UUID on first need and reused by
     * every attachment built until releaseInstance or reset clears it.
     */
    public static String recordId;

    public Context context;
    public AudioRecord audioRecord;

    public String recordExtra;
    public Bundle recordBundle;
    public String recordCaption;
    public String filePath;
    public String fileTitle;

    /**
     * Encoder for the current file; it survives stopRecording, so a resumed startRecord keeps
     * writing through the same object.
     */
    public AmrEncoder2 encoder;
    public File recordFile;

    public static final String VOICE_DIR = "/voice/";
    /**
     * Cached minimum buffer size in bytes; zero means not yet asked for, and the read loop in
     * startRecord relies on createAudioRecord having filled it first.
     */
    public int bufferAbsoluteSize = 0;
    /**
     * Set while the encoder is producing the finished file, so a second uniteAndSave call returns
     * at once instead of observing twice.
     */
    public boolean uniting = false;
    public int recordState = 0;// 0:空闲，1:录音中，4,暂停录音
    /**
     * Record states as the record panels name them; the manager itself moves between 0, 1 and 4.
     */
    public static final int STATE_NO_READY = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_RECORDED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_STOPED = 4;

    /**
     * Whether the file produced by uniteAndSave should be passed on to upload or to a FileCallback
     * once it arrives; cleared after that one delivery.
     */
    public boolean attachmentReady = false;

    /**
     * startMillis is the wall-clock start of the current segment, accumulatedMillis the encoder
     * duration of earlier segments, and displayMillis the last value shown to the user.
     */
    public long startMillis = 0L;
    public long accumulatedMillis = 0L;
    public long displayMillis = 0L;
    public RecordListener listener;
    /**
     * Handler bound to the looper of the constructing thread; background tasks post UI work such
     * as overlay updates and listener calls through it.
     */
    public Handler handler = new Handler();
    /**
     * Holds the timer job started by startTimer; runTimer loops until it is cancelled, and
     * updateProgress ignores ticks once it is cancelled or null.
     */
    public AsyncJob<Void> uploadTask;
    /**
     * True while a cloud upload is in flight; upload returns early while it is set, and each
     * result path clears it.
     */
    public boolean sending = false;
    /**
     * When true, stopping sends the local file as an attachment (sendVoiceAttachment) instead of
     * uploading it to the cloud.
     */
    public boolean finishing = false;
    public WindowManager windowManager = null;
    public WindowManager.LayoutParams layoutParams = null;
    public SimpleDateFormat timeFormat = new SimpleDateFormat("");
    public AudioDataListener dataListener;
    /**
     * Static flag for callers to check with isEnabled; reset sets it back to true.
     */
    public static boolean recordEnabled = true;
    /**
     * Sent as the sync parameter of the cloud upload; setPausedFlag is what writes it.
     */
    public boolean syncCloud = false;
    public boolean needsPermission;
    /**
     * When non-empty, the overlay click reopens the record page with recordBundle, and the
     * lifecycle callbacks always restore a hidden overlay.
     */
    public static String recordPath;
    /**
     * Key of the business that owns the current recording; canStartRecord and stopIfSameKey
     * compare against it.
     */
    public static String recordKey;
    /**
     * Remembers whether the overlay was visible when the app went to the background, so
     * onActivityStarted can show it again.
     */
    public static boolean floatVisible;
    /**
     * toString of the last stopped activity, used to restore the overlay only when that same
     * activity starts again.
     */
    public static String sourceActivity;
    /**
     * Mode 1 and 2 change overlay placement and click handling; 2 also makes the overlay reappear
     * on any activity start.
     */
    public static int recordMode;
    /**
     * The single overlay view; non-null means it is attached to the window manager, and
     * hideFloatView is the only place that nulls it.
     */
    public static FloatRecordView floatView;

    /**
     * Pauses an active recording when a call rings or is picked up; idle needs no action because
     * resuming is left to the user.
     */
    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:// 电话挂断或空闲（就是没电话啊～，哈哈）

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:// 接听,拨号（就是拨打或者接听状态啊～，哈哈）
                case TelephonyManager.CALL_STATE_RINGING://电话进来了
                    // Only state 1 is stopped, so a call during an already stopped recording does
                    // not refresh accumulatedMillis or notify the listener again.
                    if (recordState == 1) {
                        stopRecording();
                    }
                    break;
            }
        }
    };

    /**
     * Keeps the overlay in step with the app: it is removed when an activity stops and brought
     * back when one starts, since it is a system-level window outside any activity.
     */
    public static ActivityCallbacks activityCallback = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityStarted(Activity activity) {
            if (activity != null) {
                if (instance != null) {
                    ServiceRegistry.getRecordStateWatcher().onForeground(activity);
                }
                // With a record page path set, any started activity restores the overlay if it was
                // visible before going to the background.
                if (!TextUtils.isEmpty(recordPath) && instance != null && floatVisible) {
                    instance.showFloatView();
                    return;
                }
                // Otherwise the overlay returns only in the activity that hid it, or anywhere in
                // mode 2.
                if (TextUtils.equals(sourceActivity, activity.toString()) && instance != null && floatVisible) {
                    instance.showFloatView();
                } else if (instance != null && recordMode == 2) {
                    instance.showFloatView();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Only an active recording is reported to the record state watcher as going to the
            // background.
            if (instance != null && instance.getRecordState() == 1) {
                if (activity != null)
                    ServiceRegistry.getRecordStateWatcher().onBackground(activity);
            }
            // With a record page path, the earlier visible flag is forced to true and
            // sourceActivity is not updated, so onActivityStarted restores the overlay in any
            // activity.
            if (!TextUtils.isEmpty(recordPath) && instance != null && isFloatShown()) {
                floatVisible = true;
                hideFloatViewStatic();
                return;
            }
            if (activity != null) {
                sourceActivity = activity.toString();
            }
            // Otherwise the visible state is captured before hideFloatView removes the view and
            // nulls it.
            if (floatView != null) {
                floatVisible = floatView.isShown();
            } else {
                floatVisible = false;
            }
            hideFloatViewStatic();
        }
    };

    public AudioRecordManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the manager to idle; static fields are cleared too, so getRecordKey, getRecordId and
     * getRecordPath all read null afterwards.
     */
    private void reset() {

        // The recorder is released only while recording, because stopRecording already released it
        // when it moved the state to 4.
        if (audioRecord != null && recordState == 1) {
            audioRecord.release();
        }
        audioRecord = null;

        if (recordFile != null) {
            recordFile = null;
        }
        // The overlay is removed before the paths are cleared, since the lifecycle callbacks
        // decide on recordPath.
        hideFloatView();
        recordPath = null;
        recordExtra = null;
        recordEnabled = true;
        recordBundle = null;
        recordKey = null;
        recordId = null;
        recordState = 0;
        startMillis = 0L;
        accumulatedMillis = 0L;
        displayMillis = 0L;
        uniting = false;
        // An empty title makes the next startRecord(true) pick a new timestamped file and a new
        // encoder.
        fileTitle = "";
        sending = false;
        attachmentReady = false;
        syncCloud = false;
    }

    /**
     * Uses the microphone with the cached buffer size; getBufferSize also stores the size in the
     * field the read loop uses.
     */
    private AudioRecord createAudioRecord() {
        int bufferAbsoluteSize = getBufferSize();
        return new AudioRecord(MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE,
                CHANNEL_CONFIG_MONO,
                DEFAULT_AUDIO_FORMAT,
                bufferAbsoluteSize);
    }

    /**
     * Tears down the singleton: cancels the timer, drops the listener, resets state and
     * unregisters the activity callback; the finally block nulls the instance even if any step
     * throws.
     */
    public static void releaseInstance() {
        try {
            if (instance != null) {
                instance.release();
            }
            recordId = null;
            if (activityCallback != null) {
                AppManager.getInstance().removeActivityCallback(activityCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing here makes hasRecordFile and getInstance report no recording afterwards.
            instance = null;
        }
    }

    public static String getRecordId() {
        return recordId;
    }

    public static void setRecordId(String id) {
        recordId = id;
    }

    public static AudioRecordManager getInstance() {
        return instance;
    }

    public static String getRecordPath() {
        return recordPath;
    }

    /**
     * Asks AudioRecord only once; later calls return the cached value, so every buffer in the read
     * loop has the same length.
     */
    private int getBufferSize() {
        if (bufferAbsoluteSize == 0) {
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    CHANNEL_CONFIG_MONO, ENCODING_FORMAT);
            this.bufferAbsoluteSize = bufferSize;
        }
        return this.bufferAbsoluteSize;
    }


    public static String getRecordKey() {
        return recordKey;
    }

    /**
     * True only while a current instance holds a produced file; permission and overlay failures
     * use it to avoid discarding a finished recording.
     */
    public static boolean hasRecordFile() {
        if (instance != null && instance.recordFile != null) {
            return true;
        }
        return false;
    }

    public static boolean isEnabled() {
        return recordEnabled;
    }

    /**
     * Reports only that the view object exists, which after showFloatView means it is attached,
     * not that it is visible on screen.
     */
    public static boolean isFloatShown() {
        return floatView != null ? true : false;
    }

    public static void hideFloatViewStatic() {
        if (instance != null) {
            instance.hideFloatView();
        }
    }

    /**
     * Whether the floating record view comes back when the app returns to the foreground.
     */
    public void setShowFloat(boolean show) {
        floatVisible = show;
    }

    public static void setRecordEnabled(boolean enabled) {
        recordEnabled = enabled;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getRecordState() {
        return recordState;
    }

    /**
     * Builds an attachment that points at the local file with zero lengths and no server ids; it
     * returns null when no filePath has been made yet.
     */
    public Attachment buildAttachment() {
        if (!StringUtils3.isEmpty(filePath)) {
            AttVoice voice = new AttVoice();
            voice.setCreateTime(startMillis);
            voice.setFileLength(0);
            voice.setVoiceLength(0);
            voice.setUrl("");
            voice.setObjectId("");
            voice.setObjectId2("");
            voice.setFileTitle(fileTitle);
            voice.setLocal_Path(filePath);

            Attachment attachment = new Attachment();
            attachment.setAttachmentType(26);
            attachment.setAtt_voice(voice);
            // Generates the cid only when missing, so later attachments for the same recording
            // share one id.
            if (TextUtils.isEmpty(recordId)) {
                recordId = UUID.randomUUID().toString();
            }
            attachment.setCid(recordId);
            return attachment;
        }
        return null;
    }

    /**
     * True only in mode 2 while the overlay is on screen and recording is running.
     */
    public boolean isFloatViewShowing() {
        if (recordMode == 2 && floatView != null && floatView.isShown() && recordState == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSending() {
        return sending;
    }

    /**
     * Must run once per instance before recording: it subscribes to call state and registers the
     * lifecycle callback that manages the overlay; newInstance calls it.
     */
    public void attachListeners() {
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        AppManager.getInstance().addActivityCallback(activityCallback);
    }

    /**
     * Stops an active recording first, so a recording in state 1 ends up in state 4 and is
     * uploaded in the same call.
     */
    public void onEndRecord() {
        if (recordState == 1) {
            stopRecording();
        }
        Logger.info("AudioRecordManager", "onEndRecord==" + recordState);
        // State 2 is never set by this class; only the stopped state 4 leads to upload here.
        if (recordState == 2 || recordState == 4) {
            upload();
        }
    }

    /**
     * Pauses capture: releasing the recorder and leaving state 1 ends the read loop in
     * startRecord, which then stops the encoder. Cancelling the timer freezes the display, and the
     * encoder duration becomes the base for the next segment.
     */
    public void stopRecording() {
        if (audioRecord != null && recordState == 1) {
            audioRecord.release();
        }
        audioRecord = null;
        // Set before the listener is told, so onStopRecord observers already see state 4.
        recordState = 4;
        if (uploadTask != null && !uploadTask.isCanceled()) {
            uploadTask.cancel();
        }
        // Storing the encoder duration lets runTimer continue from it, e.g. 42,000 ms recorded
        // then 3,000 ms into the next segment shows 45,000 ms.
        if (encoder != null) {
            accumulatedMillis = encoder.getDuration();
        }
        if (listener != null) {
            listener.onStopRecord();
        }
    }

    /**
     * Same stop steps as stopRecording, then upload runs straight away and the overlay is removed;
     * the listener gets onRecordResume rather than onStopRecord.
     */
    public void stopAndUpload() {
        if (audioRecord != null && recordState == 1) {
            audioRecord.release();
        }
        audioRecord = null;
        recordState = 4;
        if (uploadTask != null && !uploadTask.isCanceled()) {
            uploadTask.cancel();
        }
        if (encoder != null) {
            accumulatedMillis = encoder.getDuration();
        }
        // upload runs while the state is already 4, so with no file yet it goes through
        // finishRecord and the encoder's finished file.
        upload();
        hideFloatView();
        if (listener != null) {
            listener.onRecordResume();
        }
    }


    /**
     * Uses the windowManager set by showFloatView; the null check makes repeated calls harmless.
     */
    public void hideFloatView() {
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
    }


    public void startRecordNow() {
        startRecord(true);
    }

    /**
     * Decides what happens to the recorded file. With no file yet it first asks for one through
     * finishRecord(true), whose observer calls back here or to handleUploadedFile. In finishing
     * mode it sends the local file, asking first on mobile data when the file is 5 MB or more.
     * Otherwise it uploads to the cloud once, after network and size checks.
     */
    public void upload() {
        if (recordFile == null) {
            finishRecord(true);
            return;
        }
        // Finishing mode skips the sending guard and the network check, because
        // sendVoiceAttachment sends no data over the network.
        if (finishing) {
            if (CommonUtils2.isMobileConnected(context) && recordFile != null) {
                // 1024 * 1024 * 5 is 5,242,880 bytes; a 6 MB file on mobile data opens the dialog
                // instead of sending.
                if (recordFile.length() >= 1024 * 1024 * 5) {
                    showTrafficDialog(recordFile.length());
                    return;
                }
            }
            sendVoiceAttachment();
            return;
        }
        // Blocks a second upload while the first is still waiting for its result.
        if (sending == true) {
            return;
        }
        if (!CommonUtils2.isNetworkConnected(context)) {
            ToastUtils2.show(context, "");
            return;
        }
        // Only mobile data triggers the dialog; on Wi-Fi any size uploads directly.
        if (CommonUtils2.isMobileConnected(context) && recordFile != null) {
            if (recordFile.length() >= 1024 * 1024 * 5) {
                showTrafficDialog(recordFile.length());
                return;
            }
        }
        // Set before the upload starts so concurrent calls return at the guard above.
        sending = true;
        handleUploadedFile(recordFile);
    }


    /**
     * Same as upload but without the network and size checks, and it does nothing when not
     * finishing and a file already exists.
     */
    public void uploadIfReady() {
        if (recordFile == null) {
            finishRecord(true);
            return;
        }
        if (finishing) {
            sendVoiceAttachment();
            return;
        }
    }

    /**
     * Cancels the timer before reset so runTimer leaves its loop and pending updateProgress posts
     * return early.
     */
    public void release() {
        if (uploadTask != null && !uploadTask.isCanceled()) {
            uploadTask.cancel();
        }
        listener = null;
        reset();
    }

    public long getElapsedMillis() {
        return displayMillis;
    }

    public String getFileTitleValue() {
        return fileTitle;
    }

    public File getRecordFileValue() {
        return recordFile;
    }

    public String getExtraValue() {
        return recordExtra;
    }


    /**
     * Formats bytes as a number with one truncated decimal and no unit: 1,572,864 gives 1.5 (MB),
     * 2,048 gives 2.0 (KB), 500 gives 500 (bytes).
     */
    public String formatSize(long size) {
        long k = size / 1024;
        if (k > 0) {
            long m = size / (1024 * 1024);
            if (m > 0) {
                // The remainder times 10 divided by a megabyte gives the tenths digit, e.g.
                // 524,288 * 10 / 1,048,576 = 5.
                return m + "." + size % (1024 * 1024) * 10 / (1024 * 1024);
            } else {
                return k + "." + size % 1024 * 10 / 1024 + "";
            }
        } else {
            return size + "";
        }
    }

    /**
     * Asks the encoder for the finished file and acts on it once it arrives. With attachmentReady
     * set and no FileCallback, it uploads (finishing) or starts the cloud upload directly; with a
     * FileCallback it hands the file over instead. Calls made while a previous request is pending
     * only update the flag.
     */
    public void uniteAndSave(boolean attachmentReady, FileCallback fc) {
        this.attachmentReady = attachmentReady;
        // The flag above is stored even when returning here, so the pending observer uses the
        // latest value.
        if (uniting) {
            return;
        }
        if (encoder != null) {
            uniting = true;
            // observeForever is never removed; the observer reacts to every value the encoder's
            // LiveData emits.
            encoder.uniteFile().observeForever(new android.arch.lifecycle.Observer<File>() {
                @Override
                public void onChanged(@Nullable File file) {
                    Logger.info("voice", "----uniteAMRFile---file---" + file.getPath() + "-----file.isFile====" + file.isFile());
                    uniting = false;
                    recordFile = file;
                    // The field is read rather than the parameter, so a later call's flag wins,
                    // and clearing it below stops later emissions from sending again.
                    if (AudioRecordManager.this.attachmentReady) {
                        if (fc == null) {
                            if (finishing) {
                                upload();
                            } else {
                                handleUploadedFile(recordFile);
                            }
                        } else {
                            fc.onFileReady(file);
                        }
                        // Cleared after handing off so a repeated emission does not upload twice.
                        AudioRecordManager.this.attachmentReady = false;
                    }
                }
            });
        }
    }


    /**
     * Uploads the file and, on success, builds an attachment that carries the returned object id,
     * notifies the listener and releases the whole singleton. A null file goes back through
     * finishRecord; a missing file only clears the sending flag.
     */
    private void handleUploadedFile(File file) {
        if (file == null) {
            finishRecord(true);
            return;
        }
        if (file != null && file.exists()) {
            if (listener != null) {
                listener.onUploadStart2();
            }
            String subpath = file.getPath();
            // Extension after the last dot, e.g. a path ending in clip.amr gives amr; a path with
            // no dot gives the whole path.
            String extName = subpath.substring(subpath.lastIndexOf(".") + 1);
            HashMap<String, String> params = new HashMap<>();
            // The sync value comes from syncCloud, which setPausedFlag sets.
            params.put("sync", "" + syncCloud);
            ServiceRegistry.getCloudUploader().upload(file, params, new UploadListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onResult(Result rs) {
                    // Success needs both status 1 and a returned object with a non-blank id;
                    // anything else reports onRecordError and clears sending.
                    boolean success = rs.getStatus() == 1;
                    if (success) {
                        DalneTiaFile1 f = (DalneTiaFile1) rs.getData();
                        if (f != null && !CommonUtils2.isBlank(f.getObjectId())) {
                            sending = false;
                            AttVoice voice = new AttVoice();
                            voice.setCreateTime(startMillis);
                            voice.setFileLength(file.length());
                            // Voice length is in whole seconds with a floor of one: 800 ms gives
                            // 1, 65,400 ms gives 65.
                            long voiceLength = accumulatedMillis / 1000;
                            if (voiceLength <= 0) {
                                voiceLength = 1;
                            }
                            voice.setVoiceLength(voiceLength);
                            voice.setUrl("");
                            voice.setObjectId("");
                            voice.setObjectId2(f.getObjectId());
                            voice.setFileTitle(fileTitle);
                            voice.setType(extName);
                            Attachment attachment = new Attachment();
                            attachment.setAttachmentType(26);
                            attachment.setAtt_voice(voice);
                            if (TextUtils.isEmpty(recordId)) {
                                recordId = UUID.randomUUID().toString();
                            }
                            attachment.setCid(recordId);
                            if (listener != null) {
                                listener.onAttachmentReady(attachment);
                            }
                            // Called after the listener is notified because releaseInstance nulls
                            // the listener through release.
                            releaseInstance();
                        } else {
                            if (listener != null) {
                                listener.onRecordError();
                            }
                            sending = false;
                            ToastUtils2.show(context, "");
                        }
                    } else {
                        if (listener != null) {
                            listener.onRecordError();
                        }
                        sending = false;
                        ToastUtils2.show(context, "");
                    }
                }

                @Override
                public void onProgress(int rate, int status) {

                }
            });

        } else {
            // An existing reference to a missing file only clears the flag; the listener hears
            // nothing.
            sending = false;
        }
    }

    /**
     * Sends the local file as an attachment with its size, length and local path but no server
     * ids; it does nothing when the file is absent. The instance stays alive, unlike the cloud
     * path.
     */
    private void sendVoiceAttachment() {
        if (recordFile != null && recordFile.exists()) {
            AttVoice voice = new AttVoice();
            voice.setCreateTime(startMillis);
            voice.setFileLength(recordFile.length());
            long voiceLength = accumulatedMillis / 1000;
            if (voiceLength <= 0) {
                voiceLength = 1;
            }
            voice.setVoiceLength(voiceLength);
            voice.setUrl("");
            voice.setObjectId("");
            voice.setObjectId2("");
            voice.setFileTitle(fileTitle);
            voice.setLocal_Path(recordFile.getAbsolutePath());
            Attachment attachment = new Attachment();
            attachment.setAttachmentType(26);
            attachment.setAtt_voice(voice);
            if (TextUtils.isEmpty(recordId)) {
                recordId = UUID.randomUUID().toString();
            }
            attachment.setCid(recordId);
            if (listener != null) {
                listener.onAttachmentReady(attachment);
            }
            sending = false;
        }
    }

    /**
     * Shows the file size in the message and lets the user cancel, which tells the listener, or
     * continue, which repeats the upload step that the size check skipped.
     */
    private void showTrafficDialog(long length) {
        Activity currentActivity = AppManager.getInstance().getCurrentActivity();
        CustomerDialog customerDialog = new CustomerDialog(currentActivity);
        customerDialog.setMessageText("" + formatSize(length) + "流量，是否继续上传?");
        customerDialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onRecordCancel();
                }
            }
        });
        customerDialog.setConfirmButton(R.string.record_upload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Continuing sets sending itself because the size check in upload returned before
                // doing so.
                if (finishing) {
                    sendVoiceAttachment();
                } else {
                    sending = true;
                    handleUploadedFile(recordFile);
                }
            }
        });
        customerDialog.show();
    }

    /**
     * Formats a duration for the overlay; the UTC zone keeps a millisecond count from being
     * shifted by the device's offset, so 65,000 ms reads as one minute five seconds.
     */
    private String formatDuration(long duration) {
        if (duration >= (3600 * 1000)) {
            timeFormat.applyPattern("");
        } else {
            timeFormat.applyPattern("");
        }
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return timeFormat.format(duration);
    }

    /**
     * Timer ticks arrive on a background thread; posting moves the field update, overlay and
     * listener calls to the handler's thread.
     */
    private void updateProgress(final long displayMillis) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // A tick queued just before stopRecording cancelled the timer is dropped here, so
                // the display stays at the stopped value.
                if (uploadTask == null || uploadTask.isCanceled()) {
                    return;
                }
                AudioRecordManager.this.displayMillis = displayMillis;
                if (floatView != null) {
                    floatView.updateTime(AudioRecordManager.this.displayMillis);
                }
                if (listener != null) {
                    listener.onProgress(AudioRecordManager.this.displayMillis);
                }
                if (recordState == 1) {
                    // 5 * 60 * 60 * 1000 = 18,000,000 ms, five hours; reaching it while recording
                    // stops and shows the limit dialog.
                    if (AudioRecordManager.this.displayMillis >= (5 * 60 * 60 * 1000)) {//达到录音时长上限
                        stopRecording();
                        showTimeLimitDialog();
                    }
                }
            }
        });
    }

    /**
     * Skipped when the app is in the background or no live activity exists, since the dialog needs
     * an activity window.
     */
    private void showTimeLimitDialog() {
        Activity currentActivity = AppManager.getInstance().getCurrentActivity();
        // The dialog needs a running foreground activity to attach to.
        if (!ActivityUtils.isForeground(context) || currentActivity == null || currentActivity.isFinishing()) {
            return;
        }
        CustomerDialog customerDialog = new CustomerDialog(currentActivity);
        customerDialog.setMessageText("录音时间达到5小时上限，已停止录音。");
        customerDialog.setCancelButton(R.string.comment_ok, null);
        customerDialog.setConfirmButton(R.string.record_upload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Upload waits for the encoder's finished file; upload then reads recordFile,
                // which this observer does not set.
                if (encoder != null) {
                    encoder.uniteFile().observeForever(new Observer<File>() {
                        @Override
                        public void onChanged(@Nullable File file) {
                            Logger.info("voice", "-voiceTolimiteTime--file---" + file.getPath() + "-----file.isFile====" + file.isFile());
                            upload();
                        }
                    });
                }
            }
        });
        customerDialog.show();
    }

    /**
     * Receives each chunk read from the microphone, trimmed to the bytes actually read, with its
     * level from computeVolume, and any error thrown while recording.
     */
    public interface AudioDataListener {
        void onAudioError(Throwable error);

        void onAudioData(byte[] data, double db);
    }

    public interface ResultCallback2 {
        void onResult(boolean success);
    }

    /**
     * Callbacks are made from the handler's thread, the upload result, dialog clicks or the
     * caller's thread depending on the path, so implementations should not assume one thread.
     */
    public interface RecordListener {
        void onStopRecord();

        void onAttachmentReady(Attachment attachment);

        void onProgress(long duration);

        void onRecordStart();

        void onRecordPause();

        void onRecordResume();

        void onRecordStop();

        void onRecordReset();

        void onUploadStart2();

        void onRecordError();

        void onRecordCancel();

        void onShowFloat();
    }

    /**
     * Lets uniteAndSave hand the finished file to a caller instead of uploading it.
     */
    public interface FileCallback {
        void onFileReady(File file);
    }


    /**
     * Restarts the clock for a new segment; any earlier timer is cancelled first so only one loop
     * ticks.
     */
    private void startTimer() {
        startMillis = System.currentTimeMillis();
        if (uploadTask != null && !uploadTask.isCanceled()) {
            uploadTask.cancel();
        }
        // The job is stored before execute so runTimer's loop condition sees a non-null,
        // uncancelled task.
        uploadTask = TaskExecutor.getInstance().prepare(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                runTimer();
                return null;
            }
        });
        uploadTask.execute();
    }

    /**
     * Ticks once per second on the background job until the task is cancelled.
     */
    private void runTimer() {
        while (uploadTask != null && !uploadTask.isCanceled()) {
            // Total time is the earlier segments plus time since this segment began.
            long displayMillis = accumulatedMillis + System.currentTimeMillis() - startMillis;
            updateProgress(displayMillis);
            // Sleeps to the next whole second: at 2,300 ms it sleeps 700 ms, so ticks land near
            // 3,000, 4,000 and so on.
            SystemClock.sleep(1000 - displayMillis % 1000);
        }
    }

    /**
     * Falls back to the app's internal files directory when external storage does not exist.
     */
    public static File getStorageDir(Context context) {
        File destDir = Environment.getExternalStorageDirectory();
        if (destDir.exists()) {
            return destDir;
        } else {
            destDir = context.getFilesDir();
            return destDir;
        }
    }

    public static void setRecordKey(String recordKey) {
        AudioRecordManager.recordKey = recordKey;
    }

    /**
     * Lets the owner of a business key tear down the recording; a different key leaves it running.
     */
    public static void stopIfSameKey(String recordBusinessKey) {
        if (TextUtils.equals(recordBusinessKey, AudioRecordManager.getRecordKey())) {
            AudioRecordManager.releaseInstance();
        }
    }

    /**
     * Uses the application context so the static singleton does not keep an activity alive, then
     * registers the call and lifecycle listeners.
     */
    public static AudioRecordManager newInstance(Context context) {
        AudioRecordManager instance = new AudioRecordManager(context.getApplicationContext());
        AudioRecordManager.instance = instance;
        AudioRecordManager.instance.attachListeners();
        return AudioRecordManager.instance;
    }

    /**
     * recordMode is static, so this changes the mode for the lifecycle callbacks and every
     * instance.
     */
    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
    }

    /**
     * Despite the parameter name, the value goes to syncCloud and ends up as the upload's sync
     * parameter.
     */
    public void setPausedFlag(boolean paused) {
        this.syncCloud = paused;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public void setExtraValue(String recordExtra) {
        this.recordExtra = recordExtra;
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public void setDataListener(AudioDataListener listener) {
        this.dataListener = listener;
    }

    /**
     * Rebuilds the overlay from scratch: any previous view is removed, a new one is created with
     * the current time and a click handler, and it is added as a 72 dp square near the right edge.
     */
    public void showFloatView() {
        hideFloatView();

        floatView = new FloatRecordView(context);
        // Shows the accumulated time plus the running segment.
        floatView.setText(formatDuration(accumulatedMillis + System.currentTimeMillis() - startMillis));
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopped state: clicking resumes, unless a live session is running, after
                // checking record and storage permissions again.
                if (recordState == 4) {
                    if (ServiceRegistry.getLiveService().isLiving()) {
                        ToastUtils2.show(context, "正在直播请稍后再试");
                        return;
                    }
                    // Resuming needs a foreground activity to ask for permissions; without one the
                    // click is ignored.
                    FragmentActivity activity = (FragmentActivity) AppManager.getInstance().getCurrentActivity();
                    if (activity == null) {
                        return;
                    }
                    PermissionRequester requester = new PermissionRequester(activity);
                    requestRecordPermission(requester, new ResultCallback2() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                // Mode 1 posts an EditorPlaceholder event and drops the overlay
                                // before resuming; other modes keep it and let startRecord restart
                                // its animation.
                                if (recordMode == 1) {
                                    EventBus.getDefault().post(new EditorPlaceholder());
                                    hideFloatView();
                                    startRecord(true);
                                } else {
                                    startRecord(true);
                                }
                            }
                        }
                    });
                } else {
                    // While recording, a record page path reopens that page with recordBundle
                    // instead of acting on the recording.
                    if (!TextUtils.isEmpty(recordPath)) {
                        hideFloatView();
                        ServiceRegistry.getRecordPageLauncher().open(recordBundle);
                    } else {
                        // Mode 1 ends and uploads, mode 2 asks the listener to pause, other modes
                        // hand control back through onShowFloat.
                        if (recordMode == 1) {
                            hideFloatView();
                            onEndRecord();
                        } else if (recordMode == 2) {
                            if (listener != null) {
                                listener.onRecordPause();
                            }
                        } else {
                            hideFloatView();
                            if (finishing) {
                                stopRecording();
                            }
                            if (listener != null) {
                                listener.onShowFloat();
                            }
                        }
                    }
                }
            }
        });
        // Stored in the field so hideFloatView can remove this view later.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = ServiceRegistry.getFloatWindowProvider().createLayoutParams();
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
        }
        // Overlay windows need TYPE_APPLICATION_OVERLAY from API 26; older versions use TYPE_PHONE
        // instead.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT < 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // 设置Window flag
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // 调整悬浮窗显示的停靠位置为左侧置顶
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // x places the view's left edge 72 dp from the right edge so the 72 dp square sits flush
        // right; mode 2 puts it 360 dp above the bottom, other modes 60 dp from the top.
        if (recordMode == 2) {
            // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
            layoutParams.x = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 72);
            layoutParams.y = DisplayUtils.getScreenHeight(context) - DisplayUtils.dp2px(context, 360);
        } else {
            layoutParams.x = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 72);
            layoutParams.y = DisplayUtils.dp2px(context, 60);
        }
        // 设置悬浮窗口长宽数据
        layoutParams.width = DisplayUtils.dp2px(context, 72);
        layoutParams.height = DisplayUtils.dp2px(context, 72);
        // The pause look follows the state, so an overlay rebuilt while stopped shows as paused.
        if (recordState == 4) {
            floatView.setPause(true);
        } else {
            floatView.setPause(false);
        }
        // Adding needs overlay permission, which startRecordWithPermission checks before recording
        // starts.
        windowManager.addView(floatView, layoutParams);
    }

    public void setSpecial(Bundle bundle) {
        this.recordBundle = bundle;
    }

    public void setCaption(String caption) {
        this.recordCaption = caption;
    }

    /**
     * Starts recording only after record, storage and overlay permissions are granted.
     */
    public void startRecordFromFragment(final Fragment fragment, final int requestCode) {
        final Fragment activity = fragment;
        startRecordWithPermission(activity, true, requestCode, new ResultCallback2() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    startRecordNow();
                }
            }
        });
    }

    /**
     * Returns true when recording must not start, after showing why: another recording under a
     * different key, a live session, or a voice call; false means the caller may go ahead.
     */
    public static boolean canStartRecord(Activity activity, String recordBusinessKey) {
        if (AudioRecordManager.getInstance() != null && !TextUtils.equals(AudioRecordManager.getRecordKey(), recordBusinessKey)) {
            ToastUtils2.show(activity, "有其他录音正在进行......");
            return true;
        }
        if (ServiceRegistry.getLiveService().isLiving()) {
            ToastUtils2.show(activity, "正在直播请稍后再试");
            return true;
        }
        if (ServiceRegistry.getVoiceCallService().isCalling()) {
            ToastUtils2.show(activity, "正在语音通话，请稍后再试");
            return true;
        }
        return false;
    }

    /**
     * Places the file under a per-account folder, using the account puid or, when that is empty,
     * the account name, and creates the folder when missing.
     */
    private String makeFilePath(Context context, String fileTitle) {
        String name = AccountManager.getInstance().getAccount().getPuid();
        if (TextUtils.isEmpty(name)) {
            name = AccountManager.getInstance().getAccount().getName();
        }
        File rootDir = getVoiceDir(name, context);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        String filePath = rootDir + "/" + fileTitle;
        return filePath;
    }

    /**
     * Builds storage/Android/data/<package>/<name>/voice/ under the directory getStorageDir picks.
     */
    public static File getVoiceDir(String name, Context context) {
        String path = "/Android/data/" + context.getPackageName() + "/";
        path += (name + AudioRecordManager.VOICE_DIR);
        File destDir = new File(getStorageDir(context), path);
        return destDir;
    }

    /**
     * Picks an activity and requester from the fragment, or from the current activity when the
     * fragment is null or destroyed. It then checks for a live session and requests record and
     * storage permission. The callback gets true only when needsPermission is set and overlays can
     * already be drawn; otherwise the overlay permission flow runs.
     */
    public void startRecordWithPermission(final Fragment fragment, final boolean needsPermission, final int requestCode, final ResultCallback2 callback) {
        this.needsPermission = needsPermission;
        final FragmentActivity activity;
        final PermissionRequester pr;
        // A destroyed fragment cannot ask for permissions, so the current activity is used with a
        // new requester made below.
        if (fragment == null || ImageLoader2.isDestroyed(fragment.getContext())) {
            activity = (FragmentActivity) AppManager.getInstance().getCurrentActivity();
            pr = null;
        } else {
            activity = fragment.getActivity();
            pr = new PermissionRequester(fragment);
        }
        // With no activity the instance is dropped unless a file was produced, and the callback
        // gets false.
        if (activity == null) {
            if (callback != null) {
                if (!hasRecordFile()) {
                    releaseInstance();
                }
                callback.onResult(false);
            }
            return;
        }
        if (ServiceRegistry.getLiveService().isLiving()) {
            ToastUtils2.show(context, "正在直播请稍后再试");
            callback.onResult(false);
            return;
        }
        // The fragment requester is preferred so permission results return to the fragment.
        requestRecordPermission(pr != null ? pr : new PermissionRequester(activity), new ResultCallback2() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    if (needsPermission) {
                        if (OverlayPermission.canDrawOverlays(activity)) {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } else {
                            // Only cancelling the overlay request reports back; confirming leaves
                            // the result to the caller's requestCode handling.
                            OverlayPermission.requestOverlayPermission(fragment, requestCode, new OverlayPermission.OverlayCallback() {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onCancel() {
                                    if (callback != null) {
                                        callback.onResult(false);
                                    }
                                    if (!hasRecordFile()) {
                                        releaseInstance();
                                    }
                                }
                            });
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        });
    }

    /**
     * Asks for storage and record audio together and passes the combined result on; a denial also
     * drops the instance when no file exists and shows the permission message.
     */
    private void requestRecordPermission(PermissionRequester pr, final ResultCallback2 callback) {
        pr.request("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO")
                .subscribe(new ResultConsumer<Boolean>() {

                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                        // Runs after the callback, so a caller reacting to false still sees the
                        // instance before releaseInstance.
                        if (!result) {
                            if (!hasRecordFile()) {
                                releaseInstance();
                            }
                            ToastUtils2.show(context, context.getResources().getString(R.string.public_permission_record_audio));
                        }

                    }
                });
    }

    /**
     * Starts capture on a background task that reads the microphone until the state leaves 1 or
     * the recorder is nulled. With needInit it also prepares the file and encoder, notifies the UI
     * and starts the timer. Without needInit audio is only passed to the data listener, nothing is
     * encoded and no timer runs.
     */
    public void startRecord(final boolean needInit) {
        TaskExecutor.getInstance().prepare(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                // A new recorder is made on each start because stopRecording released and dropped
                // the previous one.
                audioRecord = createAudioRecord();
                // The id is fixed before any attachment can be built, so resumed segments keep the
                // same cid.
                if (TextUtils.isEmpty(recordId)) {
                    recordId = UUID.randomUUID().toString();
                }
                try {
                    audioRecord.startRecording();
                    recordState = 1;
                    if (needInit) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (floatView != null) {
                                    floatView.setPause(false);
                                    floatView.startAnimation();
                                }
                                if (listener != null) {
                                    listener.onRecordStart();
                                }
                            }
                        });
                        // A new file and encoder are made only when no title exists, so a resumed
                        // recording keeps writing through the same encoder.
                        if (TextUtils.isEmpty(fileTitle)) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            fileTitle = dateFormat.format(new Date()) + ".amr";
                            filePath = makeFilePath(context, fileTitle);
                            encoder = new AmrEncoder2(filePath);
                        }
                        // Without an encoder recording cannot be saved, so the task ends without
                        // reading or stopping anything.
                        if (encoder == null) {
                            return null;
                        }
                        encoder.start();
                    }
                    // stopRecording ends this loop by changing the state or nulling the recorder
                    // from another thread.
                    while (recordState == 1 && audioRecord != null) {
                        // A fresh buffer each round lets the copy passed to listeners stay valid
                        // after the next read.
                        byte[] buffer = new byte[bufferAbsoluteSize];
                        final int readsize = audioRecord.read(buffer, 0, bufferAbsoluteSize);
                        if (readsize > 0) {
                            if (needInit && encoder != null) {
                                // read never returns more than the buffer length, so this holds
                                // for every positive read.
                                if (readsize <= buffer.length) {
                                    Logger.info("voice", "-startRecord--buffer.length---" + buffer.length + "-----readsize==" + readsize);
                                    encoder.write(buffer);
                                }
                            }
                            // Listeners get only the bytes read, e.g. 320 of a 640-byte buffer.
                            byte[] copy = Arrays.copyOf(buffer, readsize);
                            if (dataListener != null && copy.length > 0) {
                                double db = computeVolume(copy);
                                dataListener.onAudioData(copy, db);
                            }
                        }
                    }
                } catch (final Throwable e) {
                    // Any failure, including a recorder that cannot start, removes the overlay on
                    // the handler's thread and reports to the data listener; the encoder is still
                    // stopped below.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideFloatView();
                        }
                    });
                    if (dataListener != null) {
                        dataListener.onAudioError(e);
                    }
                }
                // Stopping the encoder closes this segment; a resume starts it again on the same
                // object.
                if (encoder != null && needInit) {
                    encoder.stop();
                }
                return null;
            }
        }).execute();
        // The timer starts on the caller's thread right after the task is queued, not when capture
        // actually begins.
        if (needInit) {
            startTimer();
        }
    }

    /**
     * Passes its argument as attachmentReady, so true makes the finished file go on to upload or
     * the cloud.
     */
    public void finishRecord(boolean finishing) {
        uniteAndSave(finishing, null);
    }

    public void setFinishing(boolean finishing) {
        this.finishing = finishing;
    }

    /**
     * Returns a level for a chunk of 16-bit samples; the buffer must hold an even number of bytes.
     * Example: samples 16 and 16 in 4 bytes give sum 32, 32 / 4 / 2.0 = 4, and 10 * log10(5) is
     * about 6.99.
     */
    public static double computeVolume(byte[] buffer) {
        double sum = 0;
        for (int i = 0; i < buffer.length; i += 2) {
            // 16 位小端采样
            int curSample = (buffer[i] & 0xFF) + ((buffer[i + 1] & 0xFF) << 8);
            // Negative samples read as 32768 and above; 65535 minus them folds them onto small
            // positive values, so -1 (0xFFFF) becomes 0.
            if (curSample >= 32768) {
                curSample = 65535 - curSample;
            }
            sum += Math.abs(curSample);
        }
        // Dividing by the byte length and again by 2 gives a quarter of the mean sample; adding 1
        // keeps silence at 0 dB instead of log of zero.
        double num = sum / buffer.length / 2.0;
        double db = 10.0 * Math.log10(num + 1.0);
        return db;
    }
}
