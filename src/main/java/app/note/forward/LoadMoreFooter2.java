/*
 * Renders the footer of a load-more list by showing one of three views for the current status: the
 * loading row, an end-or-failure message, or a load-more prompt. Texts come from setters and are
 * read each time the footer is bound.
 */
package app.note.forward;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.net.http2.StringUtils3;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;

/**
 * Footer view for load-more lists; status codes are read with getLoadMoreStatus() and set with
 * setLoadMoreStatus(int).
 */
public class LoadMoreFooter2 extends LoadMoreView {

    private String noMoreText;
    private String loadMoreText;
    private String errorText;
    private String loadingText;


    @Override
    public int getLayoutId() {
        return R.layout.topic_reply_list_footer;
    }

    @Override
    public void convert(BaseViewHolder holder) {
        TextView tvLoadMore = (TextView) holder.getView(R.id.tvLoadMore);
        final TextView tvLoading = (TextView) holder.getView(R.id.tv_loading);

        // Every view starts hidden so a recycled footer never shows two states at once; the branch
        // below reveals one.
        tvLoadMore.setVisibility(View.GONE);
        RelativeLayout rlLoading = (RelativeLayout) holder.getView(R.id.rlLoading);
        rlLoading.setVisibility(View.GONE);
        TextView tvNoMore = (TextView) holder.getView(R.id.tvNoMore);
        tvNoMore.setVisibility(View.GONE);
        // An empty loading text keeps whatever the layout already shows.
        if (!StringUtils3.isEmpty(loadingText)) {
            tvLoading.setText(loadingText);
        }
        // 2: 加载中，4: 没有更多，3: 加载失败
        int status = getLoadMoreStatus();
        if (status == 2) {
            rlLoading.setVisibility(View.VISIBLE);
        } else if (status == 4) {
            tvNoMore.setVisibility(View.VISIBLE);
            tvNoMore.setText(noMoreText);
        } else if (status == 3) {
            tvNoMore.setVisibility(View.VISIBLE);
            tvNoMore.setText("加载更多失败");
        } else {
            tvLoadMore.setVisibility(View.VISIBLE);
            tvLoadMore.setText(loadMoreText);
        }
    }

    public void showLoading() {
        setLoadMoreStatus(2);
    }

    public void showLoadMore() {
        setLoadMoreStatus(1);
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.tvNoMore;
    }

    public void setNoMoreText(String noMoreText) {
        this.noMoreText = noMoreText;
    }

    public void setAutoLoad(boolean auto) {
    }

    public void setLoadMoreText(String loadMoreText) {
        this.loadMoreText = loadMoreText;
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.rlLoading;
    }

    @Override
    protected int getLoadFailViewId() {
        return 0;
    }
}
