/*
 * Lists audio channels and plays them through AudioPlayerService. loadData fills resourceStore via
 * a BitmapUploader task. Tapping a channel opens the player screen for a result, and a returned
 * episode is written back to the store and the matching list entry. onChannelSelected toggles
 * playback through the binder in audioService, which exists only while bound: the service is
 * started in onCreate, bound in onStart, unbound in onStop, and stopped in onDestroy only when
 * idle. playerListener maps playback events to the adapter's highlighted id and playing flag via
 * updateViewState.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.audio.ui.ContentCenterAudioActivity;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.elnoren.video.player.AudioPlayerService;

import app.net.http2.RssUtils;
import app.net.http2.StringUtils2;
import app.lifecycle.AppManager;
import app.common.media.audio.ScheduleDao;
import app.core.study.main.home.resource.AudioResourceAdapter;
import app.core.study.rss.BitmapUploader;

public class MyAudios extends ResourceManager {
    /**
     * 有声读物跳转页面请求码
     */
    public int audioRequestCode = 1;
    /**
     * Id of the channel last passed to onChannelSelected; startPlayback hands it to the service.
     */
    public String currentUuid;
    /**
     * Reused across clicks and selections. Each one overwrites its id and name before it is sent
     * to the player screen or the service.
     */
    public AudioChannelInfo audioInfo;
    public AudioServiceConnection connection;
    /**
     * Set in onServiceConnected and null before the first connection. While it is null,
     * onChannelSelected leaves playback untouched.
     */
    public AudioPlayerService.PlaybackBinder audioService;

    public final int STATE_PLAYING = 0;
    public final int STATE_LOADING = 1;
    public final int STATE_IDLE = 2;

    @Override
    public void initAdapter() {
        adapter = new AudioResourceAdapter(this, resources);
    }

    @Override
    public int[] getCounts() {
        return null;
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    @Override
    public void loadData() {
        // Any unfinished, uncancelled earlier load is cancelled before the field is replaced.
        if (channelLoadTask != null && !channelLoadTask.isFinished() && !channelLoadTask.isCancelled()) {
            channelLoadTask.cancel(true);
        }
        channelLoadTask = new BitmapUploader(this);
        channelLoadTask.setAsyncTaskListener(new ProgressCallback());
        channelLoadTask.setDataSource(resourceStore);
        channelLoadTask.execute(new Integer[]{Integer.valueOf(TYPE_AUDIO)});
    }

    @Override
    public void injectViews() {
        super.injectViews();
        contentView = LayoutInflater.from(this).inflate(R.layout.my_audio_grid, null);
        gridView = (GridView) contentView.findViewById(R.id.gvAudio);
        viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
        titleText.setText(R.string.my_audio);
    }

    @Override
    public void onHeaderAction() {
        Intent intent = new Intent(this, ContentCenterAudioActivity.class);
        RssCataInfo audioCata = new RssCataInfo();
        audioCata.setCataName("有声读物");
        audioCata.setResourceType(4);
        audioCata.setCataId("-4");
        // The catalogue travels under the "cata" extra. The slide animation must follow
        // startActivity to apply to this transition.
        intent.putExtra("cata", audioCata);
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        RssUtils.onAudioCenterOpened(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == audioRequestCode && resultCode == RESULT_OK) {
            // The player reports the channel uuid and the episode it reached. A missing episode
            // defaults to 0, and only positive values are saved.
            String uuid = data.getStringExtra("uuid");
            int episode = data.getIntExtra("episode", 0);
            if (episode > 0) {
                resourceStore.updateEpisode(episode, uuid);
                if (resources != null && resources.size() > 0) {
                    // Every entry is cast to RssChannelInfo, so resources must hold only channels
                    // here. Only the first entry with the returned uuid is updated, then the grid
                    // is refreshed.
                    for (IResourceInfo info : resources) {
                        RssChannelInfo ch = (RssChannelInfo) info;
                        if (ch.getUuid().equals(uuid)) {
                            ch.setEpisode(episode);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(IResourceInfo data) {
        if (data instanceof RssChannelInfo) {
            RssChannelInfo ch = (RssChannelInfo) data;
            if (audioInfo == null) {
                audioInfo = new AudioChannelInfo();
            }
            audioInfo.setDxid(ch.getUuid());
            audioInfo.setName(ch.getChannel());
            Intent intent = new Intent(this, AudioPlayerActivity3.class);
            intent.putExtra("audioInfo", audioInfo);
            // Started with audioRequestCode so that onActivityResult picks up the episode reached
            // in the player.
            startActivityForResult(intent, audioRequestCode);
            overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        }
    }

    @Override
    public void onChannelSelected(RssChannelInfo channel) {
        currentUuid = channel.getUuid();
        if (audioInfo == null) {
            audioInfo = new AudioChannelInfo();
        }
        audioInfo.setName(channel.getChannel());
        audioInfo.setDxid(currentUuid);
        // Without a bound service or a non-empty id, nothing plays. If the service already holds
        // this id, a playing stream is stopped and the grid goes idle, while a stopped one
        // restarts. Any other id starts fresh. For example, selecting channel A while A plays
        // stops it, and selecting B next starts B.
        if (audioService != null && !StringUtils2.isEmpty(currentUuid)) {
            if (!StringUtils2.isEmpty(audioService.getAudioId()) && audioService.getAudioId().equals(currentUuid)) {
                if (audioService.isPlaying()) {
                    audioService.stop();
                    updateViewState(STATE_IDLE);
                } else {
                    startPlayback();
                }
            } else {
                startPlayback();
            }
        }
    }

    /**
     * Requires a bound audioService and a set currentUuid. Any audio the service holds is stopped
     * first. The service then gets a new ScheduleDao for this channel, the id and the channel
     * info, and is started. The grid shows loading until playerListener reports onLoadingFinished.
     */
    private void startPlayback() {
        ScheduleDao schedule = new ScheduleDao(currentUuid);
        if (!StringUtils2.isEmpty(audioService.getAudioId())) {
            audioService.stop();
        }
        audioService.setScheduleDao(schedule);
        audioService.setAudioId(currentUuid);
        audioService.setChannelInfo(audioInfo);
        audioService.start();
        updateViewState(STATE_LOADING);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is started explicitly because onStart binds with flags 0, which does not
        // create it. Starting it also lets it keep running after this screen unbinds.
        this.startService(new Intent(this, AudioPlayerService.class));
        AppManager.getInstance().registerService(AudioPlayerService.class);
        connection = new AudioServiceConnection();
    }

    @Override
    public void onDestroy() {
        // A service that is still playing is left running, so audio outlives this screen. Only an
        // idle one is released and stopped.
        if (audioService != null && !audioService.isPlaying()) {
            audioService.release();
            stopService(new Intent(this, AudioPlayerService.class));
        }
        super.onDestroy();
    }


    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(this, AudioPlayerService.class);
        // Bound on every start and unbound in onStop, so the binder is attached only between those
        // two calls.
        bindService(intent, connection, 0);
    }

    @Override
    public void onStop() {
        if (audioService != null) {
            // The listener is detached before unbinding so that the service stops calling
            // updateViewState on this stopped screen.
            audioService.setPlaybackListener((AudioPlayerService.PlaybackListener) null);
        }
        unbindService(connection);
        super.onStop();
    }

    private void updateViewState(final int state) {
        // Idle clears the highlighted id. Loading highlights the service's current id without the
        // playing flag, and playing sets both. Any other value only refreshes the grid.
        if (state == STATE_IDLE) {
            ((AudioResourceAdapter) adapter).setPlayingId((String) null);
            ((AudioResourceAdapter) adapter).setPlaying(false);
        } else if (state == STATE_LOADING) {
            ((AudioResourceAdapter) adapter).setPlayingId(audioService.getAudioId());
            ((AudioResourceAdapter) adapter).setPlaying(false);
        } else if (state == STATE_PLAYING) {
            ((AudioResourceAdapter) adapter).setPlayingId(audioService.getAudioId());
            ((AudioResourceAdapter) adapter).setPlaying(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only loading start and finish, reset and pause change the grid, with reset and pause both
     * showing idle. The other events are ignored here.
     */
    public AudioPlayerService.PlaybackListener playerListener = new AudioPlayerService.PlaybackListener() {
        @Override
        public void onLoadingStarted() {
            updateViewState(STATE_LOADING);
        }

        @Override
        public void onLoadingFinished() {
            updateViewState(STATE_PLAYING);
        }

        @Override
        public void onDurationReady(int totalDuration) {

        }

        @Override
        public void onProgress(int timeElapsed) {

        }

        @Override
        public void onEpisodeChanged(int episodeIndex) {

        }

        @Override
        public void onPlaylistRefresh() {

        }

        @Override
        public void onEpisodeAdvanced() {

        }

        @Override
        public void onPlaybackReset() {
            updateViewState(STATE_IDLE);
        }

        @Override
        public void onPlaybackPaused() {
            updateViewState(STATE_IDLE);
        }

        @Override
        public void onPlaybackError() {

        }

        @Override
        public void onPlaybackResumed() {

        }

    };

    public class AudioServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioPlayerService.PlaybackBinder) service;
            try {
                // On each connection the grid is synced to the service's current state before the
                // listener is attached. Any exception is printed, and the listener may stay unset.
                if (audioService != null && audioService.isPlaying()) {
                    updateViewState(STATE_PLAYING);
                } else {
                    updateViewState(STATE_IDLE);
                }
                audioService.setPlaybackListener(playerListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (audioService != null) {
                audioService.setPlaybackListener((AudioPlayerService.PlaybackListener) null);
            }
        }

    }

    @Override
    public int getDefaultType() {
        return TYPE_AUDIO;
    }

}
