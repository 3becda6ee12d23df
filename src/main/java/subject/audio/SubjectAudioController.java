/*
 * Plays a subject's audio list through the shared AudioPlayerController and reports its state by
 * broadcast. play checks overlay permission, playInternal binds the player service if needed, and
 * startPlayback gives the player an Audio list built from the profiles, plus three listeners.
 * Those listeners fetch each track's mp3 URL on demand, save and restore one play position per
 * account, and send player state changes as broadcasts. After playback starts, a fuller playlist
 * is read from a per-URL SharedPreferences cache or fetched over HTTP, then swapped in. A
 * timestamp sessionId marks each session, so async results from an older session are dropped.
 */
package subject.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.mobile.audioplayer.Audio;
import com.elnoren.mobile.audioplayer.AudioExtField;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.audioplayer.AudioPlayerFloatWindow;
import com.elnoren.mobile.subject.audioplayer.AudioContentResult;
import com.elnoren.mobile.subject.audioplayer.AudioList;
import com.elnoren.mobile.live.voicelive.ControlConfig;
import com.elnoren.mobile.subject.audioplayer.PlayStatus;
import com.elnoren.mobile.subject.audioplayer.SubjectAudioProfile;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import json.JsonParser;
import app.net.http2.StringUtils3;
import exception.message.ExceptionMessages;
import app.log.Logger;
import app.net.util.HttpHelper;
import app.util2.CommonUtils2;
import app.util2.OverlayPermission;
import app.resources.DownloadPaths;
import app.api.AudioLoadCallback;
import app.api.AudioLoadListener;
import app.api.PlayProgressListener;
import app.api.PlayerCallback;
import app.api.PlayerStateListener;
import app.protocol.webapp.ZhuantiTurnPageProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Every caller goes through the single INSTANCE, so context, audioList, profiles and sessionId are
 * shared by all of them and reflect only the latest play call.
 */
public class SubjectAudioController {
    /**
     * playInternal sets this to the application context, so the singleton does not keep the
     * caller's Activity alive. getPrefs and the playlist cache helpers use it, so they depend on
     * playInternal having run first.
     */
    private Context context;

    /**
     * The prefix plus the playlist URL's hashCode names one preferences file per URL, e.g. a URL
     * hashing to 123 is cached in "subjectPlaylistCache2_123".
     */
    private static final String PLAYLIST_CACHE_PREFIX = "subjectPlaylistCache2_";
    private static final String PLAYLIST_CACHE_KEY = "playlistCache";
    /**
     * getPrefs appends "_" and the account uid, so saved positions are kept apart per account.
     */
    private static final String AUDIO_PREFS_NAME = "subject_audio";
    /**
     * Only one position is stored per account: a JSON object holding a media id and a position,
     * overwritten on every save.
     */
    private static final String PLAY_POSITION_KEY = "subject_audio_play_position";
    /**
     * This stays -1 until the first startPlayback, and the progress listener ignores callbacks
     * while it is -1. Each new value is a System.currentTimeMillis timestamp, and async results
     * tagged with any other value are discarded.
     */
    private long sessionId = -1;

    private AudioList audioList;
    /**
     * Kept index-aligned with the Audio list handed to the player, so loadAudio can turn a player
     * index into a profile.
     */
    private List<SubjectAudioProfile> profiles = new ArrayList<>();
    /**
     * Only one playlist fetch is kept at a time, because fetchPlaylist cancels the previous task
     * before it starts a new one.
     */
    private AsyncTask<String, Integer, Result> playlistTask;

    private static final SubjectAudioController INSTANCE = new SubjectAudioController();

    public static SubjectAudioController getInstance() {
        return INSTANCE;
    }

    /**
     * Without overlay permission this broadcasts status 3 and then status 0 and asks for the
     * permission. Playback is not retried here, so play must be called again.
     */
    public void play(Fragment fragment, AudioList audioList) {
        if (OverlayPermission.canDrawOverlays(fragment.getContext())) {
            playInternal(fragment.getContext(), audioList);
        } else {
            // Status 3 maps to play state 2 and is broadcast even when no track is active. Status
            // 0 maps to play state 0, but it is sent only when an active track can be found.
            getInstance().broadcastPlayStatus(fragment.getContext(), 3);
            getInstance().broadcastPlayStatus(fragment.getContext(), 0);
            OverlayPermission.requestOverlayPermission(fragment.getContext());
        }
    }

