/*
 * Plays a list of voice attachments through the shared AudioPlayerController and its floating
 * player window. A play call checks overlay permission, then startWithNetworkCheck may ask before
 * a large download on mobile data, and startPlayback keeps only type-26 attachments and either
 * reuses the running playlist or stores the new list and binds the player service. Once the
 * service is bound, setupPlayer registers the track loader, the position provider and the state
 * listener, then starts the playlist. urlResolver turns each track into a local file path or a URL
 * fetched from the server on a background task. The last play position is saved per account in
 * SharedPreferences, and registered AttachmentManager and AudioStateCallback observers hear about
 * item and state changes.
 */
package com.elnoren.mobile.attachment;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.audioplayer.Audio;
import com.elnoren.mobile.audioplayer.AudioExtField;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.audioplayer.AudioPlayerFloatWindow;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import exception.message.ExceptionMessages;
import com.android.common.utils.HttpUtils;
import app.core.lib.async.AsyncJob;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.util2.CommonUtils2;
import app.util2.OverlayPermission;
import app.api.ApiUrls2;
import app.api.AudioLoadCallback;
import app.api.AudioLoadListener;
import app.api.PlayProgressListener;
import app.api.PlayerCallback;
import app.api.PlayerStateListener;
import app.api.ProgressCallback;
import app.note.store.FileRelationDao;
import common.app.mobile.player.AttachmentManager;
import app.audio.AudioStateCallback;
import app.common.storage.PathUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One eagerly created instance holds all playback state, so every screen that plays voice
 * attachments shares the same list, ids and listeners.
 */
public class VoiceHelper {

    /**
     * Base of the preferences file name; getPreferences appends "_" and the account uid, so each
     * account gets its own file.
     */
    public static final String prefsPrefix = "subject_audio";
    /**
     * Holds a single JSON entry of the form {"id": cid, "position": n}; each save overwrites it,
     * so only one track's position is remembered at a time.
     */
    public static final String playPositionKey = "subject_audio_play_position";

    public static final VoiceHelper instance = new VoiceHelper();

    public static VoiceHelper getInstance() {
        return instance;
    }

    /**
     * The current playlist, holding only type-26 attachments in the same order as the Audio list
     * given to the player, so player indices map directly onto it. startPlayback refills it in
     * place and never replaces the reference.
     */
    public List<Attachment> attachments = new ArrayList<>();
    /**
     * Application context saved by startPlayback; getPreferences and buildFileRelation depend on
     * it having been set.
     */
    public Context context;

    /**
     * Receives per-item progress from the callback built in setupPlayer; entries added by
     * bindListener are dropped when their lifecycle owner is destroyed.
     */
    public Set<AttachmentManager> lifecycleListeners = new HashSet<>();

    /**
     * Applied to the player through switchTheme each time setupPlayer runs.
     */
    public AudioPlayerFloatWindow.Theme theme = AudioPlayerFloatWindow.Theme.NORMAL;

