/*
 * Recommend-list holder whose bindData ignores its data, so the row keeps its inflated layout
 * unchanged for every item.
 */
package app.home.mainpage.holder;

import android.view.View;

import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import study.home.mainpage.recommend.BaseRecommendViewHolder;

public class EmptyColumnHolder extends BaseRecommendViewHolder {


    public EmptyColumnHolder(View itemView) {
        super(itemView);
    }


    @Override
    public void bindData(RecommendData data) {
    }

}
