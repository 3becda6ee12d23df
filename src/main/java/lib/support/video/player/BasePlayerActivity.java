/*
 * Plays a list of videos in a VideoView and shows their names in a list beside it. Videos enter
 * playList only through addVideo, called from startLocalPlay, startIntentPlay, handler messages or
 * onSeriesLoaded, and the first one added starts at once. playIndex chooses the source and saves
 * the position of the video it leaves, and when a video completes the next index plays.
 * onListFinished settles the loading notice and shows the episode panel.
 */
package lib.support.video.player;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnoren.mobile.R;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.VideoSeriesInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.support.video.config.PlayerConstants;
import lib.support.video.util.VideoLog;

/**
 * The video player screen: plays one video of a list (a series) in a VideoView, lists the videos
 * of the series beside it and goes on with the next one when a video ends. Subclasses load the
 * list and hand it in through handler messages (0: a list, or the end of loading; 1: one video)
 * or through onSeriesLoaded. videoType 0 plays the local file of the "playListBean" extra, 2 the
 * intent's data address.
 */
public class BasePlayerActivity extends Activity implements VideoListLoader.Listener {

    /**
     * String.format fills the single %s with the series id (sid).
     */
    public static final String SERIES_URL_FORMAT = "http://video-search.example/iphone/getdata.aspx?action=series&format=json&sid=%s";

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_LIST_LOADED = 6;

    public Intent intent;
    public Bundle extras;
    public int videoType;
    public int mediaType = PlayerConstants.TYPE_MEDIA;
    public VideoSeriesInfo seriesInfo;
    public boolean hasSeriesList;
    /**
     * This is volatile because StateHolder lets other threads set it. The main thread also moves
     * it to STATE_LOADING in onCreate, STATE_LOADED after handler message 0, and STATE_LIST_LOADED
     * in onSeriesLoaded.
     */
    public volatile int loadState = STATE_IDLE;
    public final StateHolder stateHolder = new StateHolder();

    public TextView titleView;
    public View editingNotice;
    public View playerView;
    public VideoView videoView;
    public ListView episodeList;
    public ArrayAdapter<String> episodeAdapter;
    public final List<SSVideoPlayListBean> playList = new ArrayList<>();
    /**
     * A value of -1 means nothing has played yet. addVideo relies on it to start the first video
     * that is added.
     */
    public int currentIndex = -1;

    /** Keeps the load state the loader threads report. */
    public class StateHolder {
        public void setState(int state) {
            loadState = state;
        }
    }

    /**
     * The handler runs on the main looper, so loader threads can post to it while views are
     * touched only on the main thread. Message 0 may or may not carry a List; either way it ends
     * loading. Message 1 adds a single bean.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (msg.obj instanceof List) {
                    for (Object item : (List<?>) msg.obj) {
                        // Every item must be an SSVideoPlayListBean because of this cast.
                        addVideo((SSVideoPlayListBean) item);
                    }
                }
                loadState = STATE_LOADED;
                onListFinished();
            } else if (msg.what == 1 && msg.obj instanceof SSVideoPlayListBean) {
                addVideo((SSVideoPlayListBean) msg.obj);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_video_player_activity);
        intent = getIntent();
        titleView = findViewById(R.id.tvTitle);
        editingNotice = findViewById(R.id.tvLoadingNotice);
        playerView = findViewById(R.id.llEpisodes);
        episodeList = findViewById(R.id.lvEpisodes);
        videoView = findViewById(R.id.videoView);
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
        videoView.setMediaController(new MediaController(this));
        // Before starting, the player seeks to the saved position in milliseconds. This makes a
        // video resume where playIndex or onPause stored its position.
        videoView.setOnPreparedListener(mp -> {
            SSVideoPlayListBean bean = currentBean();
            if (bean != null && bean.getnCurrentPlayTime() > 0) {
                videoView.seekTo(bean.getnCurrentPlayTime());
            }
            videoView.start();
        });
        videoView.setOnCompletionListener(mp -> {
            SSVideoPlayListBean bean = currentBean();
            if (bean != null) {
                // The position is reset so that playing this video again starts from the
                // beginning.
                bean.setnCurrentPlayTime(0);
            }
            // Playback stops after the last video; there is no wrap-around to the first.
            if (currentIndex + 1 < playList.size()) {
                playIndex(currentIndex + 1);
            }
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            VideoLog.log("play error " + what + "/" + extra);
            // Returning false leaves the error to VideoView's default handling, after which the
            // completion listener runs.
            return false;
        });
        // Names are added in the same order as playList, so a list position equals a playList
        // index. The click listener below depends on this.
        episodeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, new ArrayList<String>());
        episodeList.setAdapter(episodeAdapter);
        episodeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        episodeList.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> playIndex(position));
        loadState = STATE_LOADING;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
        // INVISIBLE rather than GONE keeps the video area's space when audio is played.
        videoView.setVisibility(mediaType == PlayerConstants.TYPE_MEDIA ? View.VISIBLE : View.INVISIBLE);
    }

    /** Plays the local file of the "playListBean" extra. */
    public void startLocalPlay() {
        // This class never assigns extras, so a subclass must set it before calling; otherwise
        // nothing is added.
        SSVideoPlayListBean bean = extras == null ? null : (SSVideoPlayListBean) extras.getSerializable("playListBean");
        if (bean == null) {
            return;
        }
        addVideo(bean);
    }

