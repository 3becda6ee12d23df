/*
 * Serves a fixed list of prebuilt SwipeRecyclerView pages to a ViewPager. Each page is added to
 * the container when instantiated and removed when destroyed. Because the page view itself is
 * returned as the key object, isViewFromObject can use a plain identity check.
 */
package app.capture.task;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

public class SwipeListPagerAdapter extends PagerAdapter {
    private List<SwipeRecyclerView> pages;


    public SwipeListPagerAdapter(List<SwipeRecyclerView> pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = pages.get(position);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
