/*
 * Shows a recommended column of videos as a title, an optional "more" link and one of two video
 * views. bindData first hides everything, returns for null data, then passes the column's list and
 * the current actionListener to HomeVideoView1 when styleType is "1" and to HomeVideoView2
 * otherwise.
 */
package app.home.mainpage.holder;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.view.HomeVideoView1;
import com.elnoren.mobile.study.home.mainpage.view.HomeVideoView2;

import app.home.mainpage.callback.ColumnListener;
import study.home.mainpage.recommend.BaseRecommendViewHolder;

import java.util.List;

public class VideoColumnHolder extends BaseRecommendViewHolder {

    public View container;
    public AppCompatTextView titleView;
    public AppCompatTextView moreView;
    public HomeVideoView1 videoView1;
    public HomeVideoView2 videoView2;


    public VideoColumnHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }


    private void initViews(View itemView) {
        container = itemView.findViewById(R.id.ll_container);
        titleView = itemView.findViewById(R.id.tv_column_title);
        moreView = itemView.findViewById(R.id.tv_column_more);
        videoView1 = itemView.findViewById(com.elnoren.mobile.R.id.video_style1);
        videoView2 = itemView.findViewById(com.elnoren.mobile.R.id.video_style2);
    }

    private void bindMoreClick(RecommendData data) {
        this.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPresenter(VideoColumnHolder.this) != null) {
                    getPresenterForMore(VideoColumnHolder.this).onMoreClick(data);
                }
            }
        });
    }

    @Override
    public void bindData(RecommendData data) {
        // Resetting all four views first keeps a reused holder from showing the other style's
        // video view or a stale more link.
        container.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);
        videoView1.setVisibility(View.GONE);
        videoView2.setVisibility(View.GONE);

        if (data == null) {
            return;
        }
        container.setVisibility(View.VISIBLE);
        titleView.setText(data.getTitle());

        if (data.getMoreType() == 1) {
            moreView.setVisibility(View.VISIBLE);
            bindMoreClick(data);
        }

        List<ColumnData> video = data.getData();
        if (video != null && !video.isEmpty()) {
            // Any styleType other than the string "1", including null, picks the second style; a
            // null or empty list shows the title with no video view.
            if ("1".equals(data.getStyleType())) {
                videoView1.bindColumns(video);
                // The video view gets the listener as it is at bind time, while the more link
                // reads actionListener only when tapped.
                videoView1.setListener(actionListener);
                videoView1.setVisibility(View.VISIBLE);
            } else {
                videoView2.bindColumns(video);
                videoView2.setListener(actionListener);
                videoView2.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Both getters return the same inherited actionListener, which may be null.
     */
    public static ColumnListener getPresenter(VideoColumnHolder holder) {
        return holder.actionListener;
    }

    public static ColumnListener getPresenterForMore(VideoColumnHolder holder) {
        return holder.actionListener;
    }
}
