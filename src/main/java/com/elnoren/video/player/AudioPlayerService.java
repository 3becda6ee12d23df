package com.elnoren.video.player;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.AudioChannelInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.common.media.audio.ScheduleDao;
import lib.support.video.parser.SeriesParseCallback;
import lib.support.video.parser.SeriesXmlHandler;

/**
 * Plays the episodes of one audio series in the background. The episodes come page by page
 * (PAGE_SIZE a page) from the series search; the list holds a window of pages, grown forward
 * with loadNextPage and backward with loadPreviousPage. An episode that ends is followed by the
 * next; the play record keeps the episode and the position to start from next time.
 */
public class AudioPlayerService extends Service {

    public static final int PAGE_SIZE = 50;
    public static final String SERIES_PAGE_URL = "http://video-search.example/iphone/getdata.aspx?action=search&page=%d&count=%d&sid=%s";
    private static final long PROGRESS_INTERVAL_MS = 500L;

    /** What a screen hears of the playback; a listener implements the calls it needs. */
    public interface PlaybackListener {
        default void onCatalogReady() {
        }

        void onPlaybackReset();

        void onLoadingStarted();

        void onLoadingFinished();

        default void onPlayCompleted() {
        }

        void onPlaybackPaused();

        void onPlaybackResumed();

        void onPlaylistRefresh();

        void onEpisodeChanged(int episode);

        void onEpisodeAdvanced();

        default void onNextLoaded() {
        }

        default void onEpisodeListUpdated() {
        }

        /** Duration and progress, when the listener is not also the ProgressListener. */
        default void onDurationReady(int milliseconds) {
        }

        default void onProgress(int milliseconds) {
        }

        /** The episode could not be played. */
        default void onPlaybackError() {
        }
    }

    public interface ProgressListener {
        void onProgress(int milliseconds);

        void onDurationReady(int milliseconds);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlaybackBinder binder = new PlaybackBinder();
    private final List<SSVideoPlayListBean> playList = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private PlaybackListener playbackListener;
    private ProgressListener progressListener;
    private AudioChannelInfo audioInfo;
    private ScheduleDao playRecord;
    private String seriesId;
    /** Page (from 0) of the first and of the last episode in the list. */
    private int firstPage;
    private int lastPage = -1;
    private boolean lastPageFull;
    private boolean loadingList;
    private int currentIndex = -1;
    private boolean prepared;
    private boolean seeking;
    private int startPosition;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                if (!seeking && progressListener != null) {
                    progressListener.onProgress(mediaPlayer.getCurrentPosition());
                }
                if (!seeking && playbackListener != null && playbackListener != progressListener) {
                    playbackListener.onProgress(mediaPlayer.getCurrentPosition());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        binder.release();
        super.onDestroy();
    }

    /** What the player screen calls on the bound service. */
    public class PlaybackBinder extends Binder {

        public void setPlaybackListener(PlaybackListener listener) {
            playbackListener = listener;
        }

        public void setProgressListener(ProgressListener listener) {
            progressListener = listener;
        }

        /** Audio has no picture: the holder only takes the player's display when a video plays. */
        public void setDisplay(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        public void setAudioInfo(AudioChannelInfo info) {
            audioInfo = info;
        }

        public String getSeriesId() {
            return seriesId;
        }

        public void setSeriesId(String id) {
            seriesId = id;
        }

        public void setPlayRecord(ScheduleDao record) {
            playRecord = record;
        }

        /** The names a "my audios" screen uses: the series id, its info and its play record. */
        public void setAudioId(String id) {
            setSeriesId(id);
        }

        public String getAudioId() {
            return getSeriesId();
        }

        public void setChannelInfo(AudioChannelInfo info) {
            setAudioInfo(info);
        }

        public void setScheduleDao(ScheduleDao record) {
            setPlayRecord(record);
        }

        /** Plays the series set, from its play record. */
        public void start() {
            loadSeries();
        }

        public List<SSVideoPlayListBean> getPlayList() {
            return playList;
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        /** The number (from 1) of the episode playing. */
        public int getCurrentEpisode() {
            return currentIndex < 0 ? 0 : firstPage * PAGE_SIZE + currentIndex + 1;
        }

        /** The episode's number as shown, 0 when it is not in the list loaded. */
        public int getEpisodeNumber(int episode) {
            int first = firstPage * PAGE_SIZE + 1;
            return episode >= first && episode < first + playList.size() ? episode : 0;
        }

        public boolean isPlaying() {
            return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
        }

        public int getDuration() {
            return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
        }

        public boolean isLoadingList() {
            return loadingList;
        }

        public boolean hasNextPage() {
            return lastPageFull;
        }

        public boolean hasPreviousPage() {
            return firstPage > 0;
        }

        /** Starts the series over: the page of the recorded episode, played from its position. */
        public void loadSeries() {
            stop();
            playList.clear();
            currentIndex = -1;
            int episode = playRecord != null ? playRecord.getEpisode(AudioPlayerService.this) : 0;
            startPosition = playRecord != null ? playRecord.getPosition(AudioPlayerService.this) : 0;
            int page = episode > 0 ? (episode - 1) / PAGE_SIZE : 0;
            final int index = episode > 0 ? (episode - 1) % PAGE_SIZE : 0;
            firstPage = page;
            lastPage = page - 1;
            loadPage(page, new PageLoaded() {
                @Override
                public void onLoaded(List<SSVideoPlayListBean> items) {
                    playList.addAll(items);
                    lastPage = firstPage;
                    if (!playList.isEmpty()) {
                        playIndex(Math.min(index, playList.size() - 1));
                    }
                    if (playbackListener != null) {
                        playbackListener.onCatalogReady();
                    }
                }
            });
        }

        public void loadNextPage() {
            if (loadingList || !lastPageFull) {
                return;
            }
            loadPage(lastPage + 1, new PageLoaded() {
                @Override
                public void onLoaded(List<SSVideoPlayListBean> items) {
                    playList.addAll(items);
                    lastPage++;
                    if (playbackListener != null) {
                        playbackListener.onNextLoaded();
                    }
                }
            });
        }

        public void loadPreviousPage() {
            if (loadingList || firstPage <= 0) {
                return;
            }
            final boolean lastFull = lastPageFull;
            loadPage(firstPage - 1, new PageLoaded() {
                @Override
                public void onLoaded(List<SSVideoPlayListBean> items) {
                    playList.addAll(0, items);
                    firstPage--;
                    if (currentIndex >= 0) {
                        currentIndex += items.size();
                    }
                    lastPageFull = lastFull;
                    if (playbackListener != null) {
                        playbackListener.onEpisodeListUpdated();
                    }
                }
            });
        }

        public void selectEpisode(int position) {
            saveRecord();
            startPosition = 0;
            playIndex(position);
        }

        public void play() {
            if (mediaPlayer != null && prepared) {
                mediaPlayer.start();
                handler.removeCallbacks(progressTask);
                handler.post(progressTask);
                if (playbackListener != null) {
                    playbackListener.onPlaybackResumed();
                }
            } else if (currentIndex >= 0) {
                playIndex(currentIndex);
            } else if (!playList.isEmpty()) {
                playIndex(0);
            }
        }

        public void pause() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                saveRecord();
                if (playbackListener != null) {
                    playbackListener.onPlaybackPaused();
                }
            }
        }

