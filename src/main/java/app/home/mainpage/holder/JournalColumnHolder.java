/*
 * Shows a recommended column of journals as a titled horizontal strip on a white row. bindData
 * sets the title, optional "more" link and the list, and the HomeHorizontalView builds
 * JournalItemHolder cards through createViewHolder. Each card picks a start, middle or end
 * background from its position, shows cover, title and issue, falls back to a placeholder when
 * there is nothing to show, and reports taps to the inherited actionListener.
 */
package app.home.mainpage.holder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.view.horizontal.HRecyclerView;
import com.elnoren.mobile.study.home.mainpage.view.horizontal.HomeHorizontalView;

import app.net.http2.DisplayUtils;
import app.home.mainpage.callback.ColumnListener;
import app.util2.ImageLoader2;
import app.speech.ScreenUtils;
import study.home.mainpage.recommend.BaseRecommendViewHolder;
import study.home.mainpage.recommend.RecommendMarker;

public class JournalColumnHolder extends BaseRecommendViewHolder implements RecommendMarker, HomeHorizontalView.ViewHolderCreator {
    public TextView titleView;
    public TextView moreView;
    public HomeHorizontalView horizontalView;
    public LinearLayout descLayout;
    public TextView descView;
    public TextView desc2View;
    public RelativeLayout titleLayout;

    public JournalColumnHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        titleView = itemView.findViewById(R.id.tv_column_title);
        moreView = itemView.findViewById(R.id.tv_column_more);
        horizontalView = itemView.findViewById(R.id.view_column_horizontal);
        // These are dp values converted by DisplayUtils, giving 10 dp above and below the strip.
        setItemMargins(10, 10);
        descLayout = itemView.findViewById(R.id.ll_column_desc);
        descView = itemView.findViewById(R.id.tv_column_desc);
        desc2View = itemView.findViewById(R.id.tv_column_desc2);
        titleLayout = itemView.findViewById(R.id.rl_column_title);

        // Both start hidden; bindData may show the more link, and no code in this class makes the
        // description row visible.
        moreView.setVisibility(View.GONE);
        descLayout.setVisibility(View.GONE);
        horizontalView.setVHCreator(this);
        itemView.setBackgroundColor(Color.WHITE);
    }

    private void setTitleMargins() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        params.leftMargin = ScreenUtils.dpToPx(itemView.getContext(), 15);
        params.rightMargin = ScreenUtils.dpToPx(itemView.getContext(), 15);
        titleLayout.setLayoutParams(params);
    }

    private void setItemMargins(int topPX, int bottomPX) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) horizontalView.getLayoutParams();
        // Params may be null before the view is attached, so a full-width, wrap-content base is
        // made; the cast assumes the strip's parent is a LinearLayout.
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.topMargin = DisplayUtils.dpToPx(itemView.getContext(), topPX);
        params.bottomMargin = DisplayUtils.dpToPx(itemView.getContext(), bottomPX);
        horizontalView.setLayoutParams(params);
    }


    @Override
    public void bindData(RecommendData data) {
        this.titleView.setText(data.getTitle());

        // Only moreType 1 shows the link and any other value hides it again on a reused row; the
        // tap handler is attached either way.
        this.moreView.setVisibility(data.getMoreType() == 1 ? View.VISIBLE : View.GONE);
        bindMoreClick(data);

        horizontalView.setMode(HRecyclerView.Mode.LINEAR);
        // No item decoration is set here, unlike the group column, so card spacing is left to the
        // card layout and backgrounds.
        horizontalView.setData(data.getData());
        return;

    }

    @Override
    public float getHeightRatio() {
        return 0;
    }

    @Override
    public HomeHorizontalView.ItemViewHolder createViewHolder(ViewGroup parent) {
        // Inflates the journal card with attachToRoot false, since the horizontal list adds the
        // view itself.
        return new JournalItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_recommend_column_journal, parent, false));
    }

    @Override
    public void bind(HomeHorizontalView.ItemViewHolder itemHolder, Object itemData, int position) {

    }

    public class JournalItemHolder extends HomeHorizontalView.ItemViewHolder {

        public LinearLayout container;
        public ImageView coverView;
        public TextView titleView;
        public TextView descView;

        public JournalItemHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_journal);
            coverView = itemView.findViewById(R.id.iv_journal);
            titleView = itemView.findViewById(R.id.tv_journal_title);
            descView = itemView.findViewById(R.id.tv_journal_desc);

        }

        @Override
        public void bind(Object data, HRecyclerView.Mode mode, int position) {
            // Background and tap handler are updated before the type check, so every card, even
            // one with other data, gets a position background and a fresh handler.
            updateBackground(position);
            bindClick(data);
            if (data instanceof ColumnData) {
                ColumnData columnData = (ColumnData) data;
                // Both fallbacks reset the cover to the placeholder and clear the texts, so a
                // reused card never keeps another journal's content.
                if (columnData.getInfo() != null) {
                    ImageLoader2.loadImage(coverView.getContext(), columnData.getInfo().getThumb(), coverView, R.drawable.bg_img_default);
                    titleView.setText(columnData.getInfo().getTitle());
                    descView.setText(columnData.getInfo().getIssue());
                } else {
                    coverView.setImageResource(R.drawable.bg_img_default);
                    titleView.setText("");
                    descView.setText("");
                }
            } else {
                coverView.setImageResource(R.drawable.bg_img_default);
                titleView.setText("");
                descView.setText("");
            }
        }

        // First, middle and last items use different backgrounds
        private void updateBackground(int position) {
            // Checking the last position first means a one-item strip (totalCount 1, position 0)
            // gets the end background; with three items, positions 0, 1 and 2 get start, middle
            // and end.
            if (position == totalCount - 1) {
                container.setBackgroundResource(R.drawable.ic_home_journal_end_bg);
            } else if (position == 0) {
                container.setBackgroundResource(R.drawable.ic_home_journal_start_bg);
            } else {
                container.setBackgroundResource(R.drawable.ic_home_journal_middle_bg);
            }
        }

        private void bindClick(Object data) {
            if (data instanceof ColumnData) {
                // The handler casts the captured data when tapped and reports it through
                // onColumnClick when actionListener is set.
                itemView.setOnClickListener(v -> {
                    if (getPresenter(JournalColumnHolder.this) != null) {
                        getPresenterForMore(JournalColumnHolder.this).onColumnClick((ColumnData) data);
                    }
                });
            } else {
                // Clearing the handler stops a reused card from reporting the journal it showed
                // before.
                itemView.setOnClickListener(null);
            }
        }
    }


    private void bindMoreClick(RecommendData data) {
        // Reads actionListener when tapped and passes the RecommendData bound last.
        this.moreView.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onMoreClick(data);
            }
        });
    }

    /**
     * Both getters return the same inherited actionListener, which may be null.
     */
    public static ColumnListener getPresenter(JournalColumnHolder holder) {
        return holder.actionListener;
    }

    public static ColumnListener getPresenterForMore(JournalColumnHolder holder) {
        return holder.actionListener;
    }

}
