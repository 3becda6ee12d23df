/*
 * Receives each parsed series item, then one onFinished call.
 */
package app.player.series;

import com.elnoren.mobile.player.web.model.VideoSeriesItem;

// 系列视频XML
public interface SeriesXmlListener {
    void onItem(VideoSeriesItem item);

    void onFinished();
}