    /**
     * Passed to connect when the service is not yet bound; onConnected then runs setupPlayer, so
     * playback starts only after binding completes.
     */
    public PlayerCallback playerCallback = new PlayerCallback() {

        @Override
        public void onConnected() {
            VoiceHelper.this.setupPlayer();
        }

        @Override
        public void onDisconnected() {
        }
    };
    /**
     * Installed as the player's data loader; the player calls loadAudio with the playlist id and
     * the track index whenever it needs a playable source.
     */
    public AudioLoadListener urlResolver = new AudioLoadListener() {

        // Most recent job; each new loadAudio call cancels the previous one if it is not already
        // canceled.
        AsyncJob task;

        @Override
        public void loadAudio(final long id, final int index, final AudioLoadCallback callback) {

            if (task != null && !task.isCanceled()) {
                task.cancel();
            }

            if (callback != null) {
                callback.onLoadStart(id, index);
            }

            // A copy is taken so the background thread reads a fixed list even if startPlayback
            // clears and refills attachments meanwhile; index refers to this copy.
            final List<Attachment> snapshot = new ArrayList<>(attachments);
            task = TaskExecutor.getInstance().submit(new BackgroundTask<Result>() {
                @Override
                public Result doInBackground() {
                    Result result = new Result();
                    try {
                        // An out-of-range index throws here and is caught below, turning into a
                        // failure message.
                        Attachment attachment = snapshot.get(index);
                        AttVoice att_voice = attachment.getAtt_voice();

                        String localPath = att_voice.getLocal_Path();

                        // Picks the source: a non-empty objectId2 always goes to the mp3 info
                        // endpoint, even when a local path exists; otherwise a blank local path
                        // goes to the object endpoint by objectId; otherwise the local file is
                        // used without any network call.
                        if (!StringUtils3.isEmpty(att_voice.getObjectId2()) || StringUtils3.isBlank(localPath)) {
                            if (!StringUtils3.isEmpty(att_voice.getObjectId2())) {
                                String json = HttpUtils.get(ApiUrls2.getMp3InfoUrl(attachment.getAtt_voice().getObjectId2()));
                                if (CommonUtils2.isBlank(json)) {
                                    // A blank response body becomes an exception, caught below, so
                                    // the caller gets a failure message instead of an empty URL.
                                    throw new ApiDataEmptyException();
                                }

                                result.setRawData(json);
                                parseMp3Response(attachment, result);
                            } else {
                                String json = HttpUtils.get(ApiUrls2.getObjectUrl(att_voice.getObjectId()));
                                if (CommonUtils2.isBlank(json)) {
                                    throw new ApiDataEmptyException();
                                }

                                result.setRawData(json);
                                parseMsgResponse(attachment, result);
                            }
                        } else {
                            File file = new File(localPath);
                            if (file.exists()) {
                                // Status 1 marks a playable result, with data holding the path or
                                // URL that onComplete reads.
                                result.setStatus(1);
                                result.setData(localPath);
                            } else {
                                result.setStatus(0);
                                result.setMessage("暂时无法播放，请稍后再试!");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The status is not set here, so onComplete reports success only if an
                        // earlier step had already set it to 1.
                        result.setMessage(ExceptionMessages.getMessage(e));
                    }

                    return result;
                }
            });

            task.setCallback(new TaskCallback<Result>() {

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete(Result result) {
                    // Only status 1 is treated as success; its data is cast to String and wrapped
                    // in an AudioExtField, while any other status reports the result message
                    // through onLoadFailed.
                    if (result.getStatus() == 1) {
                        String url = (String) result.getData();

                        if (callback != null) {
                            AudioExtField field = new AudioExtField();
                            field.setUrl(url);

                            callback.onLoadSuccess(id, index, field);
                        }
                    } else {
                        if (callback != null) {
                            callback.onLoadFailed(id, index, null, result.getMessage());
                        }
                    }
                }
            });
        }
    };

    /**
     * Installed as the player's position provider; it saves the position inside a track while
     * playing and restores it at start.
     */
    public PlayProgressListener progressListener = new PlayProgressListener() {
        @Override
        public void onProgress(long id, int index, int position) {
            // Acts only for the playlist this helper started, and -1 means none has started yet.
            // Zero positions are skipped here, so they never reach the branch in savePlayPosition
            // that would delete the saved entry.
            if (playId != -1 && id == playId) {
                if (position > 0) {
                    savePlayPosition(index, position);
                }
            }
        }

        @Override
        public int getStartPosition(long id, int index) {
            // Returns the saved position when the saved cid matches this index's attachment,
            // otherwise -1.
            return loadPlayPosition(index);
        }

        @Override
        public void onPlayComplete(long id) {
            // Finishing the playlist deletes the saved position, so the next play does not resume
            // from it.
            if (playId != -1 && id == playId) {
                clearSavedPosition();
            }
        }
    };

    /**
     * Updated from the player's active index by playerStateListener and set to null for states
     * other than 1 and 2.
     */
    public Attachment currentAttachment;

    /**
     * Class name of the Activity that started playback, or null when it was started from a
     * non-Activity context.
     */
    public String className;

    /**
     * Index in the filtered list to start playing from, computed by startPosition's caller in
     * startPlayback.
     */
    public int startPosition;
    /**
     * Pairs of [index, position]; setupPlayer applies each position to the Audio at that index.
     */
    public int[][] recordPositions;

    /**
     * When the Activity that started playback pauses, shows the floating windows once and then
     * clears playbackEnabled, so later pauses do nothing until startPlayback sets the flag again.
     */
    public AudioPlayerController.ActivityPauseListener activityListener = new AudioPlayerController.ActivityPauseListener() {

        @Override
        public void onActivityPaused(Activity activity) {
            if (playbackEnabled) {
                if (StringUtils3.isEqual(activity.getComponentName().getClassName(),
                        className)) {
                    AudioPlayerController.getInstance().showFloatWindows();
                    playbackEnabled = false;
                }
            }

        }
    };

    /**
     * One-shot flag read by activityListener; reset to true on each new playback start.
     */
    public boolean playbackEnabled = true;

    /**
     * Stores the most recent state value received by onStateChanged; getPlayingIndex returns this
     * value.
     */
    public int playingIndex = 0;
    /**
     * Id of the playlist started by setupPlayer, taken from the current time; compared with the
     * controller's playlist id to tell whether the player is still playing this helper's list.
     */
    public long playId = -1;

    public PlayerStateListener playerStateListener = new PlayerStateListener() {
        @Override
        public void onStateChanged(Context context, int state) {
            playingIndex = state;
            // For states 1 and 2 the current attachment is refreshed, with a bounds check, before
            // observers are told; for any other state observers are told first and the attachment
            // is cleared afterwards, so they can still read the previous one through
            // getCurrentAttachment.
            if (state == 1 || state == 2) {
                int index = AudioPlayerController.getInstance().getActiveIndexValue();
                if (index >= 0 && attachments != null && index < attachments.size()) {
                    currentAttachment = attachments.get(index);
                }
                for (AudioStateCallback observer : playerObservers) {
                    if (observer != null) {
                        observer.onStateChanged();
                    }
                }
            } else {
                for (AudioStateCallback observer : playerObservers) {
                    if (observer != null) {
                        observer.onStateChanged();
                    }
                }
                currentAttachment = null;
            }
        }

        @Override
        public void onProgressChanged(int duration, int currentPosition) {
            // Same bounds-checked refresh as above, so observers reading getCurrentAttachment
            // during progress see the track that is playing.
            int index = AudioPlayerController.getInstance().getActiveIndexValue();
            if (index >= 0 && attachments != null && index < attachments.size()) {
                currentAttachment = attachments.get(index);
            }
            for (AudioStateCallback observer : playerObservers) {
                if (observer != null) {
                    observer.onProgressChanged(duration, currentPosition);
                }
            }
        }
    };

    /**
     * The listeners are registered before startPlaylist so that the first load, start-position and
     * state calls already reach this helper.
     */
    private void setupPlayer() {
        AudioPlayerController.getInstance().switchTheme(theme);
        //显示播放页面
        AudioPlayerController.getInstance().showFloatWindow(0);

        //数据在线加载回调
        AudioPlayerController.getInstance().setAudioDataLoader(urlResolver);
        //进度回调接口
        AudioPlayerController.getInstance().setPositionProvider(progressListener);
        //暂停和播放状态回调
        AudioPlayerController.getInstance().setServiceNotifier(playerStateListener);

        AudioPlayerController.getInstance().setActivityPauseListener(activityListener);

        // Builds one Audio per attachment in the same order, which keeps player indices equal to
        // attachments indices.
        List<Audio> audioList = new ArrayList<>();
        for (int i = 0; i < attachments.size(); i++) {
            AttVoice att_voice = attachments.get(i).getAtt_voice();
            Audio audio = new Audio();
            // A titleEdited value of 0 gives the default title; otherwise the stored file title is
            // shown. Duration is voiceLength times 1000, so 12 becomes 12000.
            if (att_voice.getTitleEdited() == 0) {
                audio.setTitle("无标题");
            } else {
                audio.setTitle(att_voice.getFileTitle());
            }
            audio.setDuration(att_voice.getVoiceLength() * 1000L);
            audioList.add(audio);
        }

        // For example [[0,8],[1,8]] sets record position 8 on tracks 0 and 1; an index at or past
        // the list size is skipped.
        if (recordPositions != null && recordPositions.length > 0) {
            for (int i = 0; i < recordPositions.length; i++) {
                int index = recordPositions[i][0];
                if (index < audioList.size()) {
                    audioList.get(index).setRecordPosition(recordPositions[i][1]);
                }
            }
        }

        // A new id for every start, so callbacks still carrying an older id no longer match in
        // progressListener or stopPlayback.
        playId = System.currentTimeMillis();

        ProgressCallback callback = new ProgressCallback() {
            @Override
            public void onProgress(long id, int index, boolean buffered, int duration, int attachmentId) {
                // For this helper's playlist, an index past the end of the list is ignored instead
                // of being looked up.
                if (id == playId && index >= attachments.size()) {
                    return;
                }

                for (AttachmentManager listener : lifecycleListeners) {
                    // Each listener runs inside its own try, so one that throws does not stop the
                    // others from being notified.
                    try {
                        listener.onItemChanged(index, attachments.get(index), buffered, duration, attachmentId);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        AudioPlayerController.getInstance().startPlaylist(playId, null, audioList,
                startPosition, callback);
    }

    /**
     * Removes the single stored entry, whichever track it belongs to.
     */
    private void clearSavedPosition() {
        SharedPreferences sp = getPreferences();
        sp.edit().remove(playPositionKey).commit();
    }

    /**
     * The file name is the prefix plus "_" plus the account uid, for example "subject_audio_123"
     * for uid 123; it requires context and a logged-in account.
     */
    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(prefsPrefix + "_" + AccountManager.getInstance().getAccount().getUid(), Context.MODE_PRIVATE);
    }

    /**
     * Ignored when called too soon after a previous click; otherwise it calls the controller's
     * stopPlayback whatever playlist is loaded.
     */
    public void pausePlayback() {
        if (CommonUtils.isFastClick()) return;
        AudioPlayerController.getInstance().stopPlayback();
    }

    /**
     * Acts only when the controller still holds this helper's playlist, so it cannot stop a list
     * started elsewhere.
     */
    public void stopPlayback() {
        if (CommonUtils.isFastClick()) return;
        if (AudioPlayerController.getInstance().getPlaylistId() == playId) {
            AudioPlayerController.getInstance().requestStop();
        }
    }

    /**
     * Delegates directly to the controller's resumePlayback.
     */
    public void releasePlayer() {
        AudioPlayerController.getInstance().resumePlayback();
    }

    /**
     * Ignored on a fast repeated click; otherwise it calls the controller's stop.
     */
    public void nextTrack() {
        if (CommonUtils.isFastClick()) return;
        AudioPlayerController.getInstance().stop();
    }

    /**
     * Calls within 500 ms of the last one and null lists are ignored, and playback is refused with
     * a toast while a voice call is active.
     */
    private void startWithNetworkCheck(final Context context, final List<Attachment> attachments, final int position, final int[][] recordPositions, final AudioPlayerFloatWindow.Theme theme) {
        if (!CommonUtils.isFastClick(500L) && attachments != null) {
            if (VoiceCallManager.isInCall()) {
                ToastUtils2.show(context, com.elnoren.mobile.R.string.on_voice_call);
                return;
            }

            // The size stays 0 unless the chosen item is type 26 and has a server object id, so
            // local-only recordings never trigger the dialog below.
            long fileLength = 0L;
            if (position < attachments.size() && position >= 0) {
                Attachment attachment = attachments.get(position);
                if (attachment != null && attachment.getAttachmentType() == 26) {
                    AttVoice att_voice = attachment.getAtt_voice();
                    if (!StringUtils3.isBlank(att_voice.getObjectId()) || !StringUtils3.isBlank(att_voice.getObjectId2())) {
                        fileLength = att_voice.getFileLength();
                    }
                }
            }

            // ask before streaming more than 5 MB over a non-wifi connection
            if (CommonUtils2.isMobileNetwork(context) && fileLength > 5242880L) {
                // For example a 6 MB file is 6291456 bytes, above 5242880, so on mobile data the
                // user must choose; the dialog cannot be dismissed otherwise, and only confirm
                // goes on to startPlayback with the same arguments.
                CustomerDialog dialog = new CustomerDialog(context);
                dialog.setMessageRes(com.elnoren.mobile.R.string.comment_no_wifi_message_without_size);
                dialog.setCancelable(false);
                dialog.setCancelButton(com.elnoren.mobile.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.setConfirmButton(com.elnoren.mobile.R.string.continuation, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        startPlayback(context, attachments, position, recordPositions, theme);
                    }
                });
                dialog.show();
            } else {
                startPlayback(context, attachments, position, recordPositions, theme);
            }
        }
    }

    public interface Callback2 {
        void onDone();
    }

    /**
     * Adds the listener at most once, and only while the owner is not destroyed; an observer on
     * the owner's lifecycle removes it on ON_DESTROY, so callers need no manual cleanup.
     */
    @MainThread
    public void bindListener(@NonNull LifecycleOwner lifecycleOwner, final AttachmentManager listener) {

        if (lifecycleOwner != null && lifecycleOwner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            // A duplicate add returns here, so only one lifecycle observer is registered per
            // listener.
            if (lifecycleListeners.contains(listener)) {
                return;
            }

            lifecycleListeners.add(listener);

            lifecycleOwner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        lifecycleListeners.remove(listener);
                    }
                }
            });

        }

    }

