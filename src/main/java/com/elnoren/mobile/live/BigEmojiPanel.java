/*
 * Shows the big emoji set as swipeable pages of grid views and reports taps to a listener. Every
 * constructor ends in init, which inflates the layout, loads all items from BigEmoji and builds
 * every page up front. The inner pager adapter only attaches and detaches those prebuilt views.
 * Each grid's click handler forwards the tapped item to whichever listener is set at the time of
 * the click.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.viewpagerindicator.CirclePageIndicator;

import app.base.util.ViewFinder;
import app.live.player.BigEmoji;
import app.live.player.EmojiAdapter;

import java.util.ArrayList;
import java.util.List;

public class BigEmojiPanel extends RelativeLayout {
    /**
     * Read when a tap happens, so it may be set after construction; while it is null, taps are
     * ignored.
     */
    public OnEmojiClickListener listener;
    public ViewPager viewPager;
    public CirclePageIndicator indicator;
    public List<View> pages;
    public List<BigEmoji.BigEmojiItem> emojis;

    public interface OnEmojiClickListener {
        void onEmojiSelected(BigEmoji.BigEmojiItem emoji);
    }

    public BigEmojiPanel(Context context) {
        this(context, null);
    }

    public void setOnItemClickListener(OnEmojiClickListener l) {
        this.listener = l;
    }

    public BigEmojiPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        inflate(getContext(), R.layout.view_big_smile, this);
        viewPager = findViewById(R.id.viewPager);
        indicator = findViewById(R.id.vIndicator);
        emojis = BigEmoji.getAllItems();
        populatePages();
    }

    private void populatePages() {
        pages = new ArrayList();
        // 10 emojis per page
        int nPage = (emojis.size() - 1) / 10 + 1;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // nPage is the ceiling of size/10: 23 items give 22/10+1 = 3 pages, sliced as [0,10),
        // [10,20) and [20,23). An empty list still gives (-1)/10+1 = 1 page, because Java division
        // truncates toward zero, and that page's grid is empty.
        for (int page = 0; page < nPage; ++page) {
            View v = inflater.inflate(R.layout.fra_elnoren_smile_sub, null);
            GridView gvSmile = ViewFinder.findView(v, R.id.gv_smile);
            gvSmile.setAdapter(new EmojiAdapter(getContext(), emojis.subList(page * 10, Math.min(emojis.size(), (page + 1) * 10))));
            gvSmile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BigEmoji.BigEmojiItem emoji = (BigEmoji.BigEmojiItem) parent.getItemAtPosition(position);
                    if (emoji != null && listener != null) {
                        listener.onEmojiSelected(emoji);
                    }
                }
            });
            pages.add(v);
        }

        PagerAdapter adapter = new EmojiPagerAdapter();
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        // With a single page there is nothing to swipe to, so the indicator is hidden; INVISIBLE
        // still keeps its space in the layout.
        if (nPage == 1)
            indicator.setVisibility(View.INVISIBLE);
    }

    public BigEmojiPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init runs after super so the layout can be inflated into this view; both shorter
        // constructors reach this one.
        init();
    }

    /**
     * Pages are built once in populatePages, so destroyItem only detaches a view and
     * instantiateItem re-adds the same instance. Because the view itself is returned as the page
     * key, isViewFromObject is a plain identity check.
     */
    public class EmojiPagerAdapter extends PagerAdapter {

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
            View v = pages.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
