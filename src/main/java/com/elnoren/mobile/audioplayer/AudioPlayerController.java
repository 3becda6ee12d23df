/*
 * Drives one shared audio player: it binds to AudioPlayerService, keeps the current playlist and
 * its play order, and keeps the floating player, switch, playlist and timer windows in step with
 * playback. connect starts the bind, and only once onServiceConnected has run do playerService and
 * the windows exist; most other calls return early or rely on them until then. User actions from
 * the windows arrive through playCallbacks and operationCallbacks and go through playIndex.
 * playIndex fetches a track's data through the loader when it is missing and ends in
 * AudioPlayerService.play. The service reports back through playbackListener, which updates
 * playState, the windows, saved positions and outside listeners, while a main-looper countdown
 * closes the player at zero and disconnect tears everything down and clears the singleton.
 */
package com.elnoren.mobile.audioplayer;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.api.AudioLoadCallback;
import app.api.AudioLoadListener;
import app.api.OperationCallbacks;
import app.api.PlayCallbacks;
import app.api.PlayProgressListener;
import app.api.PlayerCallback;
import app.api.PlayerErrorListener;
import app.api.PlayerStateListener;
import app.api.PlaybackStateListener;
import app.api.ProgressCallback;
import app.lifecycle.ActivityCallbacks;
import app.lifecycle.ActivityLifecycleAdapter;
import app.lifecycle.AppManager;
import app.log.Logger;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AudioPlayerController {
    /**
     * Cleared by disconnect, so the next getInstance call builds a fresh controller with empty
     * state.
     */
    private static AudioPlayerController instance;
    /**
     * Bound to the main looper, so the countdown runnable runs on the UI thread; disconnect drops
     * every pending message on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Values of playState; the same numbers are passed to PlayerStateListener.onStateChanged.
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED  = 2;

    /**
     * Values of playMode, stepped through in this order by cyclePlayMode.
     */
    public static final int MODE_SEQUENTIAL = 0;
    public static final int MODE_REPEAT_ONE = 1;
    public static final int MODE_SHUFFLE    = 2;


    private AudioPlayerService playerService;
    private List<Audio> playlist = new ArrayList<>();
    /**
     * Filled only by rebuildPlayOrder; in sequential and repeat-one modes it is the identity map,
     * so a play position equals the playlist index.
     */
    private Map<Integer, Integer> playOrder = new HashMap<>();
    /**
     * -1 means nothing is selected; playIndex, stopWithMode and updatePlaylist set it.
     */
    private int activeIndex = -1;
    /**
     * When false in sequential mode, next and previous swap direction and completion moves toward
     * the start of the list.
     */
    private boolean autoNext = true;
    private int playMode = MODE_SEQUENTIAL;
    private ActivityPauseListener activityPauseListener;
    private AudioPlayerFloatWindow floatWindow;
    private PlaylistFloatWindow playlistWindow;
    private AudioPlayerFloatSwitch floatSwitch;
    private TimerFloatWindow timerWindow;
    /**
     * bound holds from onServiceConnected until disconnect or onServiceDisconnected; binding holds
     * only while a bindService request is pending, so connect does not bind twice.
     */
    private boolean bound;
    private boolean binding;
    private int playState;
    private ProgressCallback progressCallback;
    private AudioLoadListener audioDataLoader;
    private PlayProgressListener positionProvider;
    private PlayerStateListener serviceNotifier;
    private PlayerCallback connectionCallbacks;
    private ServiceConnection serviceConnection;
    /**
     * Id of the playlist being played; load results and saved positions are keyed by it, and load
     * results carrying any other id are dropped.
     */
    private long sourceId;
    /**
     * Counts unformatted progress updates since the last saved position.
     */
    private int retryCount;
    /**
     * Set by stopWithMode and read once by onStop: a nonzero value suppresses the stop
     * notification, after which onStop resets it to 0.
     */
    private int stopMode;
    private String playlistTitle;
    public static final int WINDOW_NONE = 0;
    public static final int WINDOW_PLAYER = 1;
    public static final int WINDOW_SWITCH = 2;
    public static final int WINDOW_TIMER = 3;

    // Maps each play position to a playlist index, shuffled in shuffle mode.
    private void rebuildPlayOrder() {
        List<Integer> indices = new ArrayList<>();
        for (int k = 0; k < playlist.size(); k++) indices.add(k);
        // Shuffle draws indices without replacement: with three tracks, if nextInt picks 1, then
        // 0, then 0 from the lists [0,1,2], [0,2] and [2], the order is {0:1, 1:0, 2:2}. Each play
        // position gets a distinct index, and every call makes a new random order.
        if (playMode == MODE_SHUFFLE) {
            Random rng = new Random();
            Map<Integer, Integer> shuffled = new HashMap<>();
            for (int k = 0; k < playlist.size(); k++) {
                int j = rng.nextInt(indices.size());
                shuffled.put(k, indices.get(j));
                indices.remove(j);
            }
            // The permutation is built apart and then copied in, so playOrder is cleared only once
            // the whole new order exists.
            playOrder.clear();
            playOrder.putAll(shuffled);
            shuffled.clear();
        } else {
            playOrder.clear();
            for (int k = 0; k < playlist.size(); k++) playOrder.put(k, k);
        }
    }

    /**
     * Lazily creates the shared controller, checking again inside the lock so two threads racing
     * here get one instance.
     */
    public static AudioPlayerController getInstance() {
        if (instance == null) {
            synchronized (AudioPlayerController.class) {
                if (instance == null) {
                    instance = new AudioPlayerController();
                }
            }
        }
        return instance;
    }

    /**
     * Added to AppManager on service connection and removed in onClose: each started activity
     * brings back the collapsed switch, and each stopped activity hides all four windows.
     */
    private ActivityCallbacks activityCallbacks = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityStarted(Activity activity) {
            if (floatSwitch != null) floatSwitch.show();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (floatSwitch != null) floatSwitch.hide();
            if (playlistWindow != null) playlistWindow.hide();
            if (floatWindow != null) floatWindow.hide();
            if (timerWindow != null) timerWindow.hide();
        }
    };

    private PlayCallbacks playCallbacks = new PlayCallbacks() {
        @Override
        public void onPlay() {
            // The play button toggles: playing stops outright, paused resumes if the service can
            // and otherwise restarts the active track, and stopped restarts the active track,
            // where an index of -1 becomes 0 in playIndex.
            if (playState == STATE_PLAYING) {
                stopPlayback();
            } else if (playState == STATE_PAUSED) {
                if (playerService.canResume()) {
                    resumePlayback();
                } else {
                    playIndex(activeIndex);
                }
            } else if (playState == STATE_STOPPED) {
                playIndex(activeIndex);
            }
        }

        @Override
        public void onNext() {
            playNextTrack();
        }

        @Override
        public void onPrevious() {
            playPreviousTrack();
        }

        @Override
        public void onItemSelected(int position) {
            playIndex(position);
        }

        @Override
        public void onSeek(int progress) {
            // Goes to the outer seekTo, which ignores seeks while unbound and swallows errors.
            AudioPlayerController.this.seekTo(progress);
        }
    };

    /**
     * Selects a track and starts it. A negative index becomes 0 and an index past the end becomes
     * -1, which clears the selection and plays nothing; with an empty list any index ends as -1.
     * playState is set to playing before any data loads, so the load callbacks can tell whether
     * playback was stopped meanwhile.
     */
    private void playIndex(int index) {
        if (index < 0) {
            index = 0;
        }

        if (index >= playlist.size()) {
            index = -1;
        }

        activeIndex = index;
        if (activeIndex >= 0) {
            // Resets the player window to the stopped look, then refreshUiState switches it to
            // playing with the new title; refreshUiState reads playlist[activeIndex], so
            // activeIndex must be valid here.
            floatWindow.showStoppedState();
            playState = STATE_PLAYING;
            refreshUiState();
            Audio audio = playlist.get(activeIndex);
            // A position recorded on the track itself is shown at once, before playback starts.
            if (audio.getRecordPosition() > 0 && audio.getDuration() > 0) {
                floatWindow.setProgress(audio.getRecordPosition(),(int)audio.getDuration());
            }
            // A track without data is fetched first through the loader; with no loader set nothing
            // is played, yet playState stays playing.
            if (audio.getData() == null) {
                if (audioDataLoader != null) {
                    audioDataLoader.loadAudio(sourceId, activeIndex, new AudioLoadCallback() {
                        @Override
                        public void onLoading(long playlistId, int index) {
                            if (!bound) {
                                return;
                            }
                            if (playlistId != sourceId) {
                                return;
                            }
                        }
                        @Override
                        public void onCompleted(long playlistId, int index, AudioExtField audioExtField) {
                            Logger.debug("PLAYER_DEBUG","onCompleted 1");
                            // Results are dropped when the service is unbound, when playback was
                            // stopped or paused meanwhile, or when the playlist was replaced and
                            // sourceId changed.
                            if (!bound) {
                                return;
                            }
                            if (playState != STATE_PLAYING) {
                                return;
                            }
                            if (playlistId != sourceId) {
                                return;
                            }
                            Logger.debug("PLAYER_DEBUG","onCompleted 2");
                            // The fetched data, duration and duration text are stored on the track
                            // at the callback's index even if another track is now active, so that
                            // track needs no reload later.
                            Audio loadedAudio = playlist.get(index);
                            loadedAudio.setData(audioExtField.getUrl());
                            if (audioExtField.getDuration() > 0) {
                                loadedAudio.setDuration(audioExtField.getDuration());
                            }
                            if (CommonUtils2.isNotEmpty(audioExtField.getDurationStr())) {
                                loadedAudio.setDurationStr(audioExtField.getDurationStr());
                            }

                            // Plays only if the loaded track is still the active one.
                            if (activeIndex == index && playState == STATE_PLAYING) {
                                if (loadedAudio.getData() != null && loadedAudio.getData().trim().length() != 0) {
                                    int position = -1;
                                    // A position recorded on the track wins and is consumed by
                                    // resetting it to 0, so it applies once; otherwise the
                                    // provider's saved position is used, and -1 is passed when
                                    // neither exists.
                                    if (loadedAudio.getRecordPosition() > 0) {
                                        position = loadedAudio.getRecordPosition();
                                        loadedAudio.setRecordPosition(0);
                                    }else if (positionProvider != null){
                                        position = positionProvider.getPosition(sourceId, AudioPlayerController.this.activeIndex);
                                    }
                                    Logger.debug("position play : " + position);
                                    AudioPlayerService.play(playerService.getApplicationContext(), loadedAudio, position);
                                } else {
                                    // Blank data after loading stops the player instead of
                                    // playing.
                                    stopPlayback();
                                }
                            }
                        }
                        @Override
                        public void onError(long playlistId, int index, Exception error, String msg) {
                            if (!bound) {
                                return;
                            }
                            if (playlistId != sourceId) {
                                return;
                            }
                            // The error message is shown only when the failed track is still the
                            // one meant to play.
                            if (activeIndex == index && playState == STATE_PLAYING) {
                                ToastUtils2.show(playerService.getApplicationContext(),msg);
                                stopPlayback();
                            }
                        }
                    });
                }
            } else {
                // Data already present: plays at once from the provider's saved position, or from
                // -1 when there is no provider.
                int position = -1;
                if (positionProvider != null) {
                    position = positionProvider.getPosition(sourceId, activeIndex);
                }
                Logger.debug("position play : " + position);
                AudioPlayerService.play(playerService.getApplicationContext(), audio, position);
            }
        }
    }

    /**
     * Handles the player window's minimize, playlist and close actions; onClose is also reached
     * from completion at the end of the list, from requestStop and from the countdown.
     */
    private OperationCallbacks operationCallbacks = new OperationCallbacks() {
        @Override
        public void onMinimize() {
            floatWindow.hide();
            if (floatSwitch != null) {
                floatSwitch.show();
            }
        }

        @Override
        public void onShowPlaylist() {
            if (playlistWindow != null) {
                playlistWindow.show();
            }
        }

        @Override
        public void onClose(boolean notifyClose) {
            if (bound) {
                // With notifyClose true the current position is saved so playback can resume
                // later; a position of 0 is not saved.
                if (notifyClose && activeIndex != -1 && positionProvider != null) {
                    int position = playerService.getCurrentPosition();
                    if (position > 0) {
                        positionProvider.savePosition(sourceId, activeIndex, position);
                    }
                }
                if (serviceNotifier != null) {
                    SafeRunner.runSafely(new ThrowingRunnable() {
                        @Override
                        public void run() throws Throwable {
                            // Sends state code 3, outside the three STATE_ values, before tearing
                            // down.
                            serviceNotifier.onStateChanged(playerService.getApplicationContext(), 3);
                        }
                    });
                }
                // disconnect clears the singleton, so after a close the next getInstance returns a
                // new controller.
                disconnect(playerService.getApplicationContext());
                AppManager.getInstance().removeActivityCallback(activityCallbacks);
            }
        }
    };

    /**
     * Tapping the collapsed switch swaps it for the full player window.
     */
    private AudioPlayerFloatSwitch.OnSwitchListener switchListener = new AudioPlayerFloatSwitch.OnSwitchListener() {
        @Override
        public void onSwitch() {
            floatSwitch.hide();
            if (floatWindow != null) {
                floatWindow.show();
            }
        }
    };

    /**
     * Set on the service in onServiceConnected; every service event reaches the controller through
     * here.
     */
    public PlaybackStateListener playbackListener = new PlaybackStateListener() {
        @Override
        public void onStatusUpdate(int status, int extra) {
            floatWindow.updateStatus(status, extra);
            if (serviceNotifier != null) {
                SafeRunner.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        serviceNotifier.onStatusUpdate(status, extra);
                    }
                });
            }
        }

        @Override
        public void onStart() {
            Logger.debug("onStart activeIndex : " + activeIndex);
            playState = STATE_PLAYING;
            if (serviceNotifier != null) {
                SafeRunner.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        serviceNotifier.onStateChanged(playerService.getApplicationContext(), playState);
                    }
                });
            }
            refreshUiState();
            // Re-arms the countdown with whatever time was left when it was frozen by onPause or
            // onStop; with none left the value is only shown and the player is not closed.
            setProgressValue(progress);
        }

        @Override
        public void onPause() {
            Logger.debug("onPause activeIndex : " + activeIndex);
            // Saves the position on every pause, then freezes the countdown until the next
            // onStart.
            if (positionProvider != null) {
                positionProvider.savePosition(sourceId, activeIndex, playerService.getCurrentPosition());
            }
            playState = STATE_PAUSED;
            if (serviceNotifier != null) {
                SafeRunner.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        serviceNotifier.onStateChanged(playerService.getApplicationContext(),playState);
                    }
                });
            }
            refreshUiState();
            handler.removeCallbacks(progressUpdater);
        }

        @Override
        public void onStop() {
            Logger.debug("onStop activeIndex : " + activeIndex);
            if (positionProvider != null) {
                int position = playerService.getCurrentPosition();
                if (position > 0) {
                    int duration = 0;
                    if (playerService.getMediaPlayer() != null) {
                        duration = playerService.getMediaPlayer().getDuration();
                    }
                    // A position equal to the media duration means the track ran to its end, so
                    // the saved position is cleared instead of kept; a position of 0 leaves the
                    // saved value alone.
                    if (position == duration) {
                        positionProvider.clearPosition(sourceId);
                    } else {
                        positionProvider.savePosition(sourceId, activeIndex, position);
                    }
                }
            }
            playState = STATE_STOPPED;
            // Only a stop with stopMode 0 is reported; resetting afterwards makes a nonzero mode
            // apply to just this one stop.
            if (stopMode == 0) {
                if (serviceNotifier != null) {
                    SafeRunner.runSafely(new ThrowingRunnable() {
                        @Override
                        public void run() throws Throwable {
                            serviceNotifier.onStateChanged(playerService.getApplicationContext(), playState);
                        }
                    });
                }
            }
            stopMode = 0;
            refreshUiState();
            handler.removeCallbacks(progressUpdater);
        }

        @Override
        public void onProgress(boolean formatted, int current, int total) {
            floatWindow.setProgress(current, total);
            if (progressCallback != null) {
                try {
                    progressCallback.onProgress(sourceId, activeIndex, formatted, current, total);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // Negative positions are never saved. A formatted update saves at once and restarts
            // the count; for example four unformatted updates then one formatted update save only
            // on the formatted one, and counting starts over from 0.
            if (current >= 0 && positionProvider != null) {
                if (formatted == true) {
                    positionProvider.savePosition(sourceId, activeIndex, current);
                    retryCount = 0;
                } else {
                    // Saves the position only every fifth update.
                    retryCount++;
                    if (retryCount >= 5) {
                        positionProvider.savePosition(sourceId, activeIndex, current);
                        retryCount = 0;
                    }
                }
            }
        }

        @Override
        public void onCompletion() {
            // The saved position is cleared first so a finished track does not resume midway, and
            // the stopped value 0 is reported.
            if (positionProvider != null) {
                positionProvider.clearPosition(sourceId);
            }
            if (serviceNotifier != null) {
                SafeRunner.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        serviceNotifier.onStateChanged(playerService.getApplicationContext(), 0);
                    }
                });
            }
            // Chooses what follows a finished track: repeat-one replays it, shuffle always moves
            // on and wraps around, and sequential moves in the autoNext direction and closes
            // without saving at the end in that direction. Example with four tracks: autoNext
            // true, finishing index 3 closes; autoNext false, finishing index 2 plays index 1 and
            // finishing index 0 closes.
            if (playMode == MODE_REPEAT_ONE) {
                playIndex(activeIndex);
            }else if (playMode == MODE_SEQUENTIAL) {
                if (autoNext) {
                    if (activeIndex == playlist.size() - 1) {
                        operationCallbacks.onClose(false);
                    }else {
                        playNextTrack();
                    }
                }else {
                    if (activeIndex <= 0) {
                        operationCallbacks.onClose(false);
                    }else {
                        playNextTrack();
                    }
                }
            }else {
                playNextTrack();
            }
        }
    };

    private PlayerErrorListener errorListener = new PlayerErrorListener() {
        @Override
        public void onError(Exception e) {
            // Every playback error, from either method, stops the player through the service.
            Logger.debug("onError : " + (e != null ? e.getMessage() : ""));
            stopPlayback();
        }

        @Override
        public boolean onErrorWithMediaPlayer(int what, int extra) {
            Logger.debug("onErrorWithMediaPlayer what : " + what + " extra : " + extra);
            stopPlayback();
            return false;
        }
    };

    /**
     * With autoNext off in sequential mode the list plays backward, so next steps to the previous
     * index.
     */
    public void playNextTrack() {
        if (playlist.isEmpty()) return;
        if (!autoNext && playMode == MODE_SEQUENTIAL) {
            playPreviousIndex();
        } else {
            playNextIndex();
        }
    }

    /**
     * Steps one place forward in the play order, wrapping from the last position to the first;
     * with an order of size 4, position 3 is followed by position 0. An activeIndex not in the
     * order, such as -1, counts as position 0, so the track at position 1 plays.
     */
    public void playNextIndex() {
        if (playlist.isEmpty()) return;
        int currentPos = indexInPlayOrder(activeIndex);
        int nextPos = currentPos + 1;
        if (nextPos >= playOrder.size()) nextPos = 0;
        int nextIndex = playOrder.get(nextPos);
        playIndex(nextIndex);
    }

    public void stopPlayback() {
        if (playerService != null) {
            playerService.stop();
        }
    }

    /**
     * Mirror of playNextTrack: reversed in sequential mode when autoNext is off.
     */
    public void playPreviousTrack() {
        if (playlist.isEmpty()) return;
        if (!autoNext && playMode == MODE_SEQUENTIAL) {
            playNextIndex();
        } else {
            playPreviousIndex();
        }
    }

    /**
     * Steps back one place, wrapping from the first position to the last; with five entries,
     * position 0 is followed by position 4.
     */
    public void playPreviousIndex() {
        if (playlist.isEmpty()) return;
        int currentPos = indexInPlayOrder(activeIndex);
        int previousPos = currentPos - 1;
        if (previousPos < 0) previousPos = playOrder.size() - 1;
        int previousIndex = playOrder.get(previousPos);
        playIndex(previousIndex);
    }

    /**
     * Closes with notification, so the current position is saved first.
     */
    public void requestStop() {
        operationCallbacks.onClose(true);
    }

    /**
     * Releases with stopMode 0, so the stop that follows is reported to the notifier.
     */
    public void stop() {
        stopWithMode(0);
    }

    /**
     * Needs the playlist window, which exists only after the service has connected.
     */
    public void toggleAutoNext() {
        autoNext = !autoNext;
        playlistWindow.updateOrderState();playlistWindow.refresh();
    }

    /**
     * Steps sequential to repeat-one to shuffle and back to sequential. Rebuilding the order each
     * time gives a fresh shuffle on entering shuffle mode and the identity order on leaving it.
     */
    public void cyclePlayMode() {
        switch (playMode) {
            case MODE_SEQUENTIAL:
                playMode = MODE_REPEAT_ONE;
                break;
            case MODE_REPEAT_ONE:
                playMode = MODE_SHUFFLE;
                break;
            case MODE_SHUFFLE:
                playMode = MODE_SEQUENTIAL;
                break;
        }
        rebuildPlayOrder();playlistWindow.setPlayMode(playMode);
    }

    /**
     * Every window gets the application context rather than an activity; the switch and timer
     * start hidden.
     */
    private void initFloatWindows(Context context) {
        playlistWindow = new PlaylistFloatWindow(context.getApplicationContext());
        playlistWindow.setup(this,false);
        playlistWindow.setPlayCallbacks(playCallbacks);
        floatSwitch = new AudioPlayerFloatSwitch(context.getApplicationContext());
        floatSwitch.setup(false);
        floatSwitch.setOnSwitchListener(switchListener);
        timerWindow = new TimerFloatWindow(context.getApplicationContext());
        timerWindow.setup(this);
        floatSwitch.hide();
        timerWindow.hide();
    }

    /**
     * Does nothing unless the windows exist and neither the player window nor the switch is
     * already showing; flag 0 opens the player window, 1 the switch, and any other value nothing.
     */
    public void showFloatWindow(int flag) {
        if (floatWindow == null || floatSwitch == null || playlistWindow == null) return;
        if (floatWindow.isShowing()) return;
        if (floatSwitch.isShowing()) return;

        if (flag == 0) {
            floatWindow.show();
        } else if (flag == 1) {
            floatSwitch.show();
        }
    }

    /**
     * A current track with empty data is restarted through playIndex so its data gets loaded;
     * otherwise the service resumes if it reports it can. Nothing happens before the service is
     * connected.
     */
    public void resumePlayback() {
        if (playerService != null) {
            boolean isValid = false;
            if (activeIndex >= 0 && activeIndex < playlist.size() && CommonUtils2.isEmpty(playlist.get(activeIndex).getData())) {
                isValid = true;
                playIndex(activeIndex);
            }
            if (!isValid && playerService.canResume()) {
                playerService.resume();
            }
        }
    }

    public void refreshPlaylistWindow() {
        if (playlistWindow != null) {
            playlistWindow.show();
        }
    }

    public void refreshTimerWindow() {
        if (timerWindow != null) {
            timerWindow.show();
        }
    }

    /**
     * Releases the service only when a track is selected, then clears the selection. The loader,
     * position provider, notifier and pause listener are dropped in every case, so they must be
     * set again before the next playlist; progressCallback is kept.
     */
    public void stopWithMode(int mode) {
        if (activeIndex != -1) {
            stopMode = mode;
            playerService.release();
            activeIndex = -1;
        }
        this.audioDataLoader = null;
        this.positionProvider = null;
        this.serviceNotifier = null;
        activityPauseListener = null;
    }

    public void playPlaylist(long playlistId, String title, List<Audio> playlist, int startIndex) {
        startPlaylist(playlistId, title, playlist, startIndex, null);
    }

    /**
     * Returns the internal list itself, so changes made through it skip rebuildPlayOrder and the
     * playlist window.
     */
    public List<Audio> getAudioList() {
        return playlist;
    }

    /**
     * Linear search from playlist index back to play position; returns 0 when the index is absent,
     * for example -1.
     */
    private int indexInPlayOrder(int actualIndex) {
        for (int k = 0; k < playOrder.size(); k++) {
            if (playOrder.get(k) == actualIndex) return k;
        }
        return 0;
    }

    /**
     * Replaced again by each connect call.
     */
    public void setConnectionCallbacks(PlayerCallback callbacks) {
        this.connectionCallbacks = callbacks;
    }

    /**
     * Swaps between the full player window and the collapsed switch; needs both to exist.
     */
    public void activateWindow(WindowId windowId) {
        if (floatWindow != null && floatSwitch != null) {
            if (windowId == WindowId.PLAYER_WINDOW) {
                floatSwitch.hide();floatWindow.show();
            }else if (windowId == WindowId.SWITCH_WINDOW) {
                floatWindow.hide();floatSwitch.show();
            }
        }
    }

    /**
     * Collapses every window to the switch alone; ignored while unbound.
     */
    public void showFloatWindows() {
        if (bound == false) return;
        if (floatWindow != null) {
            floatWindow.hide();
        }
        if (playlistWindow != null) {
            playlistWindow.hide();
        }
        if (floatSwitch != null) {
            floatSwitch.show();
        }
        if (timerWindow != null) {
            timerWindow.hide();
        }
    }

    public boolean isBound() {
        return bound;
    }

    public enum WindowId {
        PLAYER_WINDOW,
        SWITCH_WINDOW
    }

    public interface ActivityPauseListener {
        void onActivityPaused(Activity activity);
    }

    /**
     * Registered with the Application in connect and unregistered in disconnect; only pauses are
     * passed on, to the listener set by setActivityPauseListener.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activityPauseListener != null) {
                activityPauseListener.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Stopped and paused both count, and it is true before anything has played, since playState
     * starts at 0.
     */
    public boolean isNotPlaying() {
        return playState == STATE_PAUSED || playState == STATE_STOPPED;
    }

    /**
     * Remaining countdown time in milliseconds, as updateInterval is the postDelayed delay.
     */
    private long progress = 0;

    private long updateInterval = 1000;

    // Counts the remaining time down; the player is closed when it runs out.
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Each tick subtracts one interval and reschedules through updateProgress; a start
            // value of 2500 shows 2500, 1500, 500, then -500, at which point the player closes
            // with its position saved.
            progress = progress - updateInterval;updateProgress();
        }
    };

    /**
     * A value of 0 or less only stops the countdown and shows the value, without closing the
     * player; a positive value starts it.
     */
    public void setProgressValue(long value){
        progress = value;
        if (progress <= 0) {
            handler.removeCallbacks(progressUpdater);
            floatWindow.updateTimer(progress);
            return;
        }
        updateProgress();
    }

    private void updateProgress(){
        floatWindow.updateTimer(progress);
        // Removing first keeps exactly one pending tick even when called again before the last one
        // fired.
        handler.removeCallbacks(progressUpdater);
        if (progress <= 0){
            operationCallbacks.onClose(true);
            return;
        }
        handler.postDelayed(progressUpdater,updateInterval);
    }

    /**
     * Brings the player, switch and playlist windows in line with playState; all three must exist,
     * and in the playing state activeIndex must be a valid index.
     */
    private void refreshUiState() {
        if (playState == STATE_PLAYING) {
            floatWindow.showPlayingState();
            Audio audio = playlist.get(activeIndex);
            floatWindow.setTitle(audio.getTitle());
            playlistWindow.updatePlayingItem();
            floatSwitch.showPlayingState();playlistWindow.setPlaying(true);
        } else if (playState == STATE_PAUSED) {
            floatWindow.showPausedState();
            floatSwitch.showIdleState();playlistWindow.setPlaying(false);
        } else if (playState == STATE_STOPPED) {
            floatWindow.showStoppedState();
            playlistWindow.clearPlayingItem();
            floatSwitch.showIdleState();playlistWindow.setPlaying(false);
        }
    }

    public void setAutoNext(boolean autoNext) {
        this.autoNext = autoNext;
    }

    public boolean isAutoNext() {
        return autoNext;
    }
    public void setAudioDataLoader(AudioLoadListener audioDataLoader) {
        this.audioDataLoader = audioDataLoader;
    }

    public void setPositionProvider(PlayProgressListener positionProvider) {
        this.positionProvider = positionProvider;
    }

    public void setServiceNotifier(PlayerStateListener listener) {
        this.serviceNotifier = listener;
    }

    public void setActivityPauseListener(ActivityPauseListener listener) {
        this.activityPauseListener = listener;
    }

    /**
     * Carries the theme passed to connect until the service is bound, so the player window can be
     * built with it.
     */
    public class ThemedServiceConnection implements ServiceConnection {
        public AudioPlayerFloatWindow.Theme theme;

        public ThemedServiceConnection(AudioPlayerFloatWindow.Theme theme) {
            this.theme = theme;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the service runs in this process and hands back its LocalBinder.
            AudioPlayerService.LocalBinder binder = (AudioPlayerService.LocalBinder) service;
            playerService = binder.getService();
            playerService.setPlaybackStateListener(playbackListener);
            playerService.setErrorListener(errorListener);
            // Listeners are set and bound is marked before the windows are created; the activity
            // callbacks are added and the caller is notified only after that.
            AudioPlayerController.this.bound = true;
            binding = false;
            createFloatWindow(playerService.getApplicationContext(), theme);
            initFloatWindows(playerService.getApplicationContext());
            AppManager.getInstance().addActivityCallback(activityCallbacks);
            if (connectionCallbacks != null) {
                connectionCallbacks.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; the windows and playerService are kept.
            bound = false;
            if (connectionCallbacks != null) {
                connectionCallbacks.onDisconnected();
            }
        }
    }

    /**
     * The SIMPLE theme uses setup2 and any other theme setup. The window mirrors its visibility
     * into the switch and the playlist's playing flag, and starts hidden.
     */
    private void createFloatWindow(Context context, AudioPlayerFloatWindow.Theme theme) {
        floatWindow = new AudioPlayerFloatWindow(context.getApplicationContext(), theme);
        if (theme == AudioPlayerFloatWindow.Theme.SIMPLE) {
            floatWindow.setup2(this);
        }else {
            floatWindow.setup(this);
        }
        floatWindow.setPlayCallbacks(playCallbacks);
        floatWindow.setOperationCallbacks(operationCallbacks);
        floatWindow.setOnStateChangeListener(new AudioPlayerFloatWindow.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean visible) {
                if (floatSwitch != null) {
                    if (visible) {
                        // playlistWindow is assumed to exist whenever the switch does, as
                        // initFloatWindows creates both.
                        floatSwitch.showPlayingState();playlistWindow.setPlaying(true);
                    }else {
                        floatSwitch.showIdleState();playlistWindow.setPlaying(false);
                    }
                }
            }
        });
        floatWindow.hide();
    }

    /**
     * Does nothing unless bound with a connection. Pending handler work, including the countdown,
     * is dropped before unbinding, the service is stopped, every window is dismissed, and the
     * singleton is cleared so this instance is not handed out again.
     */
    public void disconnect(Context context) {
        if (bound && serviceConnection != null) {
            handler.removeCallbacksAndMessages(null);
            context.getApplicationContext().unbindService(serviceConnection);
            bound = false;
            binding = false;
            playerService.stopSelf();
            if (floatWindow != null) {
                floatWindow.dismiss();
            }
            if (playlistWindow != null) {
                playlistWindow.dismiss();
            }
            if (floatSwitch != null) {
                floatSwitch.dismiss();
            }
            if (timerWindow != null) {
                timerWindow.dismiss();
            }
            AppManager.getInstance().getApp().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            instance = null;
        }
    }

    /**
     * The callback is stored on every call, but binding starts only when neither bound nor already
     * binding; an already bound controller does not call onConnected again.
     */
    public synchronized void connect(Context context, AudioPlayerFloatWindow.Theme theme, PlayerCallback callback) {
        this.connectionCallbacks = callback;
        if (binding) {
            return;
        }

        if (bound == false) {
            binding = true;
            Intent intent = new Intent(context.getApplicationContext(), AudioPlayerService.class);
            serviceConnection = new ThemedServiceConnection(theme);
            // BIND_AUTO_CREATE creates the service if needed; onServiceConnected later finishes
            // the setup.
            context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            AppManager.getInstance().getApp().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public long getPlaylistId() {
        return sourceId;
    }

    /**
     * The new id is recorded even while unbound, so late load results for the old playlist are
     * dropped. The new list must not be empty and startIndex must lie within it, since that track
     * is read directly; it plays only if its data is already present, otherwise it just becomes
     * the selection.
     */
    public void updatePlaylist(long playlistId, String title, List<Audio> playlist, int startIndex) {
        sourceId = playlistId;
        if (!bound) {
            return;
        }
        this.activeIndex = startIndex;
        playlistTitle = title;

        this.playlist.clear();
        this.playlist.addAll(playlist);
        playlistWindow.setPlaylist(playlistTitle,this.playlist);
        rebuildPlayOrder();
        if (StringUtils3.isNotEmpty(this.playlist.get(activeIndex).getData())) {
            playIndex(activeIndex);
        }
    }

    /**
     * Ignored while unbound; any error from the service is printed and swallowed.
     */
    public void seekTo(int progress) {
        try{
            if (isBound() && playerService != null) {
                playerService.seekTo(progress);
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the player window only when the theme differs; needs a connected service for its
     * context, and the new window starts hidden.
     */
    public void switchTheme(AudioPlayerFloatWindow.Theme theme) {
        if (floatWindow == null) {
            createFloatWindow(playerService.getApplicationContext(), theme);
        } else {
            if (floatWindow.getTheme() != theme) {
                floatWindow.dismiss();
                createFloatWindow(playerService.getApplicationContext(), theme);
            }
        }
    }

    /**
     * Always turns autoNext back on and records the id and title, even while unbound, but plays
     * nothing until bound. The caller's items are copied into the internal list, the order is
     * rebuilt for the current mode, and startIndex goes through playIndex's clamping.
     */
    public void startPlaylist(long playlistId, String title, List<Audio> playlist, int startIndex, ProgressCallback callback) {
        autoNext = true;
        sourceId = playlistId;
        playlistTitle = title;
        if (!bound) {
            return;
        }
        this.progressCallback = callback;
        this.playlist.clear();
        this.playlist.addAll(playlist);
        playlistWindow.setPlaylist(playlistTitle,this.playlist);
        playlistWindow.refresh();
        rebuildPlayOrder();
        playIndex(startIndex);
    }

    public int getPlayStateValue() {
        return playState;
    }

    public int getActiveIndexValue() {
        return activeIndex;
    }

}
