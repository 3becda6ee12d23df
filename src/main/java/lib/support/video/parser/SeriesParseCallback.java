package lib.support.video.parser;

import com.elnoren.video.database.SSVideoPlayListBean;

/** Receives the videos of a series one by one while it is parsed, then its end. */
public interface SeriesParseCallback {

    void onVideoParsed(SSVideoPlayListBean bean);

    void onParseEnd();
}