    /**
     * Same flow as the Fragment overload, using the Activity itself as the Context.
     */
    public void play(Activity activity, AudioList audioList) {
        if (OverlayPermission.canDrawOverlays(activity)) {
            playInternal(activity, audioList);
        } else {
            getInstance().broadcastPlayStatus(activity, 3);
            getInstance().broadcastPlayStatus(activity, 0);
            OverlayPermission.requestOverlayPermission(activity);
        }
    }

    /**
     * Once the player is bound, startPlayback runs at once. Otherwise it is deferred until
     * playerCallback.onConnected fires after connect.
     */
    private void playInternal(Context context, AudioList audioList) {
        // 防抖
        if (CommonUtils.isFastClick(500L)) {
            return;
        }

        // Stored before anything else so that the listeners and preference helpers have a context
        // once playback starts.
        this.context = context.getApplicationContext();

        // The running playback is stopped before audioList is replaced, so the player is no longer
        // playing the old list.
        AudioPlayerController.getInstance().stopWithMode(-1);
        this.audioList = audioList;
        if (!AudioPlayerController.getInstance().isBound()) {
            AudioPlayerController.getInstance().connect(context, AudioPlayerFloatWindow.Theme.NORMAL, playerCallback);
        } else {
            startPlayback();
        }

    }

    /**
     * onConnected finishes the start that playInternal deferred. A disconnect is not handled.
     */
    private PlayerCallback playerCallback = new PlayerCallback() {
        @Override
        public void onConnected() {
            startPlayback();
        }

        @Override
        public void onDisconnected() {

        }
    };

    /**
     * The float window is set up and all three listeners are registered before playPlaylist, so
     * the player can already ask for URLs and saved positions when it starts. The Audio list is
     * built in the same order as the profiles, keeping the indexes aligned.
     */
    private void startPlayback() {
        AudioPlayerController.getInstance().switchTheme(AudioPlayerFloatWindow.Theme.NORMAL);
        AudioPlayerController.getInstance().showFloatWindow(0);
        AudioPlayerController.getInstance().setAudioDataLoader(playerListener);
        AudioPlayerController.getInstance().setPositionProvider(playerEventListener);
        AudioPlayerController.getInstance().setServiceNotifier(floatWindowListener);

        List<Audio> playlist = new ArrayList<>();
        for (SubjectAudioProfile profile : audioList.getList()) {
            playlist.add(toAudio(profile));
        }
        profiles.clear();
        profiles.addAll(audioList.getList());

        // A fresh session id makes any pending load or playlist task from an earlier session drop
        // its result.
        sessionId = System.currentTimeMillis();
        AudioPlayerController.getInstance().playPlaylist(sessionId, audioList.getTitle(), playlist, audioList.getActiveIndex());

        // This returns at once when the AudioList has no playlist URL, so playback simply keeps
        // the initial list.
        fetchPlaylist(sessionId, audioList.getPlaylist());
    }

