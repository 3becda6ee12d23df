/*
 * Runs a single MediaPlayer inside a started and bound Service. The static play sends an intent,
 * and onStartCommand hands its data and position to start, which frees any earlier player,
 * prepares the new one asynchronously and begins playback in onPrepared. pause, resume and seekTo
 * act only on a prepared player; stop leaves the player allocated but unprepared, so only a new
 * play brings sound back, and release or onDestroy free it. Player events go to the listeners the
 * bound controller set, and progressTask reports progress on the main thread every half second
 * while playing.
 */
package com.elnoren.mobile.audioplayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.api.PlaybackStateListener;
import app.api.PlayerErrorListener;

/**
 * Plays one audio at a time with a MediaPlayer, in the background: play() hands it the audio (its
 * url or local path) and the position to start at; the controller bound to it (LocalBinder)
 * follows the playback through its PlaybackStateListener (start, pause, stop, progress every half
 * second, completion) and its PlayerErrorListener.
 */
public class AudioPlayerService extends Service {

    public static final String ACTION_PLAY = "com.elnoren.mobile.audioplayer.PLAY";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_POSITION = "position";
    public static final long PROGRESS_INTERVAL_MS = 500L;

    public class LocalBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    private final LocalBinder binder = new LocalBinder();
    /**
     * Bound to the main looper, so progress reports and their listener calls run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private PlaybackStateListener stateListener;
    private PlayerErrorListener errorListener;
    private boolean prepared;
    private boolean paused;

    /**
     * Re-posts itself only while the player is prepared and playing, so the loop ends by itself
     * after a pause, stop or error, and onPrepared and resume must post it again.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                if (stateListener != null) {
                    stateListener.onProgress(false, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    /** Starts playing audio (from position ms when it is above 0) in the service. */
    public static void play(Context context, Audio audio, int position) {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction(ACTION_PLAY);
        // Only data and position go into the intent; the rest of the Audio stays with the caller.
        intent.putExtra(EXTRA_DATA, audio.getData());
        intent.putExtra(EXTRA_POSITION, position);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            // A missing position extra becomes -1, which onPrepared treats as starting from the
            // beginning.
            start(intent.getStringExtra(EXTRA_DATA), intent.getIntExtra(EXTRA_POSITION, -1));
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service to
        // replay this intent.
        return START_NOT_STICKY;
    }

    public void setPlaybackStateListener(PlaybackStateListener listener) {
        this.stateListener = listener;
    }

    public void setErrorListener(PlayerErrorListener listener) {
        this.errorListener = listener;
    }

    private void start(String data, final int position) {
        // Frees any earlier player first so only one MediaPlayer exists at a time, and clears
        // prepared and paused for the new one.
        releasePlayer();
        if (data == null || data.length() == 0) {
            if (errorListener != null) {
                errorListener.onError(new IllegalArgumentException("no audio source"));
            }
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Seeks only for positions above 0, e.g. 30000 resumes 30 s in; 0 or -1 starts
                // from the beginning.
                if (position > 0) {
                    mp.seekTo(position);
                }
                mp.start();
                paused = false;
                if (stateListener != null) {
                    stateListener.onStart();
                }
                // Starts the progress loop; its first report comes right away.
                handler.post(progressTask);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressTask);
                if (stateListener != null) {
                    stateListener.onCompletion();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.removeCallbacks(progressTask);
                // When no listener handles the error this returns false, and MediaPlayer then
                // calls the completion listener, so the controller also receives onCompletion.
                return errorListener != null && errorListener.onErrorWithMediaPlayer(what, extra);
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (stateListener != null) {
                    stateListener.onStatusUpdate(what, extra);
                }
                return false;
            }
        });
        try {
            // A bad path or url throws here; the half-built player is freed and the error
            // reported, so mediaPlayer is null afterwards.
            mediaPlayer.setDataSource(data);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
            if (errorListener != null) {
                errorListener.onError(e);
            }
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public int getCurrentPosition() {
        // Returns 0 while no player is prepared, e.g. before onPrepared or after stop.
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** True while an audio is paused and can go on. */
    public boolean canResume() {
        return mediaPlayer != null && prepared && paused;
    }

    public void pause() {
        // Only a playing player pauses; a second call is ignored and sends no onPause.
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            handler.removeCallbacks(progressTask);
            if (stateListener != null) {
                stateListener.onPause();
            }
        }
    }

    public void resume() {
        if (canResume()) {
            // Resume reports onStart, the same event as first playback, and restarts the progress
            // loop that pause stopped.
            mediaPlayer.start();
            paused = false;
            if (stateListener != null) {
                stateListener.onStart();
            }
            handler.post(progressTask);
        }
    }

    public void seekTo(int position) {
        // Ignored until prepared, so a seek during preparation is lost; a start position has to go
        // through play instead.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    public void stop() {
        // stop leaves the MediaPlayer stopped but allocated; clearing prepared turns pause, resume
        // and seekTo into no-ops until start builds a new player, and onStop is sent even when
        // nothing was playing.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
        }
        handler.removeCallbacks(progressTask);
        prepared = false;
        paused = false;
        if (stateListener != null) {
            stateListener.onStop();
        }
    }

    /** Stops and frees the player. */
    public void release() {
        releasePlayer();
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        paused = false;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
