/*
 * Plays a list of cloud files through the shared AudioPlayerController's floating-window player
 * and remembers one playback position per account. The play entry points check overlay permission
 * and, on mobile data, ask before playing a large file. startPlayback copies the list, stops
 * current audio, and then either connects to the controller, whose onConnected continues, or calls
 * registerAndPlay directly. registerAndPlay installs this object's listeners and starts a playlist
 * tagged with a fresh playRequestId. The controller then requests URLs, resume positions and state
 * updates through those listeners.
 */
package app.cloud.upload;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.Audio;
import com.elnoren.mobile.audioplayer.AudioExtField;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.audioplayer.AudioPlayerFloatWindow;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiUrls2;
import app.api.AudioLoadCallback;
import app.api.AudioLoadListener;
import app.api.PlayProgressListener;
import app.api.PlayerCallback;
import app.api.PlayerStateListener;
import app.net.http2.StringUtils3;
import app.net.util.HttpHelper;
import app.util2.CommonUtils2;
import app.util2.OverlayPermission;
import app.widget.ToastUtils2;
import exception.message.ExceptionMessages;
import subject.audio.SubjectAudioController;

public class SubjectAudioPlayer {

    /**
     * Single shared instance; the anonymous listeners below read and write its fields, so every
     * playback request goes through this object.
     */
    public static final SubjectAudioPlayer INSTANCE = new SubjectAudioPlayer();

    /**
     * Application context set by startPlayback; getPreferences uses it, so saved positions can
     * only be read or written after a playback has started.
     */
    public Context context;
    /**
     * Owned copy of the list being played; indexes passed in by the controller point into it.
     */
    public List<DalneTiaFile1> playlist = new ArrayList<>();
    public int startIndex;
    public int playState;
    /**
     * Class name of the Activity that started playback, or null when playback started from a
     * non-Activity context.
     */
    public String activityClassName;
    /**
     * Reset to true by each startPlayback and cleared after the first matching pause, so floating
     * windows are shown at most once per playback.
     */
    public boolean shouldResume = true;
    public DalneTiaFile1 currentFile;
    /**
     * Timestamp tag of the current playlist, -1 until the first playback; progress and completion
     * callbacks carrying another id are ignored.
     */
    public long playRequestId = -1;
    /**
     * A HashSet, so adding the same listener twice keeps one entry.
     */
    public Set<PlaylistChangeListener> changeListeners = new HashSet<>();

    public static final String POSITION_KEY = "subject_audio_play_position";
    public static final String SUBJECT_AUDIO_PREFIX = "subject_audio";

    public SubjectAudioPlayer() {

    }

    public static SubjectAudioPlayer getInstance() {
        return INSTANCE;
    }

    public DalneTiaFile1 getCurrentFile() {
        return currentFile;
    }

