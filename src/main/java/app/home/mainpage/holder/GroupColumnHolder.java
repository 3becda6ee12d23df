/*
 * Shows a recommended column of groups as a titled horizontal strip of cards on a light grey row.
 * bindData sets the title and optional "more" link, then hands the column's list to the
 * HomeHorizontalView, which asks this holder, registered as its creator, for a GroupItemHolder per
 * card. Each card fills avatar, title, author and a join badge from a ColumnData and reports taps
 * to the inherited actionListener, which every static getter here returns and which is read only
 * when a tap happens.
 */
package app.home.mainpage.holder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.view.horizontal.HRecyclerView;
import com.elnoren.mobile.study.home.mainpage.view.horizontal.HomeHorizontalView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.lifecycle.AppManager;
import app.home.mainpage.callback.ColumnListener;
import app.util2.ImageLoader2;
import app.speech.ScreenUtils;
import app.home.view.decoration.SpaceItemDecoration;
import study.home.mainpage.recommend.BaseRecommendViewHolder;
import study.home.mainpage.recommend.RecommendMarker;

public class GroupColumnHolder extends BaseRecommendViewHolder implements RecommendMarker, HomeHorizontalView.ViewHolderCreator {
    public TextView titleView;
    public TextView moreView;
    public HomeHorizontalView horizontalView;
    public LinearLayout descLayout;
    public TextView descView;
    public TextView desc2View;
    public RelativeLayout titleLayout;

    public GroupColumnHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        titleView = itemView.findViewById(R.id.tv_column_title);
        moreView = itemView.findViewById(R.id.tv_column_more);
        horizontalView = itemView.findViewById(R.id.view_column_horizontal);
        // Despite the parameter names, both values go through dpToPx, so this gives 20 dp above
        // and 25 dp below the strip; it needs horizontalView found first.
        setItemMargins(20, 25);
        descLayout = itemView.findViewById(R.id.ll_column_desc);
        descView = itemView.findViewById(R.id.tv_column_desc);
        desc2View = itemView.findViewById(R.id.tv_column_desc2);
        titleLayout = itemView.findViewById(R.id.rl_column_title);

