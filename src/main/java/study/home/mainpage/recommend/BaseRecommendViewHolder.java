/*
 * Abstract base for the feed's row holders. RecommendAdapter hands each one its column, click and
 * filter callbacks and then calls bindData. Row state can pass through saveState and restoreState,
 * which keep and restore nothing unless a subclass overrides them.
 */
package study.home.mainpage.recommend;

import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import app.home.mainpage.callback.ColumnListener;
import app.home.mainpage.callback.RecommendListener;

public abstract class BaseRecommendViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set again by RecommendAdapter on every bind, so a recycled holder always carries the
     * adapter's current callbacks.
     */
    public ColumnListener actionListener;
    public RecommendListener clickListener;
    public RecommendAdapter.ItemFilter filterCallback;

    public void setActionListener(ColumnListener listener) {
        this.actionListener = listener;
    }

    public void setClickListener(RecommendListener listener) {
        this.clickListener = listener;
    }

    public void setItemFilter(RecommendAdapter.ItemFilter itemFilter) {
        this.filterCallback = itemFilter;
    }

    public BaseRecommendViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called only after the three setters in RecommendAdapter.onBindViewHolder, so the callbacks
     * are already set when subclasses run this.
     */
    public abstract void bindData(RecommendData data);

    /**
     * RecommendAdapter stores the result under the row's banner id when the holder is recycled.
     * Null means there is nothing to keep.
     */
    public Parcelable saveState() {
        return null;
    }


    /**
     * Receives null when no state was stored for the row's id.
     */
    public void restoreState(Parcelable state) {

    }
}
