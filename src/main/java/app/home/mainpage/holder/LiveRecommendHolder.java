package app.home.mainpage.holder;

import android.view.View;

/**
 * Row of the recommend feed showing a recommended live broadcast: its cover, title and summary (who is live), laid out as a resource row. A tap on the row is the feed's item click.
 */
public class LiveRecommendHolder extends RecommendResourceHolder {

    public LiveRecommendHolder(View itemView) {
        super(itemView);
    }
}
