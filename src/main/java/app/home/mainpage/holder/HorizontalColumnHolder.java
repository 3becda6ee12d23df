/*
 * Binds a RecommendData section to a horizontally scrolling strip of book covers, and serves as
 * both the strip's item-holder factory and its per-item binder. bindData picks one of two layouts
 * from styleType. A value of "1" gives a linear strip with edge padding, item gaps and titles
 * under the covers. Any other value, including null, gives a page-scale strip with a description
 * area below it. The outer bind writes the given item's title and intro into that description
 * area. Each BookItemHolder loads its own cover and passes taps to the action listener as column
 * clicks.
 */
package app.home.mainpage.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.view.horizontal.HRecyclerView;
import com.elnoren.mobile.study.home.mainpage.view.horizontal.HomeHorizontalView;

import app.net.http2.DisplayUtils;
import app.home.view.decoration.SpaceItemDecoration;
import app.util2.ImageLoader2;
import app.speech.ScreenUtils;
import study.home.mainpage.recommend.BaseRecommendViewHolder;
import study.home.mainpage.recommend.RecommendMarker;

public class HorizontalColumnHolder extends BaseRecommendViewHolder implements RecommendMarker, HomeHorizontalView.ViewHolderCreator {

    public TextView titleView;
    public TextView moreView;
    public HomeHorizontalView recyclerView;
    public TextView descView;
    public TextView descView2;
    public LinearLayout containerLayout;
    public LinearLayout descLayout;

    public HorizontalColumnHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        titleView = itemView.findViewById(R.id.tv_column_title);
        moreView = itemView.findViewById(R.id.tv_column_more);
        recyclerView = itemView.findViewById(R.id.view_column_horizontal);
        descLayout = itemView.findViewById(R.id.ll_column_desc);
        descView = itemView.findViewById(R.id.tv_column_desc);
        descView2 = itemView.findViewById(R.id.tv_column_desc2);
        containerLayout = itemView.findViewById(R.id.ll_container);
        // Hidden until bindData picks a layout. The holder registers itself as the creator, so the
        // strip asks it for item holders and bindings.
        moreView.setVisibility(View.GONE);
        descLayout.setVisibility(View.GONE);
        recyclerView.setVHCreator(this);
        itemView.setBackgroundResource(R.drawable.bg_home__white);
    }

    private void applyContainerMargins() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) containerLayout.getLayoutParams();
        layoutParams.leftMargin = ScreenUtils.dpToPx(itemView.getContext(), 15);
        layoutParams.rightMargin = ScreenUtils.dpToPx(itemView.getContext(), 15);
        containerLayout.setLayoutParams(layoutParams);
    }

    private void setVerticalMargins(int topMargin, int bottomMargin) {
        // The cast requires the strip's parent to be a LinearLayout. Missing params are replaced
        // with match-width, wrap-height params so the margins can still be set.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        if (null == layoutParams) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // Margins arrive in dp and are converted here; 20dp at density 3, for example, becomes
        // 60px.
        layoutParams.topMargin = DisplayUtils.dpToPx(itemView.getContext(), topMargin);
        layoutParams.bottomMargin = DisplayUtils.dpToPx(itemView.getContext(), bottomMargin);
        recyclerView.setLayoutParams(layoutParams);
    }

    private void bindMoreClick(final RecommendData data) {

        // Wired on every bind, even while the link is hidden, so a tap always reports the data
        // from the latest bind.
        moreView.setOnClickListener(v -> {

            if (null != actionListener) {
                actionListener.onMoreClick(data);
            }
        });
    }

    @Override
    public void bindData(final RecommendData data) {
        titleView.setText(data.getTitle());
        moreView.setVisibility(data.getMoreType() == 1 ? View.VISIBLE : View.GONE);
        bindMoreClick(data);
        // The constant comes first in the comparison, so a null styleType safely takes the
        // page-scale branch.
        if ("1".equals(data.getStyleType())) {
            setVerticalMargins(20, 25);
            recyclerView.setMode(HRecyclerView.Mode.LINEAR);
            int pad = ScreenUtils.dpToPx(itemView.getContext(), 15);
            int gap = ScreenUtils.dpToPx(itemView.getContext(), 10);
            // Both sizes are converted to pixels before reaching the decoration; at density 2, for
            // example, they are 30px and 20px.
            recyclerView.setHDecoration(new SpaceItemDecoration(pad, gap, pad));
            descLayout.setVisibility(View.GONE);
        } else {
            setVerticalMargins(20, 0);
            recyclerView.setMode(HRecyclerView.Mode.PAGE_SCALE);
            descLayout.setVisibility(View.VISIBLE);
        }
        recyclerView.setData(data.getData());
    }

    @Override
    public HomeHorizontalView.ItemViewHolder createViewHolder(ViewGroup parent) {
        return new BookItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_recommend_column_book, parent, false));
    }

    @Override
    public void bind(HomeHorizontalView.ItemViewHolder holder, Object item, int position) {
        // A non-ColumnData item, or one without info, clears both description lines instead of
        // leaving the previous item's text in place.
        if (item instanceof ColumnData && ((ColumnData) item).getInfo() != null) {
            descView.setText(((ColumnData) item).getInfo().getTitle());
            descView2.setText(((ColumnData) item).getInfo().getIntro());
        } else {
            descView.setText("");
            descView2.setText("");
        }
    }

    @Override
    public float getHeightRatio() {
        return 1.3f;
    }

    /**
     * Holds one book cover in the strip. It reads the outer holder's action listener on tap, so it
     * must stay a non-static inner class.
     */
    public class BookItemHolder extends HomeHorizontalView.ItemViewHolder {

        public ImageView coverView;
        public TextView titleView;

        public BookItemHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_column_book);
            titleView = itemView.findViewById(R.id.tv_column_book_title);
        }

        @Override
        public void bind(Object item, HRecyclerView.Mode mode, int position) {
            bindClick(item);
            // Titles under the covers appear only in linear mode; in page-scale mode the
            // description area shows the title instead.
            titleView.setVisibility(HRecyclerView.Mode.LINEAR == mode ? View.VISIBLE : View.GONE);
            if (item instanceof ColumnData && ((ColumnData) item).getInfo() != null) {
                ImageLoader2.loadImage(coverView.getContext(), ((ColumnData) item).getInfo().getThumb(), coverView, R.drawable.bg_img_default);
                titleView.setText(((ColumnData) item).getInfo().getTitle());
            } else {
                // Falls back to the placeholder and an empty title, so a recycled holder never
                // keeps the previous book's cover.
                coverView.setImageResource(R.drawable.bg_img_default);
                titleView.setText("");
            }
        }

        private void bindClick(final Object item) {
            // Other item types get their click listener cleared, so a recycled view cannot report
            // a stale item.
            if (item instanceof ColumnData) {
                itemView.setOnClickListener(v -> {
                    if (null != actionListener) {
                        actionListener.onColumnClick((ColumnData) item);
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }
    }
}
