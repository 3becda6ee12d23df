package lib.support.video.player;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.VideoSeriesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the video list of the player screen off the main thread and hands it to the listener on
 * the main thread. Subclasses say where the list comes from (readList).
 */
public abstract class VideoListLoader {

    public static final int ACTION_LOAD = 0;

    public interface Listener {
        void onSeriesLoaded(List<SSVideoPlayListBean> data, VideoSeriesInfo from, int action, int seriesId);
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile Listener listener;
    public boolean seriesList;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** True when the loaded list holds more than the one video played. */
    public boolean hasSeriesList() {
        return seriesList;
    }

    public void load(final String url) {
        new Thread(() -> {
            final List<SSVideoPlayListBean> data = new ArrayList<>();
            readList(url, data);
            seriesList = data.size() > 1;
            mainHandler.post(() -> {
                Listener current = listener;
                if (current != null) {
                    VideoSeriesInfo info = null;
                    if (!data.isEmpty()) {
                        info = new VideoSeriesInfo();
                        info.setSerid(data.get(0).getStrSeriesId());
                    }
                    current.onSeriesLoaded(data, info, ACTION_LOAD, 0);
                }
            });
        }).start();
    }

    /** Fills out with the videos of the list; runs on the loader thread. */
    protected abstract void readList(String url, List<SSVideoPlayListBean> out);
}