    /**
     * Removes the listener before its owner is destroyed; the lifecycle observer stays registered,
     * and its later removal of an absent entry changes nothing.
     */
    @MainThread
    public void removeListener(final AttachmentManager listener) {
        lifecycleListeners.remove(listener);
    }

    /**
     * The Activity overloads go through playWithNetworkCheck and the Fragment overloads through
     * playFragment, with the NORMAL theme and no record positions unless given.
     */
    public void play(final Activity context, final List<Attachment> attachments, final int position) {
        playWithNetworkCheck(context, attachments, position, null, AudioPlayerFloatWindow.Theme.NORMAL);
    }

    public void play(final Activity context, final List<Attachment> attachments, final int position, AudioPlayerFloatWindow.Theme theme) {
        playWithNetworkCheck(context, attachments, position, null, theme);
    }

    public void play(final Fragment fragment, final List<Attachment> attachments, final int position) {

        playFragment(fragment, attachments, position, null, AudioPlayerFloatWindow.Theme.NORMAL);
    }

    public void play(final Fragment fragment, final List<Attachment> attachments, final int position, AudioPlayerFloatWindow.Theme theme) {
        playFragment(fragment, attachments, position, null, theme);
    }

    public void play(final Activity context, final List<Attachment> attachments, final int position, final int[][] recordPositions) {
        playWithNetworkCheck(context, attachments, position, recordPositions, AudioPlayerFloatWindow.Theme.NORMAL);
    }