    /**
     * Asked by the player for the playable URL of the track at index. Each request cancels the
     * previous load task. A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only
     * the latest request reaches its callback.
     */
    private AudioLoadListener playerListener = new AudioLoadListener() {
        private AsyncTask<SubjectAudioProfile, Integer, Result> loadTask;

        @Override
        public void loadAudio(long sessionId, int index, AudioLoadCallback callback) {
            if (loadTask != null && !loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
            loadTask = new AsyncTask<SubjectAudioProfile, Integer, Result>() {

                @Override
                protected void onPreExecute() {
                    // onPreExecute runs on the thread that calls executeOnExecutor, before the
                    // background work starts.
                    if (callback != null) {
                        callback.onLoadStart(sessionId, index);
                    }
                }

                // Fetches the profile's media info URL as text. A blank response becomes
                // ApiDataEmptyException, and any exception leaves the Result with a message and no
                // raw data.
                protected Result doInBackground(SubjectAudioProfile... params) {
                    Result result = new Result();
                    try {
                        String rawData = HttpHelper.fetchString(params[0].getMediaInfoUrl());
                        if (!CommonUtils2.isBlank(rawData)) {
                            result.setRawData(rawData);
                            return result;
                        } else {
                            throw new ApiDataEmptyException();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.setMessage(ExceptionMessages.getErrorMessage(e));
                        return result;
                    }
                }

                @Override
                protected void onPostExecute(Result result) {
                    // sessionId here is the player's session passed to loadAudio. If
                    // updatePlaylist or a new play has changed the session since then, the result
                    // is dropped and the callback is never called.
                    if (sessionId == SubjectAudioController.this.sessionId) {
                        // Status 1 and the parsed data are set only when the JSON has result 1 and
                        // a non-null mp3. Otherwise status is 0 with the server's or the parser's
                        // message.
                        parseAudioContent(result);
                        // 网络访问成功
                        if (result.getStatus() == 1) {
                            AudioContentResult audioContentResult = (AudioContentResult) result.getData();
                            if (callback != null) {
                                String mp3 = audioContentResult.getData().getMp3();
                                // The resolved mp3 is saved on the profile, so toAudio uses it as
                                // the media path if the playlist is rebuilt. The bounds check
                                // skips this when the index is outside the current profiles.
                                if (index < profiles.size() && index >= 0) {
                                    profiles.get(index).setMediaPath(mp3);
                                }
                                AudioExtField field = new AudioExtField();
                                field.setUrl(mp3);
                                callback.onLoadSuccess(sessionId, index, field);
                            }
                        } else {
                            if (callback != null) {
                                callback.onLoadError(sessionId, index, null, result.getMessage());
                            }
                        }
                    }
                }
            };
            // index must be inside profiles, or get throws here before the task is ever executed.
            SubjectAudioProfile profile = profiles.get(index);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, profile);
        }
    };

    private PlayProgressListener playerEventListener = new PlayProgressListener() {
        @Override
        public void onPlayCompleted(long sessionId) {
            // No session has started yet, so there is nothing to match against.
            if (SubjectAudioController.this.sessionId == -1) {
                return;
            }

            if (sessionId == SubjectAudioController.this.sessionId) {
                // Clearing the stored position at the end of the session's playback makes a later
                // getSavedPosition return -1, so replay starts from the beginning.
                clearSavedPosition();
            }
        }

        @Override
        public void onPositionChanged(long sessionId, int currentIndex, int position) {
            if (SubjectAudioController.this.sessionId == -1) {
                return;
            }

            if (sessionId == SubjectAudioController.this.sessionId) {
                // Position 0 is not saved, so starting a track does not overwrite a position saved
                // earlier.
                if (position > 0) {
                    savePlayPosition(currentIndex, position);
                }
            }
        }

        @Override
        public int getSavedPosition(long sessionId, int index) {
            return loadPlayPosition(index);
        }
    };

    /**
     * Relays every play state change from the player to broadcastPlayStatus. Index changes are
     * ignored.
     */
    private PlayerStateListener floatWindowListener = new PlayerStateListener() {
        @Override
        public void onPlayStateChanged(Context context, int currentState) {
            broadcastPlayStatus(context, currentState);
        }

        @Override
        public void onIndexChanged(int index, int total) {
        }
    };

    /**
     * Loads the full playlist for the current session. The cache is tried first, and only when it
     * is empty is the URL fetched. Only network data is given rawData, so onPostExecute writes the
     * cache for fresh data only. Once a URL is cached, later fetches read from the cache.
     */
    private void fetchPlaylist(long sessionId, String playlistUrl) {
        if (sessionId != this.sessionId || StringUtils3.isEmpty(playlistUrl)) {
            return;
        }

        if (playlistTask != null && !playlistTask.isCancelled()) {
            playlistTask.cancel(true);
        }
        playlistTask = new AsyncTask<String, Integer, Result>() {
            @Override
            protected Result doInBackground(String... params) {
                Result result = new Result();
                try {
                    String rawData = readPlaylistCache(playlistUrl);
                    boolean freshData = false;
                    if (StringUtils3.isEmpty(rawData)) {
                        rawData = HttpHelper.fetchString(params[0]);
                        freshData = true;
                    }

                    if (CommonUtils2.isBlank(rawData)) {
                        throw new ApiDataEmptyException();
                    }
                    // A null or empty list leaves both data and rawData unset, so nothing is
                    // cached and the playlist stays as it is.
                    List<SubjectAudioProfile> profileList = JsonParser.getGson().fromJson(rawData, new com.google.gson.reflect.TypeToken<List<SubjectAudioProfile>>() {
                    }.getType());
                    if (profileList != null && !profileList.isEmpty()) {
                        if (freshData) {
                            result.setRawData(rawData);
                        }
                        result.setData(profileList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setMessage(ExceptionMessages.getErrorMessage(e));
                }
                return result;
            }

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected void onPostExecute(Result result) {
                // A result from a superseded session is thrown away, and it is not written to the
                // cache either.
                if (sessionId == SubjectAudioController.this.sessionId) {
                    if (!StringUtils3.isEmpty(result.getRawData())) {
                        writePlaylistCache(playlistUrl, result.getRawData());
                    }
                    List<SubjectAudioProfile> profileList = (List<SubjectAudioProfile>) result.getData();
                    if (profileList != null && !profileList.isEmpty()) {
                        updatePlaylist(sessionId, profileList);
                    }
                }
            }
        };
        playlistTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, playlistUrl);

    }

    /**
     * Replaces the playlist while trying to keep the current track. The active profile is read
     * from the old profiles before they are replaced, and it is then found in the new list by
     * media id. For example, if the active index is 2 with id "m7" and "m7" is at 4 in the new
     * list, the player is updated with index 4. Profiles without a media id never match.
     */
    private void updatePlaylist(long sessionId, List<SubjectAudioProfile> profileList) {
        if (sessionId != this.sessionId) {
            return;
        }
        if (profileList == null || profileList.isEmpty()) {
            return;
        }

        int activeIdx = AudioPlayerController.getInstance().getActiveIndexValue();
        SubjectAudioProfile activeProfile = null;
        if (activeIdx >= 0 && activeIdx < profiles.size()) {
            activeProfile = profiles.get(activeIdx);
        }

        int newActiveIdx = -1;
        // audioList is the same object passed to play, so its list contents are replaced for the
        // caller as well.
        if (audioList.getList() == null) {
            audioList.setList(new ArrayList<SubjectAudioProfile>());
        }
        audioList.getList().clear();
        audioList.getList().addAll(profileList);

        profiles.clear();
        profiles.addAll(profileList);

        List<Audio> playlist = new ArrayList<>();
        for (SubjectAudioProfile profile : profileList) {
            playlist.add(toAudio(profile));
        }

        if (activeProfile != null && !StringUtils3.isEmpty(activeProfile.getMediaId())) {
            for (int i = 0; i < profiles.size(); i++) {
                SubjectAudioProfile subjectAudioProfile = profiles.get(i);
                if (!StringUtils3.isEmpty(subjectAudioProfile.getMediaId())) {
                    if (StringUtils3.isEqual(subjectAudioProfile.getMediaId(), activeProfile.getMediaId())) {
                        newActiveIdx = i;
                        break;
                    }
                }
            }
        }

        // When the active track was not found, playback is stopped and the new list is started
        // with index -1. Both branches take a new session id, which invalidates load tasks still
        // running for the old list.
        if (newActiveIdx == -1) {
            AudioPlayerController.getInstance().stopPlayback();
            this.sessionId = System.currentTimeMillis();
            AudioPlayerController.getInstance().playPlaylist(this.sessionId, audioList.getTitle(), playlist, newActiveIdx);
        } else {
            this.sessionId = System.currentTimeMillis();
            AudioPlayerController.getInstance().updatePlaylist(this.sessionId, audioList.getTitle(), playlist, newActiveIdx);
        }

    }

    /**
     * Chooses the Audio data source: a local path first, then the media path, which loadAudio may
     * have filled in earlier, and otherwise null.
     */
    private Audio toAudio(SubjectAudioProfile profile) {
        Audio audio = new Audio();
        audio.setTitle(profile.getMediaTitle());
        audio.setDurationStr(profile.getDuration());
        String localPath;
        if (!StringUtils3.isEmpty(profile.getMediaLocalPath())) {
            // For source type 2 the stored local path is re-rooted. With useLocalCache, the part
            // after "/chapters" is appended to chaptersDir, e.g. "x/chapters/a/b.mp3" becomes
            // chaptersDir + "/a/b.mp3". If "/chapters" is absent, the result is chaptersDir alone.
            // Without useLocalCache it is baseDir plus the stored path.
            if (audioList.getSourceType() == 2) {
                if (ZhuantiTurnPageProtocol.useLocalCache) {
                    localPath = profile.getMediaLocalPath();
                    if (!StringUtils3.isEmpty(localPath)) {
                        int idx = localPath.indexOf("/chapters");
                        String subPath = "";
                        if (idx >= 0) {
                            subPath = localPath.substring(idx + "/chapters".length());
                        }
                        localPath = DownloadPaths.chaptersDir + subPath;
                    } else {
                        localPath = null;
                    }
                } else {
                    localPath = DownloadPaths.baseDir + profile.getMediaLocalPath();
                }
                audio.setData(localPath);
            } else {
                audio.setData(profile.getMediaLocalPath());
            }
        } else if (!StringUtils3.isEmpty(profile.getMediaPath())) {
            audio.setData(profile.getMediaPath());
        } else {
            audio.setData(null);
        }
        return audio;
    }

    /**
     * Each account uid gets its own preferences file, so one account cannot read another's saved
     * position.
     */
    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(AUDIO_PREFS_NAME + "_" + AccountManager.getInstance().getAccount().getUid(), Context.MODE_PRIVATE);
    }

    /**
     * The index is checked against audioList's list, which updatePlaylist keeps equal to profiles.
     * The media id at that index is stored with the position, so loadPlayPosition can tell whether
     * the saved value belongs to the track it is asked about.
     */
    private void savePlayPosition(int index, int position) {
        List<SubjectAudioProfile> profileList = audioList.getList();
        if (index >= 0 && index < profileList.size()) {
            SharedPreferences prefs = getPrefs();
            if (position <= 0) {
                prefs.edit().remove(PLAY_POSITION_KEY).commit();
            } else {
                try {
                    String id = profileList.get(index).getMediaId();
                    JSONObject data = new JSONObject();
                    data.put("id", id);
                    data.put("position", position);
                    prefs.edit().putString(PLAY_POSITION_KEY, data.toString()).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void clearSavedPosition() {
        getPrefs().edit().remove(PLAY_POSITION_KEY).commit();
    }

    /**
     * Returns the stored position only when the stored id equals the media id at index, and -1
     * otherwise. For example, stored {"id":"m7","position":30000} gives 30000 for a track "m7" and
     * -1 for any other track. A missing position reads as 0 through optInt.
     */
    private int loadPlayPosition(int index) {
        List<SubjectAudioProfile> profileList = audioList.getList();
        if (index >= 0 && index < profileList.size()) {
            SharedPreferences prefs = getPrefs();
            try {
                String id = profileList.get(index).getMediaId();
                String raw = prefs.getString(PLAY_POSITION_KEY, null);
                if (!StringUtils3.isEmpty(raw)) {
                    JSONObject data = new JSONObject(raw);
                    String mid = data.optString("id");
                    int position = data.optInt("position");
                    if (StringUtils3.isEqual(mid, id)) {
                        return position;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * The status is set only when there is raw data and it parses to a non-null object. A parse
     * failure sets status 0 with the exception's message.
     */
    private void parseAudioContent(Result result) {
        String rawData = result.getRawData();
        if (!StringUtils3.isEmpty(rawData)) {
            AudioContentResult obj;
            try {
                obj = JsonParser.getGson().fromJson(rawData, AudioContentResult.class);
            } catch (Exception e) {
                e.printStackTrace();
                result.setStatus(0);
                result.setMessage(ExceptionMessages.getErrorMessage(e));
                return;
            }
            if (obj != null) {
                if (obj.getResult() == 1 && obj.getData() != null && obj.getData().getMp3() != null) {
                    result.setStatus(1);
                    result.setData(obj);
                } else {
                    result.setStatus(0);
                    result.setMessage(obj.getMsg());
                }
            }
        }
    }

    /**
     * Returns null for an empty URL or when nothing is cached, and fetchPlaylist then falls back
     * to the network.
     */
    private String readPlaylistCache(String playlistUrl) {
        if (StringUtils3.isEmpty(playlistUrl)) {
            return null;
        }
        return context.getSharedPreferences(PLAYLIST_CACHE_PREFIX + playlistUrl.hashCode(), Context.MODE_PRIVATE).getString(PLAYLIST_CACHE_KEY, null);
    }

    private void writePlaylistCache(String playlistUrl, String rawData) {
        if (StringUtils3.isEmpty(playlistUrl)) {
            return;
        }
        // clear() runs before the put, so the file holds only this one key for the URL.
        context.getSharedPreferences(PLAYLIST_CACHE_PREFIX + playlistUrl.hashCode(), Context.MODE_PRIVATE).edit().clear().putString(PLAYLIST_CACHE_KEY, rawData).commit();
    }

    /**
     * Returns null when the player is unbound, no list has been played, or the active index is out
     * of range. Player state 1 is reported as play state 1, and every other state as 0.
     */
    public PlayStatus getPlayStatus() {
        if (AudioPlayerController.getInstance().isBound()) {
            int activeIdx = AudioPlayerController.getInstance().getActiveIndexValue();
            if (activeIdx >= 0 && audioList != null) {
                List<SubjectAudioProfile> profileList = audioList.getList();
                if (activeIdx >= 0 && activeIdx < profileList.size()) {
                    SubjectAudioProfile profile = profileList.get(activeIdx);
                    PlayStatus status = new PlayStatus();
                    status.setSourceType(audioList.getSourceType());
                    status.setMediaId(profile.getMediaId());
                    ControlConfig controlConfig = new ControlConfig();
                    int playState = AudioPlayerController.getInstance().getPlayStateValue();
                    if (playState == 1) {
                        controlConfig.setPlayState(1);
                    } else {
                        controlConfig.setPlayState(0);
                    }
                    status.setControlConfig(controlConfig);
                    return status;
                }
            }
        }
        return null;
    }

    /**
     * Play state 1 resumes playback and any other value stops it. A null ControlConfig or an
     * unbound player does nothing.
     */
    public void applyPlayStatus(PlayStatus status) {
        if (status == null) {
            return;
        }
        if (!AudioPlayerController.getInstance().isBound()) {
            return;
        }
        ControlConfig controlConfig = status.getControlConfig();
        if (controlConfig != null) {
            if (controlConfig.getPlayState() == 1) {
                AudioPlayerController.getInstance().resumePlayback();
            } else {
                AudioPlayerController.getInstance().stopPlayback();
            }
        }
    }

    /**
     * Maps the player status to a play state: 1 gives 1, 3 gives 2, and any other value gives 0.
     * The media id and source type come from the active track. Status 3 is still broadcast without
     * an active track, carrying only the play state. Other statuses with no active track send
     * nothing.
     */
    public void broadcastPlayStatus(Context context, int status) {
        if (context == null) {
            return;
        }
        Logger.debug("play status : " + status);
        int activeIdx = AudioPlayerController.getInstance().getActiveIndexValue();
        PlayStatus playStatus = null;
        if (activeIdx >= 0 && audioList != null) {
            List<SubjectAudioProfile> profileList = audioList.getList();
            if (!profileList.isEmpty()) {
                if (activeIdx < profileList.size()) {
                    SubjectAudioProfile profile = profileList.get(activeIdx);
                    playStatus = new PlayStatus();
                    playStatus.setSourceType(audioList.getSourceType());
                    playStatus.setMediaId(profile.getMediaId());
                    if (status == 1) {
                        ControlConfig controlConfig = new ControlConfig();
                        controlConfig.setPlayState(1);
                        playStatus.setControlConfig(controlConfig);
                    } else if (status == 3) {
                        ControlConfig controlConfig = new ControlConfig();
                        controlConfig.setPlayState(2);
                        playStatus.setControlConfig(controlConfig);
                    } else {
                        ControlConfig controlConfig = new ControlConfig();
                        controlConfig.setPlayState(0);
                        playStatus.setControlConfig(controlConfig);
                    }
                }
            }
        }

        if (playStatus == null) {
            if (status == 3) {
                playStatus = new PlayStatus();
                ControlConfig controlConfig = new ControlConfig();
                controlConfig.setPlayState(2);
                playStatus.setControlConfig(controlConfig);
            }
        }

        if (playStatus != null) {
            Logger.info("audio player status : " + (playStatus.getControlConfig() != null ? playStatus.getControlConfig().getPlayState() : -1));
            Intent intent = new Intent("com.elnoren.mobile.broadcast.audio_play_status");
            intent.putExtra("status", playStatus);
            context.sendBroadcast(intent);
        }
    }
}
