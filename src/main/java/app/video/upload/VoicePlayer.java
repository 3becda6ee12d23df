/*
 * Plays chat voice messages through one shared MediaPlayer and turns recorded speech into text.
 * playVoiceMessage uses the message direction and download status to decide whether to play a
 * local file through startPlayback or to download the attachment first. stopPlayback undoes the
 * audio focus, screen and microphone changes and releases the player. State lives in static fields
 * (mediaPlayer, playing, currentMessageId), so the app tracks one current message. UI updates go
 * out as EventBus events: GroupHolderA after starts, stops and downloads, and TextHolderM, delayed
 * through the main-thread handler, when an unheard message finishes.
 */
package app.video.upload;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.VoiceToTextResult;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.fanzhou.to.TData;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import app.core.task.BackgroundTask;
import e.g.i.e.e.c.TaskExecutor;

import app.widget.ToastUtils2;

import app.video.record.VoiceRecorder;

import e.g.u.chat.model2.GroupHolderA;
import e.g.u.chat.model2.TextHolderM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class VoicePlayer {
    public static MediaPlayer mediaPlayer;
    /**
     * Runs on the main looper, so the delayed end-of-voice notice from the completion listener is
     * handled on the UI thread; other message codes are ignored.
     */
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message message) {

            switch (message.what) {

                case WHAT_VOICE_END:
                    String messageId = (String) message.obj;
                    if (!TextUtils.isEmpty(messageId)) {
                        EventBus.getDefault().post(new TextHolderM(messageId));
                    }
                    break;
            }
        }
    };

    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static boolean playing = false;
    /**
     * playing becomes true as soon as preparation is requested, before any sound, and is cleared
     * by stopPlayback.
     */
    public static boolean isPlaying2() {
        return playing;
    }

    public static void playVoiceMessage(final Context context, final EMMessage message) {
        if (message.getType() != EMMessage.Type.VOICE) {
            return;
        }
        // Cancels a pending end-of-voice notice from an earlier playback so it cannot fire while
        // another message is starting.
        handler.removeMessages(WHAT_VOICE_END);

        final Resources resources = context.getResources();
        final String teacherTag = resources.getString(R.string.is_download_voice_click_later);
        // Tapping the message that is already current turns it off; tapping a different one stops
        // the old player before the new one starts.
        if (VoicePlayer.currentMessageId != null) {
            if (VoicePlayer.currentMessageId.equals(message.getMsgId())) {
                //same message
                stopPlayback(context);

                return;
            } else {
                //different message
                stopPlayback(context);
            }
        }
        EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        // Sent messages always play from their local file; received ones play only once they are
        // downloaded.
        if (message.direct() == EMMessage.Direct.SEND) {
            //play local
            startPlayback(context, message, voiceBody.getLocalUrl());

        } else {
            if (message.status() == EMMessage.Status.SUCCESS){
                    File file = new File(voiceBody.getLocalUrl());
                // A SUCCESS status with a missing file starts a fresh background download of the
                // attachment and shows the same toast as the other non-playing branches.
                if (file.exists() && file.isFile()) {
                    startPlayback(context, message, voiceBody.getLocalUrl());
                } else {
                    System.err.println("file not exist");
                    Toast.makeText(context, teacherTag, Toast.LENGTH_SHORT).show();
                    final EMMessage msg = message;
                    TaskExecutor.getInstance().execute(new BackgroundTask<Void>() {
                        @Override
                        public Void doInBackground() {
                            EMClient.getInstance().chatManager().downloadAttachment(msg);
                            return null;
                        }
                    }).setCallback(new app.core.task.TaskCallback<Void>() {
                        @Override
                        public void onComplete(Void result) {
                            // When the download finishes, only a stop event is posted so the list
                            // can refresh; playback does not start by itself, so the user taps
                            // again.
                            VoicePlayer.postVoiceStopEvent();

                        }

                        @Override
                        public void onError(Throwable error) {

                        }
                    });
                }
            } else if (message.status() == EMMessage.Status.INPROGRESS) {
                // A download already in progress only shows the toast.
                Toast.makeText(context, teacherTag, Toast.LENGTH_SHORT).show();
            } else if (message.status() == EMMessage.Status.FAIL) {
                Toast.makeText(context, teacherTag, Toast.LENGTH_SHORT).show();
                final EMMessage msg = message;
                TaskExecutor.getInstance().execute(new BackgroundTask<Void>() {
                    @Override
                    public Void doInBackground() {
                        EMClient.getInstance().chatManager().downloadAttachment(msg);
                        return null;
                    }
                }).setCallback(new app.core.task.TaskCallback<Void>() {
                    @Override
                    public void onComplete(Void result) {
                        VoicePlayer.postVoiceStopEvent();

                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
            }
        }
        // Posted on every path that reaches here, including right after startPlayback, so
        // observers redraw the voice items.
        VoicePlayer.postVoiceStopEvent();
    }

    public static void startPlayback(final Context context, EMMessage message, String path) {
        File file = new File(path);
        // Returns quietly if the file is gone; during an active voice call it shows a toast and
        // leaves the current player untouched.
        if (!file.exists()) {
            return;
        }
        if (VoiceCallManager.isInstanceActive()) {
            ToastUtils2.show(context, com.fanzhou.R.string.on_voice_call);
            return;
        }
        if( context instanceof Activity ){
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The id is set before preparing so stopPlayback and the toggle in playVoiceMessage
        // recognize this message. listened is captured before it is updated below, so the
        // completion listener still knows whether this was a first listen.
        VoicePlayer.currentMessageId = message.getMsgId();
        final boolean listened = message.isListened();
        final AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Transient focus with a null listener asks other audio to pause briefly; the microphone
        // is muted during playback, and stopPlayback undoes both.
        manager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        mediaPlayer = new MediaPlayer();
        try {
            manager.setMicrophoneMute(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Preparation is asynchronous, so start happens in onPrepared and this method returns
            // before any sound plays.
            mediaPlayer.prepareAsync();
            playing = true;
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released and cleared here, so the stopPlayback call below
                    // skips its own release and only resets focus, flags and the current id.
                    if(mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = null;
                    // report the finished voice message if it had not been listened to yet
                    if(!listened) {
                        Message message = new Message();
                        message.what = WHAT_VOICE_END;
                        // currentMessageId is read before stopPlayback clears it; after 1000 ms,
                        // TextHolderM is posted with the finished message's id.
                        message.obj = VoicePlayer.currentMessageId;
                        handler.sendMessageDelayed(message, 1000);
                    }
                    stopPlayback(context);
                }
            });
            // A failed read acknowledgement leaves the message marked unacked, so a later playback
            // retries it. Any other exception in this block stops playback and releases the player.
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                try {
                    if (!message.isAcked()) {
                        if (message.getChatType() != EMMessage.ChatType.GroupChat) {
                            //单聊，指明具体的msgId
                            EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                        } else {
                            //群聊
                           ChatRecordAdapter.sendGroupReadAck(context, message);
                        }
                    }
                } catch (Exception e) {
                    message.setAcked(false);
                }

                // The listened flag is set when playback starts, not when it ends, so a stopped
                // playback still counts as heard next time; the captured local value keeps the end
                // notice for this run.
                if (!listened) {
                    //set msg as listened
                    EMClient.getInstance().chatManager().setVoiceMessageListened(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayback(context);
        }
    }
    public static String currentMessageId;
    /**
     * Handler message code for the end-of-voice notice; it is removed in playVoiceMessage and sent
     * from the completion listener.
     */
    public static final int WHAT_VOICE_END = 1;

    /**
     * Steps back 50 ms and waits 1700 ms before resuming; for example, position 1200 resumes at
     * 1150, and any position up to 50 rewinds to 0.
     */
    public static void pauseAndRewind() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                int pos = mediaPlayer.getCurrentPosition();
                pos  = pos <= 50 ? 0 :  pos - 50;
                mediaPlayer.seekTo(pos);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Resumes only if the player still exists and is not already playing;
                            // one released by stopPlayback is null and is skipped.
                            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                                playing = true;
                                mediaPlayer.start();
                            }
                        }catch (IllegalStateException e){
                            e.printStackTrace();
                        }
                    }
                }, 1700);
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
        }

    }

    /**
     * Focus, screen and microphone are always restored. The player is released whether it is
     * playing, preparing or paused.
     */
    public static void stopPlayback(Context context) {
        playing = false;
        if( context instanceof Activity ){
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        final AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        manager.abandonAudioFocus(null);

        try {
            manager.setMicrophoneMute(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Without a current message id the player is not released and no stop event is posted,
        // although focus, screen and microphone are reset above.
        if(currentMessageId == null) {
            return;
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentMessageId = null;
        postVoiceStopEvent();
    }

    public static void postVoiceStopEvent() {
        EventBus.getDefault().post(new GroupHolderA());
    }

    /**
     * The callback receives null when no non-empty PCM file was produced. Otherwise it later
     * receives a TData with result 1 and the recognized text, or result 0 and the error
     * description.
     */
    public static void recognizeVoice(final Context context, final String path, final app.async.TaskCallback callback) {
        final VoiceRecorder recorder = VoiceRecorder.getInstance();
        recorder.setFileName(path);
        recorder.prepare();
        recorder.setCallback(new VoiceRecorder.RecordDataCallback() {
            @Override
            public void onRecordData(ArrayList<byte[]> dataList) {
                boolean result = false;
                if (dataList != null) {
                    // Buffers are written in order to path plus ".pcm"; a write failure is only
                    // logged, and the size check below decides whether recognition runs.
                    File voice = new File(path + ".pcm");
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(voice);
                        for (byte[] buffer : dataList) {
                            fos.write(buffer);
                        }
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (voice.isFile() && voice.length() > 0) {
                        result = true;
                        // Partial results are appended in arrival order, and the text is delivered
                        // only once isLast is true.
                        final StringBuilder words = new StringBuilder();
                        VoiceRecognizer.getInstance(context).startListening(context, voice.getPath(), new RecognizerListener() {
                            @Override
                            public void onVolumeChanged(int i, byte[] bytes) {

                            }

                            @Override
                            public void onBeginOfSpeech() {

                            }

                            @Override
                            public void onEndOfSpeech() {

                            }

                            @Override
                            public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                                if (recognizerResult != null && recognizerResult.getResultString() != null) {
                                    String res = recognizerResult.getResultString();
                                    words.append(res);
                                    if (isLast) {
                                        String result = words.toString();
                                        if (callback != null && result != null) {
                                            TData<VoiceToTextResult> data = new TData<>();
                                            data.setResult(1);
                                            VoiceToTextResult resultBean = new VoiceToTextResult();
                                            resultBean.setResult(result);
                                            data.setData(resultBean);
                                            callback.onPostExecute(data);
                                        }
                                        VoiceRecognizer.getInstance(context).stopListening();
                                    }
                                    // The PCM file is deleted after each non-null result, partial
                                    // ones included.
                                    voice.delete();
                                }
                            }

                            @Override
                            public void onError(SpeechError speechError) {
                                if (callback != null) {
                                    TData<VoiceToTextResult> data = new TData<>();
                                    data.setResult(0);
                                    data.setErrorMsg(speechError.getErrorDescription());
                                    callback.onPostExecute(data);
                                }
                                VoiceRecognizer.getInstance(context).stopListening();
                                voice.delete();
                            }

                            @Override
                            public void onEvent(int i, int i1, int i2, Bundle bundle) {

                            }
                        });
                    }
                }
                // result only records that recognition was started, so the null callback here
                // covers a recording without usable data; recognized text arrives later through
                // the listener.
                recorder.stopRecording();
                if (!result) {
                    if (callback != null) {
                        callback.onPostExecute(null);
                    }
                }
            }
        });
        recorder.startRecording();
    }
}
