package app.core.mobile.study.home.mainpage.widget.banner;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

/**
 * Page events of a banner built on a RecyclerView.
 */
public interface BannerPageListener {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState);
}
