/*
 * Shows a recommended column of subjects as a titled vertical list that is rebuilt from scratch on
 * every bind. bindData hides the row, returns for null data, then inflates one item_home_subject
 * row per ColumnData that has info, filling cover, title, author and a subscribe badge. The row,
 * its badge and the more link report taps to the inherited actionListener, read at tap time, as
 * onColumnClick, onColumnSelected and onMoreClick.
 */
package app.home.mainpage.holder;

import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.makeramen.roundedimageview.RoundedImageView;

import app.home.mainpage.callback.ColumnListener;
import app.util2.ImageLoader2;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;
import study.home.mainpage.recommend.BaseRecommendViewHolder;

import java.util.List;

public class SubjectColumnHolder extends BaseRecommendViewHolder {

    public View container;
    public AppCompatTextView titleView;
    public AppCompatTextView moreView;
    public LinearLayout itemsLayout;


    public SubjectColumnHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }


    private void initViews(View itemView) {
        container = itemView.findViewById(R.id.rl_container);
        titleView = itemView.findViewById(R.id.tv_column_title);
        moreView = itemView.findViewById(R.id.tv_column_more);
        itemsLayout = itemView.findViewById(R.id.ll_items);
    }

    private void bindMoreClick(RecommendData data) {
        this.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPresenter(SubjectColumnHolder.this) != null) {
                    getPresenterForMore(SubjectColumnHolder.this).onMoreClick(data);
                }
            }
        });
    }

    private void bindItemClick(View layout, final ColumnData data) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPresenterForItem(SubjectColumnHolder.this) != null) {
                    getPresenterForSubscribe(SubjectColumnHolder.this).onColumnClick(data);
                }
            }
        });
    }

    @Override
    public void bindData(RecommendData data) {
        // Hiding first means a null RecommendData leaves the whole column collapsed and a reused
        // holder shows no stale more link.
        container.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);
        if (data == null) {
            return;
        }

        container.setVisibility(View.VISIBLE);
        // Removing the old rows keeps a rebind from appending a second copy of the list.
        itemsLayout.removeAllViews();

        titleView.setText(data.getTitle());
        // The more link is shown only when moreType is 1; otherwise it stays hidden from the reset
        // above.
        if (data.getMoreType() == 1) {
            moreView.setVisibility(View.VISIBLE);
            bindMoreClick(data);
        }

        // The cast needs itemsLayout's parent to be a LinearLayout; the 10 dp margins are set
        // again on every bind.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemsLayout.getLayoutParams();
        params.topMargin = ScreenUtils.dpToPx(itemsLayout.getContext(), 10);
        params.bottomMargin = ScreenUtils.dpToPx(itemsLayout.getContext(), 10);
        itemsLayout.setLayoutParams(params);

        List<ColumnData> subjectList = data.getData();
        if (subjectList != null && !subjectList.isEmpty()) {
            for (ColumnData subject : subjectList) {
                // With a null parent the row's root layout attributes from XML are dropped, and
                // addView gives it the LinearLayout's default params.
                View layout = LayoutInflater.from(itemsLayout.getContext()).inflate(R.layout.item_home_subject, null);
                RoundedImageView coverView = layout.findViewById(R.id.iv_img);
                AppCompatTextView titleView = layout.findViewById(com.fanzhou.R.id.tv_title);
                AppCompatTextView contentView = layout.findViewById(R.id.tv_content);
                AppCompatTextView subView = layout.findViewById(R.id.tv_sub);
                // Handlers are bound before the info check, so a subject without info gets
                // handlers on a row that is then never added.
                bindItemClick(layout, subject);
                bindSubscribeClick(subView, subject);


                ColumnInfo columnInfo = subject.getInfo();
                // Subjects with null info are skipped: a list of five where two lack info shows
                // three rows.
                if (columnInfo != null) {
                    int width = ScreenUtils.dpToPx(coverView.getContext(), 50);
                    int height = ScreenUtils.dpToPx(coverView.getContext(), 50);
                    // The thumbnail URL asks for the pixel size of 50 by 50 dp with mode 1.
                    String imgUrl = ImageUrls.toSizedUrlWithMode(columnInfo.getThumb(), width, height, 1);
                    ImageLoader2.loadImage(coverView.getContext(), imgUrl, coverView, R.drawable.bg_img_default);
                    titleView.setText(columnInfo.getTitle());
                    contentView.setText(columnInfo.getAuthor());
                    // STATUS_YES shows the subscribed text in grey on the "yes" background; any
                    // other status shows the collect text in #0099FF on the "no" background.
                    if (subject.getStatus() == ColumnData.STATUS_YES) {
                        subView.setText(R.string.added_subscription);
                        subView.setTextColor(Color.parseColor("#CCCCCC"));
                        subView.setBackgroundResource(R.drawable.bg_home_focus_yes);
                    } else {
                        subView.setText(com.fanzhou.R.string.common_collection);
                        subView.setTextColor(Color.parseColor("#0099FF"));
                        subView.setBackgroundResource(R.drawable.bg_home_focus_no);
                    }
                    itemsLayout.addView(layout);
                }
            }
        }

    }

    /**
     * The handler captures this subject and reports it through onColumnSelected when
     * actionListener is set; the avatar and join getters return the same object.
     */
    private void bindSubscribeClick(View subView, final ColumnData data) {
        subView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getPresenterForAvatar(SubjectColumnHolder.this) != null) {
                    getPresenterForJoin(SubjectColumnHolder.this).onColumnSelected(data);
                }
            }
        });

    }

    /**
     * All six getters return the same inherited actionListener and may return null.
     */
    public static ColumnListener getPresenter(SubjectColumnHolder holder) {
        return holder.actionListener;
    }

    public static ColumnListener getPresenterForMore(SubjectColumnHolder holder) {
        return holder.actionListener;
    }

    public static ColumnListener getPresenterForItem(SubjectColumnHolder holder) {
        return holder.actionListener;
    }

    public static ColumnListener getPresenterForSubscribe(SubjectColumnHolder holder) {
        return holder.actionListener;
    }

    public static ColumnListener getPresenterForAvatar(SubjectColumnHolder holder) {
        return holder.actionListener;
    }

    public static ColumnListener getPresenterForJoin(SubjectColumnHolder holder) {
        return holder.actionListener;
    }
}