    /** Plays the address the intent was opened with. */
    public void startIntentPlay() {
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        SSVideoPlayListBean bean = new SSVideoPlayListBean();
        bean.setnCurrentPlay(1);
        // Video type 2 marks a bean built from the intent's address; the parsers use 1.
        bean.setnVideoType(2);
        bean.setStrVideoName(uri.getLastPathSegment());
        bean.setStrVideoRemoteUrl(uri.toString());
        addVideo(bean);
    }

    @Override
    public void onSeriesLoaded(List<SSVideoPlayListBean> data, VideoSeriesInfo from, int action, int seriesId) {
        loadState = STATE_LIST_LOADED;
        // Only the first series info is kept; later loads do not replace it.
        if (seriesInfo == null) {
            seriesInfo = from;
        }
        if (data != null) {
            for (SSVideoPlayListBean bean : data) {
                addVideo(bean);
            }
        }
        onListFinished();
    }

    public void addVideo(SSVideoPlayListBean bean) {
        if (bean == null) {
            return;
        }
        playList.add(bean);
        // The file name, which both parsers fill from the title, is shown before the video name.
        String name = !TextUtils.isEmpty(bean.getStrVideoFileName()) ? bean.getStrVideoFileName() : bean.getStrVideoName();
        episodeAdapter.add(name == null ? "" : name);
        // Only the first video added plays by itself; later ones just join the list.
        if (currentIndex < 0) {
            playIndex(playList.size() - 1);
        }
    }

    public void onListFinished() {
        // The notice is hidden first and shown again with the empty text only when no video
        // arrived. This assumes tvLoadingNotice is a TextView.
        editingNotice.setVisibility(View.GONE);
        if (playList.isEmpty()) {
            ((TextView) editingNotice).setText(R.string.video_list_empty);
            editingNotice.setVisibility(View.VISIBLE);
        }
        // With hasSeriesList set, the panel shows even for a single video.
        playerView.setVisibility(hasSeriesList || playList.size() > 1 ? View.VISIBLE : View.GONE);
    }

    public SSVideoPlayListBean currentBean() {
        return currentIndex >= 0 && currentIndex < playList.size() ? playList.get(currentIndex) : null;
    }

    public void playIndex(int index) {
        if (index < 0 || index >= playList.size()) {
            return;
        }
        // The leaving video's position is saved only while it plays; a paused one kept the
        // position onPause stored.
        SSVideoPlayListBean previous = currentBean();
        if (previous != null && videoView.isPlaying()) {
            previous.setnCurrentPlayTime(videoView.getCurrentPosition());
        }
        currentIndex = index;
        SSVideoPlayListBean bean = playList.get(index);
        String local = bean.getStrVideoLocalPath();
        // Sources are tried in order: an existing local file, then the m3u8 address, then the
        // remote address. For example, if the local file was deleted and m3u8 is empty, the remote
        // address is used.
        if (!TextUtils.isEmpty(local) && new File(local).isFile()) {
            videoView.setVideoPath(local);
        } else if (!TextUtils.isEmpty(bean.getStrM3u8Url())) {
            videoView.setVideoURI(Uri.parse(bean.getStrM3u8Url()));
        } else if (!TextUtils.isEmpty(bean.getStrVideoRemoteUrl())) {
            videoView.setVideoURI(Uri.parse(bean.getStrVideoRemoteUrl()));
        } else {
            return;
        }
        episodeList.setItemChecked(index, true);
        String name = !TextUtils.isEmpty(bean.getStrVideoFileName()) ? bean.getStrVideoFileName() : bean.getStrVideoName();
        // The title follows the current video only when the series has no title of its own.
        if (name != null && (seriesInfo == null || TextUtils.isEmpty(seriesInfo.getTitle()))) {
            titleView.setText(name);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position saved here is the one the prepared listener seeks to when this video is
        // played again.
        SSVideoPlayListBean bean = currentBean();
        if (bean != null && videoView.isPlaying()) {
            bean.setnCurrentPlayTime(videoView.getCurrentPosition());
            videoView.pause();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called here; back only stops loading and playback.
        stopLoading();
    }

    /** Stops delivering the list and the playback; subclasses stop their loaders too. */
    public void stopLoading() {
        // Removing every queued message drops list deliveries that are still pending, so none
        // reach addVideo after playback stops.
        handler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
    }

    @Override
    public void onDestroy() {
        // Queued messages are dropped before destruction so that none touch the views afterwards.
        handler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
        super.onDestroy();
    }
}
