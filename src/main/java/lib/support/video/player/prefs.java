package lib.support.video.player;

import com.elnoren.video.database.SSVideoPlayListBean;

import java.util.List;

import lib.support.video.parser.SeriesJsonParser;

/** The list loader of web apps: the page hands the video list over as JSON text; load ignores its address. */
public class prefs extends VideoListLoader {

    public final String videoListString;

    public prefs(String videoListString) {
        this.videoListString = videoListString;
    }

    @Override
    protected void readList(String url, List<SSVideoPlayListBean> out) {
        SeriesJsonParser.parseSeriesJson(videoListString, out);
    }
}
