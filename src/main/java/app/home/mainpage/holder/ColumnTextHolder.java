/*
 * Binds a RecommendData section as a titled vertical list of rows, each with a small fixed-size
 * cover and the item's title, author and player text, plus an optional more link. bindData hides
 * the section for null data. Otherwise it clears and rebuilds every row from the ColumnData list.
 * Taps on a row or on the more link reach the shared action listener as column and more clicks.
 */
package app.home.mainpage.holder;

import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.ImageLoader2;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;
import study.home.mainpage.recommend.BaseRecommendViewHolder;

import java.util.List;

public class ColumnTextHolder extends BaseRecommendViewHolder {

    public AppCompatTextView titleView;
    public AppCompatTextView moreView;
    public LinearLayout itemsLayout;
    public View containerLayout;

    public ColumnTextHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        containerLayout = itemView.findViewById(R.id.rl_container);
        titleView = itemView.findViewById(R.id.tv_column_title);
        moreView = itemView.findViewById(R.id.tv_column_more);
        itemsLayout = itemView.findViewById(R.id.ll_items);
    }

    private void bindMoreClick(final RecommendData data) {

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != actionListener) {
                    actionListener.onMoreClick(data);
                }
            }
        });
    }

    @Override
    public void bindData(final RecommendData data) {
        // Reset first, so a recycled holder bound to null data stays hidden and a previous
        // section's more link does not linger.
        containerLayout.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);
        if (data == null) {
            return;
        }
        containerLayout.setVisibility(View.VISIBLE);
        // Rows are rebuilt on each bind; without this, a recycled holder would pile up rows from
        // earlier sections.
        itemsLayout.removeAllViews();
        titleView.setText(data.getTitle());
        // 是否显示"更多"视图
        if (data.getMoreType() == 1) {
            moreView.setVisibility(View.VISIBLE);
            bindMoreClick(data);
        }
        List<ColumnData> columnDataList = data.getData();
        if (columnDataList != null && !columnDataList.isEmpty()) {
            for (ColumnData column : columnDataList) {
                // Inflated with a null parent, so the row's root layout attributes from XML are
                // dropped and it gets default params when added.
                View view = LayoutInflater.from(itemsLayout.getContext()).inflate(R.layout.item_home_audio_style1, null);
                RoundedImageView icon = view.findViewById(R.id.iv_img);
                AppCompatTextView title = view.findViewById(com.fanzhou.R.id.tv_title);
                AppCompatTextView desc1 = view.findViewById(R.id.tv_content1);
                AppCompatTextView desc2 = view.findViewById(R.id.tv_content2);
                bindItemClick(view, column);
                ColumnInfo info = column.getInfo();
                // Items with null info are left out entirely: their row gets a click listener but
                // is never added, so the row count can fall below the list size.
                if (info != null) {
                    // The cover URL is derived for 60×90dp in pixels; at density 2, for example,
                    // that is 120×180.
                    int item_w = ScreenUtils.dpToPx(icon.getContext(), 60);
                    int item_h = ScreenUtils.dpToPx(icon.getContext(), 90);
                    String cover = ImageUrls.toSizedUrl(info.getThumb(), item_w, item_h);
                    ImageLoader2.loadImage(icon.getContext(), cover, icon, R.drawable.bg_img_default);
                    title.setText(info.getTitle());
                    desc1.setText(info.getAuthor());
                    desc2.setText(info.getPlayer());
                    itemsLayout.addView(view);
                }
            }
        }
    }

    /**
     * Each row captures its own ColumnData, so a tap reports the item shown in that row.
     */
    private void bindItemClick(View view, final ColumnData column) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != actionListener) {
                    actionListener.onColumnClick(column);
                }
            }
        });
    }
}