    /**
     * Without overlay permission nothing plays. A toast is shown, play status 3 is broadcast and
     * the overlay settings screen is opened, so play must be called again after the user grants
     * it.
     */
    public void play(Activity activity, List<DalneTiaFile1> playlist, int startIndex) {
        if (OverlayPermission.canDrawOverlays(activity)) {
            playWithDataWarning(activity, playlist, startIndex);
        } else {
            ToastUtils2.showToast(activity, R.string.public_permission_tip_allow_system_alert_window);
            SubjectAudioController.getInstance().broadcastPlayStatus(activity, 3);
            OverlayPermission.startPermissionIntent(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        }
    }

    /**
     * Same flow for a fragment, using its context and without the toast.
     */
    public void playFromFragment(Fragment fragment, List<DalneTiaFile1> playlist, int startIndex) {
        if (OverlayPermission.canDrawOverlays(fragment.getContext())) {
            playWithDataWarning(fragment.getContext(), playlist, startIndex);
        } else {
            SubjectAudioController.getInstance().broadcastPlayStatus(fragment.getContext(), 3);
            OverlayPermission.requestOverlayPermission(fragment.getContext());
        }
    }

    public void playWithDataWarning(final Context context, final List<DalneTiaFile1> playlist, final int startIndex) {
        // A call within 500 ms of the previous click is dropped.
        if (CommonUtils.isFastClick(500L)) {
            return;
        }
        if (playlist.isEmpty()) {
            return;
        }
        // The size is checked only on a mobile connection; on any other connection playback starts
        // straight away.
        if (CommonUtils2.isMobileConnected(context)) {
            final CustomerDialog dialog = new CustomerDialog(context);
            // Only the first item's size decides whether the warning shows, whatever startIndex
            // is.
            DalneTiaFile1 file = playlist.get(0);
            dialog.setTitle(context.getString(R.string.hint));
            double size = 0.0;
            try {
                // A missing or non-numeric size leaves 0 and so skips the warning.
                size = Double.parseDouble(file.getSize());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The threshold is 5 * 1024 * 1024 = 5242880, so a size of "6000000" shows the dialog
            // while "3000000" plays at once. Cancel only dismisses; continue dismisses and starts
            // playback.
            if (size > 5 * 1024 * 1024) {
                dialog.setMessageText(String.format(
                        context.getString(R.string.net_work_no_wifi_cloud_play), FileSizeFormatter.format(size)));
                dialog.setCancelable(false);
                dialog.setCancelButton(R.string.downloadres_notAllow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setConfirmButton(R.string.comment_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startPlayback(context, playlist, startIndex);
                    }
                });
                dialog.show();
                return;
            }
        }
        startPlayback(context, playlist, startIndex);
    }

    private void startPlayback(Context context, List<DalneTiaFile1> playlist, int startIndex) {
        if (playlist == null) {
            return;
        }
        // Copying means later edits to the caller's list do not shift the indexes this player
        // uses.
        List<DalneTiaFile1> temp = new ArrayList<>();
        for (DalneTiaFile1 file : playlist) {
            temp.add(file);
        }
        if (temp.isEmpty()) {
            return;
        }
        activityClassName = null;
        shouldResume = true;
        if (context instanceof Activity) {
            activityClassName = ((Activity) context).getComponentName().getClassName();
        }
        // The application context is kept so the singleton does not hold the Activity.
        this.context = context.getApplicationContext();
        AudioPlayerController.getInstance().stopWithMode(0);
        // Playback is stopped before the playlist is replaced, and both must happen before
        // registerAndPlay, which builds its Audio list from this.playlist.
        this.playlist.clear();
        this.playlist.addAll(temp);
        this.startIndex = startIndex;
        // When the controller is not bound, connect returns before it is ready;
        // playerCallback.onConnected then calls registerAndPlay using the playlist and startIndex
        // already stored.
        if (!AudioPlayerController.getInstance().isBound()) {
            AudioPlayerController.getInstance().connect(context, AudioPlayerFloatWindow.Theme.NORMAL, playerCallback);
        } else {
            registerAndPlay();
        }
    }

    /**
     * The listeners are set on every call, before playPlaylist, so the controller calls back into
     * this object for loading, positions, state and pauses. Each Audio carries only a title; URLs
     * are fetched later through loadAudio by index.
     */
    private void registerAndPlay() {
        AudioPlayerController.getInstance().switchTheme(AudioPlayerFloatWindow.Theme.NORMAL);
        AudioPlayerController.getInstance().showFloatWindow(1);
        AudioPlayerController.getInstance().setAudioDataLoader(audioLoadListener);
        AudioPlayerController.getInstance().setPositionProvider(playProgressListener);
        AudioPlayerController.getInstance().setServiceNotifier(playerStateListener);
        AudioPlayerController.getInstance().setActivityPauseListener(activityListener);
        List<Audio> audios = new ArrayList<>();
        for (DalneTiaFile1 file : playlist) {
            Audio audio = new Audio();
            audio.setTitle(file.getName());
            audios.add(audio);
        }
        // A new id per call, so callbacks from an earlier playlist no longer match playRequestId.
        playRequestId = System.currentTimeMillis();
        AudioPlayerController.getInstance().playPlaylist(playRequestId, null, audios, startIndex);
    }

    public PlayerCallback playerCallback = new PlayerCallback() {
                @Override
                public void onConnected() {
                    registerAndPlay();
                }

                @Override
                public void onDisconnected() {
                }
            };

    public AudioPlayerController.ActivityPauseListener activityListener= new AudioPlayerController.ActivityPauseListener(){
                @Override
                public void onActivityPaused(Activity activity) {
                    // Only a pause of the Activity that started playback counts, compared by class
                    // name.
                    if (shouldResume
                            && StringUtils3.isEqual(activity.getComponentName().getClassName(),
                                    activityClassName)) {
                        AudioPlayerController.getInstance().showFloatWindows();
                        shouldResume = false;
                    }
                }
            };
    public AudioLoadListener audioLoadListener = new AudioLoadListener() {
        // The last load task; each new loadAudio cancels it, so only the latest requested item
        // reports back.
        public AsyncTask<DalneTiaFile1, Integer, Result<AudioExtField>> loadTask;

        @Override
        public void loadAudio(final long playId, final int position, final AudioLoadCallback callback) {
            if (loadTask != null && !loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
            loadTask = new AsyncTask<DalneTiaFile1, Integer, Result<AudioExtField>>() {
                @Override
                public Result doInBackground(DalneTiaFile1... file) {
                    Result<AudioExtField> result = new Result<AudioExtField>();
                    try {
                        final DalneTiaFile1 currentFile = file[0];
                        // A file with an object id gets its status from the server. A blank body
                        // throws ApiDataEmptyException, which is caught below and turned into the
                        // error message.
                        if (!StringUtils3.isEmpty(currentFile.getObjectId())) {
                            String data = HttpHelper.fetchString(ApiUrls2.ananasStatus(currentFile
                                    .getObjectId()));
                            if (CommonUtils2.isBlank(data)) {
                                throw new ApiDataEmptyException();
                            }
                            result.setRawData(data);
                            parseAudioResponse(currentFile, result);
                        }
                        // A local path overrides any server URL and marks the result successful,
                        // even with no object id or while the server is still processing. It is
                        // not reached if the server request threw.
                        if (!StringUtils3.isEmpty(currentFile.getLocal_path())) {
                            AudioExtField field = result.getData();
                            if (field == null) {
                                field = new AudioExtField();
                            }
                            field.setUrl(currentFile.getLocal_path());
                            result.setData(field);
                            result.setStatus(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.setMessage(ExceptionMessages.getErrorMessage(e));
                    }
                    return result;
                }

                @Override
                public void onPreExecute() {
                    if (callback != null) {
                        callback.onLoadStart(playId, position);
                    }
                }

                @Override
                public void onPostExecute(Result<AudioExtField> result) {
                    // Any status other than 1, including an item with neither object id nor local
                    // path, goes to onLoadError with the collected message.
                    if (result.getStatus() == 1) {
                        if (callback != null) {
                            AudioExtField field = result.getData();
                            callback.onLoadSuccess(playId, position, field);
                        }
                    } else {
                        if (callback != null) {
                            callback.onLoadError(playId, position, null, result.getMessage());
                        }
                    }
                }
            };
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, playlist.get(position));
        }
    };

    public PlayProgressListener playProgressListener = new PlayProgressListener() {
        @Override
        public void onCompletion(long playId) {
            // Completion of the current playlist clears the saved position, so the next start does
            // not resume from it.
            if (playRequestId != -1 && playId == playRequestId) {
                clearSavedPosition();
            }
        }

        @Override
        public void onProgress(long playId, int position, int duration) {
            // Progress from older playlists, or with a duration of 0 or less, is not saved.
            if (playRequestId != -1 && playId == playRequestId && duration > 0) {
                SubjectAudioPlayer.this.savePosition(position, duration);
            }
        }

        @Override
        public int getStartPosition(long playId, int position) {
            // Returns -1 when no matching position is stored.
            return SubjectAudioPlayer.this.getSavedPosition(position);
        }
    };
    public PlayerStateListener playerStateListener = new PlayerStateListener() {
        @Override
        public void onActiveIndexChanged(int state, int activeIndex) {

        }

        @Override
        public void onStateChanged(Context context, int state) {
            playState = state;
            // In states 1 and 2, currentFile follows the controller's active index when that index
            // lies inside playlist; any other state clears it. Listeners are notified on every
            // state change.
            if (state == 1 || state == 2) {
                int index = AudioPlayerController.getInstance().getActiveIndexValue();
                if (index >= 0 && playlist != null && index < playlist.size()) {
                    currentFile = playlist.get(index);
                }
            } else {
                currentFile = null;
            }
            for (PlaylistChangeListener changeListener : changeListeners) {
                if (changeListener != null) {
                    changeListener.onPlaylistChanged();
                }
            }
        }
    };

    /**
     * One JSON entry per account holds "id" (an object id) and "position", and the position is
     * returned only when the stored id equals this item's object id, with an empty object id
     * compared as null. Example: stored {"id":"a1","position":42000} with an item whose id is "a1"
     * gives 42000; any other id gives -1.
     */
    private int getSavedPosition(int position) {
        if (position <= 0 || position < playlist.size()) {
            SharedPreferences preferences = getPreferences();
            try {
                DalneTiaFile1 currentFile = playlist.get(position);
                String id = StringUtils3.isEmpty(currentFile.getObjectId()) ? null
                        : currentFile.getObjectId();
                String result = preferences.getString(POSITION_KEY, null);
                if (!StringUtils3.isEmpty(result)) {
                    JSONObject object = new JSONObject(result);
                    String saveId = object.optString("id");
                    int savePosition = object.optInt("position");
                    if (StringUtils3.isEqual(saveId, id)) {
                        return savePosition;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Stores the second argument under "position" with the object id of the item at index
     * playingPosition. An index outside the playlist is ignored, and a value of 0 or less removes
     * the entry. Every save replaces the last, since all files share POSITION_KEY.
     */
    private void savePosition(int playingPosition, int position) {
        if (playingPosition < 0 || playingPosition >= playlist.size()) {
            return;
        }
        SharedPreferences preferences = getPreferences();
        if (position <= 0) {
            preferences.edit().remove(POSITION_KEY).commit();
        } else {
            try {
                DalneTiaFile1 currentFile = playlist.get(playingPosition);
                String id = StringUtils3.isEmpty(currentFile.getObjectId()) ? null
                        : currentFile.getObjectId();
                JSONObject object = new JSONObject();
                object.put("id", id);
                object.put("position", position);
                preferences.edit().putString(POSITION_KEY, object.toString()).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void clearSavedPosition() {
        SharedPreferences preferences = getPreferences();
        preferences.edit().remove(POSITION_KEY).commit();
    }

    public int getPlayState() {
        return playState;
    }

    public void addChangeListener(PlaylistChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(PlaylistChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * The file name is the prefix, an underscore and the account uid, so each account keeps its
     * own saved position. It needs context set and a current account.
     */
    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(SUBJECT_AUDIO_PREFIX + "_" + AccountManager.getInstance().getAccount().getUid(), Context.MODE_PRIVATE);
    }

    public interface PlaylistChangeListener {
        void onPlaylistChanged();
    }

    /**
     * Sets data and status 1 only for status "success" with a non-empty "http" URL. The reply's
     * duration is in seconds and is stored in milliseconds, e.g. 95 becomes 95000. "converting" or
     * "waiting" give the processing message. Any other status, a missing URL or malformed JSON
     * give the address error and leave status unchanged.
     */
    private void parseAudioResponse(DalneTiaFile1 currentFile, Result<AudioExtField> result) {
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }
        try {
            JSONObject object = new JSONObject(result.getRawData());
            String state = object.optString("status");
            if (state.equals("success")) {
                String http = object.optString("http");
                if (!StringUtils3.isEmpty(http)) {
                    AudioExtField field = new AudioExtField();
                    field.setUrl(http);
                    field.setDuration(object.optInt("duration") * 1000L);
                    result.setData(field);
                    result.setStatus(1);
                } else {
                    result.setMessage("音频播放地址错误!");
                }
            } else if (StringUtils3.isEqual("converting", state) || StringUtils3.isEqual("waiting", state)) {
                result.setMessage("音频处理中…");
            } else {
                result.setMessage("音频播放地址错误!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.setMessage("音频播放地址错误!");
        }
    }

    /**
     * Drops rapid repeat clicks, then stops playback through the shared controller.
     */
    public void onPlayClicked() {
        if (CommonUtils.isFastClick()) {
            return;
        }
        AudioPlayerController.getInstance().stopPlayback();
    }
}
