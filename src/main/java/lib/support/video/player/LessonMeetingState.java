package lib.support.video.player;

import com.elnoren.video.database.SSVideoPlayListBean;

import java.util.List;

import lib.support.video.parser.SeriesJsonParser;

/** The list loader of open courses: the video list is fetched from the given address. */
public class LessonMeetingState extends VideoListLoader {

    @Override
    protected void readList(String url, List<SSVideoPlayListBean> out) {
        SeriesJsonParser.parseSeries(url, out);
    }
}
