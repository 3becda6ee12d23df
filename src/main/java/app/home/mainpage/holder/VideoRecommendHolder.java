package app.home.mainpage.holder;

import android.view.View;

/**
 * Row of the recommend feed showing a recommended video: its cover, title and summary (the length or source), laid out as a resource row. A tap on the row is the feed's item click.
 */
public class VideoRecommendHolder extends RecommendResourceHolder {

    public VideoRecommendHolder(View itemView) {
        super(itemView);
    }
}
