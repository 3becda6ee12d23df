package app.home.mainpage.callback;

import android.view.View;

import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

/**
 * Callbacks raised by recommend items (the item holders: its buttons, author, header and menu).
 */
public interface RecommendListener {

    void onRecommendViewClick(View itemView, RecommendData item);

    void onRecommendSelected(RecommendData data);

    void onRecommendPosition(RecommendData data, int position);

    void onRecommendUrl(String url);

    void onRecommendLongPress(RecommendData data);

    void onRecommendAction(RecommendData data);

    void onRecommendShare(RecommendData data);
}
