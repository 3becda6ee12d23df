/*
 * Binds a RecommendData section as a titled vertical list of wide cover images, one inflated row
 * per ColumnData, with an optional more link. bindData rebuilds the rows on every call. It sizes
 * each cover to the screen width minus 30dp at a fixed height ratio and loads an image URL derived
 * for that size. Taps on a row or on the more link reach the shared action listener as column and
 * more clicks.
 */
package app.home.mainpage.holder;

import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ClassicsColumnHolder extends BaseRecommendViewHolder {

    public AppCompatTextView titleView;
    public AppCompatTextView moreView;
    public LinearLayout itemsLayout;
    public View containerView;
    /**
     * Cover height as a fraction of its width; see the sizing in bindData.
     */
    public float imageRatio = 0.3478261F;

    public ClassicsColumnHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        containerView = itemView.findViewById(R.id.rl_container);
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
        containerView.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);

        if (data == null) {
            return;
        }

        containerView.setVisibility(View.VISIBLE);

        // Rows are rebuilt on each bind; without this, a recycled holder would pile up rows from
        // earlier sections.
        itemsLayout.removeAllViews();
        titleView.setText(data.getTitle());
        // Only moreType 1 shows the more link and wires its click.
        if (data.getMoreType() == 1) {
            moreView.setVisibility(View.VISIBLE);
            bindMoreClick(data);
        }
        List<ColumnData> columnDataList = data.getData();
        if (columnDataList != null && !columnDataList.isEmpty()) {
            for (ColumnData column : columnDataList) {
                // Inflated with a null parent, so the row's root layout attributes from XML are
                // dropped and it gets default params when added.
                View view = LayoutInflater.from(itemsLayout.getContext()).inflate(R.layout.item_home_classics_style1, null);
                RoundedImageView icon = view.findViewById(R.id.iv_img);
                bindItemClick(view, column);
                ColumnInfo info = column.getInfo();
                if (info != null) {
                    // Example: on a 1080px-wide screen at density 3, 30dp is 90px, so width is 990
                    // and height is (int)(990 × 0.3478261) = 344.
                    int width = ScreenUtils.getScreenWidthPixels(icon.getContext()) - ScreenUtils.dpToPx(icon.getContext(), 30);
                    int height = (int) (width * imageRatio);
                    ViewGroup.LayoutParams params = icon.getLayoutParams();
                    params.height = height;
                    icon.setLayoutParams(params);
                    // The URL is derived for the exact pixel size of the slot, so the loaded image
                    // matches it.
                    String cover = ImageUrls.toSizedUrl(info.getThumb(), width, height);
                    ImageLoader2.loadImage(icon.getContext(), cover, icon, R.drawable.bg_img_default);
                }
                // Rows are added even when info is null; such a row keeps its inflated image size
                // and loads no picture.
                itemsLayout.addView(view);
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
