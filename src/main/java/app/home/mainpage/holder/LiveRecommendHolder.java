package app.home.mainpage.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import java.util.List;

import app.util2.ImageLoader2;
import study.home.mainpage.recommend.BaseRecommendViewHolder;

/**
 * Row of the recommend feed showing a recommended live broadcast: its cover, title and summary (who is live). A tap on the row is the feed's item click.
 */
public class LiveRecommendHolder extends BaseRecommendViewHolder {

    public ImageView coverView;
    public TextView titleView;
    public TextView summaryView;

    public LiveRecommendHolder(View itemView) {
        super(itemView);
        coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        summaryView = (TextView) itemView.findViewById(R.id.tv_summary);
    }

    @Override
    public void bindData(RecommendData data) {
        titleView.setText(data.getTitle());
        summaryView.setText(data.getSummary());
        List<String> thumbs = data.getThumb();
        String cover = data.getCover() != null ? data.getCover()
                : thumbs != null && !thumbs.isEmpty() ? thumbs.get(0) : null;
        ImageLoader2.load(itemView.getContext(), cover, coverView, R.drawable.bg_img_default);
    }
}