    /**
     * Without overlay permission it only asks for the permission and does not play, so the caller
     * must call play again after it is granted.
     */
    public void playWithNetworkCheck(final Activity context, final List<Attachment> attachments, final int position, final int[][] recordPositions, final AudioPlayerFloatWindow.Theme theme) {
        if (OverlayPermission.canDrawOverlays(context)) {
            startWithNetworkCheck(context, attachments, position, recordPositions, theme);
        } else {
            OverlayPermission.requestOverlayPermission(context);
        }
    }

    public void play(final Fragment fragment, final List<Attachment> attachments, final int position, final int[][] recordPositions) {
        playFragment(fragment, attachments, position, recordPositions, AudioPlayerFloatWindow.Theme.NORMAL);
    }


    /**
     * Expects {"result":1,"msg":url}; a cached local copy of that URL is preferred over streaming
     * it.
     */
    private void parseMsgResponse(Attachment attachment, Result result) {
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result.getRawData());
            int resultStatus = jsonObject.optInt("result");
            if (resultStatus == 1) {
                String url = jsonObject.optString("msg");
                if (!StringUtils3.isEmpty(url)) {

                    File file = resolveLocalFile(buildFileRelation(attachment.getAtt_voice().getObjectId(), url));
                    if (file != null && file.exists()) {
                        result.setData(file.getAbsolutePath());
                    } else {
                        result.setData(url);
                    }

                    result.setStatus(1);
                } else {
                    result.setMessage("暂时无法播放，请稍后再试!");
                }
            } else {
                // A result other than 1 reports the server's errorMsg, or the fallback message
                // when that is empty.
                String message = jsonObject.optString("errorMsg");
                if (StringUtils3.isEmpty(message)) {
                    message = "暂时无法播放，请稍后再试!";
                }
                result.setMessage(message);
            }


        } catch (Exception e) {
            // Any parsing failure leaves the status unset and gives the fallback message.
            e.printStackTrace();
            result.setMessage("暂时无法播放，请稍后再试!");
        }
    }

    /**
     * Stores the theme at once, then follows the same permission check as playWithNetworkCheck
     * using the fragment's context.
     */
    public void playFragment(final Fragment fragment, final List<Attachment> attachments, final int position, final int[][] recordPositions, final AudioPlayerFloatWindow.Theme theme) {
        this.theme = theme;
        if (OverlayPermission.canDrawOverlays(fragment.getContext())) {
            startWithNetworkCheck(fragment.getContext(), attachments, position, recordPositions, theme);
        } else {
            OverlayPermission.requestOverlayPermission(fragment.getContext());
        }
    }

    /**
     * @param recordPositions 数据格式是这样子的[ [0,8] [1,8]......]解析的时候可以遍历 [0] 的数组 然后用 [0]中的第一个值通过 setRecordPosition(recordPositions[i][1]) 的方式设置进去
     */
    private void startPlayback(final Context context, final List<Attachment> attachments, final int position, final int[][] recordPositions, AudioPlayerFloatWindow.Theme theme) {
        // Also serves the dialog's confirm path, so the list is checked again here.
        if (attachments == null) return;

        // Only type-26 attachments are kept; nothing plays if none remain.
        List<Attachment> filteredAttachments = new ArrayList<>();
        for (Attachment attachment : attachments) {
            if (attachment != null && attachment.getAttachmentType() == 26) {
                filteredAttachments.add(attachment);
            }
        }

        if (filteredAttachments.isEmpty()) {
            return;
        }

        // Maps position from the original list to the filtered one by counting type-26 items
        // before it. For example, in [voice, image, voice, voice] position 3 gives 2; if position
        // points at a non-voice item, it lands on the next voice item.
        int filteredPosition = 0;
        for (int i = 0; i < position && i < attachments.size(); i++) {
            Attachment attachment = attachments.get(i);
            if (attachment != null && attachment.getAttachmentType() == 26) {
                filteredPosition++;
            }
        }

        // The list counts as the same only when the controller holds this helper's playlist and
        // every cid matches in the same order.
        boolean isSameList = false;
        if (AudioPlayerController.getInstance().getPlaylistId() == playId && filteredAttachments.size() == this.attachments.size()) {
            List<Attachment> currentAttachments = new ArrayList<>();
            currentAttachments.addAll(this.attachments);
            isSameList = true;
            for (int i = 0; i < currentAttachments.size(); i++) {
                if (Objects.equals(currentAttachments.get(i).getCid(), filteredAttachments.get(i).getCid())) {
                    continue;
                } else {
                    isSameList = false;
                    break;
                }
            }
        }


        if (isSameList) {
            // When the tapped item is already the active one in state 2 it resumes, in state 1 it
            // seeks to recordPositions[0][1] if that is above 0, and in both cases it returns
            // without restarting the playlist.
            int state = AudioPlayerController.getInstance().getPlayStateValue();
            if ((state == 2 || state == 1) && AudioPlayerController.getInstance().getActiveIndexValue() == filteredPosition) {
                if (state == 2) {
                    AudioPlayerController.getInstance().resumePlayback();
                } else if (recordPositions != null) {
                    int startPosition = recordPositions[0][1];
                    if (startPosition > 0) {
                        AudioPlayerController.getInstance().seekTo(startPosition);
                    }
                }

                return;
            }
        }

        // Otherwise all per-playback state is reset before the new list is loaded.
        this.theme = theme;
        this.className = null;
        this.playbackEnabled = true;
        if (context instanceof Activity) {
            this.className = ((Activity) context).getComponentName().getClassName();
        }
        // The application context is kept rather than the Activity, so this singleton holds no
        // reference to the screen after it closes.
        this.context = context.getApplicationContext();
        // The old playlist is stopped before attachments is changed, so the player does not read
        // the new list with old indices.
        AudioPlayerController.getInstance().stopWithMode(0);
        this.attachments.clear();
        this.attachments.addAll(filteredAttachments);
        this.startPosition = filteredPosition;
        this.recordPositions = recordPositions;


        // When the service is not bound, connect is used and setupPlayer runs later from
        // playerCallback.onConnected; otherwise setupPlayer runs at once.
        if (!AudioPlayerController.getInstance().isBound()) {
            //如果播放器service还未绑定成功，重新绑定。绑定成功后，会走到绑定方法里
            AudioPlayerController.getInstance().connect(context, this.theme, playerCallback);
        } else {
            //绑定成功，调用播放器播放
            setupPlayer();
        }
    }

    /**
     * Returns the last state value stored by playerStateListener.
     */
    public int getPlayingIndex() {
        return playingIndex;
    }

    /**
     * Told about every state and progress change; unlike lifecycleListeners these are never
     * removed automatically, so callers must call removePlayerObserver.
     */
    public Set<AudioStateCallback> playerObservers = new HashSet<>();

    public void removePlayerObserver(AudioStateCallback observer) {
        playerObservers.remove(observer);
    }

    /**
     * Expects {"result":1,"data":{"mp3":url}}; a missing data object makes getJSONObject throw,
     * which the catch below turns into the fallback message.
     */
    private void parseMp3Response(Attachment attachment, Result result) {
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result.getRawData());
            int resultStatus = jsonObject.optInt("result");
            if (resultStatus == 1) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if (dataObject != null) {
                    String url = dataObject.optString("mp3");
                    if (!StringUtils3.isEmpty(url)) {

                        File file = resolveLocalFile(buildFileRelation(attachment.getAtt_voice().getObjectId2(), url));
                        if (file != null && file.exists()) {
                            result.setData(file.getAbsolutePath());
                        } else {
                            result.setData(url);
                        }

                        result.setStatus(1);
                    } else {
                        result.setMessage("暂时无法播放，请稍后再试!");
                    }
                } else {
                    result.setMessage("暂时无法播放，请稍后再试!");
                }


            } else {
                // A result other than 1 reports errorMsg, defaulting to the fallback message when
                // the key is absent.
                String message = jsonObject.optString("errorMsg", "暂时无法播放，请稍后再试!");
                result.setMessage(message);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            result.setMessage("暂时无法播放，请稍后再试!");
        }
    }

    /**
     * A blank object id gives a new relation with a random UUID as crc; otherwise the stored
     * relation is looked up and a new one with the object id as crc is made when none exists. A
     * new relation carries only url and crc, so resolveLocalFile falls through to the cache path.
     */
    private FileRelation buildFileRelation(String objectId, String url) {
        FileRelation fileRelation = null;

        if (StringUtils3.isBlank(objectId)) {
            fileRelation = new FileRelation();
            fileRelation.setUrl(url);
            fileRelation.setCrc(UUID.randomUUID().toString());
        } else {
            fileRelation = FileRelationDao.getInstance(context).findByObjectId(objectId);
            if (fileRelation == null) {
                fileRelation = new FileRelation();
                fileRelation.setUrl(url);
                fileRelation.setCrc(objectId);
            }
        }

        return fileRelation;
    }

    /**
     * Checks the relation's stored local path first, then the cache path derived from its URL, and
     * returns null when neither file exists.
     */
    private File resolveLocalFile(FileRelation fileRelation) {
        if (fileRelation == null) return null;

        File file = null;

        String path = fileRelation.getLocalPath();
        if (!StringUtils3.isBlank(path)) {
            file = new File(path);
            if (file.exists()) {
                return file;
            }
        }

        String url = fileRelation.getUrl();
        if (StringUtils3.isBlank(url)) return null;

        path = PathUtils.getCacheFilePath(fileRelation.getUrl());
        file = new File(path);
        if (file.exists()) {
            return file;
        }

        return null;
    }

    /**
     * Writes, for example, {"id":"c1","position":4200} with a synchronous commit; indices outside
     * the list are ignored, and saving for another track replaces the earlier entry.
     */
    private void savePlayPosition(int index, int position) {
        if (index >= 0 && index < attachments.size()) {
            SharedPreferences sp = getPreferences();
            if (position <= 0) {
                sp.edit().remove(playPositionKey).commit();
            } else {
                try {
                    String id = attachments.get(index).getCid();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", id);
                    jsonObject.put("position", position);

                    sp.edit().putString(playPositionKey, jsonObject.toString()).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Returns the saved position only for the attachment whose cid was saved, and -1 otherwise or
     * when reading or parsing fails.
     */
    private int loadPlayPosition(int index) {
        if (index <= 0 || index < attachments.size()) {
            SharedPreferences sp = getPreferences();
            try {
                String id = attachments.get(index).getCid();

                String savedJson = sp.getString(playPositionKey, null);

                if (!StringUtils3.isEmpty(savedJson)) {
                    JSONObject jsonObject = new JSONObject(savedJson);

                    String savedId = jsonObject.optString("id");
                    int savedPosition = jsonObject.optInt("position");

                    // For example, with {"id":"c1","position":4200} saved, an attachment with cid
                    // "c1" gets 4200 and one with cid "c2" gets -1.
                    if (StringUtils3.isEqual(savedId, id)) {
                        return savedPosition;
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Set and cleared by playerStateListener, so it is null when nothing is playing or paused.
     */
    public Attachment getCurrentAttachment() {
        return currentAttachment;
    }


    /**
     * Stored in a set, so adding the same observer twice keeps a single entry.
     */
    public void addPlayerObserver(AudioStateCallback observer) {
        playerObservers.add(observer);
    }
}