        /** Stops the episode playing; the list stays. */
        public void stop() {
            saveRecord();
            handler.removeCallbacks(progressTask);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            prepared = false;
        }

        public void release() {
            stop();
            ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(null);
        }

        /** The user drags the seek bar: progress is not reported until seekTo. */
        public void startSeeking() {
            seeking = true;
        }

        public void seekTo(int milliseconds) {
            seeking = false;
            if (mediaPlayer != null && prepared) {
                mediaPlayer.seekTo(milliseconds);
            }
        }
    }

    private interface PageLoaded {
        void onLoaded(List<SSVideoPlayListBean> items);
    }

    /** Reads one page of the series on a thread; the answer comes back on the main thread. */
    private void loadPage(final int page, final PageLoaded callback) {
        if (TextUtils.isEmpty(seriesId)) {
            return;
        }
        loadingList = true;
        final String url = String.format(Locale.US, SERIES_PAGE_URL, page, PAGE_SIZE, seriesId);
        new Thread(() -> {
            final List<SSVideoPlayListBean> items = new ArrayList<>();
            try {
                XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                reader.setContentHandler(new SeriesXmlHandler(new SeriesParseCallback() {
                    @Override
                    public void onVideoParsed(SSVideoPlayListBean bean) {
                        items.add(bean);
                    }

                    @Override
                    public void onParseEnd() {
                    }
                }));
                try (InputStream in = new URL(url).openStream()) {
                    reader.parse(new InputSource(in));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.post(() -> {
                loadingList = false;
                lastPageFull = items.size() >= PAGE_SIZE;
                callback.onLoaded(items);
            });
        }).start();
    }

    private void playIndex(int index) {
        if (index < 0 || index >= playList.size()) {
            return;
        }
        binder.stop();
        currentIndex = index;
        SSVideoPlayListBean bean = playList.get(index);
        String url = !TextUtils.isEmpty(bean.getStrVideoLocalPath()) ? bean.getStrVideoLocalPath()
                : !TextUtils.isEmpty(bean.getStrVideoRemoteUrl()) ? bean.getStrVideoRemoteUrl() : bean.getStrM3u8Url();
        if (playbackListener != null) {
            playbackListener.onPlaybackReset();
            playbackListener.onPlaylistRefresh();
            playbackListener.onLoadingStarted();
            playbackListener.onEpisodeChanged(binder.getCurrentEpisode());
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (startPosition > 0 && startPosition < mp.getDuration()) {
                mp.seekTo(startPosition);
            }
            startPosition = 0;
            mp.start();
            if (progressListener != null) {
                progressListener.onDurationReady(mp.getDuration());
            }
            if (playbackListener != null) {
                if (playbackListener != progressListener) {
                    playbackListener.onDurationReady(mp.getDuration());
                }
                playbackListener.onLoadingFinished();
                playbackListener.onPlaybackResumed();
            }
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressTask);
            if (currentIndex + 1 < playList.size()) {
                startPosition = 0;
                if (playbackListener != null) {
                    playbackListener.onEpisodeAdvanced();
                }
                playIndex(currentIndex + 1);
                saveRecord();
                if (currentIndex + 1 >= playList.size()) {
                    binder.loadNextPage();
                }
            } else {
                prepared = false;
                if (playRecord != null) {
                    playRecord.save(this, binder.getCurrentEpisode(), 0);
                }
                if (playbackListener != null) {
                    playbackListener.onPlayCompleted();
                }
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            if (playbackListener != null) {
                playbackListener.onLoadingFinished();
                playbackListener.onPlaybackError();
            }
            return true;
        });
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void saveRecord() {
        if (playRecord != null && currentIndex >= 0) {
            int position = mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
            playRecord.save(this, binder.getCurrentEpisode(), position);
        }
    }
}