        // Both start hidden; bindData may show the more link, and no code in this class makes the
        // description row visible.
        moreView.setVisibility(View.GONE);
        descLayout.setVisibility(View.GONE);
        horizontalView.setVHCreator(this);
        itemView.setBackgroundColor(Color.parseColor("#FFF5F6F7"));
    }

    private void setTitleMargins() {
        // The cast requires the title row's parent to be a LinearLayout; both side margins become
        // 15 dp.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        params.leftMargin = ScreenUtils.dpToPx(itemView.getContext(), 15);
        params.rightMargin = ScreenUtils.dpToPx(itemView.getContext(), 15);
        titleLayout.setLayoutParams(params);
    }

    private void setItemMargins(int topPX, int bottomPX) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) horizontalView.getLayoutParams();
        // A view not yet attached may have no layout params, so a full-width, wrap-content base is
        // made before the margins are set.
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.topMargin = ScreenUtils.dpToPx(itemView.getContext(), topPX);
        params.bottomMargin = ScreenUtils.dpToPx(itemView.getContext(), bottomPX);
        horizontalView.setLayoutParams(params);
    }


    @Override
    public void bindData(RecommendData data) {
        this.titleView.setText(data.getTitle());

        // Only moreType 1 shows the link; any other value hides it, which also hides a link left
        // visible by an earlier bind of this reused row.
        this.moreView.setVisibility(data.getMoreType() == 1 ? View.VISIBLE : View.GONE);
        // The handler is attached whatever the visibility and captures this data object, so a tap
        // reports the column bound last.
        bindMoreClick(data);

        horizontalView.setMode(HRecyclerView.Mode.LINEAR);
        int value15 = ScreenUtils.dpToPx(itemView.getContext(), 15);
        // A new SpaceItemDecoration is built on each bind from 15 dp, 10 dp and 15 dp values.
        horizontalView.setHDecoration(new SpaceItemDecoration(value15, ScreenUtils.dpToPx(itemView.getContext(), 10), value15));
        horizontalView.setData(data.getData());
        return;

    }

    @Override
    public float getHeightRatio() {
        return 0;
    }

    @Override
    public HomeHorizontalView.ItemViewHolder createViewHolder(ViewGroup parent) {
        // Inflating with attachToRoot false gives the card layout params from the parent while
        // leaving the adding to the horizontal list.
        return new GroupItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_recommend_column_group, parent, false));
    }

    @Override
    public void bind(HomeHorizontalView.ItemViewHolder itemHolder, Object itemData, int position) {

    }

    /**
     * Card holder for one group; as an inner class it reaches the outer holder's actionListener
     * through the static getters.
     */
    public class GroupItemHolder extends HomeHorizontalView.ItemViewHolder {
        public RelativeLayout container;
        public RoundedImageView avatarView;
        public AppCompatTextView titleView;
        public AppCompatTextView creatorView;
        public AppCompatTextView joinView;

        public GroupItemHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rl_container);
            avatarView = itemView.findViewById(R.id.iv_group_avatar);
            titleView = itemView.findViewById(R.id.tv_group_title);
            creatorView = itemView.findViewById(R.id.tv_group_creator);
            joinView = itemView.findViewById(R.id.tv_group_join);

            // Each card gets its own white background with 6 dp rounded corners and a 0 dp stroke
            // in #E3E4E8, built once per card view rather than per bind.
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setCornerRadius(ScreenUtils.dpToPx(AppManager.getInstance().getApp(), 6));
            bgDrawable.setColor(Color.parseColor("#FFFFFF"));
            bgDrawable.setStroke(ScreenUtils.dpToPx(AppManager.getInstance().getApp(), 0), Color.parseColor("#E3E4E8"));
            container.setBackground(bgDrawable);
        }

        @Override
        public void bind(Object data, HRecyclerView.Mode mode, int position) {
            // Any other item type leaves the card as it was; with a null info the previous avatar,
            // title and author stay while the badge is still updated.
            if (data instanceof ColumnData) {
                ColumnData columnData = (ColumnData) data;
                bindClicks(columnData);
                if (columnData.getInfo() != null) {
                    ImageLoader2.loadImage(avatarView.getContext(), columnData.getInfo().getThumb(), avatarView, R.drawable.bg_img_default);
                    titleView.setText(columnData.getInfo().getTitle());
                    creatorView.setText(columnData.getInfo().getAuthor());
                }
                joinView.setVisibility(View.VISIBLE);
                // Example: status equal to STATUS_YES shows the joined text in grey on a grey
                // pill; anything else shows the join text in #0099FF on a faint blue pill.
                boolean status = columnData.getStatus() == ColumnData.STATUS_YES;
                joinView.setText(status ? R.string.string_home_group_joined : R.string.string_home_group_join);
                joinView.setTextColor(Color.parseColor(status ? "#B1B2B3" : "#0099FF"));
                updateJoinButton(status);
            }
        }


        /**
         * Builds a fresh 15 dp-radius pill on each bind; the 1A alpha prefix makes the unjoined
         * fill a translucent tint of the #0099FF text colour.
         */
        private void updateJoinButton(boolean status) {
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setCornerRadius(ScreenUtils.dpToPx(AppManager.getInstance().getApp(), 15));

            if (status) {
                bgDrawable.setColor(Color.parseColor("#F5F6F7"));
            } else {
                bgDrawable.setColor(Color.parseColor("#1A0099FF"));
            }
            joinView.setBackground(bgDrawable);
        }

        private void bindClicks(ColumnData columnData) {
            // Every static getter returns the same actionListener, so the null check and the call
            // use one object; a plain tap on the avatar is reported as onColumnLongPress.
            avatarView.setOnClickListener(v -> {
                if (getPresenterForItem(GroupColumnHolder.this) != null) {
                    getPresenterForGroup(GroupColumnHolder.this).onColumnLongPress(columnData);
                }
            });

            joinView.setOnClickListener(v -> {
                if (getPresenter(GroupColumnHolder.this) != null) {
                    // Status 1 reports onColumnLongPress and any other status reports
                    // onColumnDetail; the status is read when tapped, from the ColumnData captured
                    // at bind time.
                    if (columnData.getStatus() == 1) {
                        getPresenterForMore(GroupColumnHolder.this).onColumnLongPress(columnData);
                    } else {
                        getPresenterForTitle(GroupColumnHolder.this).onColumnDetail(columnData);
                    }
                }
            });

        }
    }

    private void bindMoreClick(RecommendData data) {
        // Reads actionListener when tapped, so a listener set after bindData still receives this
        // column's RecommendData.
        this.moreView.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onMoreClick(data);
            }
        });
    }

    /**
     * All five getters return the same inherited actionListener and may return null, so callers
     * check before use.
     */
    public static ColumnListener getPresenter(GroupColumnHolder holder) {
        return holder.actionListener;
    }

    public static ColumnListener getPresenterForMore(GroupColumnHolder holder) {
        return holder.actionListener;
    }

    public static ColumnListener getPresenterForTitle(GroupColumnHolder holder) {
        return holder.actionListener;
    }

    public static ColumnListener getPresenterForItem(GroupColumnHolder holder) {
        return holder.actionListener;
    }

    public static ColumnListener getPresenterForGroup(GroupColumnHolder holder) {
        return holder.actionListener;
    }
}
